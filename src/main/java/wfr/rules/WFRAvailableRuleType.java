package wfr.rules;

/**
 * Which rules of an action HTMLAction.getAction takes: the server (Java) ones, the client (JavaScript) ones, or both.
 */
public enum WFRAvailableRuleType {
	/**
	 * JAVA_AND_JS selects both sets; no other combination exists.
	 */
	JAVA, JS, JAVA_AND_JS
}
