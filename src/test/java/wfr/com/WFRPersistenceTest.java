package wfr.com;

import static org.junit.Assert.*;

import org.junit.Test;

import wfr.util.WFRConfig;

public class WFRPersistenceTest {

	/** The persisted values live in the config folder, found through a hidden system property. */
	@Test
	public void storeStopsAtTheConfigFolder() throws Exception {
		// The current folder is saved so that the finally block can restore it, even when this
		// test fails.
		String saved = WFRConfig.dir();
		try {
			WFRConfig.setContext(System.getProperty("java.io.tmpdir"));
			new WFRPersistence("ABC");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("key can't be empty", e.getMessage());
		} finally {
			WFRConfig.setContext(saved);
		}
	}
}
