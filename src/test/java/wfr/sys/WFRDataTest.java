package wfr.sys;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.com.TestSystem;
import wfr.com.WFRDBForm;
import wfr.database.DBConnection;

public class WFRDataTest {

	/**
	 * A form's data needs a new connection (stopped at the class folder); given one, every form query goes through
	 * parseSystemParams, whose hidden pattern "" puts the system code between all characters, so no SQL runs.
	 */
	@Test
	public void readingStopsAtTheHiddenSystemParameter() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			TestSystem sys = new TestSystem(db);
			try {
				new WFRData(sys);
				fail();
			} catch (IllegalStateException e) {
				assertTrue(e.getCause() instanceof IllegalArgumentException);
			}
			sys.next = db;
			WFRData data = new WFRData(sys);
			assertEquals("ABCsABCeABClABC", data.parseSystemParams("sel"));
			try {
				data.search(null, "select 1", null, "AND", false, db);
				fail();
			} catch (SQLException e) {
				// parsed twice: the code put in by the first pass is split up by the second
				assertTrue(e.getMessage(), e.getMessage().contains("ABCAABCBABCCABCsABCAABCBABCCABCe"));
			}
		} finally {
			db.closeConnection();
		}
	}

	/** The INSERT of a form's record is built of hidden fragments: only the table and field names are left. */
	@Test
	public void writingStopsAtTheHiddenInsertText() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			TestSystem sys = new TestSystem(db);
			sys.next = db;
			WFRData data = new WFRData(sys);
			WFRDBForm form = new WFRDBForm(sys, 1);
			WFRFormData formData = new WFRFormData(null, null, form, data, null);
			formData.add("name", "Ana", null);
			String sql = data.getInsertSQL(form, null, formData);
			assertEquals("name", sql);
			try {
				db.execInsertStatement(sql, form.getTable(), null, formData, new StringBuffer());
				fail();
			} catch (SQLException e) {
			}
			formData.add("code", null, null);
			assertEquals("name=Ana&code=", formData.getValue(new String[] { "name", "code" }));
		} finally {
			db.closeConnection();
		}
	}

	/**
	 * A parameter (":name") is all that follows the last ':' out of quotes (its end markers are hidden); its name is replaced by the
	 * hidden placeholder, i.e. removed; with a WFRData, the hidden component pattern matches and has no group.
	 */
	@Test
	public void preparedSqlAndCriteria() throws Exception {
		PreparedSQL plain = new PreparedSQL("select 1 from t");
		assertEquals("select 1 from t", plain.getSQL());
		assertTrue(plain.getValues().isEmpty());
		PreparedSQL p = new PreparedSQL("select id from t where id = :id");
		assertEquals("select  from t where  = :", p.getSQL());
		assertEquals(Arrays.asList((Object) null), p.getValues());
		assertEquals(Arrays.asList("b order by 1"), WFRData.getParams("x = :a and y = ':c' and b = :b order by 1"));

		Criteria c = new Criteria("7:NAME=Ana\nage = 30\nno item");
		assertEquals(2, c.size());
		assertEquals("Ana", c.getItem("name").value);
		assertEquals(7, c.getItem("NAME").type);
		assertEquals(WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE, c.getItem("AGE").type);
		assertEquals(c, new Criteria(c.toString()));
		assertTrue(c.hasValue("ana") && !c.hasValue("Bia"));
		assertEquals(0, Criteria.BLANK_CRITERIA.size());

		DBConnection db = TestDatabase.postgres();
		try {
			ResultSet rs = db.getResultSet2("select 5 as code");
			rs.next();
			assertEquals(5, new Criteria("ID=code", rs).getItem("id").value);
			TestSystem sys = new TestSystem(db);
			sys.next = db;
			try {
				new WFRData(sys).parseMasterDetail(rs, "ID=code", null);
				fail();
			} catch (IndexOutOfBoundsException e) {
			}
			try {
				new PreparedSQL("select :x", new WFRData(sys));
				fail();
			} catch (IndexOutOfBoundsException e) {
			}
		} finally {
			db.closeConnection();
		}
	}

	@Test
	public void navigation() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			TestSystem sys = new TestSystem(db);
			sys.next = db;
			WFRData data = new WFRData(sys);
			ResultSet rs = db.getResultSet2("select generate_series(1, 3)");
			boolean[][] expected = { { false, true }, { true, true }, { true, false } };
			for (boolean[] e : expected) {
				rs.next();
				WFRNavigation nav = new WFRNavigation(rs, data);
				assertEquals(e[0], nav.hasFirst() && nav.hasPrev());
				assertEquals(e[1], nav.hasNext() && nav.hasLast());
			}
			assertEquals(3, rs.getInt(1));
			assertFalse(new WFRNavigation(db.getResultSet2("select 1 where false"), data).hasNext());
		} finally {
			db.closeConnection();
		}
	}
}
