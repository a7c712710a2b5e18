package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import wfr.WebappServer;
import wfr.util.WFRConfig;

public class ContextFilterTest {

	/**
	 * Every request passes the context filter: the first one sets the runtime's context (the webapp's folder, and its
	 * name, the context path less its first character); each one gets the Resources of its language in its session,
	 * even where the servlet (here WFRCore) opens none.
	 */
	@Test
	public void setsTheContextOfEachRequest() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebappServer.url("/WFRCore")).openConnection();
		// Sends the request; only the filter's effects are checked, not the status.
		c.getResponseCode();
		// A session cookie shows the filter opened a session even though WFRCore opens none.
		assertTrue(c.getHeaderField("Set-Cookie"), c.getHeaderField("Set-Cookie").startsWith("JSESSIONID="));
		// Canonical paths, so a relative folder and an absolute one compare equal.
		assertEquals(new File("src/main/webapp").getCanonicalPath(), new File(WFRConfig.dir()).getCanonicalPath());
		assertEquals(WebappServer.CONTEXT.substring(1), WFRConfig.getServletContextName());
	}
}
