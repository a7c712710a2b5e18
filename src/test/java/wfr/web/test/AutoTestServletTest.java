package wfr.web.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wfr.WebappServer;

public class AutoTestServletTest {

	/** The self-test asks isUserInRole("") twice; a request holds no such role, so it answers 403 with the bundle's text. */
	@Test
	public void refusesARequestWithoutTheRole() throws Exception {
		Object[] r = WebappServer.get("/AutoTest");
		// 403 is boxed to an Integer, so r[0] must be an Integer to match.
		assertEquals(403, r[0]);
		// The body is also the failure message.
		assertTrue((String) r[1], ((String) r[1]).contains("[INFO_FORBIDDEN_ACCESS]"));
	}
}
