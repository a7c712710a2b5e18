package wfr.exceptions;

/**
 * Thrown when the logged user may not reach the requested page or command.
 */
public class WFRAccessDenied extends WebrunException {
	private static final long serialVersionUID = 1L;

	/**
	 * The code comes from the label; with a null label it is 0.
	 */
	public WFRAccessDenied(ExceptionMessage labelMessage) {
		super(labelMessage);
	}
}
