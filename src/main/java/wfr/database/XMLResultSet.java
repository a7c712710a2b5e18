/*
 * Presents a java.sql.ResultSet that has column metadata but no rows. Both constructors only build
 * an XMLResultSetMetaData, either by parsing a file or by copying another result set's metadata,
 * and store it in the one field. getMetaData and findColumn are the only methods that read that
 * field. The boolean cursor moves report false, getters return null, zero or false, and update
 * methods return without effect, so a caller can inspect the columns but a loop over next ends at
 * once. The NClob, SQLXML and RowId methods throw SQLFeatureNotSupportedException instead, and
 * many JDBC 4 overloads delegate to the older methods.
 */
package wfr.database;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import unnamed.a;

public class XMLResultSet implements ResultSet {
	
	/**
	 * Set once by whichever constructor runs and never replaced. It is the only state here, and
	 * the getters and updaters ignore it.
	 */
	private XMLResultSetMetaData metadata;

	/**
	 * Label-based getters do not resolve the label through findColumn, so they return 0 or null
	 * for any name, even one that is not a column.
	 */
	public long getLong(String arg0) throws SQLException { return 0; }

	public byte getByte(int arg0) throws SQLException { return 0; }

	public void updateTimestamp(String arg0, Timestamp arg1) throws SQLException { }

	public double getDouble(String arg0) throws SQLException { return 0; }

	public void updateObject(String arg0, Object arg1, int arg2) throws SQLException { }

	/**
	 * The type map is ignored, and null is returned for any column index.
	 */
	public Object getObject(int arg0, Map<String, Class<?>> arg1) throws SQLException { return null; }

	public long getLong(int arg0) throws SQLException { return 0; }

	public void updateClob(String arg0, Clob arg1) throws SQLException { }

	public Timestamp getTimestamp(String arg0) throws SQLException { return null; }

	public Time getTime(int arg0) throws SQLException { return null; }

	public Date getDate(String arg0) throws SQLException { return null; }

	public Clob getClob(int arg0) throws SQLException { return null; }

	public void updateBlob(int arg0, Blob arg1) throws SQLException { }

	public Array getArray(int arg0) throws SQLException { return null; }

	public void updateBlob(String arg0, Blob arg1) throws SQLException { }

	/**
	 * There is no cursor position, so previous, relative, absolute, first and last all report
	 * false, meaning no row is current after the call.
	 */
	public boolean previous() throws SQLException { return false; }

	public float getFloat(int arg0) throws SQLException { return 0; }

	public String getString(String arg0) throws SQLException { return null; }

	public float getFloat(String arg0) throws SQLException { return 0; }

	public int getType() throws SQLException { return 0; }

	public BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException { return null; }

	public void updateBoolean(int arg0, boolean arg1) throws SQLException { }

	public boolean relative(int arg0) throws SQLException { return false; }

	public short getShort(int arg0) throws SQLException { return 0; }

	public Date getDate(int arg0) throws SQLException { return null; }

	public boolean absolute(int arg0) throws SQLException { return false; }

	public void updateShort(String arg0, short arg1) throws SQLException { }

	public void updateBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException { }

	public void updateByte(int arg0, byte arg1) throws SQLException { }

	public Object getObject(String arg0) throws SQLException { return null; }

	public boolean getBoolean(int arg0) throws SQLException { return false; }

	public byte[] getBytes(int arg0) throws SQLException { return null; }

	public void updateDate(int arg0, Date arg1) throws SQLException { }

	/**
	 * Insert-row handling is empty: moveToInsertRow, insertRow, updateRow, deleteRow and
	 * refreshRow change nothing, and rowInserted, rowUpdated and rowDeleted report false.
	 */
	public void moveToInsertRow() throws SQLException { }

	public void refreshRow() throws SQLException { }

	public Timestamp getTimestamp(int arg0) throws SQLException { return null; }

	public int getFetchDirection() throws SQLException { return 0; }

	public void deleteRow() throws SQLException { }

	public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException { return null; }

	public void insertRow() throws SQLException { }

	public Date getDate(int arg0, Calendar arg1) throws SQLException { return null; }

	public void updateString(String arg0, String arg1) throws SQLException { }

	public String getCursorName() throws SQLException { return null; }

	public void updateLong(int arg0, long arg1) throws SQLException { }

	public void updateTime(String arg0, Time arg1) throws SQLException { }

	public void updateBigDecimal(String arg0, BigDecimal arg1) throws SQLException { }

	public void updateNull(String arg0) throws SQLException { }

	public InputStream getUnicodeStream(String arg0) throws SQLException { return null; }

	public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException { return null; }

	public void updateLong(String arg0, long arg1) throws SQLException { }

	public void updateRef(int arg0, Ref arg1) throws SQLException { }

	public void updateByte(String arg0, byte arg1) throws SQLException { }

	public Date getDate(String arg0, Calendar arg1) throws SQLException { return null; }

	public void updateBoolean(String arg0, boolean arg1) throws SQLException { }

	public int getInt(String arg0) throws SQLException { return 0; }

	public InputStream getBinaryStream(int arg0) throws SQLException { return null; }

	public String getString(int arg0) throws SQLException { return null; }

	public boolean getBoolean(String arg0) throws SQLException { return false; }

	public BigDecimal getBigDecimal(int arg0) throws SQLException { return null; }

	public void updateString(int arg0, String arg1) throws SQLException { }

	public Time getTime(String arg0, Calendar arg1) throws SQLException { return null; }

	public void updateRow() throws SQLException { }

	/**
	 * No warnings are recorded anywhere in this class, so this is null and clearWarnings has
	 * nothing to clear.
	 */
	public SQLWarning getWarnings() throws SQLException { return null; }

	public short getShort(String arg0) throws SQLException { return 0; }

	public boolean first() throws SQLException { return false; }

	public boolean rowDeleted() throws SQLException { return false; }

	public void updateAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException { }

	public void updateArray(String arg0, Array arg1) throws SQLException { }

	public Timestamp getTimestamp(String arg0, Calendar arg1) throws SQLException { return null; }

	public void updateBytes(String arg0, byte[] arg1) throws SQLException { }

	public Time getTime(int arg0, Calendar arg1) throws SQLException { return null; }

	public Ref getRef(int arg0) throws SQLException { return null; }

	public InputStream getBinaryStream(String arg0) throws SQLException { return null; }

	public double getDouble(int arg0) throws SQLException { return 0; }

	public void updateBigDecimal(int arg0, BigDecimal arg1) throws SQLException { }

	public Ref getRef(String arg0) throws SQLException { return null; }

	/**
	 * Returns the same XMLResultSetMetaData instance on every call rather than a copy, so callers
	 * share it. It is non-null once a constructor has completed.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return metadata; }

	public void updateDouble(String arg0, double arg1) throws SQLException { }

	public void updateArray(int arg0, Array arg1) throws SQLException { }

	public InputStream getAsciiStream(String arg0) throws SQLException { return null; }

	public URL getURL(String arg0) throws SQLException { return null; }

	public void updateRef(String arg0, Ref arg1) throws SQLException { }

	public void updateDate(String arg0, Date arg1) throws SQLException { }

	/**
	 * With no rows, both isBeforeFirst and isAfterLast report false, which is what JDBC specifies
	 * for an empty result set.
	 */
	public boolean isAfterLast() throws SQLException { return false; }

	public int getFetchSize() throws SQLException { return 0; }

	public void updateTimestamp(int arg0, Timestamp arg1) throws SQLException { }

	/**
	 * Fetch direction and size are not stored: the setters discard their argument and the getters
	 * report 0.
	 */
	public void setFetchDirection(int arg0) throws SQLException { }

	public Time getTime(String arg0) throws SQLException { return null; }

	public void updateObject(int arg0, Object arg1, int arg2) throws SQLException { }

	public Blob getBlob(int arg0) throws SQLException { return null; }

	public void updateInt(int arg0, int arg1) throws SQLException { }

	public Reader getCharacterStream(String arg0) throws SQLException { return null; }

	public void updateFloat(int arg0, float arg1) throws SQLException { }

	public Object getObject(int arg0) throws SQLException { return null; }

	/**
	 * No Statement produced this object, so null is returned.
	 */
	public Statement getStatement() throws SQLException { return null; }

	public void updateClob(int arg0, Clob arg1) throws SQLException { }

	public void clearWarnings() throws SQLException { }

	public byte[] getBytes(String arg0) throws SQLException { return null; }

	public void updateBytes(int arg0, byte[] arg1) throws SQLException { }

	/**
	 * Parsing is left entirely to XMLResultSetMetaData. Any Exception from reading or parsing the
	 * file propagates, so no XMLResultSet exists for a file that fails to load. A file that yields
	 * no document gives metadata with zero columns.
	 */
	public XMLResultSet(File arg0) throws Exception {
		metadata = new XMLResultSetMetaData(arg0);
	}

	public int getInt(int arg0) throws SQLException { return 0; }

	public void updateTime(int arg0, Time arg1) throws SQLException { }

	public Blob getBlob(String arg0) throws SQLException { return null; }

	public void updateCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException { }

	public boolean isLast() throws SQLException { return false; }

	public void updateBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException { }

	public void moveToCurrentRow() throws SQLException { }

	public void updateShort(int arg0, short arg1) throws SQLException { }

	public void updateCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException { }

	public Reader getCharacterStream(int arg0) throws SQLException { return null; }

	public Clob getClob(String arg0) throws SQLException{ return null; }

	public void updateFloat(String arg0, float arg1) throws SQLException { }

	public void updateObject(String arg0, Object arg1) throws SQLException { }

	public void cancelRowUpdates() throws SQLException { }

	public void updateDouble(int arg0, double arg1) throws SQLException { }

	public void beforeFirst() throws SQLException { }

	public InputStream getUnicodeStream(int arg0) throws SQLException { return null; }

	public boolean isBeforeFirst() throws SQLException { return false; }

	/**
	 * Scans columns 1 to getColumnCount() in order and returns the first index whose name or label
	 * matches, ignoring case. At each index the name is tested before the label, so a later
	 * duplicate is never reached. Example: column 1 is named ID and labelled Id, and column 2 is
	 * named CUST_NAME and labelled Customer. findColumn("customer") fails both tests at 1, matches
	 * the label at 2, and returns 2.
	 */
	public int findColumn(String arg0) throws SQLException {
		for (int i = 1; i <= metadata.getColumnCount(); i++)
			if (metadata.getColumnName(i).equalsIgnoreCase(arg0) ||
					metadata.getColumnLabel(i).equalsIgnoreCase(arg0)) return i;
		// Reached when nothing matches. This includes zero columns, and also a null argument,
		// because equalsIgnoreCase(null) is false. The exception message ends with the requested
		// name.
		throw new SQLException(a.a("") + arg0);
	}

	public boolean last() throws SQLException { return false; }

	public void updateAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException { }

	public URL getURL(int arg0) throws SQLException { return null; }

	public boolean isFirst() throws SQLException { return false; }

	public byte getByte(String arg0) throws SQLException { return 0; }

	public boolean rowUpdated() throws SQLException { return false; }

	public void updateInt(String arg0, int arg1) throws SQLException { }

	public InputStream getAsciiStream(int arg0) throws SQLException { return null; }

	/**
	 * Only metadata is held, so close releases nothing and isClosed still returns false
	 * afterwards.
	 */
	public void close() throws SQLException { }

	public boolean rowInserted() throws SQLException { return false; }

	public void updateObject(int arg0, Object arg1) throws SQLException { }

	/**
	 * Always false, so a while (rs.next()) loop over this result set runs zero times.
	 */
	public boolean next() throws SQLException { return false; }

	/**
	 * Only the source's metadata is read: its cursor is not moved and no row values are copied.
	 * The column descriptions are copied into new items now, so later changes in the source are
	 * not seen here.
	 */
	public XMLResultSet(ResultSet arg0) throws SQLException {
		metadata = new XMLResultSetMetaData(arg0.getMetaData());
	}

	public BigDecimal getBigDecimal(String arg0) throws SQLException { return null; }

	/**
	 * Reports false even though every getter yields null or zero, since no column value has
	 * actually been read.
	 */
	public boolean wasNull() throws SQLException { return false; }

	/**
	 * 0 is the JDBC value for no current row.
	 */
	public int getRow() throws SQLException { return 0; }

	public Array getArray(String arg0) throws SQLException { return null; }

	public Object getObject(String arg0, Map<String, Class<?>> arg1) throws SQLException { return null; }

	public void updateNull(int arg0) throws SQLException { }

	public int getConcurrency() throws SQLException { return 0; }

	public void setFetchSize(int arg0) throws SQLException { }

	public void afterLast() throws SQLException { }

	// JDBC 4: a result set without rows, like the methods above
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException { return arg1.cast(getObject(arg0)); }
	/**
	 * Both typed getObject overloads cast the null from the untyped getObject. Class.cast accepts
	 * null for any class, so the result is null and no ClassCastException occurs.
	 */
	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException { return arg1.cast(getObject(arg0)); }
	public boolean isClosed() throws SQLException { return false; }
	public int getHoldability() throws SQLException { return 0; }
	/**
	 * Succeeds only for a type this object is an instance of, as tested by isWrapperFor.
	 * unwrap(ResultSet.class) returns this, while unwrap(String.class) throws an SQLException
	 * whose message is java.lang.String.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException { if (isWrapperFor(arg0)) return arg0.cast(this); throw new SQLException(arg0.getName()); }
	/**
	 * No delegate is wrapped, so the test is made against this object alone.
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException { return arg0.isInstance(this); }
	/**
	 * The national-character variants forward to their plain counterparts, so they share the same
	 * null results and no-op updates.
	 */
	public String getNString(int arg0) throws SQLException { return getString(arg0); }
	public void updateNString(int arg0, String arg1) throws SQLException { updateString(arg0, arg1); }
	public Reader getNCharacterStream(int arg0) throws SQLException { return getCharacterStream(arg0); }
	/**
	 * The overloads without a length do nothing themselves rather than forwarding.
	 */
	public void updateNCharacterStream(int arg0, Reader arg1) throws SQLException { }
	/**
	 * The long length is narrowed with (int), which keeps only the low 32 bits: 3000000000L
	 * becomes -1294967296. The target overload ignores its arguments, so the narrowed value has no
	 * effect.
	 */
	public void updateNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException { updateCharacterStream(arg0, arg1, (int) arg2); }
	/**
	 * These types throw SQLFeatureNotSupportedException rather than returning a default like the
	 * other stubs, so callers can tell the feature is absent.
	 */
	public java.sql.NClob getNClob(int arg0) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateNClob(int arg0, java.sql.NClob arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateNClob(int arg0, Reader arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateNClob(int arg0, Reader arg1, long arg2) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public java.sql.SQLXML getSQLXML(int arg0) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public java.sql.RowId getRowId(int arg0) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateRowId(int arg0, java.sql.RowId arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int arg0, InputStream arg1) throws SQLException { }
	public void updateAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException { updateAsciiStream(arg0, arg1, (int) arg2); }
	public void updateBinaryStream(int arg0, InputStream arg1) throws SQLException { }
	public void updateBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException { updateBinaryStream(arg0, arg1, (int) arg2); }
	public void updateCharacterStream(int arg0, Reader arg1) throws SQLException { }
	public void updateCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException { updateCharacterStream(arg0, arg1, (int) arg2); }
	/**
	 * Blob and Clob stream updates discard their arguments without forwarding. The stream or
	 * reader is neither read nor closed.
	 */
	public void updateBlob(int arg0, InputStream arg1) throws SQLException { }
	public void updateBlob(int arg0, InputStream arg1, long arg2) throws SQLException { }
	public void updateClob(int arg0, Reader arg1) throws SQLException { }
	public void updateClob(int arg0, Reader arg1, long arg2) throws SQLException { }
	/**
	 * The name-based JDBC 4 methods mirror the index-based ones above: N-variants forward, long
	 * lengths are narrowed, and NClob, SQLXML and RowId throw.
	 */
	public String getNString(String arg0) throws SQLException { return getString(arg0); }
	public void updateNString(String arg0, String arg1) throws SQLException { updateString(arg0, arg1); }
	public Reader getNCharacterStream(String arg0) throws SQLException { return getCharacterStream(arg0); }
	public void updateNCharacterStream(String arg0, Reader arg1) throws SQLException { }
	public void updateNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException { updateCharacterStream(arg0, arg1, (int) arg2); }
	public java.sql.NClob getNClob(String arg0) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateNClob(String arg0, java.sql.NClob arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateNClob(String arg0, Reader arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateNClob(String arg0, Reader arg1, long arg2) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public java.sql.SQLXML getSQLXML(String arg0) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public java.sql.RowId getRowId(String arg0) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateRowId(String arg0, java.sql.RowId arg1) throws SQLException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String arg0, InputStream arg1) throws SQLException { }
	/**
	 * Same narrowing as the index form: a length above Integer.MAX_VALUE wraps, but the target
	 * ignores it.
	 */
	public void updateAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException { updateAsciiStream(arg0, arg1, (int) arg2); }
	public void updateBinaryStream(String arg0, InputStream arg1) throws SQLException { }
	public void updateBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException { updateBinaryStream(arg0, arg1, (int) arg2); }
	public void updateCharacterStream(String arg0, Reader arg1) throws SQLException { }
	public void updateCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException { updateCharacterStream(arg0, arg1, (int) arg2); }
	/**
	 * As in the index forms, these last overloads accept their input and leave it untouched.
	 */
	public void updateBlob(String arg0, InputStream arg1) throws SQLException { }
	public void updateBlob(String arg0, InputStream arg1, long arg2) throws SQLException { }
	public void updateClob(String arg0, Reader arg1) throws SQLException { }
	public void updateClob(String arg0, Reader arg1, long arg2) throws SQLException { }
}
