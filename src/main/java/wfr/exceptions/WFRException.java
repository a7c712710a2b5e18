/*
 * Subtype of WebrunException whose constructors only forward to the base constructors, so labels,
 * parameters, causes and their localization flag behave exactly as in WebrunException.
 */
package wfr.exceptions;

/**
 * Class that represents Exception of Wfr
 * 
 */
public class WFRException extends WebrunException  {
	private static final long serialVersionUID = 633493873649024409L;

	/**
	 * Simple constructor of WFRException
	 */
	public WFRException(ExceptionMessage labelMessage, Object... params){
		super(labelMessage, params);
	}
	
	public WFRException(ExceptionMessage labelMessage){
		super(labelMessage);
	}

	public WFRException(Throwable t, ExceptionMessage labelMessage, Object... params) {
		super(t, labelMessage, params);
	}
	
	public WFRException (Throwable t) {
		super(t);
	}
	
	/**
	 * Stores the cause, derives the code from m, and marks the messages array as parameters to be
	 * localized before they fill m's placeholders.
	 */
	public WFRException (Throwable t, ExceptionMessage m, ExceptionMessage... messages) {
		super(t, m, messages);
	}
	
	public WFRException(Throwable t, ExceptionMessage labelMessage) {
		super(t, labelMessage);
	}
	
	/**
	 * Simple constructor of WFRException
	 */
	public WFRException(ExceptionMessage labelMessage, ExceptionMessage... params){
		super(labelMessage, params);
	}

}
