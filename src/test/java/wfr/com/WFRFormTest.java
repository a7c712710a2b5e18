package wfr.com;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;

import org.jdom.Element;
import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection;

public class WFRFormTest {

	/** A database form reads its properties with a hidden SQL text, which PostgreSQL cannot run. */
	@Test
	public void databaseFormStopsAtTheHiddenFormQuery() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			new WFRDBForm(new TestSystem(db), db, 1);
			fail();
		} catch (SQLException e) {
			assertEquals("createFormProperties", findMethod(e, "wfr.com.WFRDBForm"));
		} finally {
			db.closeConnection();
		}
	}

	static String findMethod(Throwable t, String className) {
		for (StackTraceElement s : t.getStackTrace())
			if (s.getClassName().equals(className))
				return s.getMethodName();
		return null;
	}

	/**
	 * An XML form (compiled systems, auto-deploy) finds its form element and attributes by hidden names: from a
	 * file the form comes out empty (the error is logged), from an element the lookup throws.
	 */
	@Test
	public void xmlFormStopsAtTheHiddenElementNames() throws Exception {
		File f = File.createTempFile("WFRFormTest", ".xml");
		try {
			FileWriter w = new FileWriter(f);
			w.write("<forms><form code='1' guid='G1'><description>Customers</description></form></forms>");
			w.close();
			TestSystem sys = new TestSystem(null);
			WFRXMLForm form = new WFRXMLForm(sys, null, f.getPath());
			assertEquals(0, form.getCode());
			assertNull(form.getDescription());
			try {
				new WFRXMLForm(sys, null, new Element("form").setAttribute("code", "1"));
				fail();
			} catch (NullPointerException e) {
				assertEquals("createFormProperties", findMethod(e, "wfr.com.WFRXMLForm"));
			}
		} finally {
			f.delete();
		}
	}

	/**
	 * The database menu runs a hidden SQL text; the XML menu's file is in the class folder, which cannot be found.
	 * Behind the query, a maker report's menu item as getMenu makes it: its description is a string in its script link.
	 */
	@Test
	public void menusStopAtTheHiddenMenuQueryAndClassFolder() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			TestSystem sys = new TestSystem(db);
			try {
				WFRMenu.getListMenu(db, sys);
				fail();
			} catch (SQLException e) {
				assertEquals("getListMenu", findMethod(e, "wfr.com.WFRMenu"));
			}
			assertTrue(WFRMenu.getListMenu(db, sys, "").isEmpty());
			assertEquals("ABC2Ann\\\\\\'s sales", new WFRMenuMakerReport(sys, 1, 2, "Ann's sales").jsLink());
		} finally {
			db.closeConnection();
		}
	}
}
