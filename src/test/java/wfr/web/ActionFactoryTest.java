package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.WebappServer;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRMustChangePassword;

/**
 * Each job of Controller's actions, from its URL (web.xml maps Controller to each action name). Every action stops in
 * Action's constructor, before its own code: HTMLInterface.getInstance loads the system through WFRLoader.getWFR, whose
 * list of systems needs WFRConfig.systemsDir(), and WFRConfig.configDir calls System.getProperty("") (a hidden
 * name), which throws; Controller.handleException shows that error (Functions.formatFinalException), status 200.
 */
public class ActionFactoryTest {

	private static final String STOP = "<script>alert('key can\\'t be empty');</script>";

	private static void stops(String... paths) throws Exception {
		for (String path : paths) {
			Object[] r = WebappServer.get(path);
			assertEquals(path, 200, r[0]);
			assertEquals(path, STOP, ((String) r[1]).trim());
		}
	}

	@Test
	public void opensAForm() throws Exception {
		stops("/form", "/form?=SYS&row=1&mode=0");
	}

	@Test
	public void logsOnAndOff() throws Exception {
		stops("/logon?=USER", "/checkLogon", "/logoff");
	}

	@Test
	public void movesThroughEditsAndSavesRecordsOfAFormAndAGrid() throws Exception {
		stops("/first", "/previous", "/next", "/last", "/absolute?row=2", "/edit", "/include", "/delete", "/post", "/cancel",
				"/gridPost", "/gridDelete", "/gridInclude", "/gridRefresh", "/gridEdit?component=1&row=1");
	}

	@Test
	public void searches() throws Exception {
		stops("/search", "/searchPage?show=1");
	}

	@Test
	public void runsARule() throws Exception {
		stops("/rule", "/rule?component=1");
	}

	@Test
	public void uploadsAFileWithAProgressBar() throws Exception {
		stops("/uploadFolder?folder=tmp", "/uploadProgress");
		HttpURLConnection c = (HttpURLConnection) new URL(WebappServer.url("/upload?field=F")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		OutputStream out = c.getOutputStream();
		out.write("--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nabc\r\n--B--\r\n".getBytes("ISO-8859-1"));
		out.close();
		assertEquals(200, c.getResponseCode());
		assertEquals(STOP, new java.util.Scanner(c.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next().trim());
	}

	@Test
	public void streamsAnImageOrFieldOpensAReportAndExports() throws Exception {
		stops("/image?file=a.png", "/image?field=F", "/stream?table=T&field=F&key=K&value=1", "/report", "/export");
	}

	@Test
	public void registersASerialKey() throws Exception {
		stops("/serial?entity=E&serial=S");
	}

	/**
	 * Controller names the action by its form parameter (a StringDecoder name, which the stand-in leaves as it is),
	 * else by the servlet path; ActionFactory refuses a name it does not know.
	 */
	@Test
	public void namesTheActionByTheFormParameterElseByThePath() throws Exception {
		stops("/form?Rm9mNTpgHWY8IyoDEQ%3D%3D=logoff");
		Object[] r = WebappServer.get("/form?Rm9mNTpgHWY8IyoDEQ%3D%3D=none");
		assertEquals(200, r[0]);
		assertEquals("<script>alert('[ERROR_FILE_NOT_FOUND]');</script>", ((String) r[1]).trim());
	}

	/**
	 * Behind the logon (Action's constructor stops before it), a user who must change the password: Controller writes
	 * the request's identifier (parameter "Rg==", a StringDecoder name) into its script as a string.
	 */
	@Test
	public void mustChangePasswordWritesTheIdentifierAsAString() throws Exception {
		StringWriter page = new StringWriter();
		final PrintWriter writer = new PrintWriter(page);
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				return n.equals("getParameter") && "Rg==".equals(args[0]) ? "Ann's" : n.equals("getSession") ? p
						: n.equals("getWriter") ? writer : n.equals("getLocale") ? Locale.getDefault() : null;
			}
		};
		ClassLoader loader = getClass().getClassLoader();
		Controller.handleException((HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class, HttpSession.class }, handler),
				(HttpServletResponse) Proxy.newProxyInstance(loader, new Class[] { HttpServletResponse.class }, handler), null,
				new WFRMustChangePassword(ExceptionMessage.ERROR_DENIED_ACCESS));
		writer.flush();
		assertTrue(page.toString(), page.toString().contains("Ann\\'s"));
	}
}
