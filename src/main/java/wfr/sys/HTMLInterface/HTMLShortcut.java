package wfr.sys.HTMLInterface;

import java.io.Serializable;

/**
 * The keyboard shortcuts of a logged-on HTML interface.
 */
public class HTMLShortcut implements Serializable {
	private static final long serialVersionUID = 1L;
	private HTMLInterface htmli;

	/**
	 * Keeps the interface it was created for; it is set only here.
	 */
	public HTMLShortcut(HTMLInterface htmli) {
		this.htmli = htmli;
	}
}
