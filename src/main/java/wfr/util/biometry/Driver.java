/*
 * Abstract fingerprint driver: a subclass captures one sample under a timeout, then exposes text
 * and image encodings of it.
 */
package wfr.util.biometry;

public abstract class Driver {
	public static class BiometricDriverError extends Exception {
		private static final long serialVersionUID = 7608738164363771181L;

		public BiometricDriverError(String msg) {
			super(msg);
		}
	}

	/** The user cancelled the capture. */
	public static class BiometricDriverCancel extends BiometricDriverError {
		private static final long serialVersionUID = 1L;

		public BiometricDriverCancel(String msg) {
			super(msg);
		}
	}

	abstract public boolean capture(int fingerID, int timeout_seconds)
			throws BiometricDriverError;
	abstract public String getLastFIRText();
	abstract public String getLastFIRImage();

}
