/*
 * Checks that the /Test servlet streams its answer. The body is read one byte at a time, and the
 * time is noted as soon as the first closing script tag has arrived. The test then requires a
 * second script block and that the stream ended at least 4000 ms after that moment.
 */
package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import wfr.WebappServer;

public class TestServletTest {

	/** The streaming check: the first script block arrives at once, the second after the servlet's pause. */
	@Test
	public void streamsTwoScriptBlocksWithAPauseBetween() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebappServer.url("/Test")).openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		StringBuilder body = new StringBuilder();
		long first = 0;
		// Reading single bytes lets the timestamp be taken when the first block completes, not
		// when the whole body is in.
		for (int ch; (ch = in.read()) >= 0;) {
			body.append((char) ch);
			if (first == 0 && body.indexOf("</script>") >= 0) {
				first = System.currentTimeMillis();
			}
		}
		// Measured to the end of the stream, so this covers the servlet's pause plus the second
		// block.
		long pause = System.currentTimeMillis() - first;
		String text = body.toString();
		// Looks for an opening tag only after the first closing tag, so the first block cannot
		// count as the second.
		int second = text.indexOf("<script", text.indexOf("</script>"));
		assertTrue(text, second > 0 && text.indexOf("</script>", second) > 0);
		assertTrue("second block came " + pause + " ms after the first", pause >= 4000);
	}
}
