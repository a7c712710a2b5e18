package wfr.sys.HTMLInterface;

import java.util.EnumMap;
import java.util.Map;

import com.oreilly.servlet.Base64Encoder;

import wfr.util.biometry.Driver;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

/**
 * The fingerprint capture of HTMLDigitalCaptureApplet: reads a finger through the biometric driver (NITGEN Hamster)
 * and gives the captured template as text, with the messages the applet set for each kind of failure.
 */
public class HTMLDigitalCapture {

	/** The kinds of failure; the value is the name of the applet parameter holding its message. */
	public enum DigitalCaptureErrors {
		USER_CANCELLED_PROCESS, WAIT_TIME_IS_OVER, TRYING_SAVE_IMAGE, FINGERPRINT_CATCH_FAILED, DEVICE_INIT_FAILED;

		public String getValue() {
			return name();
		}
	}

	public static class DigitalCaptureTimeoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public DigitalCaptureTimeoutException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static class DigitalCaptureCancelException extends Exception {
		private static final long serialVersionUID = 1L;

		public DigitalCaptureCancelException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private final Map<DigitalCaptureErrors, String> errors = new EnumMap<DigitalCaptureErrors, String>(DigitalCaptureErrors.class);
	private final Driver driver = new Hamster();
	private String skinFileName;

	/** libDir: the folder the applet extracted the driver's native libraries to. */
	public HTMLDigitalCapture(String libDir) {
		System.setProperty("jna.library.path", libDir);
	}

	public void setSkinFileName(String skinFileName) {
		this.skinFileName = skinFileName;
	}

	public void addError(DigitalCaptureErrors error, String message) {
		errors.put(error, message);
	}

	/**
	 * Captures a finger (fingerID as the driver takes it: 1 to enrol, otherwise to check), waiting up to waitTime
	 * (handed to the driver as the applet gives it, in milliseconds), and returns the template as text.
	 * A failure once the wait time is over is a timeout; the user's cancel is a cancel.
	 */
	public String capture(int fingerID, int waitTime) throws DigitalCaptureTimeoutException, DigitalCaptureCancelException, Exception {
		long start = System.currentTimeMillis();
		try {
			driver.capture(fingerID, waitTime);
		} catch (Driver.BiometricDriverCancel e) {
			throw new DigitalCaptureCancelException(errors.get(DigitalCaptureErrors.USER_CANCELLED_PROCESS), e);
		} catch (Driver.BiometricDriverError e) {
			if (waitTime > 0 && System.currentTimeMillis() - start >= waitTime) {
				throw new DigitalCaptureTimeoutException(errors.get(DigitalCaptureErrors.WAIT_TIME_IS_OVER), e);
			}
			throw new Exception(errors.get(DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED), e);
		} catch (LinkageError e) {
			throw new Exception(errors.get(DigitalCaptureErrors.DEVICE_INIT_FAILED), e);
		}
		return driver.getLastFIRText();
	}

	public String getLastImg() {
		return driver.getLastFIRImage();
	}

	public String getLastImgBase64() {
		return Base64Encoder.encode(getLastImg());
	}
}
