package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import wfr.sys.HTMLInterface.HTMLDigitalCapture.DigitalCaptureErrors;

public class HTMLDigitalCaptureAppletTest {

	/*
	 * init first extracts the reader's native library when the OS is Windows; the OS name is the system property
	 * with the hidden name: System.getProperty("") throws, init reports it, and no capture is made.
	 */
	@Test
	public void initStopsAtTheOsName() throws Exception {
		// "pt_BR" is the page's parameter; the stop is reported from the applet's method so.
		AppletHost.assertInitStops(new HTMLDigitalCaptureApplet(), "pt_BR", "so");
	}

	/*
	 * Behind that stop, the capture as init makes it: the messages of each failure from the page, then a capture
	 * through the NITGEN driver (Hamster, JNA). No reader and no NBioBSP library here (and the library's name is
	 * hidden): the driver cannot be linked, which the capture reports with the page's DEVICE_INIT_FAILED message.
	 */
	@Test
	public void captureWithoutTheReaderFailsToInitTheDevice() throws Exception {
		HTMLDigitalCapture capture = new HTMLDigitalCapture(new File(System.getProperty("java.io.tmpdir")).getPath());
		for (DigitalCaptureErrors error : DigitalCaptureErrors.values()) {
			// Each error gets the message "message " plus its value, so the test can tell which
			// error the capture reported.
			capture.addError(error, "message " + error.getValue());
		}
		for (int mode = 1; mode <= 2; mode++) {
			try {
				capture.capture(mode, 10000);
				fail();
			} catch (Exception e) {
				assertEquals("message DEVICE_INIT_FAILED", e.getMessage());
				// The cause is the LinkageError from linking the driver.
				assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof LinkageError);
			}
		}
	}
}
