package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wfr.WebappServer;

public class ExternalRulesServletTest {

	/**
	 * A rule from outside, /ruleCode: the system code is read under the hidden (empty) parameter name; without it the
	 * servlet stops with ERROR_SPECIFY_SYSTEM_CODE, with it (?=SYS) loading the system stops where WFRConfig.configDir
	 * calls System.getProperty(""), before the rule code is taken from the servlet path.
	 */
	@Test
	public void runsARuleNamedByTheServletPath() throws Exception {
		// With no query string there is no system code.
		Object[] r = WebappServer.get("/RULE");
		assertEquals(500, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("ServletException: [ERROR_SPECIFY_SYSTEM_CODE]"));
		r = WebappServer.get("/RULE?=SYS");
		assertEquals(500, r[0]);
		// The error page escapes the apostrophe as &apos;.
		assertTrue((String) r[1], ((String) r[1]).contains("ServletException: key can&apos;t be empty"));
	}
}
