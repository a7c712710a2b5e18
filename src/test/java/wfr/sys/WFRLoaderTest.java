package wfr.sys;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.junit.Test;

import wfr.com.WFREFile;
import wfr.com.WFREFileTest;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class WFRLoaderTest {

	/**
	 * The systems folder comes from the config folder, whose hidden system property throws once the webapp's folder
	 * is known; without it the folder is the literal "null", where no system is found and a new file is not read.
	 */
	@Test
	public void loaderStopsAtTheSystemsFolder() throws Exception {
		// The folder is restored in finally so later tests see the webapp's folder again, even
		// when an assertion fails.
		String saved = WFRConfig.dir();
		File wfre = File.createTempFile("WFRLoaderTest", ".wfre");
		// The file only has to exist with some content; neither addWFRE call below gets as far as
		// reading it.
		Functions.saveBytesToFile(Functions.fileDescrypt("<wfre/>".getBytes()), wfre.getPath());
		try {
			WFRConfig.setContext(wfre.getParent());
			try {
				WFRLoader.addWFRE(wfre);
				fail();
			} catch (IllegalArgumentException e) {
				assertEquals("key can't be empty", e.getMessage());
			}
			// With no context the systems folder is the literal "null", so lookups find nothing
			// and the file is sought under "null".
			WFRConfig.setContext((String) null);
			try {
				WFRLoader.getWFR("");
				fail();
			} catch (SystemNotFoundException e) {
				assertEquals(ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE, e.getLabelMessage());
			}
			try {
				WFRLoader.getWFR("ABC");
				fail();
			} catch (SystemNotFoundException e) {
				assertEquals(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, e.getLabelMessage());
			}
			assertTrue(WFRLoader.systemsList().isEmpty());
			try {
				WFRLoader.addWFRE(wfre);
				fail();
			} catch (FileNotFoundException e) {
				// The path tried is the folder "null" joined to the temp file's name, not the temp
				// file's own path.
				assertTrue(e.getMessage(), e.getMessage().startsWith("null" + File.separator + wfre.getName()));
			}
			assertFalse(WFRLoader.hotDeploy());
			assertNull(WFRLoader.getSystem("ABC"));
		} finally {
			WFRConfig.setContext(saved);
			wfre.delete();
		}
	}

	/** A found system is built by WFR through WFRSystem.getInstance, which asks WebrunClassLoader first. */
	@Test
	public void wfrStopsAtTheClassLoaderProperty() throws Exception {
		WFREFile file = WFREFileTest.parsed("ABC", "postgre", new HashMap<String, String>());
		try {
			new WFR(file);
			fail();
		} catch (IllegalArgumentException e) {
			// Index 2 is two frames above the throw, so WebrunClassLoader is where the failing
			// call was made from.
			assertEquals("wfr.util.WebrunClassLoader", e.getStackTrace()[2].getClassName());
		}
	}

	@Test
	public void schedulerDropsOldErrorMessages() throws Exception {
		// The put answers the key under which the message can be read back.
		String key = WFRLoader.errorMessagesManager.put("message");
		assertEquals("message", WFRLoader.errorMessagesManager.get(key));
		WFRScheduler scheduler = new WFRScheduler(100);
		try {
			// Waiting 350 ms gives the scheduler built with 100 time to run and drop the message
			// before the check.
			Thread.sleep(350);
			assertNull(WFRLoader.errorMessagesManager.get(key));
		} finally {
			// Cancelled in finally so it stops even when the assertion fails.
			scheduler.cancel();
		}
	}
}
