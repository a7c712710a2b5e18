/*
 * Runs one profiling session from start to finish. A bare command-line system and a client with no
 * request get the session's ProfileManager, and development mode lets start() return an empty
 * message. A rule whose run marks a flow and one expression then leaves two entries. finish()
 * turns those entries into XML, deactivates the profiler and empties it. Outside an IDE request,
 * validateSecurity throws WFRException.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.After;
import org.junit.Test;

import wfr.com.WFRSystem;
import wfr.exceptions.WFRException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

/** The profiler's public calls (the IDE's, a host that is not here) around a rule's run. */
public class ProfileManagerTest {

	/** A rule as the compiler writes it in profile mode: its flow and each expression marked. */
	public static class Marked extends WFRRule {
		public Variant run(Variant... inputs) throws Exception {
			// The expression's start and end sit inside the flow's start and end, and from these
			// marks the test expects exactly two recorded entries.
			getProfileManager().markFlowStart(this);
			getProfileManager().markExpressionStart(this, "e1", "soma", "ACTIVITY");
			getProfileManager().markExpressionEnd(this);
			getProfileManager().markFlowEnd(this);
			return Variant.VARIANT_NULL;
		}
	}

	@After
	public void tearDown() {
		// Resets the class folder set at the start of the test so later tests see it unset.
		Functions.setClassFolder(null);
	}

	@Test
	public void profileARule() throws Exception {
		Functions.setClassFolder("");
		WFRSystem sys = TestRuleSystem.create("prf");
		WFRRuleClient client = TestRuleSystem.client(sys);
		ProfileManager profiler = ProfileManager.getProfileManager(sys, client.getSessionID());
		profiler.setDevelopmentMode(true);
		assertEquals("", profiler.start());
		WFRRule rule = new Marked();
		rule.create(new WFRRuleManager(sys), null, client, new WFRFormData());
		rule.setRuleName("Marked");
		rule.execute();
		assertEquals(2, profiler.size());
		String xml = profiler.finish();
		// The rule name must come before the expression's label "soma", and the id and type appear
		// joined as "e1ACTIVITY".
		assertTrue(xml, xml.indexOf("Marked") > 0 && xml.indexOf("Marked") < xml.indexOf("soma") && xml.contains("e1ACTIVITY"));
		assertFalse(profiler.isActive());
		assertEquals(0, profiler.size());
		try {
			ProfileManager.validateSecurity();
			fail();
		} catch (WFRException e) {
		}
	}
}
