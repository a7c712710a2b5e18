/*
 * Runs UploadAction's uploadFolder, upload and uploadProgress jobs directly, on a system and
 * action whose fields are set by name through Behind.set. The run method wraps a shared session
 * map and a shared parameter map in proxies, so state passes from one job to the next. The order
 * matters. uploadFolder registers the folder and prints its key. upload posts to that key and
 * leaves the progress bar in the session. uploadProgress reads that same bar back.
 */
package wfr.web.actions;

import wfr.Behind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.com.WFRDBSystem;
import wfr.com.WFRSystem;
import wfr.sys.HTMLInterface.HTMLUpload;
import wfr.util.Resources;
import wfr.web.Action;
import wfr.web.UploadProgressBar;

public class UploadActionTest {

	/*
	 * Behind the stop (see wfr.web.ActionFactoryTest): the upload action as Action's constructor would hand it on, on
	 * a system begun behind its load (its upload folders and security properties as WFRSystem sets them). A folder is
	 * registered (HTMLUpload.put answers its key); the multipart upload to that key goes through commons-fileupload
	 * with the session's UploadProgressBar as listener, which has seen every byte; the file is in the folder; polling
	 * answers the session's bar.
	 */
	@Test
	public void uploadsIntoARegisteredFolderWithTheSessionsProgressBar() throws Exception {
		File folder = new File(System.getProperty("java.io.tmpdir"), "UploadActionTest");
		folder.mkdirs();
		WFRSystem sys = Behind.allocate(WFRDBSystem.class);
		Behind.set(sys, "advancedProperties", new HashMap<String, String>());
		// SystemSecurityProperties is an inner class, so its constructor takes the outer system as
		// its argument. setAccessible allows the call even if that constructor is not public.
		Constructor<?> c = WFRSystem.SystemSecurityProperties.class.getDeclaredConstructor(WFRSystem.class);
		c.setAccessible(true);
		Behind.set(sys, "securityProperties", c.newInstance(sys));
		Behind.set(sys, "htmlUpload", new HTMLUpload(sys));
		// Both maps live across every run call: the session map carries the progress bar from
		// upload to uploadProgress, and the parameter map is changed between calls.
		Map<String, Object> session = new HashMap<String, Object>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("folder", folder.getPath());
		// The folder is registered under a key, and that key, not the path, becomes the folder
		// parameter for the upload.
		String key = run("uploadFolder", sys, session, params, null).trim();
		params.put("folder", key);
		// One part between B boundaries: file a.txt holding abc. Its string length is also the
		// content length the request proxy reports.
		String body = "--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nabc\r\n--B--\r\n";
		run("upload", sys, session, params, body);
		UploadProgressBar bar = (UploadProgressBar) session.get("UploadProgressBar");
		// The listener saw the whole request: both its total and its read count equal the body
		// length.
		assertEquals(body.length(), bar.getBytesTotal());
		assertEquals(body.length(), bar.getBytesRead());
		File file = new File(folder, "a.txt");
		// Three bytes, just abc, so the boundary and header lines were not saved into the file.
		assertEquals(3, file.length());
		file.delete();
		folder.delete();
		// Polling prints the bar's text and keeps the same bar object in the session rather than
		// making a new one.
		assertEquals(bar.toString(), run("uploadProgress", sys, session, params, null));
		assertSame(bar, session.get("UploadProgressBar"));
	}

	private static String run(String name, WFRSystem sys, final Map<String, Object> session, final Map<String, String> params,
			final String body) throws Exception {
		// setAttribute stores into the map, and every other method answers the map's value for its
		// first argument.
		final HttpSession s = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("setAttribute"))
					return session.put((String) a[0], a[1]);
				return session.get(a[0]);
			}
		});
		// The request answers as a multipart POST with boundary B. It reads parameters from the
		// map at call time, so changes between runs are seen.
		HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.equals("getParameter"))
					return params.get(a[0]);
				if (n.equals("getSession"))
					return s;
				if (n.equals("getMethod"))
					return "POST";
				if (n.equals("getContentType"))
					return "multipart/form-data; boundary=B";
				// Matches the byte count only because the body is plain ASCII, given that getBytes
				// below uses the platform charset.
				if (n.equals("getContentLength"))
					return body.length();
				if (n.equals("getInputStream")) {
					// Each getInputStream call gets a fresh stream positioned at the start of the
					// body.
					final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes());
					return new ServletInputStream() {
						public int read() {
							return in.read();
						}
					};
				}
				return null;
			}
		});
		// run sets the same fields for every job; only name differs between the three calls.
		UploadAction action = Behind.allocate(UploadAction.class);
		StringWriter out = new StringWriter();
		Behind.set(action, "name", name);
		Behind.set(action, "request", request);
		Behind.set(action, "session", s);
		Behind.set(action, "system", sys);
		Behind.set(action, "resources", Resources.getThreadResources());
		// The StringWriter collects everything the action prints, and run returns it as the job's
		// answer.
		Behind.set(action, "out", new PrintWriter(out, true));
		action.execute();
		return out.toString();
	}

	/**
	 * Each proxy implements one interface and is defined in that interface's own class loader.
	 */
	private static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}


}
