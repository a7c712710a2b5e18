package wfr.code;

import wfr.Behind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;
import org.junit.Test;

import wfr.TestDatabase;
import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFRDBSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.WFRConfig;
import wfr.web.WFRAdminWebServiceTest;

public class SystemCodeGeneratorTest {

	/**
	 * A loaded system as WFRSystem.getInstance would have handed it on: made without its constructor (which connects
	 * through DBConnection's edition gate), with the fields the generator reads and a database behind the gate.
	 */
	static class LoadedSystem extends WFRDBSystem {
		/**
		 * The test allocates this class without constructors, so this constructor never runs; it
		 * only lets the class compile.
		 */
		LoadedSystem() throws Exception {
			super(null, true);
		}

		void load(String code) {
			this.code = code;
			realCode = code;
			description = "Sales";
			properties = new WebrunProperties();
		}

		/**
		 * Every call opens a new connection to the local PostgreSQL.
		 */
		public DBConnection getNewDBConnection() throws Exception {
			return TestDatabase.postgres();
		}
	}

	/**
	 * The web service starts the generation (compileJAR) only after its access check, which stops where WFRConfig looks
	 * for the admin configuration (configDir reads System.getProperty under a hidden key). Behind it, with a loaded system,
	 * the webapp folder and configurations WFRConfig would have handed on and the class folder WebrunClassLoader would
	 * have (it reads System.getProperty under a hidden key too): the generator names its class after the system, and
	 * generation stops at 10% where it loads the properties' template, whose file name is hidden (it reads the folder of
	 * templates as XML). The sources generate() would have handed on are compiled by the JDK's compiler into the class
	 * folder, and the JAR stops at its manifest, whose attribute names are hidden.
	 */
	@Test
	public void generatesUpToTheHiddenNames() throws Exception {
		// The web service path ends at its access check, before compileJAR generates anything.
		assertEquals("<!-- ERROR: key can't be empty -->", WFRAdminWebServiceTest.call("compileJAR",
				"<w:user>a</w:user><w:password>a</w:password><w:systemCode>SAL</w:systemCode><w:compileClasses>true</w:compileClasses>"
						+ "<w:generateReports>false</w:generateReports><w:generateAllRules>false</w:generateAllRules>"));

		File dir = Files.createTempDirectory("SystemCodeGeneratorTest").toFile();
		String oldDir = WFRConfig.dir();
		// These three static fields are saved, replaced and restored in finally. Indexes 0 and 1
		// get a Config on a file in the temp folder; index 2, the class folder, gets the folder
		// path.
		Field[] handedOn = { WFRConfig.class.getDeclaredField("config"), WFRConfig.class.getDeclaredField("database"),
				Functions.class.getDeclaredField("classFolder") };
		Object[] old = new Object[handedOn.length];
		for (int i = 0; i < handedOn.length; i++) {
			handedOn[i].setAccessible(true);
			old[i] = handedOn[i].get(null);
			handedOn[i].set(null, i < 2 ? new Config(dir.getPath() + "/config.xml") : dir.getPath());
		}
		// Points WFRConfig at the temp folder; the old folder is restored in finally.
		WFRConfig.setContext(dir.getPath());
		try {
			LoadedSystem sys = Behind.allocate(LoadedSystem.class);
			sys.load("SAL");
			SystemCodeGenerator gen = new SystemCodeGenerator(sys);
			final List<Object> progress = new ArrayList<Object>();
			// Records percents and message keys in call order, so the assertion below checks their
			// sequence.
			gen.setProgressBar(new CodeGeneratorProgressInterface() {
				public void setPercent(int percent) {
					progress.add(percent);
				}

				public void setMessage(ExceptionMessage key, Object... params) {
					progress.add(key);
				}

				public void closeProgressBar() {
				}

				public void showProgressBar(ExceptionMessage key, Object... params) {
				}
			});
			// The package is the code in lower case and the class is the code: SAL gives sal.SAL.
			assertEquals("sal.SAL", gen.getFullClassName());
			try {
				gen.start(true, false, false);
				fail();
			} catch (JDOMException e) {
				// the template folder read as XML
			}
			// Exactly one percent and one message are reported before generation stops.
			assertEquals("[10, INFO_GENERATING_PROPERTIES]", progress.toString());

			String source = gen.getSourcePath() + "sal/Rule.java";
			// Registers a source under the source path so afterStart compiles it into
			// getDestination().
			gen.addFile(source, "package sal;\npublic class Rule {\n}\n");
			gen.afterStart();
			assertTrue(new File(gen.getDestination(), "sal/Rule.class").isFile());
			try {
				gen.createJarFile("SAL", false);
				fail();
			} catch (IllegalArgumentException e) {
				assertEquals("", e.getMessage()); // new Attributes.Name("")
			}
		} finally {
			WFRConfig.setContext(oldDir);
			for (int i = 0; i < handedOn.length; i++) {
				handedOn[i].set(null, old[i]);
			}
			// Runs after the fields are restored, so nothing still points at the deleted folder.
			Functions.deleteFolder(dir);
		}
	}

}
