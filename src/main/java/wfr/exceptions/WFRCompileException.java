/*
 * Marks compile-time failures as a WFRException subtype, and each constructor forwards its label,
 * parameters and cause unchanged to the matching WFRException constructor.
 */
package wfr.exceptions;

/**
 * Class that represents Exception of WFRCompile
 * 
 */
public class WFRCompileException extends WFRException {
	private static final long serialVersionUID = 633493873649024409L;

	
	public WFRCompileException(ExceptionMessage labelMessage) {
		super(labelMessage);
	}

	public WFRCompileException(Throwable cause) {
		super(cause);
	}

	/**
	 * Simple constructor of WFRCompileException
	 */
	public WFRCompileException(ExceptionMessage labelMessage, Object... params) {
		super(labelMessage, params);
	}

	/**
	 * Simple constructor of WFRCompileException
	 */
	public WFRCompileException(ExceptionMessage labelMessage, ExceptionMessage... params) {
		// Passing ExceptionMessage varargs picks this overload, which ends at the base constructor
		// that sets localizeParameters, so each parameter is localized when shown.
		super(labelMessage, params);
	}
	
	public WFRCompileException(Throwable t, ExceptionMessage labelMessage) {
		super(t, labelMessage);
	}	
	
	public WFRCompileException(Throwable t, ExceptionMessage labelMessage, Object... params) {
		super(t, labelMessage, params);
	}

}
