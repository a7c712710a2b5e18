/*
 * Tests WFRConfig's static context and Config's XML reading and writing. The first test sets the
 * context from a proxy ServletContext and puts the saved folder back in finally, because the
 * context is static and outlives the test. The second test writes a small config to a temp file
 * and reads typed values and the defaults for missing entries. It then rewrites the file through a
 * list returned by getList and checks that a folder or broken XML reads as an empty config.
 */
package wfr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.Test;

public class WFRConfigTest {

	/** A ServletContext answering the real path and context path, as Controller and ContextFilter hand theirs on. */
	static ServletContext context(final String realPath) {
		// The proxy answers the given folder for getRealPath whatever the path argument, /wfr for
		// getContextPath, and null for every other method.
		return (ServletContext) Proxy.newProxyInstance(WFRConfigTest.class.getClassLoader(), new Class[] { ServletContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getRealPath") ? realPath : m.getName().equals("getContextPath") ? "/wfr" : null;
					}
				});
	}

	/** setContext takes the webapp's folder, then finding the config folder reads System.getProperty(""): it throws. */
	@Test
	public void setContextStopsAtTheHiddenConfigFolderProperty() throws Exception {
		String saved = WFRConfig.dir();
		File web = new File(System.getProperty("java.io.tmpdir"), "WFRConfigTest");
		try {
			WFRConfig.setContext((String) null);
			WFRConfig.setContext(context(web.getPath()), null);
			assertEquals(web.getPath(), WFRConfig.dir());
			// The name is the context path /wfr without its leading slash.
			assertEquals("wfr", WFRConfig.getServletContextName());
			assertNull(WFRConfig.filesDir());
			try {
				WFRConfig.configDir();
				fail();
			} catch (IllegalArgumentException e) {
				assertEquals("key can't be empty", e.getMessage());
			}
			try {
				WFRConfig.systemsDir();
				fail();
			} catch (IllegalArgumentException e) {
			}
		} finally {
			WFRConfig.setContext(saved);
		}
	}

	@Test
	public void configLookups() throws Exception {
		File f = File.createTempFile("WFRConfigTest", ".xml");
		try {
			FileWriter w = new FileWriter(f);
			w.write("<config><group name='postgre'><item name='url'><value>jdbc:postgresql://h/d</value></item>"
					+ "<item name='fetch'><value> 50 </value></item><item name='auto'><value>true</value></item>"
					+ "<item name='init'><value>set a</value><value>set b</value></item></group><group name='mysql'/></config>");
			w.close();
			Config c = new Config(f.getPath());
			// Groups come back in document order, postgre then mysql.
			assertEquals(Arrays.asList("postgre", "mysql"), c.getGroupsNames());
			assertEquals("jdbc:postgresql://h/d", c.get("postgre", "url"));
			// The stored value is " 50 " with spaces, and it still reads as 50.
			assertEquals(50, c.getInt("postgre", "fetch"));
			assertTrue(c.getBoolean("postgre", "auto"));
			assertEquals(Arrays.asList("set a", "set b"), c.getList("postgre", "init"));
			// For an item with several values, this map holds only the first one.
			assertEquals("set a", c.getMapStringItems("postgre").get("init"));
			assertTrue(c.exists("mysql") && !c.exists("mysql", "url") && !c.exists("oracle"));
			// missing: "" and 0, which the callers test with length() and <= 0 before their defaults
			assertEquals("", c.get("oracle", "url"));
			assertEquals(0, c.getInt("postgre", "url2"));
			// With a default argument, a missing item answers that default, 7, instead of 0.
			assertEquals(7, c.getInt("postgre", "url2", 7));
			// A group that exists but lacks the item reads false.
			assertFalse(c.getBoolean("mysql", "auto"));
			assertTrue(c.getList("oracle", "init").isEmpty() && c.getList("oracle").isEmpty());
			// A missing group gives null here, whereas getList gives an empty list for it.
			assertNull(c.getMapItems("oracle"));
			// the admin password is changed through the list itself, then written
			List<String> l = c.getList("postgre", "url");
			// The list getList returns is the Config's own storage, so setting its first element
			// changes the stored url.
			l.set(0, "jdbc:postgresql://x/y");
			// The config is written back to the file it was read from, which is why a new Config
			// on the same path sees x/y.
			c.writeXmlFile();
			assertEquals("jdbc:postgresql://x/y", new Config(f.getPath()).get("postgre", "url"));
			// Rewriting the file keeps both values of the item that has several.
			assertEquals(Arrays.asList("set a", "set b"), new Config(f.getPath()).getList("postgre", "init"));
			// a folder (what every hidden file name leaves) or a broken file holds nothing
			assertTrue(new Config(f.getParent()).getGroupsNames().isEmpty());
			w = new FileWriter(f);
			w.write("<config><group");
			w.close();
			assertTrue(new Config(f.getPath()).getGroupsNames().isEmpty());
		} finally {
			f.delete();
		}
	}
}
