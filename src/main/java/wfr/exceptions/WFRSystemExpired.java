package wfr.exceptions;

/**
 * Thrown when the system's registration (serial) is invalid or expired; carries the registered entity's name.
 */
public class WFRSystemExpired extends WebrunException {
	private static final long serialVersionUID = 1L;

	/**
	 * Not part of the shown message; callers read it through getEntityName.
	 */
	private String entityName;

	public WFRSystemExpired(ExceptionMessage labelMessage, String entityName) {
		super(labelMessage);
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}
}
