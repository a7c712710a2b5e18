package wfr.sys.HTMLInterface;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection;
import wfr.util.Functions;

public class HTMLExecuteScriptTest {

	static final String SCRIPT = "create table htmlexecutescripttest (id int);\n\ninsert into htmlexecutescripttest values (1);\n"
			+ "insert into htmlexecutescripttest\n values (2);\n";

	static int count(DBConnection db) throws Exception {
		ResultSet rs = db.getResultSet("select count(*) from htmlexecutescripttest");
		rs.next();
		int n = rs.getInt(1);
		DBConnection.close(rs);
		return n;
	}

	/**
	 * The PostgreSQL runner ends a statement where a line has a hidden end marker, which every line has: each line
	 * runs alone, so a statement written on two lines fails and stops the script. The base runner splits the script at
	 * a hidden separator (each character alone); the Firebird runner finds its terminators with a hidden (empty) pattern, which has no groups to read them from.
	 */
	@Test
	public void scriptsRunLineByLine() throws Exception {
		DBConnection db = TestDatabase.postgres();
		File f = File.createTempFile("HTMLExecuteScriptTest", ".sql");
		try {
			Functions.saveBytesToFile(SCRIPT.getBytes(), f.getPath());
			String out = new HTMLExecuteScriptPostgre(db, f.getPath()).executeScript();
			assertTrue(out, out.startsWith("create table htmlexecutescripttest (id int);insert into htmlexecutescripttest values (1);"));
			assertTrue(out, out.contains("PSQLException"));
			assertEquals(1, count(db));

			out = new HTMLExecuteScriptFireBird(db, f.getPath()).executeScript();
			assertTrue(out, out.startsWith("java.lang.IndexOutOfBoundsException"));
			out = new HTMLExecuteScript(db, f.getPath()) {
			}.executeScript();
			assertTrue(out, out.startsWith("org.postgresql.util.PSQLException"));
			assertEquals(1, count(db));
		} finally {
			db.executeQuery("drop table if exists htmlexecutescripttest");
			db.closeConnection();
			f.delete();
		}
	}
}
