package wfr.database;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection.DBConnectionProperties;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;

public class DBConnectionTest {

	/** What createConnection would hand on for a PostgreSQL system. */
	static DBConnectionProperties postgres() {
		DBConnectionProperties p = new DBConnectionProperties();
		p.drivername = "postgre";
		p.className = "org.postgresql.Driver";
		p.url = "jdbc:postgresql://127.0.0.1:5432/test";
		p.user = "postgres";
		return p;
	}

	/**
	 * create() asks for the class folder (WebrunClassLoader's hidden system property) before anything; where the
	 * command-line runner has set it, the edition gate refuses every driver name while the edition constants are hidden.
	 */
	@Test
	public void createStopsAtTheClassFolderThenAtTheEditionGate() throws Exception {
		try {
			new DBConnection(postgres());
			fail();
		} catch (IllegalStateException e) {
			assertEquals("key can't be empty", e.getCause().getMessage());
		}
		Functions.setClassFolder(System.getProperty("java.io.tmpdir"));
		try {
			for (String driver : new String[] { "postgre", "" }) {
				DBConnectionProperties p = postgres();
				p.drivername = driver;
				try {
					new DBConnection(p);
					fail();
				} catch (WFRException e) {
					assertEquals(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, e.getLabelMessage());
				}
			}
		} finally {
			Functions.setClassFolder(null);
		}
	}

	/** The smoke tool builds its connection the same way and stops at the class folder. */
	@Test
	public void mainStopsAtTheClassFolder() throws Exception {
		try {
			DBConnection.main(new String[0]);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	/** Behind the gate: a pooled connection comes from one dbcp data source per URL, user and password. */
	@Test
	public void poolHandsOutConnectionsOfOneDataSource() throws Exception {
		DBConnectionProperties p = postgres();
		DBPool.DBPoolProperties pool = new DBPool.DBPoolProperties();
		pool.minIdle = 0;
		Connection c1 = DBPool.getConnection(p, pool);
		DataSource ds = DBPool.dataSources.get(pool.id);
		Connection c2 = DBPool.getConnection(p, new DBPool.DBPoolProperties());
		try {
			assertEquals(p.url + p.user + p.password, pool.id);
			assertSame(ds, DBPool.dataSources.get(pool.id));
			assertNotSame(c1, c2);
			ResultSet rs = c2.createStatement().executeQuery("select 41 + 1");
			rs.next();
			assertEquals(42, rs.getInt(1));
		} finally {
			c1.close();
			c2.close();
			DBPool.close(pool);
		}
		assertFalse(DBPool.dataSources.containsKey(pool.id));
	}

	/**
	 * The DBMS metadata classes, over the local databases: their settings come from the database config under hidden keys
	 * and their operators are hidden, so nothing is concatenated, quotes are not escaped and MSSQL's procedure query
	 * (hidden) finds no procedures.
	 */
	@Test
	public void metadataClasses() throws Exception {
		DBConnection pg = TestDatabase.postgres();
		DBConnection maria = TestDatabase.mariadb();
		try {
			DBMetadata[] all = { pg.getMetaData(), maria.getMetaData(), new DBInterbaseMetadata(), new DBOracleMetadata(),
					new DBProgressMetadata(), new DBMSSQLMetadata() };
			for (int i = 0; i < all.length; i++) {
				all[i].setConnection(i == 1 ? maria : pg);
				assertEquals("", all[i].checkSQL());
				assertEquals("a", all[i].concatValues("a"));
				assertEquals("", all[i].concatValues("a", "b"));
				assertFalse(all[i].procedureExists("p"));
				assertTrue(all[i].procedureINFields("p").isEmpty());
				all[i].releaseConnection();
			}
			assertEquals("O'Brien", pg.getMetaData().prepareStringParam("O'Brien"));
			ResultSet rs = pg.getResultSet("select 1");
			assertFalse(DBMetadata.hasData(rs));
			rs.next();
			assertTrue(DBMetadata.hasData(rs));
			DBConnection.close(rs);
		} finally {
			pg.closeConnection();
			maria.closeConnection();
		}
	}

	/**
	 * A rollback with no transaction started leaves an autocommit connection in autocommit; a dead connection found by
	 * the check keeps its parent and its subconnections through the reconnection (which stops at the class folder).
	 */
	@Test
	public void rollbackAndReconnectionKeepTheConnectionsState() throws Exception {
		DBConnection pg = TestDatabase.postgres();
		DBConnection maria = TestDatabase.mariadb();
		try {
			pg.rollbackTransaction();
			assertTrue(pg.getConnection().getAutoCommit());
			pg.createSubconnection("m", maria);
			maria.getConnection().close();
			assertEquals(Boolean.FALSE, pg.checkAllConnection().get("m"));
			assertSame(maria, maria.getSubconnection("m"));
			pg.getConnection().close();
			assertEquals(Boolean.FALSE, pg.checkAllConnection().get(""));
			assertSame(maria, pg.getSubconnection("m"));
		} finally {
			pg.closeConnection();
			maria.closeConnection();
		}
	}
}
