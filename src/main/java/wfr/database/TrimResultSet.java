package wfr.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set handing on to another one, with its text values trimmed (DBConnection's "trimstr" option, for
 * databases that pad CHAR columns).
 */
public class TrimResultSet extends PagedResultSet {
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the given result set rather than a query and connection of its own.
	 */
	public TrimResultSet(ResultSet rs) throws Exception {
		super(null, null);
		open(rs);
	}

	/**
	 * Only strings are trimmed; null and other types pass through unchanged, so the casts in
	 * getString hold.
	 */
	private static Object trim(Object value) {
		return value instanceof String ? ((String) value).trim() : value;
	}

	public String getString(int columnIndex) throws SQLException {
		return (String) trim(super.getString(columnIndex));
	}

	public String getString(String columnLabel) throws SQLException {
		return (String) trim(super.getString(columnLabel));
	}

	public Object getObject(int columnIndex) throws SQLException {
		return trim(super.getObject(columnIndex));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return trim(super.getObject(columnLabel));
	}
}
