package wfr.com;

/**
 * A separator line between menu entries; it has a code but no description, form or sub menus.
 */
public class WFRMenuSeparator extends WFRMenu {

	public WFRMenuSeparator() {
	}

	/**
	 * Only the code is set here; description, form and sub menus stay unset for a separator.
	 */
	public WFRMenuSeparator(WFRSystem system, String code) {
		super(system);
		this.code = code;
	}
}
