package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CompressAndCacheFilterTest {

	/** Its static date pattern is a hidden string that SimpleDateFormat refuses: the class cannot initialise (not in web.xml). */
	@Test
	public void cannotInitialise() throws Exception {
		try {
			// Class.forName initialises the class, so the failing static initialiser surfaces as
			// ExceptionInInitializerError with its cause.
			Class.forName("wfr.web.CompressAndCacheFilter");
			fail();
		} catch (ExceptionInInitializerError e) {
			assertEquals(IllegalArgumentException.class, e.getCause().getClass());
		}
	}
}
