package wfr.rules;

/**
 * The type of a rule value (a Variant). Each type has the flow type names of the rule XML that map to it, the first being
 * its own flow name; a type with no flow name in the XML vocabulary uses its constant's name.
 */
public enum WFRRuleType {

	NULL(RulesConstants.NULL),
	STRING(RulesConstants.LETRAS, RulesConstants.CAMPO, RulesConstants.COMPONENTE, RulesConstants.FORMULARIO),
	LONG(RulesConstants.INTEIRO),
	DOUBLE(RulesConstants.FRACIONADO, RulesConstants.NUMERO),
	DATE(RulesConstants.DATA, RulesConstants.HORA),
	BOOLEAN(RulesConstants.LOGICO),
	RESULTSET(RulesConstants.TABELA),
	OBJECT("OBJECT");

	private final String[] flowNames;

	private WFRRuleType(String... flowNames) {
		this.flowNames = flowNames;
	}

	public String getFlowName() {
		// The first flow name is the type's own.
		return flowNames[0];
	}

	/**
	 * The type of a flow type name as the rule XML writes it (accents and case do not matter): NULL for no name, OBJECT
	 * for a name no other type has.
	 */
	public static WFRRuleType get(String typeName) {
		if (typeName == null || typeName.trim().length() == 0) {
			return NULL;
		}
		// Only the argument is reduced, so every stored flow name must already be in reduced form
		// to match.
		String name = RulesFunctions.reduceVariable(typeName, true);
		// The first type that lists a name wins, so declaration order decides shared names.
		for (WFRRuleType type : values()) {
			for (String flowName : type.flowNames) {
				if (flowName.equals(name)) {
					return type;
				}
			}
		}
		return OBJECT;
	}
}
