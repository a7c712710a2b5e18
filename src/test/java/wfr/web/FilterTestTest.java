package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import wfr.WebappServer;

public class FilterTestTest {

	/**
	 * The test filter on /Test sends its init-param as a header and makes the folder of the request path under the
	 * webapp's folder plus a hidden (empty) name: /wfr/Test gives the webapp's own folder wfr.
	 */
	@Test
	public void echoesItsParametersAndMirrorsThePath() throws Exception {
		// The folder the filter makes. It is deleted first so that isDirectory proves this request
		// made it; delete only succeeds while it is empty.
		File folder = new File("src/main/webapp" + WebappServer.CONTEXT);
		folder.delete();
		HttpURLConnection c = (HttpURLConnection) new URL(WebappServer.url("/Test")).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("on", c.getHeaderField("X-FilterTest"));
		c.disconnect();
		assertTrue(folder.getPath(), folder.isDirectory());
		// Cleans up what the request created.
		folder.delete();
	}
}
