package wfr.com;

import java.io.File;
import java.io.Serializable;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * An image of a system's gallery, served as a file of the web folder: {@code images/<system>/<image code>}. Building one writes
 * the file from the gallery when it is not there yet.
 */
public class WFRImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String systemCode;

	private final int code;

	public WFRImage(WFRSystem system, DBConnection db, int code) {
		this.systemCode = system.getCode();
		this.code = code;
		// Code 0 means no image. Without a connection or web folder no file is written, but
		// getMainImage still returns the path.
		if (code != 0 && db != null && WFRConfig.dir() != null) {
			File file = new File(WFRConfig.dir(), getImagePath(systemCode, String.valueOf(code)));
			// Only a missing file is written, so an existing file is never refreshed from the
			// gallery.
			if (!file.exists()) {
				Functions.writeImageFromGalery(db, String.valueOf(code), file);
			}
		}
	}

	/** The web path of the system's image folder */
	public static String getImageFolder(String systemCode) {
		return "images/" + systemCode;
	}

	/** The web path of an image of the system's gallery */
	public static String getImagePath(String systemCode, String imageCode) {
		return getImageFolder(systemCode) + "/" + imageCode;
	}

	/** The web path of this image, or "" when there is none */
	public String getMainImage() {
		return code == 0 ? "" : getImagePath(systemCode, String.valueOf(code));
	}
}
