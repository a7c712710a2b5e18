package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HTMLBematechPrinterAppletTest {

	/*
	 * init: installing the driver files stops at System.getProperty("") (installLib reports it and goes on); then
	 * JACOB's COM thread needs JACOB's Windows library, so init ends with a LinkageError. start runs the self-test
	 * (the parameter with the hidden name is "true"), whose first command goes through JACOB too. The calls
	 * that go to the bemajava driver answer as a printer that is not connected.
	 */
	@Test
	public void printerNeedsWindows() throws Exception {
		HTMLBematechPrinterApplet applet = new HTMLBematechPrinterApplet();
		// The parameter "true" turns on the self-test that start runs.
		AppletHost host = new AppletHost(applet, "", "true");
		host.open();
		try {
			applet.init();
			fail();
		} catch (LinkageError e) {
			assertTrue(e.toString(), e.toString().contains("jacob"));
		} finally {
			// The console is given back in finally, since init throws.
			String console = host.close();
			assertTrue(console, console.contains("key can't be empty"));
		}
		try {
			applet.start();
			fail();
		} catch (LinkageError e) {
			assertTrue(e.toString(), e.toString().contains("jacob"));
		}
		// With no printer connected, the serial number is empty.
		assertEquals("", applet.numeroSerieMFD());
	}
}
