/*
 * Presents an existing JDBC result set as if it held exactly one row, and passes nearly every
 * other call straight through to it. The wrapped set comes in through the constructor and is kept
 * in rs. next is the one method that ignores it: it answers true on its first call and false on
 * every later one, driven only by the end flag. Column reads and writes therefore act on whatever
 * row the wrapped cursor is on when the caller starts reading, so that set must already be
 * positioned on a row. close leaves the wrapped set untouched, so whoever created it still has to
 * close it.
 */
package wfr.database;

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

/**
 * Implements the whole ResultSet interface, including the JDBC 4 members near the end, so an
 * instance can go anywhere a ResultSet is expected. Because next never moves the wrapped cursor, a
 * standard while-next loop over this object runs its body exactly once.
 */
public class InsertResultSet implements ResultSet{
	/**
	 * Target of every call except next and close. It is assigned once in the constructor and never
	 * reassigned. It is not checked for null, so with a null value every delegated call throws
	 * NullPointerException while next still answers.
	 */
	private ResultSet rs;
	/**
	 * Single-use flag behind next. It starts false, the first next call sets it to true, and each
	 * later call sees true. Nothing resets it, not even beforeFirst, first or absolute, which move
	 * only the wrapped cursor.
	 */
	private boolean end=false;
	/**
	 * Column labels are resolved by the wrapped set against its own metadata, so valid labels are
	 * those of the query that produced it.
	 */
	public Array getArray(String columnLabel) throws SQLException {
		//return array column
		return rs.getArray(columnLabel);
	}
	/**
	 * Update calls change only the wrapped cursor's current row buffer. Per JDBC they reach the
	 * database only when updateRow or insertRow is called later, and both of those also pass
	 * through.
	 */
	public void updateLong(String columnLabel, long x) throws SQLException {
		rs.updateLong(columnLabel,x);
	}
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		
		return rs.getTimestamp(columnLabel);
	}
	/**
	 * Reports the wrapped cursor's position, not the one-row view given by next, so its answer
	 * need not match whether next has returned true or false.
	 */
	public boolean isFirst() throws SQLException {
		return rs.isFirst();
	}
	public void updateCharacterStream(int columnIndex, Reader reader, int length)
			throws SQLException {
		// The int length is handed on unchanged; the long and length-free variants further down do
		// the same.
		rs.updateCharacterStream(columnIndex,reader,length);
		
	}
	public void updateNull(int columnIndex) throws SQLException {
		rs.updateNull(columnIndex);
		
	}
	public boolean getBoolean(String columnLabel) throws SQLException {
		return rs.getBoolean(columnLabel);
	}
	public Array getArray(int columnIndex) throws SQLException {
		return rs.getArray(columnIndex);
	}
	public void updateByte(int columnIndex, byte x) throws SQLException {
		rs.updateByte(columnIndex,x);
		
	}
	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}
	public void updateFloat(String columnLabel, float x) throws SQLException {
		rs.updateFloat(columnLabel,x);
		
	}
	public void updateInt(String columnLabel, int x) throws SQLException {
		rs.updateInt(columnLabel,x);
		
	}
	/**
	 * The type map is passed as is, so any mapping of custom SQL types is done entirely by the
	 * wrapped driver.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map)
			throws SQLException {
		return rs.getObject(columnIndex,map);
	}
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs.getAsciiStream(columnIndex);
	}
	/**
	 * Returns the wrapped set's type. If that is a scrollable type, a caller may use absolute or
	 * previous, which move the wrapped cursor without touching end.
	 */
	public int getType() throws SQLException {
		return rs.getType();
	}
	public boolean getBoolean(int columnIndex) throws SQLException {
		return rs.getBoolean(columnIndex);
	}
	public void updateTimestamp(String columnLabel, Timestamp x)
			throws SQLException {
		rs.updateTimestamp(columnLabel, x);
		
	}
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		rs.updateClob(columnLabel, x);
		
	}
	public Object getObject(String columnLabel) throws SQLException {
		return rs.getObject(columnLabel);
	}
	public void updateLong(int columnIndex, long x) throws SQLException {
		rs.updateLong(columnIndex,x);
		
	}
	/**
	 * The stream comes from the wrapped set. Under JDBC its contents should be read before any
	 * other column is fetched, because the driver may reuse it.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}
	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}
	public Object getObject(int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
	
		return rs.getTime(columnLabel, cal);
	}
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
	
		return rs.getTime(columnIndex, cal);
	}
	public void updateRef(int columnIndex, Ref ref) throws SQLException {
		rs.updateRef(columnIndex, ref);
		
	}
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		rs.updateBlob(columnLabel, x);
		
	}
	public void updateTime(int columnIndex, Time x) throws SQLException {
		rs.updateTime(columnIndex, x);
		
	}
	public void updateFloat(int columnIndex, float x) throws SQLException {
		rs.updateFloat(columnIndex, x);
		
	}
	/**
	 * Moves the wrapped cursor, and later column reads follow it while next keeps answering from
	 * end. For example, after next has returned true, absolute(3) on a scrollable set makes
	 * getString read row 3, and next still returns false.
	 */
	public boolean absolute(int row) throws SQLException {
		return rs.absolute(row);
	}
	public Ref getRef(int columnIndex) throws SQLException {
		
		return rs.getRef(columnIndex);
	}
	public void updateBinaryStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		rs.updateBinaryStream(columnLabel, x, length);
		
	}
	public String getString(int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}
	/**
	 * The number comes from the wrapped cursor. It can be any row number, not just 1, even though
	 * next lets a caller see a single row.
	 */
	public int getRow() throws SQLException {
		return rs.getRow();
	}
	public Ref getRef(String columnLabel) throws SQLException {
		return rs.getRef(columnLabel);
	}
	public void updateDouble(String columnLabel, double x) throws SQLException {
		rs.updateDouble(columnLabel, x);
		
	}
	/**
	 * Works together with moveToInsertRow and insertRow, all passed through. Reads made between
	 * moveToInsertRow and this call go to the wrapped set's insert row.
	 */
	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
		
	}
	public Blob getBlob(String columnLabel) throws SQLException {
		return rs.getBlob(columnLabel);
	}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		rs.updateBoolean(columnIndex, x);
		
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		rs.updateBlob(columnIndex,x);
		
	}
	/**
	 * Because nothing is closed here, the wrapper stays usable and isClosed still reports the
	 * wrapped set's state. end is not changed either, so a later next keeps its previous answer.
	 */
	public void close() throws SQLException {
		//the wrapped result set is left open
		
	}
	public Clob getClob(int columnIndex) throws SQLException {
		return rs.getClob(columnIndex);
	}
	
	
	/**
	 * Column counts, names and types all come from the wrapped set, so callers can find columns in
	 * the single row the same way as in the full set.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {

		return rs.getMetaData();
	}
	public void clearWarnings() throws SQLException {
		rs.clearWarnings();
		
	}
	public boolean last() throws SQLException {
		return rs.last();
	}
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		rs.updateBinaryStream(columnIndex, x, length);
		
	}
	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
		
	}
	public Object getObject(String columnLabel, Map<String, Class<?>> map)
			throws SQLException {
		return rs.getObject(columnLabel, map);
	}
	public void updateString(String columnLabel, String x) throws SQLException {
		rs.updateString(columnLabel, x);
		
	}
	public byte getByte(String columnLabel) throws SQLException {
		
		return rs.getByte(columnLabel);
	}
	/**
	 * Fetch hints go to the wrapped set only. They have no bearing on next here, which never
	 * fetches.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		
		rs.setFetchDirection(direction);
	}
	/**
	 * Never calls rs.next, so the row seen through the getters is the one the wrapped cursor was
	 * on beforehand. If that cursor is still before its first row, this method returns true, yet
	 * column reads have no current row to read from.
	 */
	public boolean next() throws SQLException {
		//having just one row
		if(end)
			return false;
		else
		{
			// Set before returning so that the second call takes the false branch. Trace: call 1
			// sees false, stores true and returns true; call 2 sees true and returns false; every
			// later call does the same as call 2.
			end=true;
			return true;}
	}
	/**
	 * Every read passes through to rs, so this reports on the most recent value read, whether it
	 * was read through this wrapper or directly on the wrapped set.
	 */
	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		
		rs.updateBytes(columnIndex, x);
		
	}
	public void updateArray(int columnIndex, Array x) throws SQLException {
		rs.updateArray(columnIndex, x);
	}
	public void updateShort(String columnLabel, short x) throws SQLException {
		rs.updateShort(columnLabel, x);
		
	}
	/**
	 * Warnings are collected and kept by the wrapped set; the wrapper adds none of its own.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}
	public void updateNull(String columnLabel) throws SQLException {
		
		rs.updateNull(columnLabel);
	}
	public short getShort(int columnIndex) throws SQLException {
	
		return rs.getShort(columnIndex);
	}
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		rs.updateRef(columnLabel, x);
		
	}
	public long getLong(int columnIndex) throws SQLException {
		return rs.getLong(columnIndex);
	}

	/**
	 * next here moves nothing, so this stays false after next has returned false, unless the
	 * wrapped cursor was moved directly or by a scrolling call passed through.
	 */
	public boolean isAfterLast() throws SQLException {
		return rs.isAfterLast();
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		
		return rs.getTimestamp(columnIndex);
	}

	/**
	 * Deprecated in the JDBC API; the call is passed on unchanged, and any support for it depends
	 * on the wrapped driver.
	 */
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return rs.getUnicodeStream(columnLabel);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		rs.updateClob(columnIndex, x);
		
	}

	/**
	 * The scale variant is deprecated in the JDBC API. The scale is passed unchanged, and any
	 * rounding is done by the wrapped driver.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		return rs.getBigDecimal(columnIndex, scale);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		rs.updateDate(columnLabel, x);
		
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		rs.updateBoolean(columnLabel, x);
		
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return rs.getTimestamp(columnIndex,cal);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x)
			throws SQLException {
		rs.updateBigDecimal(columnLabel, x);
		
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		rs.updateInt(columnIndex, x);
		
	}

	public Blob getBlob(int columnIndex) throws SQLException {
	
		return rs.getBlob(columnIndex);
	}

	/**
	 * The calendar tells the wrapped driver which time zone to use when it builds the date. It is
	 * passed on unchanged, like the Calendar argument of the time and timestamp getters.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return rs.getDate(columnIndex, cal);
	}

	public int getInt(int columnIndex) throws SQLException {
		return rs.getInt(columnIndex);
	}

	public int getFetchDirection() throws SQLException {
	
		return rs.getFetchDirection();
	}

	public URL getURL(int columnIndex) throws SQLException {
		
		return rs.getURL(columnIndex);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		rs.updateObject(columnIndex, x);
		
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		rs.updateBigDecimal(columnIndex, x);
		
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return rs.getBinaryStream(columnLabel);
	}

	public void setFetchSize(int rows) throws SQLException {
		rs.setFetchSize(rows);
		
	}

	public String getString(String columnLabel) throws SQLException {
		return rs.getString(columnLabel);
	}

	public int getInt(String columnLabel) throws SQLException {
		return rs.getInt(columnLabel);
	}

	public void beforeFirst() throws SQLException {
		rs.beforeFirst();
		
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		
		return rs.getBigDecimal(columnLabel);
	}

	public boolean isBeforeFirst() throws SQLException {
		
		return rs.isBeforeFirst();
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		rs.updateTime(columnLabel, x);
		
	}

	/**
	 * Returns the statement that produced the wrapped set. Under JDBC, closing that statement also
	 * closes the wrapped set, after which reads through this wrapper fail.
	 */
	public Statement getStatement() throws SQLException {
		return rs.getStatement();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		rs.updateString(columnIndex, x);
		
	}

	public Date getDate(String columnLabel) throws SQLException {
		return rs.getDate(columnLabel);
	}

	/**
	 * Moves the wrapped cursor to its first row but leaves end as it is. Once next has returned
	 * false, this does not make next return true again.
	 */
	public boolean first() throws SQLException {
		return rs.first();
	}

	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		rs.updateObject(columnLabel, x);
		
	}

	public boolean isLast() throws SQLException {
		return rs.isLast();
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return rs.getClob(columnLabel);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException {
		return rs.getTimestamp(columnLabel, cal);
	}

	/**
	 * rows counts from the wrapped cursor's current row. For example, relative(-1) from row 4
	 * lands on row 3, and end stays as it was.
	 */
	public boolean relative(int rows) throws SQLException {
		return rs.relative(rows);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		
		return rs.getBigDecimal(columnIndex);
	}

	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		rs.updateArray(columnLabel, x);
		
	}

	/**
	 * scaleOrLength is passed unchanged. Per JDBC it is the number of digits after the decimal
	 * point for decimal values, or the length for stream and reader values.
	 */
	public void updateObject(int columnIndex, Object x, int scaleOrLength)
			throws SQLException {
		rs.updateObject(columnIndex, x,scaleOrLength);
		
	}

	public short getShort(String columnLabel) throws SQLException {
		return rs.getShort(columnLabel);
	}

	public Time getTime(String columnLabel) throws SQLException {
		
		return rs.getTime(columnLabel);
	}

	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException {
		return rs.getBigDecimal(columnLabel, scale);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		rs.updateAsciiStream(columnLabel, x, length);
		
	}
	
	/**
	 * Stores the reference and does nothing else: no move, no check. end keeps its initial false,
	 * so the first next on a new wrapper returns true whatever the wrapped set's position.
	 */
	public InsertResultSet(ResultSet rs)
	{
		this.rs=rs;	
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}

	public boolean rowInserted() throws SQLException {
		
		return rs.rowInserted();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
	
		rs.updateDouble(columnIndex, x);
		
	}

	public Time getTime(int columnIndex) throws SQLException {
	
		return rs.getTime(columnIndex);
	}

	/**
	 * Switches the wrapped set to its insert row. The update methods then fill that row, and
	 * insertRow writes it.
	 */
	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();
		
	}

	public byte getByte(int columnIndex) throws SQLException {
		return rs.getByte(columnIndex);
	}

	/**
	 * Resolves the label using the wrapped set's columns and returns a 1-based index that the int
	 * overloads here accept as is.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		return rs.findColumn(columnLabel);
	}

	public void refreshRow() throws SQLException {
		rs.refreshRow();
		
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
	
		return rs.getBytes(columnLabel);
	}

	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return rs.getAsciiStream(columnLabel);
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		rs.updateTimestamp(columnIndex, x);
		
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		
		rs.updateByte(columnLabel, x);
	}

	public float getFloat(String columnLabel) throws SQLException {
		return rs.getFloat(columnLabel);
	}

	/**
	 * Deletes the wrapped set's current row in the database. end is not affected, and reads
	 * afterwards follow the wrapped driver's rules for a deleted row.
	 */
	public void deleteRow() throws SQLException {
		rs.deleteRow();
		
	}

	/**
	 * Valid only while the wrapped set is on its insert row, after moveToInsertRow. It writes the
	 * values given through the update methods.
	 */
	public void insertRow() throws SQLException {
		rs.insertRow();
		
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		
		return rs.getUnicodeStream(columnIndex);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		rs.updateAsciiStream(columnIndex, x, length);
		
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return rs.getDate(columnLabel,cal);
	}

	public long getLong(String columnLabel) throws SQLException {
		return rs.getLong(columnLabel);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return rs.getDate(columnIndex);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		rs.updateShort(columnIndex, x);
		
	}

	public void afterLast() throws SQLException {
		rs.afterLast();
		
	}

	public void updateCharacterStream(String columnLabel, Reader reader,
			int length) throws SQLException {
		rs.updateCharacterStream(columnLabel, reader, length);
		
	}

	public double getDouble(int columnIndex) throws SQLException {
		return rs.getDouble(columnIndex);
	}

	public URL getURL(String columnLabel) throws SQLException {
		return rs.getURL(columnLabel);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return rs.getCharacterStream(columnLabel);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		rs.updateDate(columnIndex, x);
		
	}

	public float getFloat(int columnIndex) throws SQLException {
		return rs.getFloat(columnIndex);
	}

	/**
	 * Moves the wrapped cursor back one row. Column reads then come from that row, while next
	 * still answers only from end.
	 */
	public boolean previous() throws SQLException {
		return rs.previous();
	}

	public double getDouble(String columnLabel) throws SQLException {
		return rs.getDouble(columnLabel);
	}

	/**
	 * Sends the buffered updates for the wrapped cursor's current row. Without this call the
	 * update methods change nothing in the database.
	 */
	public void updateRow() throws SQLException {
		rs.updateRow();
		
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		rs.updateBytes(columnLabel, x);
		
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength)
			throws SQLException {
		rs.updateObject(columnLabel, x, scaleOrLength);
		
	}
	
	// JDBC 4
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return rs.getObject(columnIndex, type); }
	/**
	 * Conversion to the requested class is done by the wrapped driver, which throws SQLException
	 * for a class it does not support.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return rs.getObject(columnLabel, type); }
	/**
	 * Reflects only the wrapped set. Since close here closes nothing, this stays false after the
	 * wrapper is closed, as long as the wrapped set is still open.
	 */
	public boolean isClosed() throws SQLException { return rs.isClosed(); }
	/**
	 * Holdability is set when the wrapped set's statement is created; this just reports it.
	 */
	public int getHoldability() throws SQLException { return rs.getHoldability(); }
	/**
	 * Answered by the wrapped object alone, so asking for this class itself goes to the wrapped
	 * driver instead of returning this wrapper.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return rs.unwrap(iface); }
	/**
	 * Like unwrap, the answer comes only from the wrapped object; this wrapper is not counted as
	 * wrapping anything.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return rs.isWrapperFor(iface); }
	public String getNString(int columnIndex) throws SQLException { return rs.getNString(columnIndex); }
	/**
	 * National-character variants follow the same pattern as the plain string methods: a direct
	 * call on the wrapped set's current or insert row.
	 */
	public void updateNString(int columnIndex, String x) throws SQLException { rs.updateNString(columnIndex, x); }
	public java.sql.NClob getNClob(int columnIndex) throws SQLException { return rs.getNClob(columnIndex); }
	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException { rs.updateNClob(columnIndex, x); }
	public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException { rs.updateNClob(columnIndex, x); }
	public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateNClob(columnIndex, x, length); }
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException { return rs.getNCharacterStream(columnIndex); }
	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { rs.updateNCharacterStream(columnIndex, x); }
	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateNCharacterStream(columnIndex, x, length); }
	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException { return rs.getSQLXML(columnIndex); }
	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException { rs.updateSQLXML(columnIndex, x); }
	/**
	 * Row identifiers come from the wrapped driver and refer to the wrapped set's current row.
	 */
	public java.sql.RowId getRowId(int columnIndex) throws SQLException { return rs.getRowId(columnIndex); }
	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { rs.updateRowId(columnIndex, x); }
	/**
	 * In the length-free stream variants, the wrapped driver reads the stream until it ends.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { rs.updateAsciiStream(columnIndex, x); }
	/**
	 * Long-length overloads that match the int ones further up; the length is passed unchanged.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { rs.updateBinaryStream(columnIndex, x); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnIndex, x, length); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { rs.updateCharacterStream(columnIndex, x); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateCharacterStream(columnIndex, x, length); }
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { rs.updateBlob(columnIndex, x); }
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { rs.updateBlob(columnIndex, x, length); }
	public void updateClob(int columnIndex, java.io.Reader x) throws SQLException { rs.updateClob(columnIndex, x); }
	public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateClob(columnIndex, x, length); }
	/**
	 * Label-based versions of the JDBC 4 methods above, each passing the label straight to the
	 * wrapped set.
	 */
	public String getNString(String columnLabel) throws SQLException { return rs.getNString(columnLabel); }
	public void updateNString(String columnLabel, String x) throws SQLException { rs.updateNString(columnLabel, x); }
	public java.sql.NClob getNClob(String columnLabel) throws SQLException { return rs.getNClob(columnLabel); }
	public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException { rs.updateNClob(columnLabel, x); }
	public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException { rs.updateNClob(columnLabel, x); }
	public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateNClob(columnLabel, x, length); }
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException { return rs.getNCharacterStream(columnLabel); }
	public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException { rs.updateNCharacterStream(columnLabel, x); }
	public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateNCharacterStream(columnLabel, x, length); }
	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException { return rs.getSQLXML(columnLabel); }
	public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException { rs.updateSQLXML(columnLabel, x); }
	public java.sql.RowId getRowId(String columnLabel) throws SQLException { return rs.getRowId(columnLabel); }
	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException { rs.updateRowId(columnLabel, x); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { rs.updateAsciiStream(columnLabel, x); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnLabel, x, length); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { rs.updateBinaryStream(columnLabel, x); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnLabel, x, length); }
	public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException { rs.updateCharacterStream(columnLabel, x); }
	public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateCharacterStream(columnLabel, x, length); }
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { rs.updateBlob(columnLabel, x); }
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { rs.updateBlob(columnLabel, x, length); }
	public void updateClob(String columnLabel, java.io.Reader x) throws SQLException { rs.updateClob(columnLabel, x); }
	/**
	 * Like every update here, this only buffers the value in the wrapped set until updateRow or
	 * insertRow is called.
	 */
	public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateClob(columnLabel, x, length); }
}
