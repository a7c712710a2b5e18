package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import wfr.WebappServer;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.util.Functions;

public class DownloadTest {

	/**
	 * The link of WFRAdminWebService (download?id=…&hash=…&name=…) is not served: the servlet reads the id under the
	 * hidden (empty) name, finds no file for it and fails on new File(null). A path under that name is served only from
	 * outside the webapp (and there refused with a message); inside it, the hidden config entry is "" and answers 403.
	 */
	@Test
	public void servesAFileByToken() throws Exception {
		String path = new File("pom.xml").getAbsolutePath();
		// The id comes from createRequest and the hash from Functions.hashCode of the same path,
		// as a real link would carry them.
		Object[] r = WebappServer.get("/download?id=" + HTMLDownload.createRequest(path) + "&hash=" + Functions.hashCode(path) + "&name=pom.xml");
		assertEquals(500, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("NullPointerException"));
		// A path inside the webapp, here under WEB-INF, is refused with 403.
		assertEquals(403, WebappServer.get("/download?=/WEB-INF/web.xml")[0]);
		// A path leading out of the webapp answers 200 with the refusal text as the body.
		r = WebappServer.get("/download?=/../pom.xml");
		assertEquals(200, r[0]);
		assertEquals("[INFO_FILE_IN_DIRECTORY_NOT_PERMITTED]", r[1]);
	}
}
