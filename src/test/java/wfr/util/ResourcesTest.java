package wfr.util;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.com.TestSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;

public class ResourcesTest {

	/**
	 * Every getParameter answers "en_US" and getSession answers the given object. All other
	 * methods answer null, which throws NullPointerException where the method returns a primitive.
	 */
	static Object proxy(Class<?> c, final Object session) {
		return Proxy.newProxyInstance(ResourcesTest.class.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				return m.getName().equals("getParameter") ? "en_US" : m.getName().equals("getSession") ? session : null;
			}
		});
	}

	/**
	 * A request's messages come from the bundle of the hidden base name, i.e. the empty ".properties": every message
	 * shows as its key. The hidden Portuguese and Spanish locale codes are both "", so Spanish takes Portuguese's place,
	 * and the date pattern is padded at the place of a hidden letter: the start.
	 */
	@Test
	public void requestMessagesFromTheEmptyBundle() throws Exception {
		String saved = WFRConfig.dir();
		try {
			WFRConfig.setContext((String) null);
			// The session proxy gets null, so its own getSession answers null and every other
			// method of it answers null too.
			HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, proxy(HttpSession.class, null));
			Resources res = Resources.getInstance(request);
			// getInstance also stores the instance for the current thread; finally clears it so no
			// other test sees it.
			assertSame(res, Resources.getThreadResources());
			assertEquals("[ERROR_SYSTEM_NOT_FOUND]", res.getString(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND));
			// The extra argument leaves no trace: a missing key still reads as [key].
			assertEquals("[ERROR_BLOCKED_IP]", res.getString("ERROR_BLOCKED_IP", 1));
			// A missing key with a default answers the default rather than [x].
			assertEquals("d", res.getString("x", "d"));
			assertEquals("dMyyM/d/yy", res.getDatePattern());
			assertEquals(3, Resources.getLanguages().size());
			// The language map is keyed by locale code, and "" leads to Spanish.
			assertEquals(Language.SPANISH, Resources.getLanguages().get("").getDescription());
		} finally {
			WFRConfig.setContext(saved);
			Resources.setThreadResources(null);
		}
	}

	/**
	 * A system's translations read two XML files from the class folder (stopped at WebrunClassLoader unless the
	 * command-line runner has set it; their names hidden: none found), and its database tables are found by hidden
	 * names: none, so nothing is translated.
	 */
	@Test
	public void applicationTranslations() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			try {
				// Without a class folder set, construction stops with IllegalStateException.
				new ApplicationResources(new TestSystem(db), db);
				fail();
			} catch (IllegalStateException e) {
			}
			// Any existing folder lets construction go on; finally sets it back to null.
			Functions.setClassFolder(System.getProperty("java.io.tmpdir"));
			ApplicationResources app = new ApplicationResources(new TestSystem(db), db);
			assertFalse(app.isDBTranslationActivated());
			assertEquals("", app.getBaseLanguage());
			// With no translations loaded the text comes back unchanged.
			assertEquals("Sim", app.translate("Sim", "", "en_US"));
			assertTrue(app.getTranslationsLanguage().isEmpty());
		} finally {
			Functions.setClassFolder(null);
			db.closeConnection();
		}
	}
}
