package wfr.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;

/**
 * The generic rule compiler (WFRRuleManager's default): WFRRuleCompilerAb with the SQL of the rule XML written in plain
 * ANSI SQL; the dialects (WFRRuleCompilerInterbase, WFRRuleCompilerPostgreSQL) change some of it. An SQL element
 * (UPDATE, INSERT or DELETE) names its TABLE, holds one child per field (the SQLFIELD and the element giving its value)
 * and, for the WHERE clause, its RESTRICTIONS: COMPOSE elements (TYPE the connector, AND by default; NOT) joining
 * COMPARE elements (TYPE one of the SO* comparisons, one child per operand).
 */
public class WFRRuleCompiler extends WFRRuleCompilerAb {

	/**
	 * A TYPE missing from this map makes parseCompare raise ERROR_RULE_UNKNOWN_TYPE. The three
	 * LIKE kinds share one operator and differ only in the wildcards parseSQLConstant adds.
	 */
	private static final Map<String, String> COMPARISONS = new HashMap<String, String>();

	static {
		COMPARISONS.put(SOEQUAL, "=");
		COMPARISONS.put(SONOTEQUAL, "<>");
		COMPARISONS.put(SOLESSTHAN, "<");
		COMPARISONS.put(SOLESSTHANOREQUALTO, "<=");
		COMPARISONS.put(SOGREATERTHAN, ">");
		COMPARISONS.put(SOGREATERTHANOREQUALTO, ">=");
		COMPARISONS.put(SOLIKE, "LIKE");
		COMPARISONS.put(SOLIKESTARTING, "LIKE");
		COMPARISONS.put(SOLIKEEND, "LIKE");
		COMPARISONS.put(SOBETWEEN, "BETWEEN");
		COMPARISONS.put(SOINLIST, "IN");
		// IS NULL takes no right operand, so a COMPARE with a single child yields "a IS NULL".
		COMPARISONS.put(SOISNULL, "IS NULL");
	}

	/** The operators and functions of the SQLFUNCTION elements, by REALNAME. */
	protected Map<String, RuleOperator> operators = new HashMap<String, RuleOperator>();

	/**
	 * The WFRRuleCompilerAb constructor leaves sys and developmentMode unset, so they are assigned
	 * here.
	 */
	public WFRRuleCompiler(WFRSystem sys, boolean developmentMode) {
		this.sys = sys;
		this.developmentMode = developmentMode;
		operators.put(SQLADD, new RuleOperator("+"));
		operators.put(SQLSUBTRACT, new RuleOperator("-"));
		operators.put(SQLMULTIPLY, new RuleOperator("*"));
		operators.put(SQLDIVIDE, new RuleOperator("/"));
		operators.put(SQLCONCAT, new RuleOperator("||"));
		operators.put(SQLAND, new RuleOperator(AND));
		operators.put(SQLOR, new RuleOperator("OR"));
		operators.put(SQLNOT, new RuleOperator(NOT, true));
		operators.put(SQLSUM, new RuleOperator("SUM", true));
		operators.put(SQLAVG, new RuleOperator("AVG", true));
	}

	@Override
	public RuleOperator getSqlFunctionOp(Element comp, String type) throws Exception {
		RuleOperator operator = operators.get(type);
		if (operator == null) {
			gerarMensagemErro(comp, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
		}
		return operator;
	}

	/** A constant as SQL text; op is the comparison it is the right side of, whose LIKE kinds add the wildcards. */
	@Override
	protected void parseSQLConstant(Element constant, String opClass, String op, StringBuilder sql) throws Exception {
		if (Boolean.valueOf(constant.getAttributeValue(NULL))) {
			sql.append(NULL);
			return;
		}
		String type = RulesFunctions.reduceVariable(constant.getAttributeValue(TYPE), true);
		String value = constant.getValue();
		if (INTEIRO.equals(type)) {
			sql.append(Functions.toNumber(value).intValue());
		} else if (FRACIONADO.equals(type) || NUMERO.equals(type)) {
			// Doubles are written through Double.toString, so ten billion comes out as 1.0E10.
			sql.append(Functions.toNumber(value).doubleValue());
		} else if (LOGICO.equals(type)) {
			sql.append(Functions.stringToBoolean(value) ? "1" : "0");
		} else if (DATA.equals(type) || HORA.equals(type) || LETRAS.equals(type) || CAMPO.equals(type) || COMPONENTE.equals(type)) {
			sql.append('\'');
			// For the value ab, SOLIKE gives '%ab%', SOLIKEEND gives '%ab' and SOLIKESTARTING
			// gives 'ab%'. Any other op adds no wildcard.
			if (SOLIKE.equals(op) || SOLIKEEND.equals(op)) {
				sql.append('%');
			}
			// Quotes are doubled before any wildcard is added, so O'Neil becomes 'O''Neil'. A % or
			// _ already in the value still acts as a LIKE wildcard.
			sql.append(value.replace("'", "''"));
			if (SOLIKE.equals(op) || SOLIKESTARTING.equals(op)) {
				sql.append('%');
			}
			sql.append('\'');
		} else {
			gerarMensagemErro(constant, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
		}
	}

	@Override
	protected void parseSQLUpdate(Element sql, List<String> params, String pad, StringBuilder body) throws Exception {
		StringBuilder text = new StringBuilder(UPDATE).append(' ').append(sql.getChild(TABLE).getAttributeValue(NAME)).append(" SET ");
		String separator = "";
		for (Object child : sql.getChildren()) {
			Element field = (Element) child;
			if (field.getChild(SQLFIELD) != null) {
				text.append(separator).append(field.getChild(SQLFIELD).getAttributeValue(NAME)).append(" = ");
				// isGetField stops the SQLFIELD itself from being taken as the value. A field with
				// no other value child raises ERROR_RULE_PARAMETER_SQL_NOT_FOUND.
				parseSQLElement(field, params, pad, "", text, true);
				separator = ", ";
			}
		}
		// Without RESTRICTIONS children no WHERE is written, and the statement applies to every
		// row.
		appendWhere(sql, params, pad, text);
		appendCommand(text, body);
	}

	@Override
	protected void parseSQLInsert(Element sql, List<String> params, String pad, StringBuilder body) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Object child : sql.getChildren()) {
			Element field = (Element) child;
			if (field.getChild(SQLFIELD) != null) {
				if (names.length() > 0) {
					names.append(", ");
					values.append(", ");
				}
				names.append(field.getChild(SQLFIELD).getAttributeValue(NAME));
				parseSQLElement(field, params, pad, "", values, true);
			}
		}
		appendCommand(new StringBuilder(INSERT).append(" INTO ").append(sql.getChild(TABLE).getAttributeValue(NAME))
				.append(" (").append(names).append(") VALUES (").append(values).append(')'), body);
	}

	@Override
	protected void parseSQLDelete(Element sql, List<String> params, String pad, StringBuilder body) throws Exception {
		StringBuilder text = new StringBuilder(DELETE).append(" FROM ").append(sql.getChild(TABLE).getAttributeValue(NAME));
		appendWhere(sql, params, pad, text);
		appendCommand(text, body);
	}

	/**
	 * The condition of a COMPOSE (or RESTRICTIONS) element: its COMPOSE and COMPARE children joined, in parentheses. As
	 * in WFRRuleCompilerAb's SQL methods, paramID is the indentation of the rule source and pad the comparison.
	 */
	@Override
	protected void parseCompose(Element compose, List<String> params, String paramID, String pad, StringBuilder sql) throws Exception {
		String type = compose.getAttributeValue(TYPE);
		// An absent or empty TYPE joins the children with AND. A NOT attribute of true gives "NOT
		// (a AND b)".
		String connector = " " + (type == null || type.length() == 0 ? AND : type) + " ";
		sql.append(Boolean.valueOf(compose.getAttributeValue(NOT)) ? NOT + " (" : "(");
		String separator = "";
		for (Object child : compose.getChildren()) {
			Element element = (Element) child;
			sql.append(separator);
			if (COMPARE.equals(element.getName())) {
				parseCompare(element, params, paramID, sql);
			} else if (COMPOSE.equals(element.getName())) {
				parseCompose(element, params, paramID, pad, sql);
			} else {
				gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
			}
			separator = connector;
		}
		sql.append(')');
	}

	/**
	 * With children a, b and c, SOBETWEEN gives "a BETWEEN b AND c" and SOINLIST gives "a IN (b,
	 * c)".
	 */
	private void parseCompare(Element compare, List<String> params, String paramID, StringBuilder sql) throws Exception {
		String type = compare.getAttributeValue(TYPE);
		String operator = COMPARISONS.get(type);
		List operands = compare.getChildren();
		// gerarMensagemErro always throws, so get(0) below never runs on an empty list.
		if (operator == null || operands.isEmpty()) {
			gerarMensagemErro(compare, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
		}
		// The left operand gets "" as op, so LIKE wildcards only ever reach right operands.
		parseSQLElement((Element) operands.get(0), params, paramID, "", sql);
		sql.append(' ').append(operator).append(SOINLIST.equals(type) ? " (" : "");
		for (int i = 1; i < operands.size(); i++) {
			sql.append(i == 1 ? (SOINLIST.equals(type) ? "" : " ") : (SOBETWEEN.equals(type) ? " " + AND + " " : ", "));
			parseSQLElement((Element) operands.get(i), params, paramID, type, sql);
		}
		sql.append(SOINLIST.equals(type) ? ")" : "");
	}

	private void appendWhere(Element sql, List<String> params, String pad, StringBuilder text) throws Exception {
		Element restrictions = sql.getChild(RESTRICTIONS);
		if (restrictions != null && !restrictions.getChildren().isEmpty()) {
			text.append(" WHERE ");
			parseCompose(restrictions, params, pad, "", text);
		}
	}

	/** The statement as a Java string literal in the rule source; WFRRuleCompilerAb then appends its parameters. */
	private void appendCommand(StringBuilder text, StringBuilder body) {
		// textToString handles backslashes, double quotes and newlines, so the SQL fits in one
		// string literal of the rule source.
		body.append('"').append(textToString(text.toString())).append('"');
	}
}
