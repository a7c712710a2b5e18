package wfr.database;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdom.JDOMException;
import org.junit.Test;

import wfr.TestDatabase;
import wfr.com.TestSystem;
import wfr.com.WFRDBForm;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

public class CachedResultSetTest {

	static int[] read(DBConnection db) throws Exception {
		CachedResultSet rs = db.getResultSet2("select id from cachedresultsettest order by id");
		int[] ids = new int[5];
		for (int i = 0; i < 5; i++) {
			assertTrue(rs.next());
			ids[i] = rs.getInt(1);
		}
		assertFalse(rs.next());
		assertTrue(rs.previous() && rs.getInt("ID") == 5 && rs.isLast());
		assertTrue(rs.first() && rs.getInt(1) == 1 && rs.isFirst());
		assertTrue(rs.absolute(3) && rs.getRow() == 3);
		rs.close();
		return ids;
	}

	/** The form's result set reads its cursor a page (the fetch size) at a time, keeps the rows read, stops at maxPages. */
	@Test
	public void pagesReadAsNavigationNeeds() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			db.executeQuery("create table cachedresultsettest (id int primary key, name varchar(20))");
			db.executeQuery("insert into cachedresultsettest select i, 'n' || i from generate_series(1, 5) i");
			// the fetch size createConnection takes from the database config (whose key is hidden)
			java.lang.reflect.Field f = DBConnection.class.getDeclaredField("properties");
			f.setAccessible(true);
			((DBConnection.DBConnectionProperties) f.get(db)).fetchsize = 2;
			assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, read(db));
			db.setOpenCursorOnNewPage(true);
			assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, read(db));
			db.setMaxPages(2);
			CachedResultSet rs = db.getResultSet2("select id from cachedresultsettest order by id");
			assertTrue(rs.absolute(4));
			try {
				rs.next();
				fail();
			} catch (SQLException e) {
				assertEquals("2", e.getMessage());
			}
			// a copy with the same SQL and parameters reads again from the start
			CachedResultSet again = db.refreshResultSet(db.getResultSet2("select id from cachedresultsettest where id > ?",
					java.util.Arrays.asList((Object) 3)));
			assertTrue(again.next() && again.getInt(1) == 4);
		} finally {
			db.executeQuery("drop table if exists cachedresultsettest");
			db.closeConnection();
		}
	}

	/**
	 * A detail's rows inserted while its master is being inserted are cached: shown in the result set, their inserts kept,
	 * then run (the SQL WFRData.getInsertSQL would give, the values of the form data) once applied; changes of a row
	 * keep its old values until saved.
	 */
	@Test
	public void cachedInsertsAndOldValues() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			db.executeQuery("create table cachedresultsettest (id int, name varchar(20))");
			db.executeQuery("insert into cachedresultsettest values (1, 'Ana')");
			TestSystem sys = new TestSystem(db);
			sys.next = db;
			WFRData data = new WFRData(sys);
			CachedResultSet rs = db.getResultSet2("select id, name from cachedresultsettest");
			assertTrue(rs.next());
			rs.updateString("name", "Bia");
			assertTrue(rs.hasOldValue("name") && "Ana".equals(rs.getOldObject("name")) && rs.rowUpdated());
			rs.cancelRowUpdates();
			assertEquals("Ana", rs.getString(2));

			rs.moveToInsertRow();
			rs.updateInt("id", 2);
			rs.updateString("name", "Caio");
			WFRFormData formData = new WFRFormData(rs, null, new WFRDBForm(sys, 1), data, null);
			formData.add("id", 2, null);
			formData.add("name", "Caio", null);
			formData.setSQL("insert into cachedresultsettest (id, name) values (?, ?)");
			rs.setDoCache(true);
			rs.cacheInsert(formData);
			assertTrue(rs.isCached() && rs.rowInserted() && rs.getRow() == 2);
			assertEquals("Caio", rs.getString("name"));
			rs.applyCachedUpdates(db, new PrintWriter(new StringWriter()));
			rs.cleanCachedUpdates();
			assertFalse(rs.isCached());
			ResultSet check = db.getResultSet("select name from cachedresultsettest where id = 2");
			assertTrue(check.next() && "Caio".equals(check.getString(1)));
			DBConnection.close(check);
		} finally {
			db.executeQuery("drop table if exists cachedresultsettest");
			db.closeConnection();
		}
	}

	/**
	 * The metadata cache writes a result set's metadata with hidden XStream aliases after a charset header, so
	 * the file is not XML and reading it back fails; the single-row wrapper answers one row.
	 */
	@Test
	public void metadataCacheAndSingleRow() throws Exception {
		DBConnection db = TestDatabase.postgres();
		File folder = new File(System.getProperty("java.io.tmpdir"), "CachedResultSetTest");
		try {
			db.setMetadataCacheFolder(folder.getPath());
			db.setSaveMetadataCache(true);
			String sql = "select 1 as a";
			ResultSet rs = db.getResultSet4Metadata(sql, true);
			assertEquals("a", rs.getMetaData().getColumnName(1));
			File cache = new File(folder, Functions.MD5AsString(sql));
			assertTrue(new String(Functions.getBytesFromFile(cache.getPath()), "ISO-8859-1").startsWith("ISO-8859-1<"));
			db.setUseMetadataCache(true);
			try {
				db.getResultSet4Metadata(sql, true);
				fail();
			} catch (JDOMException e) {
			}
			assertEquals(1, new XMLResultSetMetaData(rs.getMetaData()).getColumnCount());

			rs = db.getResultSet("select 'x' as v");
			rs.next();
			InsertResultSet one = new InsertResultSet(rs);
			assertTrue(one.next());
			assertEquals("x", one.getString("v"));
			assertFalse(one.next());
		} finally {
			Functions.deleteFolder(folder);
			db.closeConnection();
		}
	}

	/**
	 * A query that fails stops the timer of its timeout; a failure that is not an SQLException comes back as one
	 * with that failure as its cause.
	 */
	@Test
	public void failedQueries() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			java.lang.reflect.Field f = DBConnection.class.getDeclaredField("properties");
			f.setAccessible(true);
			((DBConnection.DBConnectionProperties) f.get(db)).timeout = 60000;
			java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
			try {
				db.getResultSet2("select no_such_column");
				fail();
			} catch (SQLException e) {
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getName().startsWith("Timer-")) {
					t.join(5000);
					assertFalse(t.isAlive());
				}
			}
		} finally {
			db.closeConnection();
		}
		try {
			new CachedResultSet("select 1", db).open();
			fail();
		} catch (SQLException e) {
			assertNull(e.getNextException());
			assertTrue(e.getCause() instanceof NullPointerException);
		}
	}
}
