/*
 * Checks that the rule compiler turns a rule's XML flow into Java source carrying the rule's names
 * and the SQL it builds, and how three SQL dialects render constants and operators. rule() wraps
 * one action fragment in a flow with an integer parameter, a text variable and a return of that
 * variable; getFunction compiles it and leaves the Java text on the rule. The dialect test feeds
 * one SQLCONSTANT per type to each compiler and compares what it appends.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jdom.Element;
import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.util.Functions;

/**
 * Behind the rule query: a rule's XML given to the compiler (WFRRuleManager.create picks the dialect by the
 * connection's driver, through a hidden class name prefix, so each is made here). Its Java text is mostly hidden
 * strings; the names, the constants and the SQL it builds are its own.
 */
public class WFRRuleCompilerTest {

	/**
	 * An UPDATE that sets F to a text with a quote, restricted by a LIKE on N and an equality on
	 * ID, so quoting, LIKE wildcards and joining of restrictions all show in the output.
	 */
	private static final String SQL = "<SQL TYPE='UPDATE'><TABLE NAME='T'/><FIELD><SQLFIELD NAME='F'/><SQLCONSTANT TYPE='Letras'>O'Neil</SQLCONSTANT></FIELD>"
			+ "<RESTRICTIONS><COMPARE TYPE='SOLIKE'><X><SQLFIELD NAME='N'/></X><X><SQLCONSTANT TYPE='Letras'>ab</SQLCONSTANT></X></COMPARE>"
			+ "<COMPARE TYPE='SOEQUAL'><X><SQLFIELD NAME='ID'/></X><X><SQLCONSTANT TYPE='Inteiro'>7</SQLCONSTANT></X></COMPARE></RESTRICTIONS></SQL>";

	private static Rule rule(String action) throws Exception {
		Rule rule = new Rule();
		rule.setNomeOriginal("Minha Regra");
		// The reduced name is expected as "MinhaRegra" in the generated Java and the original one
		// as "Minha Regra".
		rule.setNome(RulesFunctions.reduceVariable("Minha Regra"));
		rule.setRoot(Functions.parseXMLString("<FLUXO><PARAM TYPE='Inteiro'>A</PARAM><VAR TYPE='Letras'>B</VAR><ACTION>" + action
				+ "<RULERETURN COMPONENTNAME='r'><VARIABLE NAME='B'/></RULERETURN></ACTION></FLUXO>", null, false).getRootElement());
		return rule;
	}

	@Test
	public void getFunction() throws Exception {
		String activity = "<ACTIVITY COMPONENTNAME='a' REALNAME='ebfSQLExecuteUpdate'><PARAMS><CONSTANT TYPE='SQL'>" + SQL + "</CONSTANT></PARAMS></ACTIVITY>";
		Rule rule = rule(activity);
		new WFRRuleCompiler(TestRuleSystem.create("tst"), true).getFunction(rule, "wfr.rules.tst", "");
		String java = rule.getFunction();
		assertTrue(java.contains("MinhaRegra") && java.contains("Minha Regra"));
		// The generic dialect doubles the quote in O'Neil, wraps the LIKE operand as '%ab%' and
		// joins both restrictions with AND inside parentheses.
		assertTrue(java.contains("WFRRuleActivitiesebfSQLExecuteUpdate\"UPDATE T SET F = 'O''Neil' WHERE (N LIKE '%ab%' AND ID = 7)\""));
		rule = rule(activity);
		new WFRRuleCompilerPostgreSQL(TestRuleSystem.create("tst"), true).getFunction(rule, "wfr.rules.tst", "");
		// The PostgreSQL compiler writes the same constants without quotes or wildcards.
		assertTrue(rule.getFunction().contains("\"UPDATE T SET F = O'Neil WHERE (N LIKE ab AND ID = 7)\""));
		rule = rule("<REFERENCE COMPONENTNAME='r'/>"); // a jump as the rule's first step
		new WFRRuleCompiler(TestRuleSystem.create("tst"), true).getFunction(rule, "wfr.rules.tst", "");
		assertTrue(rule.getFunction().contains("MinhaRegra"));
		try {
			// GOTO is not a step type the compiler knows, so compilation fails with
			// ERROR_RULE_UNKNOWN_TYPE.
			new WFRRuleCompiler(TestRuleSystem.create("tst"), true).getFunction(rule("<GOTO COMPONENTNAME='g'/>"), "wfr.rules.tst", "");
			fail();
		} catch (WFRRuleException e) {
			assertEquals(ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE, e.getLabelMessage());
		}
	}

	/** The constants and the SQLCONCAT operator of each dialect; the dialects' quotes and separators are hidden. */
	@Test
	public void dialects() throws Exception {
		// No system is passed: rendering constants and operators needs none.
		WFRRuleCompiler generic = new WFRRuleCompiler(null, true);
		WFRRuleCompiler postgres = new WFRRuleCompilerPostgreSQL(null, true);
		WFRRuleCompiler interbase = new WFRRuleCompilerInterbase(null, true);
		// Each row holds the type, the value, the comparison passed on, then what the generic,
		// PostgreSQL and Interbase compilers append; for example a Letras value with
		// SOLIKESTARTING becomes 'ab%' only in the generic dialect, and Lógico true becomes 1 in
		// all three.
		String[][] cases = { { "Inteiro", "12", null, "12", "12", "12" }, { "Fracionado", "2.5", null, "2.5", "2.5", "2.5" },
				{ "Lógico", "true", null, "1", "1", "1" }, { "Letras", "ab", "SOLIKESTARTING", "'ab%'", "ab", "ab" },
				{ "Data", "2024-03-05", null, "'2024-03-05'", "2024-03-05", "3520240:0:0" } };
		for (String[] c : cases) {
			Element constant = new Element("SQLCONSTANT").setAttribute("TYPE", c[0]).setText(c[1]);
			WFRRuleCompiler[] compilers = { generic, postgres, interbase };
			for (int i = 0; i < 3; i++) {
				StringBuilder sql = new StringBuilder();
				compilers[i].parseSQLConstant(constant, "", c[2], sql);
				// The type name is the assertion message, so a failure names the row.
				assertEquals(c[0], c[3 + i], sql.toString());
			}
		}
		StringBuilder sql = new StringBuilder();
		// With NULL set the constant is written as NULL whatever its type.
		postgres.parseSQLConstant(new Element("SQLCONSTANT").setAttribute("NULL", "true").setAttribute("TYPE", "Inteiro"), "", null, sql);
		assertEquals("NULL", sql.toString());
		Element concat = new Element("SQLFUNCTION");
		// SQLCONCAT is || only in the generic dialect; SQLADD stays an infix + and SQLSUM is
		// reported as a function.
		assertEquals("||", generic.getSqlFunctionOp(concat, "SQLCONCAT").toString());
		assertEquals("", postgres.getSqlFunctionOp(concat, "SQLCONCAT").toString());
		assertEquals("", interbase.getSqlFunctionOp(concat, "SQLCONCAT").toString());
		assertEquals("+", interbase.getSqlFunctionOp(concat, "SQLADD").toString());
		assertTrue(postgres.getSqlFunctionOp(concat, "SQLSUM").isFunction());
	}
}
