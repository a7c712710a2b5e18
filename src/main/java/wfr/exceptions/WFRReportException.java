package wfr.exceptions;

/**
 * Class that represents Exception of WFRReport
 * 
 */
public class WFRReportException extends WebrunException {
	private static final long serialVersionUID = -8619623284983010893L;

	/**
	 * Simple constructor of WFRReportException
	 */
	public WFRReportException(ExceptionMessage m, Object... params){
		super(m, params);
	}

	/**
	 * @param justification
	 */
	public WFRReportException(ExceptionMessage m, String justification) {
		super(m, justification);
	}

	/**
	 * @param m
	 */
	public WFRReportException(ExceptionMessage m) {
		super(m);
	}
	
	public WFRReportException (Throwable t) {
		super(t);
	}
}
