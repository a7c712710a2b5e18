package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;

import wfr.Behind;
import wfr.com.CommandLineSystem;
import wfr.com.WFRSystem;

/**
 * A system as WFRSystem.create leaves it before it connects (DBConnection.create's edition gate refuses every driver,
 * see wfr.TestDatabase): a CommandLineSystem with its code and nothing else. A test sets what create() would have set
 * after the connection (ruleManager, jsManager) under the same names.
 */
class TestRuleSystem {

	static WFRSystem create(String code) throws Exception {
		// The system is allocated without running a constructor, so only the fields set here hold
		// values.
		WFRSystem sys = Behind.allocate(CommandLineSystem.class);
		Behind.set(sys, "code", code);
		// realCode is the first three characters of code; a code shorter than three characters
		// throws StringIndexOutOfBoundsException.
		Behind.set(sys, "realCode", code.substring(0, 3));
		return sys;
	}

	/** A client with no request, as RuleCommandLineExecutor and WFRRuleJSManager make one. */
	static WFRRuleClient client(WFRSystem sys) {
		// No request, and the output written to the client is discarded.
		return new WFRRuleClient(sys, null, new PrintWriter(new StringWriter()));
	}
}
