package wfr.com;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import wfr.util.WFRConfig;

public class WFRSystemTest {

	/**
	 * The admin's database instance skips the class loader: WFRDBSystem.create connects through
	 * DBConnection.createConnection, whose URL template and parameter patterns are hidden: an empty pattern has no group.
	 */
	@Test
	public void getInstanceStopsAtTheConnectionUrlPatterns() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("host", "127.0.0.1");
		params.put("database", "test");
		String saved = WFRConfig.dir();
		try {
			WFRConfig.setContext((String) null);
			// The driver type does not change where it stops: both the PostgreSQL name and an
			// empty name reach the same URL patterns.
			for (String dbtype : new String[] { "postgre", "" }) {
				try {
					WFRSystem.getInstance(WFREFileTest.parsed("ABC", dbtype, params), true, false);
					fail();
				} catch (IndexOutOfBoundsException e) {
					assertTrue(e.getMessage().startsWith("No group "));
					// Fixed frame indices depend on the exact call depth. Any added or removed
					// call layer moves them and fails these checks.
					assertEquals("wfr.database.DBConnection", e.getStackTrace()[1].getClassName());
					assertEquals("createConnection", e.getStackTrace()[3].getMethodName());
				}
			}
		} finally {
			WFRConfig.setContext(saved);
		}
	}
}
