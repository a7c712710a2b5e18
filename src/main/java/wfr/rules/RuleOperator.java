package wfr.rules;

/**
 * An SQL operator or function of the rule compiler (see WFRRuleCompiler.getSqlFunctionOp): its SQL text, written
 * between the operands, or before them in parentheses when it is a function.
 */
public class RuleOperator {

	private final String operator;

	private final boolean function;

	/** An operator written between its operands. */
	public RuleOperator(String operator) {
		this(operator, false);
	}

	public RuleOperator(String operator, boolean function) {
		this.operator = operator;
		this.function = function;
	}

	/**
	 * True when the SQL text goes before the operands, which are then wrapped in parentheses.
	 */
	public boolean isFunction() {
		return function;
	}

	@Override
	public String toString() {
		return operator;
	}
}
