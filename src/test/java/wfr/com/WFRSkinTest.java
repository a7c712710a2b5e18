package wfr.com;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.jdom.IllegalNameException;
import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.util.WFRConfig;

public class WFRSkinTest {

	/**
	 * The skins are listed in the skins config, found through the config folder (hidden system property); without
	 * the webapp's folder there are none; a user's default values are kept there too. A user's settings need a data connection (stopped at the class folder), then
	 * build their documents on hidden element names, which jdom refuses; a tab-order file is read by a hidden child name.
	 */
	@Test
	public void skinsAndUserSettingsStop() throws Exception {
		String saved = WFRConfig.dir();
		DBConnection db = TestDatabase.postgres();
		File f = File.createTempFile("WFRSkinTest", ".xml");
		try {
			TestSystem sys = new TestSystem(db);
			// With the temp folder as the config folder, the skin lookup reaches the system
			// property and throws.
			WFRConfig.setContext(f.getParent());
			try {
				new WFRSkin(sys, null);
				fail();
			} catch (IllegalArgumentException e) {
			}
			try {
				new WFRDefaultValue(null, null).loadFieldDefaultValuesMap(new HashMap<String, WFRFieldDefaultValue>());
				fail();
			} catch (IllegalArgumentException e) {
			}
			// A null context means there is no webapp folder, so no skins are listed. The default
			// skin and the user info without data both come back null.
			WFRConfig.setContext((String) null);
			WFRSkin skin = new WFRSkin(sys, null);
			assertNull(skin.getDefaultSkin());
			assertNull(skin.getUserInfo(null, "ana"));
			sys.next = db;
			try {
				skin.getUserInfo(new WFRData(sys), "ana");
				fail();
			} catch (IllegalNameException e) {
			}
			FileWriter w = new FileWriter(f);
			// A field with a code child: the reader throws before it gets that far.
			w.write("<fields><field><code>7</code></field></fields>");
			w.close();
			try {
				new WFRTabable(null).readXmlTabableField(f);
				fail();
			} catch (NullPointerException e) {
			}
		} finally {
			// Restores the config folder, closes the connection and deletes the file on every
			// outcome.
			WFRConfig.setContext(saved);
			db.closeConnection();
			f.delete();
		}
	}
}
