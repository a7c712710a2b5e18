package wfr.exceptions;

/**
 * Thrown when the system asked for (by its code) is not defined or not loaded.
 */
public class SystemNotFoundException extends WebrunException {
	private static final long serialVersionUID = 1L;

	public SystemNotFoundException(ExceptionMessage labelMessage) {
		super(labelMessage);
	}

	/**
	 * The params are an Object[], so the base keeps them unlocalized, even ExceptionMessage ones.
	 */
	public SystemNotFoundException(ExceptionMessage labelMessage, Object... params) {
		super(labelMessage, params);
	}
}
