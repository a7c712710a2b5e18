package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wfr.WebappServer;

public class WFRCoreTest {

	/** Forwards to the page named by the parameter with the hidden (empty) name; without it, page.trim() fails. */
	@Test
	public void forwardsToTheNamedPage() throws Exception {
		// The page is given under the empty parameter name; src reaches the page's import tag.
		Object[] r = WebappServer.get("/WFRCore?=/tags.jsp&src=core.js");
		assertEquals(200, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("import: JavaScript1.2core.js"));
		// Without a page parameter the servlet answers 500 with a NullPointerException.
		r = WebappServer.get("/WFRCore");
		assertEquals(500, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("NullPointerException"));
	}
}
