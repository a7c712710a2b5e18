package wfr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp of src/main/webapp, as web.xml wires it, in an embedded Jetty on a free port of 127.0.0.1;
 * started once and shared by the tests. Its JSP pages run on Jetty's JSP engine (apache-jsp), which the annotation
 * configuration starts through its ServletContainerInitializer.
 */
public class WebappServer {

	/**
	 * A named context path, as WFRConfig.setContext expects: it cuts the first character off the context path; on the
	 * root context ("") that fails, the configuration is reset, and every later request fails in ContextFilter.
	 */
	public static final String CONTEXT = "/wfr";

	private static Server server;
	private static int port;

	/**
	 * Synchronized so that only one server starts; it is never stopped and serves every later call
	 * in the JVM.
	 */
	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			// Port 0 lets the system pick a free port; the real one is read after start.
			connector.setPort(0);
			server.addConnector(connector);
			// Annotation configuration must come before JettyWebXmlConfiguration, or the JSP
			// engine's ServletContainerInitializer never starts and no JSP page runs.
			Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration");
			WebAppContext context = new WebAppContext("src/main/webapp", CONTEXT);
			// Classes come from the test classpath first, so the tests and the webapp share the
			// same classes.
			context.setParentLoaderPriority(true);
			// A failed startup throws from start() instead of leaving a server that answers every
			// request with an error.
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			port = connector.getLocalPort();
		}
		return "http://127.0.0.1:" + port + CONTEXT + path;
	}

	/** Answers the status code and the body of a GET. */
	public static Object[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		int status = c.getResponseCode();
		// Status 400 and above read the error stream, which can be null when there is no body.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return new Object[] { status, out.toString("UTF-8") };
	}
}
