package wfr;

import java.sql.Connection;
import java.sql.DriverManager;

import wfr.database.DBConnection;
import wfr.database.DBConnection.DBConnectionProperties;
import wfr.database.DBGenericMetadata;
import wfr.database.DBMetadata;
import wfr.database.DBPostgreSQLMetadata;

/**
 * A DBConnection on the local PostgreSQL (database test) or MariaDB (database test), begun behind
 * DBConnection.create's edition gate, which refuses every driver name while the edition constants are hidden: the
 * test sets the fields that create() sets after the gate (properties, the JDBC connection, the metadata), and
 * nothing else.
 */
public class TestDatabase {

	/**
	 * Needs a local server with a database named test, user postgres and an empty password.
	 */
	public static DBConnection postgres() throws Exception {
		return open("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/test", "postgres", new DBPostgreSQLMetadata());
	}

	public static DBConnection mariadb() throws Exception {
		return open("org.mariadb.jdbc.Driver", "jdbc:mariadb://127.0.0.1:3306/test", "root", new DBGenericMetadata());
	}

	private static DBConnection open(String driver, String url, String user, DBMetadata metadata) throws Exception {
		// Allocated without constructors, so only the fields set below hold values; every other
		// field stays null.
		DBConnection db = Behind.allocate(DBConnection.class);
		DBConnectionProperties p = new DBConnectionProperties();
		p.className = driver;
		p.url = url;
		p.user = user;
		// Autocommit is set both in the properties and on the JDBC connection, so the two agree.
		p.autocommit = true;
		Class.forName(driver);
		Connection c = DriverManager.getConnection(url, user, "");
		c.setAutoCommit(true);
		Behind.set(db, "properties", p);
		Behind.set(db, "connection", c);
		// These strings are set to empty so that code reading them finds no null.
		Behind.set(db, "connectionGUID", "");
		Behind.set(db, "sessionID", "");
		Behind.set(db, "metadataCacheFolder", "");
		Behind.set(db, "key", "");
		metadata.setConnection(db);
		metadata.releaseConnection();
		db.setMetaData(metadata);
		return db;
	}

}
