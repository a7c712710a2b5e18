package wfr.com;

import java.io.PrintWriter;

import wfr.database.DBConnection;

/**
 * Data export of a session: the connection to read from and the writer the export goes to (HTMLInterface.getExport).
 */
public class WFRExport {

	protected DBConnection connection;

	protected PrintWriter out;

	/**
	 * Neither argument is checked for null. Both are stored exactly as given.
	 */
	public WFRExport(DBConnection connection, PrintWriter out) {
		this.connection = connection;
		this.out = out;
	}
}
