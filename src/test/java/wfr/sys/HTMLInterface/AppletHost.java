package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of a browser's applet plug-in that the applets use: the page's parameters and the code base (a folder).
 * It also keeps what the applet prints on the Java console (System.out and System.err) while it runs.
 * java.applet.Applet needs a display (.ci/run starts Xvfb and sets DISPLAY).
 */
class AppletHost implements AppletStub {

	private final Map<String, String> parameters = new HashMap<String, String>();
	/**
	 * Holds everything printed between open and close.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream out, err;

	AppletHost(Applet applet, String name, String value) {
		parameters.put(name, value);
		// From here on, the applet's getParameter and getCodeBase calls come to this host.
		applet.setStub(this);
	}

	/**
	 * Does the host's part for an applet whose init stops at System.getProperty("") and reports it: init and
	 * start with the parameter of the hidden (empty) name; asserts the stop on the console, in the method named.
	 */
	static void assertInitStops(Applet applet, String parameter, String method) {
		AppletHost host = new AppletHost(applet, "", parameter);
		host.open();
		String console;
		try {
			applet.init();
			applet.start();
		} finally {
			// Closing in finally gives System.out and System.err back even when init or start
			// throws.
			console = host.close();
		}
		assertTrue(console, console.contains("java.lang.IllegalArgumentException: key can't be empty"));
		// The stack frame "at <class>.<method>(" shows which of the applet's methods met the stop.
		assertTrue(console, console.contains("at " + applet.getClass().getName() + "." + method + "("));
	}

	/** Starts keeping the console. */
	void open() {
		out = System.out;
		err = System.err;
		// Auto-flush puts every println in the buffer before close reads it.
		PrintStream console = new PrintStream(this.console, true);
		System.setOut(console);
		System.setErr(console);
	}

	/** Gives the console back and returns what was printed on it. */
	String close() {
		System.setOut(out);
		System.setErr(err);
		return console.toString();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		// The document base is the same folder as the code base.
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			// The code base is the temporary folder.
			return new File(System.getProperty("java.io.tmpdir")).toURI().toURL();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		// There is no applet context; an applet asking for one gets null.
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
