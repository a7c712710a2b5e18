package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wfr.WebappServer;

public class ForbiddenAccessFilterTest {

	/** The folder of uploaded .wfre files and generated JARs (/tmp/) is refused with 403 and the bundle's text. */
	@Test
	public void refusesTheGuardedFolder() throws Exception {
		// The file need not exist: the filter refuses the path, so 403 comes back rather than 404.
		Object[] r = WebappServer.get("/tmp/SYS.wfre");
		assertEquals(403, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("[INFO_FORBIDDEN_ACCESS]"));
	}
}
