package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import wfr.WebappServer;
import wfr.sys.WFRLoader;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class HTMLAdminInterfaceTest {

	private String cookie;

	/** Status and body of a GET of admin.jsp in this test's session. */
	private Object[] admin(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebappServer.url("/admin.jsp?" + query)).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		int status = c.getResponseCode();
		if (c.getHeaderField("Set-Cookie") != null) {
			cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new Object[] { status, out.toString("ISO-8859-1") };
	}

	/**
	 * admin.jsp runs the commands through JSPAdminControllerTag. Before a logon the tag refuses the page with its message
	 * and the command does not run; the logon reads the admin configuration, and WFRConfig cannot find it: configDir
	 * reads System.getProperty under a hidden key, which throws.
	 */
	@Test
	public void logonStopsAtTheConfiguration() throws Exception {
		Object[] r = admin("cmd=reload&file=X");
		assertEquals((String) r[1], 200, r[0]);
		assertEquals("alert('[ERROR_DENIED_ACCESS]');", ((String) r[1]).trim());
		r = admin("cmd=logon&user=admin&password=admin");
		assertEquals(500, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("java.lang.IllegalArgumentException: key can&apos;t be empty"));
	}

	/**
	 * Behind that stop, with the admin configuration WFRConfig.admin() would have handed on: the logon takes the user
	 * (in any case) and the password (exactly) kept under the keys it reads (hidden: ""), and the commands then run in
	 * the session; reload answers, through the page's message key, that the system is not started.
	 */
	@Test
	public void commandsRunAfterALogon() throws Exception {
		File file = File.createTempFile("HTMLAdminInterfaceTest", ".xml");
		Functions.saveBytesToFile("<config><group name=\"\"><item name=\"\"><value>Pw</value></item></group></config>", file.getPath());
		Field admin = WFRConfig.class.getDeclaredField("admin");
		admin.setAccessible(true);
		Object old = admin.get(null);
		admin.set(null, new Config(file.getPath()));
		try {
			String refused = (String) admin("cmd=logon&user=O%27Neil&password=pw")[1];
			assertTrue(refused, refused.contains("O%27Neil") && !refused.contains("O'Neil")); // the logon page's URL
			assertTrue(((String) admin("cmd=reload&file=X")[1]).contains("[ERROR_DENIED_ACCESS]"));
			assertEquals(200, admin("cmd=logon&user=pw&password=Pw")[0]);
			String body = ((String) admin("cmd=reload&file=X")[1]).trim();
			assertTrue(body, body.startsWith("X"));
			assertEquals("[INFO_SYSTEM_NOT_STARTED]", WFRLoader.errorMessagesManager.get(body.substring(1)));
		} finally {
			admin.set(null, old);
			file.delete();
		}
	}
}
