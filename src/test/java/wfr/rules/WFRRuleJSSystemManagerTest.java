package wfr.rules;

import wfr.Behind;

import wfr.TestDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.jdom.Element;
import org.junit.Test;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.util.Functions;

/** The client rules compiled to JavaScript at system load (WFRSystem.create calls processRules). */
public class WFRRuleJSSystemManagerTest {

	/**
	 * The query of the system's client rules is a hidden SQL text (""): processRules throws and the load stops there.
	 * Without per-form scripts, a form's WFRRuleJSManager.process takes the system's script.
	 */
	@Test
	public void processRulesStopsAtTheHiddenQuery() throws Exception {
		WFRSystem sys = TestRuleSystem.create("tst");
		WFRRuleJSSystemManager manager = new WFRRuleJSSystemManager(sys);
		// The manager is set as the system's jsManager, so the form's WFRRuleJSManager finds it.
		Behind.set(sys, "jsManager", manager);
		DBConnection db = TestDatabase.postgres();
		WFRRuleJSManager form = new WFRRuleJSManager(sys, null);
		try {
			manager.processRules(db);
			fail();
		} catch (SQLException e) {
			// After the failed load, distinctJSSupport stays false. The form then takes the
			// system's script and still has a JS file.
			assertFalse(manager.distinctJSSupport());
			form.process(db);
			assertTrue(form.hasJsFile());
		} finally {
			db.closeConnection();
		}
	}

	/** Behind the query: a client rule's XML, as generateJSRules reads it, compiled to its function. */
	@Test
	public void getJsFunction() throws Exception {
		Rule rule = new Rule();
		rule.setNomeOriginal("Dobro é");
		// "Dobro é" reduces to "Dobroe", the name of the function expected below.
		rule.setNome(RulesFunctions.reduceVariable("Dobro é"));
		rule.setRoot(Functions.parseXMLString("<FLUXO><PARAM TYPE='Inteiro'>N</PARAM><VAR TYPE='Letras'>S</VAR><ACTION>"
				+ "<DECISION COMPONENTNAME='d'><CONDITION><FUNCTION REALNAME='OPRAND'><PARAMS><VARIABLE NAME='n'/><CONSTANT TYPE='Lógico'>true</CONSTANT></PARAMS></FUNCTION></CONDITION>"
				+ "<IFTRUE><ACTION><ACTIVITY COMPONENTNAME='a' REALNAME='ebfAlert' RETURN='S'><PARAMS><CONSTANT TYPE='Letras'>it's</CONSTANT></PARAMS></ACTIVITY></ACTION></IFTRUE>"
				+ "<IFFALSE><ACTION><REFERENCE COMPONENTNAME='r'/></ACTION></IFFALSE></DECISION>"
				+ "<RULERETURN COMPONENTNAME='r'><FUNCTION REALNAME='oprMultiply'><PARAMS><VARIABLE NAME='N'/><CONSTANT TYPE='Inteiro'>2</CONSTANT></PARAMS></FUNCTION></RULERETURN>"
				+ "</ACTION></FLUXO>", null, false).getRootElement());
		WFRRuleJSCompiler compiler = new WFRRuleJSCompiler(null);
		// Parameters become p0, p1… and variables v0, v1…. The lower-case VARIABLE n still
		// resolves to parameter N (p0). The RULERETURN step r becomes the inner function refr,
		// called both from the IFFALSE reference and at the end. The apostrophe in "it's" is
		// escaped.
		assertEquals("function Dobroe(p0) {\n  var v0 = null;\n  function refr() {\n    return oprMultiply(p0, 2);\n  }\n"
				+ "  if ((p0 && true)) {\n    v0 = ebfAlert('it\\'s');\n  } else {\n    return refr();\n  }\n"
				+ "  return refr();\n}\n", compiler.getJsFunction(rule));
		// within a loop, jumped-to steps that end without returning go on with the loop
		Element loop = new Element("WHILE").addContent(new Element("CONDITION").addContent(new Element("VARIABLE").setAttribute("NAME", "N")))
				.addContent(new Element("ACTION").addContent(new Element("REFERENCE").setAttribute("COMPONENTNAME", "d")));
		// The loop is inserted first in the action, so it runs before the decision.
		rule.getRoot().getChild("ACTION").addContent(0, loop);
		assertTrue(compiler.getJsFunction(rule).contains("  while (p0) {\n    var r = refd();\n    if (r !== undefined) return r;\n  }\n"));
		// The loop is removed again, so the debug check sees the function without it.
		loop.detach();
		// In debug mode each step is preceded by a comment with its component name.
		compiler.setDebugMode(true);
		assertTrue(compiler.getJsFunction(rule).contains("  // d\n  if ((p0 && true)) {\n    // a\n"));
		// X is neither a parameter nor a variable of the rule, so compiling throws
		// ERROR_RULE_INVALID_VARIABLE.
		rule.getRoot().getChild("ACTION").addContent(new Element("EXPRESSION").setAttribute("RETURN", "X").addContent(new Element("VARIABLE").setAttribute("NAME", "N")));
		try {
			compiler.getJsFunction(rule);
			fail();
		} catch (WFRRuleException e) {
			assertEquals(ExceptionMessage.ERROR_RULE_INVALID_VARIABLE, e.getLabelMessage());
		}
	}
}
