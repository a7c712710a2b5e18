/*
 * Implements a compiler variant that writes rule constants as SQL literal text and registers its
 * own SQLCONCAT operator before the base operator lookup. Most types are formatted by the same
 * rules as the other compiler variant. A DATA constant is instead emitted from its raw value text
 * rather than rebuilt from calendar fields.
 */
package wfr.rules;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.Functions;

public class WFRRuleCompilerPostgreSQL extends WFRRuleCompiler {
	@Override
	public RuleOperator getSqlFunctionOp(Element comp, String component)
			throws Exception {
		// Runs on each call and overwrites the shared operators map entry before delegating.
		operators.put("SQLCONCAT", new RuleOperator(a.a("")));
		return super.getSqlFunctionOp(comp, component);
	}

	public WFRRuleCompilerPostgreSQL(WFRSystem sys, boolean serverSide) {
		super(sys, serverSide);
	}

	@Override
	protected void parseSQLConstant(Element parameter, String opClass,
			String opCode, StringBuilder main) throws Exception {
		boolean isNull = Boolean.valueOf(parameter.getAttributeValue("NULL"));
		if (isNull)
			main.append("NULL");
		else {
			String type = RulesFunctions.reduceVariable(
					parameter.getAttributeValue("TYPE"), true);
			String value = parameter.getValue();
			if ("INTEIRO".equals(type))
				main.append(Functions.toNumber(value).intValue());
			else if ("FRACIONADO".equals(type) || "NUMERO".equals(type))
				main.append(Functions.toNumber(value).doubleValue());
			else if ("DATA".equals(type)) {
				// The date text is wrapped as given, with no parsing or reformatting.
				main.append(a.a("")).append(value).append(a.a(""));
			} else if ("HORA".equals(type))
				main.append(a.a("")).append(value).append(a.a(""));
			else if ("LOGICO".equals(type))
				main.append(new Boolean(value) ? "1" : "0");
			else if ("LETRAS".equals(type) || "CAMPO".equals(type)
					|| "COMPONENTE".equals(type)) {
				main.append(a.a(""));
				// The affixes depend on opCode: SOLIKEEND adds before, SOLIKESTARTING after,
				// SOLIKE both.
				if ("SOLIKE".equals(opCode) || "SOLIKEEND".equals(opCode))
					main.append(a.a(""));
				main.append(value);
				if ("SOLIKE".equals(opCode) || "SOLIKESTARTING".equals(opCode))
					main.append(a.a(""));
				main.append(a.a(""));
			}
		}
	}
}
