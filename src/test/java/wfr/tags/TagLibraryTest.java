package wfr.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wfr.WebappServer;

public class TagLibraryTest {

	/**
	 * tags.jsp uses each tag and function of WEB-INF/wfr.tld. The edition flags are all true (their hidden constants are
	 * all ""); a key missing from the empty bundle reads [key]; the controller tag stops where the system is looked up
	 * (WFRConfig.configDir calls System.getProperty("")) and skips its body; the admin tag puts its interface in the
	 * page under the hidden (empty) name.
	 */
	@Test
	public void runsEachTagInAPage() throws Exception {
		// Each parameter feeds one tag: html comes back escaped, key is looked up in the bundle as
		// [K], src is joined to the import.
		Object[] r = WebappServer.get("/tags.jsp?html=%3Cb%3E&text=T&key=K&p=P&src=/a.js");
		String body = (String) r[1];
		assertEquals(body, 200, r[0]);
		assertTrue(body, body.contains("functions: 2.7.0.44 Enterprise ISO-8859-1 true true true &lt;b&gt; []"));
		// Whitespace is collapsed so the page's line breaks don't matter; nothing follows
		// "controller:" because its body is skipped.
		assertTrue(body, body.replaceAll("\\s+", " ").endsWith(" T message: [K] P! import: JavaScript1.2/a.js controller: admin: true "));
		// The controller's error reaches the page with its apostrophe escaped for a JavaScript
		// string.
		assertTrue(body, body.contains("key can\\'t be empty"));
	}
}
