/*
 * Runs a fingerprint capture in the browser and hands the results to the page. On Windows,
 * extractLib fetches a native-library archive from the code base when it is absent and checks its
 * CRC32 against checksum. Only when that download passes does it unpack the archive into the
 * directory chosen by winSystemDir. jbInit then builds an HTMLDigitalCapture for that directory,
 * sets its skin and error messages from applet parameters, and captures. It pushes the outcome
 * into the page through JSObject.eval, shows failures in a dialog, and calls destroy at the end.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import unnamed.a;

/**
 * It is the <code>Applet</code> class that holds the <code>HTMLDigitalCapture</code>, makes the interface between WFR and this class
 * and treat the exceptions.
 */

public class HTMLDigitalCaptureApplet extends Applet {

	/**
	 * ID version for serialization
	 */
	private static final long serialVersionUID = -5716181331803817715L;
	/**
	 * Set only after extractLib returns normally, so a failed extraction is retried on the next
	 * jbInit call.
	 */
	private boolean extracted = false;

	boolean isStandalone = false;
	BorderLayout borderLayout1 = new BorderLayout();
	private HTMLDigitalCapture digitalCapture = null;
	private String locale = null;
	private String skinfilename = null;
	/**
	 * Expected CRC32 of the downloaded archive, compared in download.
	 */
	private long checksum = 1362068470L;
	/**
	 * Written only by download, so when the archive already exists on disk this stays false and no
	 * extraction happens in that run.
	 */
	private boolean validNativeFiles = false;

	//Get a parameter value
	public String getParameter(String key, String def) {
		// Standalone runs read a system property; applet runs read the applet parameter. Either
		// way def is returned when the key is missing.
		return isStandalone ? System.getProperty(key, def) : (getParameter(key) != null ? getParameter(key) : def);
	}

	//Initialize the applet
	@Override
	public void init() {

		// Read before jbInit because jbInit builds the skin file name from it.
		locale = getParameter("");

		try {
			// Capture failures are handled inside jbInit; only failures from extractLib reach this
			// catch.
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Component initialization
	private void jbInit() throws Exception {

		if (! extracted)  {
			extractLib();
		}
		extracted = true;

		// The page window may be unavailable; win then stays null, the capture still runs and
		// every page callback is skipped.
		JSObject win = null;
		try {
			win = JSObject.getWindow(this);
		}
		catch (Exception e) {
		}
		try {

			if (digitalCapture == null) {
                            
				// The capture object gets the same directory that extractLib unpacks the native
				// files into.
				digitalCapture = new HTMLDigitalCapture(winSystemDir());

				// Only the first two characters are used, e.g. "pt_BR" gives "pt". A shorter
				// locale leaves skinfilename null, and that null is still passed on.
				if (locale != null && locale.trim().length() >= 2) {
					String dir = locale.trim().substring(0, 2);

					skinfilename = a.a("") + dir + a.a("");
				}
				digitalCapture.setSkinFileName(skinfilename);
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS.getValue(), a.a("")));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER.getValue(), a.a("")));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE.getValue(), a.a("")));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(), a.a("")));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED.getValue(), a.a("")));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(), a.a("")));
			}
			String str = "";
			// Default wait when the parameter is absent. A non-numeric value makes parseInt throw,
			// which the generic catch turns into an error dialog.
			int waitTime = 10000;

			if (getParameter(a.a("")) != null) {
				waitTime = Integer.parseInt(getParameter(a.a("")));
			}
                        
			// Mode 2 only when the parameter equals one specific value; an absent or different
			// value selects mode 1.
			if (getParameter(a.a("")) != null && getParameter(a.a("")).equals(a.a(""))) {
				str = digitalCapture.capture(2, waitTime);
			}
			else {
				str = digitalCapture.capture(1, waitTime);

			}
			// Sends the capture result, then the last image and its Base64 form with newlines
			// replaced, then a final script.
			if (win != null) {
				win.eval(a.a("") + str.replaceAll(a.a(""), a.a("")) + a.a(""));
				win.eval(a.a("") + digitalCapture.getLastImg().replaceAll(a.a(""), a.a("")) + a.a(""));
				win.eval(a.a("") + digitalCapture.getLastImgBase64().replaceAll("\n", a.a("")) + a.a(""));
				win.eval(a.a(""));
			}
		}
		catch (HTMLDigitalCapture.DigitalCaptureTimeoutException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
			if (win != null) {
				win.eval(a.a(""));
			}
		}
		catch (HTMLDigitalCapture.DigitalCaptureCancelException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
			if (win != null) {
				win.eval(a.a(""));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
			if (win != null) {
				win.eval(a.a(""));
			}
		}
		catch (Error e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
			if (win != null) {
				win.eval(a.a(""));
			}
		}
		// Reached after every handled capture outcome, success or failure.
		destroy();
	}

	//Get Applet information
	@Override
	public String getAppletInfo() {
		return a.a("");
	}

	//Get parameter info
	@Override
	public String[][] getParameterInfo() {
		return null;
	}

	/**
	 * Cached on first call to so and never refreshed.
	 */
	private static String SO = null;

	public static boolean isWindows() {
		return so().equalsIgnoreCase(a.a(""));
	}

	public static String so() {
		if (SO == null) {
			// Only the part before the first space is kept, e.g. "abc def" becomes "abc".
			SO = System.getProperty(a.a(""));
			if (SO.indexOf(' ') > -1) {
				SO = SO.substring(0, SO.indexOf(' '));
			}
		}
		return SO;
	}

	/**
	 * Prefers the first candidate path when it exists on disk, otherwise falls back to a path
	 * built from a second environment variable.
	 */
	private String winSystemDir() {
		String result = "";
		if (exists(System.getenv(a.a("")) + a.a(""))) {
			result = System.getenv(a.a("")) + a.a("");
		}
		else {
			result = System.getenv(a.a("")) + a.a("");
		}
		return result;
	}

	/**
	 * Copies each non-directory entry under toDestination but skips files that already exist, so
	 * existing files are never overwritten. A failing entry is printed and the loop moves on to
	 * the next one.
	 */
	private void extract(File jarFile, String toDestination) throws Exception {
		JarFile jarArchive = new JarFile(jarFile);
		Enumeration<?> enumJarArchive = jarArchive.entries();
		while (enumJarArchive.hasMoreElements()) {
			try {
				JarEntry entry = (JarEntry) enumJarArchive.nextElement();
				if (! entry.isDirectory()) {
					File destinationFile = new File(toDestination, entry.getName());
					System.out.print(destinationFile.getAbsolutePath());
					System.out.println(a.a("") + destinationFile.exists());
					if (! destinationFile.exists()) {
						InputStream is = null;
						OutputStream os = null;
						try {
							// Input streams
							is = new BufferedInputStream(jarArchive.getInputStream(entry));
							//outputStream - dll path
							os = new BufferedOutputStream(new FileOutputStream(destinationFile));
							{
								byte[] byteBuffer = new byte[2 * 1024];
								int nrBytes;
								while ((nrBytes = is.read(byteBuffer)) > 0) {
									os.write(byteBuffer, 0, nrBytes);
								}
								os.flush();
							}
						}
						finally {
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void extractLib() throws Exception {
		if (isWindows()) {
			// This directory is only created here; nothing else in the class reads tempTmp.
			String tempTmp = System.getProperty(a.a("")) + a.a("");
			new File(tempTmp).mkdirs();

			// Download the native library archive when it is not there yet
			String toDestination = System.getProperty(a.a("")) + a.a("");
			File jarFile = new File(toDestination);
			System.out.print(jarFile.getAbsolutePath());
			System.out.println(a.a("") + jarFile.exists());
			// The archive is downloaded only when missing, from a path resolved against the
			// applet's code base.
			if (! jarFile.exists()) {

				URL url = new URL(getCodeBase(), a.a(""));

				download(url.toString(), jarFile.getPath());
			}
			// Only extract when the downloaded archive passed the checksum test
			if (validNativeFiles) {
				extract(jarFile, winSystemDir());
			}
		}
	}

	/**
	 * Copies the URL stream to fileName in 32-byte chunks. It then reopens the file, computes its
	 * CRC32 and records whether it matches checksum.
	 */
	private void download(String fileURL, String fileName) throws Exception {

		OutputStream output = null;
		InputStream input = null;

		try {
			output = new FileOutputStream(new File(fileName));
			URL url = new URL(fileURL);
			input = url.openStream();
			byte[] bytes = new byte[32];
			int len = - 1;
			while ((len = input.read(bytes)) != - 1) {
				output.write(bytes, 0, len);
			}
		}
		finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.flush();
				output.close();
			}
		}

		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(fileName);
			CheckedInputStream checkedInputStream = new CheckedInputStream(fileIn, new CRC32());
			checkedInputStream.read(new byte[checkedInputStream.available()]);
			validNativeFiles = checksum == checkedInputStream.getChecksum().getValue();
		}
		finally {
			fileIn.close();
		}
	}

	private boolean exists(String f) {

		return new File(f).exists();
	}
}
