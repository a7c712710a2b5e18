/*
 * Builds an in-memory ResultSet from plain lists rather than from a query. populateList defines
 * the columns from parallel name and type lists, turns date values into the java.sql class their
 * column type asks for, and adds each row in turn, while populate2 is a shortcut for a two-column
 * set of text keys and listed values. Every ResultSet method is handed unchanged to one
 * CachedRowSet from RowSetProvider's default factory, so the cursor, pending updates and closed
 * state all live there. Populate first; afterwards the cursor sits before the first row, so a
 * plain next() loop reads every row.
 */
package wfr.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A result set held in memory, over the JDK's cached row set, filled from lists (such as the rows a rule returns)
 * instead of a query. It used to sit in the JDK package com.sun.rowset, which JDK 17 no longer lets the class path
 * add to.
 */
public class CachedRowSetImpl2 implements ResultSet {

	/**
	 * The only state of this class: every forwarded call reads or moves this set's cursor, so
	 * callers sharing one instance also share its position.
	 */
	private final CachedRowSet crs;

	/**
	 * RowSetProvider.newFactory() supplies the platform's default row set implementation, so no
	 * vendor class is named here; the set has no columns until populateList gives it metadata.
	 */
	public CachedRowSetImpl2() throws SQLException {
		crs = RowSetProvider.newFactory().createCachedRowSet();
	}

	/**
	 * Fills the set: one column per name, of the java.sql.Types code at the same place in types, and one row per
	 * element of rows, each a List of the column values in order (a missing value is null).
	 */
	public void populateList(List<?> names, List<?> types, List<?> rows) throws SQLException {
		// The column count comes from names alone; types must have at least as many entries or
		// types.get throws IndexOutOfBoundsException, and any extra types are ignored.
		int count = names.size();
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(count);
		for (int i = 1; i <= count; i++) {
			// String.valueOf turns a null name into the text "null" instead of failing; the same
			// text serves as name and label, so a lookup by either finds the column.
			String name = String.valueOf(names.get(i - 1));
			md.setColumnName(i, name);
			md.setColumnLabel(i, name);
			// Each type entry must be a Number holding a java.sql.Types code, or the cast throws
			// ClassCastException; for example Integer 12 (Types.VARCHAR) makes a text column.
			md.setColumnType(i, ((Number) types.get(i - 1)).intValue());
			// Every column is marked nullable, because rows shorter than the name list get null in
			// their missing columns.
			md.setNullable(i, ResultSetMetaData.columnNullable);
		}
		// The metadata has to be in place before the first insert, since the insert row is shaped
		// from its column count.
		crs.setMetaData(md);
		// Each element of rows must itself be a List, or the cast throws ClassCastException; an
		// empty rows list leaves a set with columns and no rows.
		for (Object r : rows) {
			List<?> row = (List<?>) r;
			// Starting each insert from after the last row keeps the cursor at the end of the rows
			// already added, rather than wherever the previous step left it.
			crs.afterLast();
			crs.moveToInsertRow();
			for (int i = 1; i <= count; i++) {
				// Position i of a row fills column i; a row shorter than names leaves its trailing
				// columns null and values past the column count are dropped. Example: names [ID,
				// NAME, AGE] with row [7, "Ann"] give ID 7, NAME "Ann" and AGE null.
				crs.updateObject(i, i <= row.size() ? toColumnType(row.get(i - 1), md.getColumnType(i)) : null);
			}
			// insertRow adds the row to the rows held in memory; moveToCurrentRow then leaves the
			// insert row, so the next pass of the loop can open a fresh one.
			crs.insertRow();
			crs.moveToCurrentRow();
		}
		// Leaves the cursor before the first row, the same place a query result starts, so readers
		// can begin with next().
		crs.beforeFirst();
	}

	// a date as the java.sql class of its column's type, which the cached row set expects
	private static Object toColumnType(Object value, int type) {
		// Only java.util.Date values, its java.sql subclasses included, are converted; numbers,
		// strings and null pass through, since instanceof is false for null.
		if (value instanceof java.util.Date) {
			// The milliseconds are kept whole, so a Date put in a TIME column keeps its date part
			// inside the Time object too.
			long time = ((java.util.Date) value).getTime();
			switch (type) {
				case Types.DATE:
					return new Date(time);
				case Types.TIME:
					return new Time(time);
				case Types.TIMESTAMP:
					return new Timestamp(time);
			}
		}
		// Reached for every non-date value and for dates in columns other than DATE, TIME or
		// TIMESTAMP, such as a Date in a VARCHAR column, which is stored as the same object.
		return value;
	}

	/**
	 * Fills the set with two text columns, keyField and listField, from rows of two values each (key, then the
	 * value listed for it).
	 */
	public void populate2(List<?> rows, String keyField, String listField) throws SQLException {
		// Both columns are VARCHAR; no value is turned into a String here, so each key and listed
		// value goes to the row set as given.
		Integer text = Integer.valueOf(Types.VARCHAR);
		// Each row must hold the key first and the listed value second; a row with one element
		// gets a null listed value, and elements after the second are dropped.
		populateList(Arrays.asList(keyField, listField), Arrays.asList(text, text), rows);
	}

	// ResultSet, handed on to the cached row set
	public boolean absolute(int arg0) throws SQLException { return crs.absolute(arg0); }
	/**
	 * Cursor moves such as afterLast and beforeFirst only change the position in the in-memory
	 * rows.
	 */
	public void afterLast() throws SQLException { crs.afterLast(); }
	public void beforeFirst() throws SQLException { crs.beforeFirst(); }
	public void cancelRowUpdates() throws SQLException { crs.cancelRowUpdates(); }
	public void clearWarnings() throws SQLException { crs.clearWarnings(); }
	/**
	 * Closes the cached row set itself; later calls are still forwarded to it, and isClosed below
	 * reports that state.
	 */
	public void close() throws SQLException { crs.close(); }
	/**
	 * Deletes from the in-memory rows only; no connection is set and no acceptChanges is offered
	 * here, so no change made through this class reaches a database.
	 */
	public void deleteRow() throws SQLException { crs.deleteRow(); }
	/**
	 * Resolves the names given to populateList or populate2; a name not among them throws
	 * SQLException.
	 */
	public int findColumn(String arg0) throws SQLException { return crs.findColumn(arg0); }
	public boolean first() throws SQLException { return crs.first(); }
	public Array getArray(String arg0) throws SQLException { return crs.getArray(arg0); }
	public Array getArray(int arg0) throws SQLException { return crs.getArray(arg0); }
	public InputStream getAsciiStream(String arg0) throws SQLException { return crs.getAsciiStream(arg0); }
	public InputStream getAsciiStream(int arg0) throws SQLException { return crs.getAsciiStream(arg0); }
	/**
	 * The scale forms of getBigDecimal are forwarded too, because the ResultSet interface still
	 * declares them.
	 */
	public BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException { return crs.getBigDecimal(arg0, arg1); }
	public BigDecimal getBigDecimal(String arg0) throws SQLException { return crs.getBigDecimal(arg0); }
	public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException { return crs.getBigDecimal(arg0, arg1); }
	public BigDecimal getBigDecimal(int arg0) throws SQLException { return crs.getBigDecimal(arg0); }
	public InputStream getBinaryStream(String arg0) throws SQLException { return crs.getBinaryStream(arg0); }
	public InputStream getBinaryStream(int arg0) throws SQLException { return crs.getBinaryStream(arg0); }
	public Blob getBlob(String arg0) throws SQLException { return crs.getBlob(arg0); }
	public Blob getBlob(int arg0) throws SQLException { return crs.getBlob(arg0); }
	public boolean getBoolean(String arg0) throws SQLException { return crs.getBoolean(arg0); }
	public boolean getBoolean(int arg0) throws SQLException { return crs.getBoolean(arg0); }
	public byte getByte(String arg0) throws SQLException { return crs.getByte(arg0); }
	public byte getByte(int arg0) throws SQLException { return crs.getByte(arg0); }
	public byte[] getBytes(String arg0) throws SQLException { return crs.getBytes(arg0); }
	public byte[] getBytes(int arg0) throws SQLException { return crs.getBytes(arg0); }
	public Reader getCharacterStream(String arg0) throws SQLException { return crs.getCharacterStream(arg0); }
	public Reader getCharacterStream(int arg0) throws SQLException { return crs.getCharacterStream(arg0); }
	public Clob getClob(String arg0) throws SQLException { return crs.getClob(arg0); }
	public Clob getClob(int arg0) throws SQLException { return crs.getClob(arg0); }
	public int getConcurrency() throws SQLException { return crs.getConcurrency(); }
	public String getCursorName() throws SQLException { return crs.getCursorName(); }
	/**
	 * The Calendar forms of getDate, getTime and getTimestamp hand the Calendar on unchanged, so
	 * any time zone handling is the cached row set's own.
	 */
	public Date getDate(String arg0, Calendar arg1) throws SQLException { return crs.getDate(arg0, arg1); }
	public Date getDate(String arg0) throws SQLException { return crs.getDate(arg0); }
	public Date getDate(int arg0, Calendar arg1) throws SQLException { return crs.getDate(arg0, arg1); }
	public Date getDate(int arg0) throws SQLException { return crs.getDate(arg0); }
	public double getDouble(String arg0) throws SQLException { return crs.getDouble(arg0); }
	public double getDouble(int arg0) throws SQLException { return crs.getDouble(arg0); }
	public int getFetchDirection() throws SQLException { return crs.getFetchDirection(); }
	public int getFetchSize() throws SQLException { return crs.getFetchSize(); }
	public float getFloat(String arg0) throws SQLException { return crs.getFloat(arg0); }
	public float getFloat(int arg0) throws SQLException { return crs.getFloat(arg0); }
	public int getHoldability() throws SQLException { return crs.getHoldability(); }
	public int getInt(String arg0) throws SQLException { return crs.getInt(arg0); }
	public int getInt(int arg0) throws SQLException { return crs.getInt(arg0); }
	public long getLong(String arg0) throws SQLException { return crs.getLong(arg0); }
	public long getLong(int arg0) throws SQLException { return crs.getLong(arg0); }
	/**
	 * Returns the column names, labels and types set in populateList, which is how readers learn
	 * the shape of a set built from lists.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return crs.getMetaData(); }
	public Reader getNCharacterStream(String arg0) throws SQLException { return crs.getNCharacterStream(arg0); }
	public Reader getNCharacterStream(int arg0) throws SQLException { return crs.getNCharacterStream(arg0); }
	public NClob getNClob(String arg0) throws SQLException { return crs.getNClob(arg0); }
	public NClob getNClob(int arg0) throws SQLException { return crs.getNClob(arg0); }
	public String getNString(String arg0) throws SQLException { return crs.getNString(arg0); }
	public String getNString(int arg0) throws SQLException { return crs.getNString(arg0); }
	/**
	 * The forms taking a Class (or a type map) let the cached row set perform the conversion;
	 * nothing in this class converts values when they are read.
	 */
	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException { return crs.getObject(arg0, arg1); }
	public Object getObject(String arg0, Map<String, Class<?>> arg1) throws SQLException { return crs.getObject(arg0, arg1); }
	public Object getObject(String arg0) throws SQLException { return crs.getObject(arg0); }
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException { return crs.getObject(arg0, arg1); }
	public Object getObject(int arg0, Map<String, Class<?>> arg1) throws SQLException { return crs.getObject(arg0, arg1); }
	/**
	 * Gives back the value as stored, so a java.util.Date put in a DATE column comes back as the
	 * java.sql.Date that toColumnType made of it.
	 */
	public Object getObject(int arg0) throws SQLException { return crs.getObject(arg0); }
	public Ref getRef(String arg0) throws SQLException { return crs.getRef(arg0); }
	public Ref getRef(int arg0) throws SQLException { return crs.getRef(arg0); }
	public RowId getRowId(String arg0) throws SQLException { return crs.getRowId(arg0); }
	public RowId getRowId(int arg0) throws SQLException { return crs.getRowId(arg0); }
	/**
	 * Row numbers start at 1 and follow the order in which populateList added the rows.
	 */
	public int getRow() throws SQLException { return crs.getRow(); }
	public SQLXML getSQLXML(String arg0) throws SQLException { return crs.getSQLXML(arg0); }
	public SQLXML getSQLXML(int arg0) throws SQLException { return crs.getSQLXML(arg0); }
	public short getShort(String arg0) throws SQLException { return crs.getShort(arg0); }
	public short getShort(int arg0) throws SQLException { return crs.getShort(arg0); }
	public Statement getStatement() throws SQLException { return crs.getStatement(); }
	public String getString(String arg0) throws SQLException { return crs.getString(arg0); }
	public String getString(int arg0) throws SQLException { return crs.getString(arg0); }
	public Time getTime(String arg0, Calendar arg1) throws SQLException { return crs.getTime(arg0, arg1); }
	public Time getTime(String arg0) throws SQLException { return crs.getTime(arg0); }
	public Time getTime(int arg0, Calendar arg1) throws SQLException { return crs.getTime(arg0, arg1); }
	public Time getTime(int arg0) throws SQLException { return crs.getTime(arg0); }
	public Timestamp getTimestamp(String arg0, Calendar arg1) throws SQLException { return crs.getTimestamp(arg0, arg1); }
	public Timestamp getTimestamp(String arg0) throws SQLException { return crs.getTimestamp(arg0); }
	public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException { return crs.getTimestamp(arg0, arg1); }
	public Timestamp getTimestamp(int arg0) throws SQLException { return crs.getTimestamp(arg0); }
	public int getType() throws SQLException { return crs.getType(); }
	public URL getURL(String arg0) throws SQLException { return crs.getURL(arg0); }
	public URL getURL(int arg0) throws SQLException { return crs.getURL(arg0); }
	public InputStream getUnicodeStream(String arg0) throws SQLException { return crs.getUnicodeStream(arg0); }
	public InputStream getUnicodeStream(int arg0) throws SQLException { return crs.getUnicodeStream(arg0); }
	public SQLWarning getWarnings() throws SQLException { return crs.getWarnings(); }
	/**
	 * Rows can be added after populating in the same order populateList uses: moveToInsertRow,
	 * update each column, insertRow, then moveToCurrentRow.
	 */
	public void insertRow() throws SQLException { crs.insertRow(); }
	public boolean isAfterLast() throws SQLException { return crs.isAfterLast(); }
	public boolean isBeforeFirst() throws SQLException { return crs.isBeforeFirst(); }
	public boolean isClosed() throws SQLException { return crs.isClosed(); }
	public boolean isFirst() throws SQLException { return crs.isFirst(); }
	public boolean isLast() throws SQLException { return crs.isLast(); }
	/**
	 * Wrapper questions go to the cached row set, so they are answered about it and not about this
	 * class.
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException { return crs.isWrapperFor(arg0); }
	public boolean last() throws SQLException { return crs.last(); }
	public void moveToCurrentRow() throws SQLException { crs.moveToCurrentRow(); }
	public void moveToInsertRow() throws SQLException { crs.moveToInsertRow(); }
	public boolean next() throws SQLException { return crs.next(); }
	public boolean previous() throws SQLException { return crs.previous(); }
	public void refreshRow() throws SQLException { crs.refreshRow(); }
	public boolean relative(int arg0) throws SQLException { return crs.relative(arg0); }
	public boolean rowDeleted() throws SQLException { return crs.rowDeleted(); }
	public boolean rowInserted() throws SQLException { return crs.rowInserted(); }
	public boolean rowUpdated() throws SQLException { return crs.rowUpdated(); }
	public void setFetchDirection(int arg0) throws SQLException { crs.setFetchDirection(arg0); }
	public void setFetchSize(int arg0) throws SQLException { crs.setFetchSize(arg0); }
	/**
	 * Like isWrapperFor, this asks the cached row set, not this wrapper.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException { return crs.unwrap(arg0); }
	public void updateArray(String arg0, Array arg1) throws SQLException { crs.updateArray(arg0, arg1); }
	public void updateArray(int arg0, Array arg1) throws SQLException { crs.updateArray(arg0, arg1); }
	/**
	 * Each update overload, by index or by name, writes to the current row or the insert row in
	 * memory only, like every other change made through this class.
	 */
	public void updateAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException { crs.updateAsciiStream(arg0, arg1, arg2); }
	public void updateAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException { crs.updateAsciiStream(arg0, arg1, arg2); }
	public void updateAsciiStream(String arg0, InputStream arg1) throws SQLException { crs.updateAsciiStream(arg0, arg1); }
	public void updateAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException { crs.updateAsciiStream(arg0, arg1, arg2); }
	public void updateAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException { crs.updateAsciiStream(arg0, arg1, arg2); }
	public void updateAsciiStream(int arg0, InputStream arg1) throws SQLException { crs.updateAsciiStream(arg0, arg1); }
	public void updateBigDecimal(String arg0, BigDecimal arg1) throws SQLException { crs.updateBigDecimal(arg0, arg1); }
	public void updateBigDecimal(int arg0, BigDecimal arg1) throws SQLException { crs.updateBigDecimal(arg0, arg1); }
	public void updateBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException { crs.updateBinaryStream(arg0, arg1, arg2); }
	public void updateBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException { crs.updateBinaryStream(arg0, arg1, arg2); }
	public void updateBinaryStream(String arg0, InputStream arg1) throws SQLException { crs.updateBinaryStream(arg0, arg1); }
	public void updateBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException { crs.updateBinaryStream(arg0, arg1, arg2); }
	public void updateBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException { crs.updateBinaryStream(arg0, arg1, arg2); }
	public void updateBinaryStream(int arg0, InputStream arg1) throws SQLException { crs.updateBinaryStream(arg0, arg1); }
	public void updateBlob(String arg0, InputStream arg1, long arg2) throws SQLException { crs.updateBlob(arg0, arg1, arg2); }
	public void updateBlob(String arg0, InputStream arg1) throws SQLException { crs.updateBlob(arg0, arg1); }
	public void updateBlob(String arg0, Blob arg1) throws SQLException { crs.updateBlob(arg0, arg1); }
	public void updateBlob(int arg0, InputStream arg1, long arg2) throws SQLException { crs.updateBlob(arg0, arg1, arg2); }
	public void updateBlob(int arg0, InputStream arg1) throws SQLException { crs.updateBlob(arg0, arg1); }
	public void updateBlob(int arg0, Blob arg1) throws SQLException { crs.updateBlob(arg0, arg1); }
	public void updateBoolean(String arg0, boolean arg1) throws SQLException { crs.updateBoolean(arg0, arg1); }
	public void updateBoolean(int arg0, boolean arg1) throws SQLException { crs.updateBoolean(arg0, arg1); }
	public void updateByte(String arg0, byte arg1) throws SQLException { crs.updateByte(arg0, arg1); }
	public void updateByte(int arg0, byte arg1) throws SQLException { crs.updateByte(arg0, arg1); }
	public void updateBytes(String arg0, byte[] arg1) throws SQLException { crs.updateBytes(arg0, arg1); }
	public void updateBytes(int arg0, byte[] arg1) throws SQLException { crs.updateBytes(arg0, arg1); }
	public void updateCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException { crs.updateCharacterStream(arg0, arg1, arg2); }
	public void updateCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException { crs.updateCharacterStream(arg0, arg1, arg2); }
	public void updateCharacterStream(String arg0, Reader arg1) throws SQLException { crs.updateCharacterStream(arg0, arg1); }
	public void updateCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException { crs.updateCharacterStream(arg0, arg1, arg2); }
	public void updateCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException { crs.updateCharacterStream(arg0, arg1, arg2); }
	public void updateCharacterStream(int arg0, Reader arg1) throws SQLException { crs.updateCharacterStream(arg0, arg1); }
	public void updateClob(String arg0, Reader arg1, long arg2) throws SQLException { crs.updateClob(arg0, arg1, arg2); }
	public void updateClob(String arg0, Reader arg1) throws SQLException { crs.updateClob(arg0, arg1); }
	public void updateClob(String arg0, Clob arg1) throws SQLException { crs.updateClob(arg0, arg1); }
	public void updateClob(int arg0, Reader arg1, long arg2) throws SQLException { crs.updateClob(arg0, arg1, arg2); }
	public void updateClob(int arg0, Reader arg1) throws SQLException { crs.updateClob(arg0, arg1); }
	public void updateClob(int arg0, Clob arg1) throws SQLException { crs.updateClob(arg0, arg1); }
	public void updateDate(String arg0, Date arg1) throws SQLException { crs.updateDate(arg0, arg1); }
	public void updateDate(int arg0, Date arg1) throws SQLException { crs.updateDate(arg0, arg1); }
	public void updateDouble(String arg0, double arg1) throws SQLException { crs.updateDouble(arg0, arg1); }
	public void updateDouble(int arg0, double arg1) throws SQLException { crs.updateDouble(arg0, arg1); }
	public void updateFloat(String arg0, float arg1) throws SQLException { crs.updateFloat(arg0, arg1); }
	public void updateFloat(int arg0, float arg1) throws SQLException { crs.updateFloat(arg0, arg1); }
	public void updateInt(String arg0, int arg1) throws SQLException { crs.updateInt(arg0, arg1); }
	public void updateInt(int arg0, int arg1) throws SQLException { crs.updateInt(arg0, arg1); }
	public void updateLong(String arg0, long arg1) throws SQLException { crs.updateLong(arg0, arg1); }
	public void updateLong(int arg0, long arg1) throws SQLException { crs.updateLong(arg0, arg1); }
	public void updateNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException { crs.updateNCharacterStream(arg0, arg1, arg2); }
	public void updateNCharacterStream(String arg0, Reader arg1) throws SQLException { crs.updateNCharacterStream(arg0, arg1); }
	public void updateNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException { crs.updateNCharacterStream(arg0, arg1, arg2); }
	public void updateNCharacterStream(int arg0, Reader arg1) throws SQLException { crs.updateNCharacterStream(arg0, arg1); }
	public void updateNClob(String arg0, Reader arg1, long arg2) throws SQLException { crs.updateNClob(arg0, arg1, arg2); }
	public void updateNClob(String arg0, Reader arg1) throws SQLException { crs.updateNClob(arg0, arg1); }
	public void updateNClob(String arg0, NClob arg1) throws SQLException { crs.updateNClob(arg0, arg1); }
	public void updateNClob(int arg0, Reader arg1, long arg2) throws SQLException { crs.updateNClob(arg0, arg1, arg2); }
	public void updateNClob(int arg0, Reader arg1) throws SQLException { crs.updateNClob(arg0, arg1); }
	public void updateNClob(int arg0, NClob arg1) throws SQLException { crs.updateNClob(arg0, arg1); }
	public void updateNString(String arg0, String arg1) throws SQLException { crs.updateNString(arg0, arg1); }
	public void updateNString(int arg0, String arg1) throws SQLException { crs.updateNString(arg0, arg1); }
	/**
	 * updateNull sets a column to null on the current or insert row; populateList does the same
	 * for columns a short row leaves out by passing null to updateObject.
	 */
	public void updateNull(String arg0) throws SQLException { crs.updateNull(arg0); }
	public void updateNull(int arg0) throws SQLException { crs.updateNull(arg0); }
	public void updateObject(String arg0, Object arg1, int arg2) throws SQLException { crs.updateObject(arg0, arg1, arg2); }
	public void updateObject(String arg0, Object arg1) throws SQLException { crs.updateObject(arg0, arg1); }
	public void updateObject(int arg0, Object arg1, int arg2) throws SQLException { crs.updateObject(arg0, arg1, arg2); }
	public void updateObject(int arg0, Object arg1) throws SQLException { crs.updateObject(arg0, arg1); }
	public void updateRef(String arg0, Ref arg1) throws SQLException { crs.updateRef(arg0, arg1); }
	public void updateRef(int arg0, Ref arg1) throws SQLException { crs.updateRef(arg0, arg1); }
	public void updateRowId(String arg0, RowId arg1) throws SQLException { crs.updateRowId(arg0, arg1); }
	public void updateRowId(int arg0, RowId arg1) throws SQLException { crs.updateRowId(arg0, arg1); }
	/**
	 * Stores the pending column updates into the current row in memory; before that,
	 * cancelRowUpdates can still drop them.
	 */
	public void updateRow() throws SQLException { crs.updateRow(); }
	public void updateSQLXML(String arg0, SQLXML arg1) throws SQLException { crs.updateSQLXML(arg0, arg1); }
	public void updateSQLXML(int arg0, SQLXML arg1) throws SQLException { crs.updateSQLXML(arg0, arg1); }
	public void updateShort(String arg0, short arg1) throws SQLException { crs.updateShort(arg0, arg1); }
	public void updateShort(int arg0, short arg1) throws SQLException { crs.updateShort(arg0, arg1); }
	public void updateString(String arg0, String arg1) throws SQLException { crs.updateString(arg0, arg1); }
	public void updateString(int arg0, String arg1) throws SQLException { crs.updateString(arg0, arg1); }
	public void updateTime(String arg0, Time arg1) throws SQLException { crs.updateTime(arg0, arg1); }
	public void updateTime(int arg0, Time arg1) throws SQLException { crs.updateTime(arg0, arg1); }
	public void updateTimestamp(String arg0, Timestamp arg1) throws SQLException { crs.updateTimestamp(arg0, arg1); }
	public void updateTimestamp(int arg0, Timestamp arg1) throws SQLException { crs.updateTimestamp(arg0, arg1); }
	/**
	 * Reports on the last get call made through this wrapper, since every getter goes straight to
	 * the same cached row set.
	 */
	public boolean wasNull() throws SQLException { return crs.wasNull(); }
}
