package wfr.exceptions;

/**
 * Thrown at logon when the user has to change the password before going on.
 */
public class WFRMustChangePassword extends WebrunException {
	private static final long serialVersionUID = 1L;

	/**
	 * No cause is set; the label alone drives the shown message.
	 */
	public WFRMustChangePassword(ExceptionMessage labelMessage) {
		super(labelMessage);
	}
}
