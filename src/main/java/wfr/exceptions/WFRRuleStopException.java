package wfr.exceptions;

/**
 * Thrown by a rule that stops its own execution, with the message it gives.
 */
public class WFRRuleStopException extends WebrunException {
	private static final long serialVersionUID = 1L;

	public WFRRuleStopException(ExceptionMessage labelMessage, String message) {
		// A single String selects the base messageStr constructor, shown after the label text.
		super(labelMessage, message);
	}
}
