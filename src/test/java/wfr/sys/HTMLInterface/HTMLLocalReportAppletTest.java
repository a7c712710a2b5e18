package wfr.sys.HTMLInterface;

import org.junit.Test;

public class HTMLLocalReportAppletTest {

	/*
	 * init reads the user from the parameter with the hidden (empty) name, then makes the user's folder under the
	 * system property with the hidden name: System.getProperty("") throws, init reports it on the console, and
	 * nothing is downloaded, extracted or run.
	 */
	@Test
	public void initStopsAtTheFolderUnderAHiddenProperty() throws Exception {
		// "user1" is the user parameter; the stop is reported from extractLib.
		AppletHost.assertInitStops(new HTMLLocalReportApplet(), "user1", "extractLib");
	}
}
