package wfr.com;

/**
 * Kind of a component/form action (WFRAction). The code is the one stored in the system's action table; the description is the
 * TYPE attribute of an action in XML. Only EXECUTE_RULE's code (12, see WFRAction.isRule) is known from these sources: the others get
 * negative codes, which no stored action uses, and their constant name as description.
 */
public enum ActionType {
	/**
	 * Only EXECUTE_RULE has a stored code; the negative codes just keep lookups distinct.
	 */
	UNKNOW(-1), CHANGE_VALUE(-2), OPEN_WINDOW(-3), OPEN_REPORT(-4), EXECUTE_RULE(12);

	private final int code;

	private ActionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static ActionType getByCode(int code) {
		for (ActionType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return UNKNOW;
	}

	/**
	 * Case is ignored, and null or unmatched input yields UNKNOW.
	 */
	public static ActionType getByDescription(String description) {
		for (ActionType type : values()) {
			if (type.name().equalsIgnoreCase(description)) {
				return type;
			}
		}
		return UNKNOW;
	}
}
