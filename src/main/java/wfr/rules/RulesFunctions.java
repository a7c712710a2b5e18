package wfr.rules;

import wfr.util.Functions;

/**
 * Name helpers of the rule compilers, kept under wfr.rules for their callers; the work is wfr.util.Functions'.
 */
public class RulesFunctions {

	/** A rule or system name reduced to a Java/JavaScript identifier. */
	public static String reduceVariable(String name) {
		return Functions.reduceVariable(name);
	}

	/** As reduceVariable(String), in upper case when upperCase (the form rule XML type names are compared in). */
	public static String reduceVariable(String name, boolean upperCase) {
		return Functions.reduceVariable(name, upperCase);
	}

	/**
	 * Hands text to Functions.translateAcentos unchanged. It is kept here with the name helpers
	 * for the rule compilers.
	 */
	public static String translateAcentos(String text) {
		return Functions.translateAcentos(text);
	}
}
