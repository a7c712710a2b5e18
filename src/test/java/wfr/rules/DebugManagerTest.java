package wfr.rules;

import wfr.Behind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import wfr.com.WFRSystem;
import wfr.exceptions.WFRException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

/** The debugger's public calls (the IDE's, a host that is not here) on a running rule. */
public class DebugManagerTest {

	/** A rule as the compiler writes it in debug mode: its variables named, then steps that may break. */
	public static class Steps extends WFRRule {
		/**
		 * Names and values are set before the breaks so the debugger can read and change X. X is
		 * returned, so the test sees the value set during the pause.
		 */
		public Variant run(Variant... inputs) throws Exception {
			variableNames = new String[] { "X" };
			currentVariables = new Variant[] { new Variant(1L) };
			breakPoint(Variant.VARIANT_NULL, new Variant("one"));
			debug(new Variant("two"), Variant.VARIANT_NULL);
			return currentVariables[0];
		}
	}

	@After
	public void tearDown() {
		Functions.setClassFolder(null);
	}

	/**
	 * The session's debugger, in development mode as HTMLInterface sets it for a developer, is activated (the edition
	 * check compares two hidden constants, "" and ""); breakpoints given as XML are read by hidden tag names, so the
	 * rule's own break stops it first; a value is set, STEPINTO breaks at the next step, RESUME ends the run. Outside
	 * a request from the IDE, validateSecurity denies.
	 */
	@Test
	public void debugARunningRule() throws Exception {
		Functions.setClassFolder("");
		WFRSystem sys = TestRuleSystem.create("dbg");
		WFRRuleManager manager = new WFRRuleManager(sys);
		// Sets the rule manager under the field name that create() would use.
		Behind.set(sys, "ruleManager", manager);
		WFRRuleClient client = TestRuleSystem.client(sys);
		DebugManager debugger = DebugManager.getDebugManager(client.getSessionID(), sys);
		debugger.setDevelopmentMode(true);
		assertEquals("", debugger.setActive(true));
		final Steps rule = new Steps();
		rule.create(manager, null, client, new WFRFormData());
		rule.setRuleName("Steps");
		rule.setDevelopmentMode(true);
		// The rule runs on its own thread because a break blocks it until the debugger lets it go
		// on.
		FutureTask<Variant> result = new FutureTask<Variant>(new Callable<Variant>() {
			public Variant call() throws Exception {
				return rule.execute();
			}
		});
		new Thread(result).start();
		try {
			waitForBreak(debugger, rule, "one");
			// X becomes 5 while paused. The 5 returned below proves the change reached the rule's
			// variables.
			debugger.defineVariableValue(rule.getRID(), "X", "5", "Inteiro", "false", false);
			debugger.defineNextDebugStep(rule.getRID(), DebugManager.STEPINTO);
			waitForBreak(debugger, rule, "two");
			debugger.defineNextDebugStep(rule.getRID(), DebugManager.RESUME);
			assertEquals(Long.valueOf(5), result.get(10, TimeUnit.SECONDS).getLong());
		} finally {
			// Deactivated in finally so the session's debugger does not stay active after a
			// failure.
			debugger.setActive(false);
		}
		try {
			// Called from the test thread, which is no request from the IDE.
			DebugManager.validateSecurity();
			fail();
		} catch (WFRException e) {
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, until paused at the named step. On timeout,
	 * the assert reports the step actually reached.
	 */
	private static void waitForBreak(DebugManager debugger, WFRRule rule, String step) throws Exception {
		for (int i = 0; i < 100 && !(debugger.isPaused() && step.equals(rule.getBreakPointName())); i++) {
			Thread.sleep(50);
		}
		assertEquals(step, rule.getBreakPointName());
	}
}
