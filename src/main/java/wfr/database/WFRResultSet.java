/*
 * Keeps a query's rows in memory and serves them through the JDBC ResultSet interface. Navigation
 * goes through absolute, which pulls rows from the PagedResultSet cursor by fetch only as far as
 * the requested position needs, copying BLOB and CLOB values out as byte arrays and strings on the
 * way. Two parallel lists hold each row's current values and its saved copy. Update calls write
 * into the current array, updateRow and cancelRowUpdates move values between the two, and a null
 * saved entry marks a row added by insertRow() that is not yet in the database. The changed,
 * getOld and hasOldValue methods compare the two lists field by field, while the primary-key forms
 * of refreshRow and insertRow reread a record through WFRData.search.
 */
package wfr.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import wfr.com.WFRMetaData;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * A scrollable, updatable result set kept in memory: its rows are read from a PagedResultSet cursor, page after page,
 * as far as the navigation needs. Each row keeps the values it had when read or last saved (none for a row not yet
 * in the database), which tell its changes and old values.
 */
public class WFRResultSet implements ResultSet, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Source of rows. fetch closes it once its last page is used up, and close closes it too.
	 */
	private PagedResultSet cursor;
	private DBConnection connection;
	/**
	 * Transient, so it is null after deserialization; getMetaData then reads it again from the
	 * cursor.
	 */
	private transient ResultSetMetaData meta;
	/**
	 * Rows loaded so far, in cursor order; position row is at index row - 1.
	 */
	private List<Object[]> rows = new ArrayList<Object[]>();
	/**
	 * Parallel to rows at the same index, so every add and remove touches both lists together.
	 * Each entry is a separate array from the one in rows, or null for a row added by insertRow().
	 */
	private List<Object[]> saved = new ArrayList<Object[]>();
	/**
	 * Values of the insert row; moveToInsertRow makes a new blank array only when it enters from
	 * another row.
	 */
	private Object[] insert;
	/**
	 * The 1-based position of the current row. It stays unchanged while on the insert row, so
	 * moveToCurrentRow can return to it.
	 */
	private int row;
	/**
	 * complete is set when the cursor runs out of rows or on close, and stops fetch from reading
	 * further. wasNull records whether the last value read through get was null.
	 */
	private boolean onInsertRow, complete, closed, wasNull;

	/**
	 * The cursor gets only the sql and the connection; no paging options are passed here.
	 */
	protected WFRResultSet(String sql, DBConnection con) throws Exception {
		cursor = new PagedResultSet(sql, con);
		connection = con;
	}

	/**
	 * params, timeout and maxrows go to the cursor unchanged; only the fetch size is adjusted.
	 */
	protected WFRResultSet(String sql, List<?> params, DBConnection con, int size, int timeout, int maxrows) throws Exception {
		// a page holds at least one row: without a fetch size the whole query is one page
		cursor = new PagedResultSet(sql, params, con, size > 0 ? size : Integer.MAX_VALUE, timeout, maxrows);
		connection = con;
	}

	/**
	 * Caches the cursor's metadata, which fetch uses for the column count of each row.
	 */
	public void open() throws SQLException {
		cursor.open();
		meta = cursor.getMetaData();
	}

	/**
	 * Variant of open() that hands the cursor an existing result set; the metadata is cached the
	 * same way.
	 */
	public void open(ResultSet resultSet) throws SQLException {
		cursor.open(resultSet);
		meta = cursor.getMetaData();
	}

	/**
	 * Paging options live only in the cursor; this class just forwards them.
	 */
	public void setMaxPages(int maxPages) {
		cursor.setMaxPages(maxPages);
	}

	public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
		cursor.setOpenCursorOnNewPage(openCursorOnNewPage);
	}

	/**
	 * The connection given at construction, which find also uses for its search.
	 */
	public DBConnection getConnection() {
		return connection;
	}

	// reads one more row from the cursor; false once it has none
	private boolean fetch() throws SQLException {
		// Each failed next tries the next page, and an empty page simply loops into another
		// nextPage. The cursor is closed and complete is set only when no page is left. After
		// that, later calls return false at once without touching the closed cursor.
		while (!complete && !cursor.next())
			if (!cursor.nextPage()) {
				complete = true;
				cursor.close();
			}
		if (complete)
			return false;
		// One slot per column of this result set's metadata, read by 1-based position.
		Object[] values = new Object[getMetaData().getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			Object v = cursor.getObject(i + 1);
			// LOB values are copied out whole while the cursor is on the row, so the kept row
			// holds plain byte arrays and strings rather than LOB handles.
			if (v instanceof Blob)
				v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
			else if (v instanceof Clob)
				v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
			values[i] = v;
		}
		rows.add(values);
		// The saved copy must be a separate array. Updates write into the array in rows, so
		// sharing one array would hide every change from changed().
		saved.add(values.clone());
		return true;
	}

	/**
	 * True only on a loaded row: never on the insert row, before the first row or after the last.
	 */
	private boolean onRow() {
		return !onInsertRow && row > 0 && row <= rows.size();
	}

	/**
	 * Returns the 0-based index of the current row. Off a row it throws with the position as the
	 * message; for example, row 0 gives SQLException "0".
	 */
	private int at() throws SQLException {
		if (!onRow())
			throw new SQLException(String.valueOf(row));
		return row - 1;
	}

	/**
	 * Returns the live array, not a copy, so set writes straight into the row or the insert row.
	 */
	protected Object[] current() throws SQLException {
		return onInsertRow ? insert : rows.get(at());
	}

	/**
	 * Columns are 1-based. Every value getter reads through here, which keeps wasNull up to date.
	 */
	private Object get(int column) throws SQLException {
		Object v = current()[column - 1];
		wasNull = v == null;
		return v;
	}

	/**
	 * Changes only the current values; the saved copy stays as it was until updateRow.
	 */
	private void set(int column, Object value) throws SQLException {
		current()[column - 1] = value;
	}

	// the row's values as read or last saved: none on the insert row nor for a row not yet in the database
	private Object[] saved() throws SQLException {
		// Off a row this throws, just as at() does.
		return onInsertRow ? null : saved.get(at());
	}

	// adds values as a new row after the current one and moves onto it
	private void add(Object[] values, Object[] old) {
		// Clamping lets an add made from after the last row append at the end. Inserting at index
		// row puts the values right after the current row, and row++ makes them current. For
		// example, with 3 rows and row 2, they go to index 2 and become row 3; from row 0 they
		// become row 1.
		row = Math.min(row, rows.size());
		rows.add(row, values);
		saved.add(row, old);
		row++;
		onInsertRow = false;
	}

	/**
	 * Null on the insert row and on a row added by insertRow(), since neither has saved values.
	 */
	public Object getOldObject(String field) throws SQLException {
		Object[] old = saved();
		return old == null ? null : old[findColumn(field) - 1];
	}

	/**
	 * A date is formatted with the pattern when one is given; any other value, or a date without a
	 * pattern, gives its toString.
	 */
	public String getOldString(String field, String pattern) throws SQLException {
		Object old = getOldObject(field);
		if (old instanceof java.util.Date && pattern != null && pattern.length() > 0)
			return new SimpleDateFormat(pattern).format(old);
		return old == null ? null : old.toString();
	}

	/**
	 * False for a row not yet in the database, whatever its values. Otherwise true when the field
	 * differs from its saved value.
	 */
	public boolean hasOldValue(String field) throws SQLException {
		return saved() != null && changed(field);
	}

	/**
	 * Compares the saved value with a given one, so a candidate value can be tested before it is
	 * written into the row.
	 */
	public boolean checkChanged(String field, Object value) throws SQLException {
		return !Functions.objectEquals(getOldObject(field), value);
	}

	// false without a current row or a field of that name
	public boolean changed(String field) {
		// Catching here lets changed() loop over every column on any position without throwing.
		try {
			return checkChanged(field, getObject(field));
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Columns are checked by their label, and the loop stops at the first changed one.
	 */
	public boolean changed() throws SQLException {
		for (int i = 1; i <= getMetaData().getColumnCount(); i++)
			if (changed(getMetaData().getColumnLabel(i)))
				return true;
		return false;
	}

	// reads the current row again from the database, by its primary keys; false if it is no longer there
	public boolean refreshRow(List<WFRMetaData> pks, WFRData data, String sql, HttpServletRequest request) throws Exception {
		// Nothing is searched when off a row, which includes being on the insert row.
		Object[] values = onRow() ? find(pks, data, sql, request) : null;
		if (values == null)
			return false;
		// Copies into the existing row array rather than replacing it, so an array obtained from
		// current() sees the new values. The fetched array then becomes the saved copy, so the row
		// counts as unchanged afterwards.
		System.arraycopy(values, 0, current(), 0, values.length);
		saved.set(at(), values);
		return true;
	}

	// adds the record just inserted from the insert row, as the database has it, after the current row
	public boolean insertRow(List<WFRMetaData> pks, WFRData data, String sql) throws Exception {
		// The search runs without a request. The found record is saved as its own clone, so unlike
		// insertRow() it counts as a row in the database, and add leaves the insert row for it.
		Object[] values = find(pks, data, sql, null);
		if (values == null)
			return false;
		add(values, values.clone());
		return true;
	}

	private Object[] find(List<WFRMetaData> pks, WFRData data, String sql, HttpServletRequest request) throws Exception {
		// The search criteria are built from the primary keys and this result set, and the search
		// runs on this result set's connection.
		ResultSet rs = data.search(null, sql, new Criteria(pks, this), "AND", false, null, 0, connection, request);
		try {
			// A search result still at row 0 is taken to mean that no record was found.
			if (rs.getRow() == 0)
				return null;
			// Values are taken by position for as many columns as this result set has, so the
			// search must return its columns in the same order.
			Object[] values = new Object[getMetaData().getColumnCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = rs.getObject(i + 1);
			return values;
		} finally {
			// This runs even when reading fails, so the search result is closed in every case.
			DBConnection.close(rs);
		}
	}

	/**
	 * Null and numbers pass through, and a Boolean becomes 1 or 0. Anything else is parsed from
	 * its trimmed text, so " 12.50 " gives 12.50 and "abc" gives an SQLException wrapping the
	 * NumberFormatException.
	 */
	private Number number(int column) throws SQLException {
		Object v = get(column);
		if (v == null || v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
		try {
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new SQLException(e);
		}
	}

	// a date or time from a date object or from its JDBC escape text
	private java.util.Date date(int column) throws SQLException {
		// Date values, including the java.sql subclasses, pass through unchanged.
		Object v = get(column);
		if (v == null || v instanceof java.util.Date)
			return (java.util.Date) v;
		String s = v.toString().trim();
		try {
			// The text picks the parser. Without ':' it must be a yyyy-mm-dd date; with ':' but no
			// '-' it must be an hh:mm:ss time; with both it must be a full timestamp. Text that
			// fits none of these throws SQLException.
			return s.indexOf(':') < 0 ? Date.valueOf(s) : s.indexOf('-') < 0 ? Time.valueOf(s) : Timestamp.valueOf(s);
		} catch (IllegalArgumentException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Reads the stream to its end in 8192-byte chunks. A null stream gives null, and an
	 * IOException becomes an SQLException.
	 */
	private static byte[] read(InputStream in) throws SQLException {
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Same as the stream version, but for characters.
	 */
	private static String read(Reader in) throws SQLException {
		if (in == null)
			return null;
		StringWriter out = new StringWriter();
		char[] buffer = new char[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return out.toString();
	}

	/**
	 * Labels are searched in a separate pass before names, so a label match wins even over an
	 * earlier column with that name. For example, if column 1 is named ID but labelled CODE and
	 * column 2 is labelled ID, findColumn("id") gives 2. Both comparisons ignore case, and no
	 * match throws with the label as the message.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		ResultSetMetaData md = getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
			if (md.getColumnLabel(i).equalsIgnoreCase(columnLabel))
				return i;
		for (int i = 1; i <= md.getColumnCount(); i++)
			if (md.getColumnName(i).equalsIgnoreCase(columnLabel))
				return i;
		throw new SQLException(columnLabel);
	}

	/**
	 * Because meta is transient, it is read again from the cursor here after deserialization.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if (meta == null)
			meta = cursor.getMetaData();
		return meta;
	}

	// navigation: row 0 is before the first row, rows.size() + 1 after the last
	public boolean absolute(int r) throws SQLException {
		// Any positioning call leaves the insert row.
		onInsertRow = false;
		// A negative r counts from the end, so all rows are loaded first. With 5 rows, -1 gives 5
		// and -2 gives 4, while -7 is clamped to 0, before the first row.
		if (r < 0) {
			afterLast();
			r = Math.max(0, r + rows.size() + 1);
		}
		while (r > rows.size() && fetch());
		row = Math.min(r, rows.size() + 1);
		return onRow();
	}

	/**
	 * next past the end stays after the last row, because absolute clamps the position to
	 * rows.size() + 1.
	 */
	public boolean next() throws SQLException { return absolute(row + 1); }
	/**
	 * From before the first row it returns false without moving; from after the last row it lands
	 * on the last row.
	 */
	public boolean previous() throws SQLException { return row > 0 && absolute(row - 1); }
	/**
	 * A move back past the start is clamped to 0 instead of reaching absolute as a negative
	 * position counted from the end. For example, relative(-5) from row 2 goes to 0.
	 */
	public boolean relative(int n) throws SQLException { return absolute(Math.max(0, row + n)); }
	public boolean first() throws SQLException { return absolute(1); }
	/**
	 * absolute(-1) loads every remaining row to find the last one, and afterLast loads them all as
	 * well.
	 */
	public boolean last() throws SQLException { return absolute(-1); }
	public void beforeFirst() throws SQLException { absolute(0); }
	public void afterLast() throws SQLException { absolute(Integer.MAX_VALUE); }
	/**
	 * May fetch one row just to learn whether any row exists, so an empty result is never before
	 * the first row.
	 */
	public boolean isBeforeFirst() throws SQLException { return row == 0 && (rows.size() > 0 || fetch()); }
	/**
	 * No fetch is needed here, because row only passes the loaded rows after absolute has found
	 * the cursor exhausted.
	 */
	public boolean isAfterLast() throws SQLException { return row > rows.size() && rows.size() > 0; }
	public boolean isFirst() throws SQLException { return row == 1 && rows.size() > 0; }
	/**
	 * To know that no row follows, it may load the next row into rows; the position itself stays
	 * where it was.
	 */
	public boolean isLast() throws SQLException { return row > 0 && row == rows.size() && !fetch(); }
	/**
	 * Gives 0 on the insert row and whenever it is off a row.
	 */
	public int getRow() throws SQLException { return onRow() ? row : 0; }

	public void moveToInsertRow() throws SQLException {
		// A fresh blank row is made only when coming from another row, so repeated calls keep the
		// values already entered.
		if (!onInsertRow)
			insert = new Object[getMetaData().getColumnCount()];
		onInsertRow = true;
	}

	public void moveToCurrentRow() throws SQLException {
		// The remembered position is untouched, so this returns to the row that was current before
		// moveToInsertRow.
		onInsertRow = false;
	}

	// adds the insert row as a new row (not yet in the database) after the current one, staying on the insert row
	public void insertRow() throws SQLException {
		// Off the insert row this throws with the current position as the message.
		if (!onInsertRow)
			throw new SQLException(String.valueOf(row));
		// The added row gets a clone, so later edits to the insert row do not reach it. add clears
		// onInsertRow, and setting it back keeps the caller on the insert row with its values
		// intact, while row now points to the added row.
		add(insert.clone(), null);
		onInsertRow = true;
	}

	// the current values become the saved ones (a row not yet in the database keeps none)
	public void updateRow() throws SQLException {
		// Off a row, including on the insert row, at() throws. Only the in-memory lists change
		// here.
		int i = at();
		// Cloning keeps the saved copy apart from the array that later updates write into;
		// straight after this, changed() finds every column equal.
		if (saved.get(i) != null)
			saved.set(i, rows.get(i).clone());
	}

	public void cancelRowUpdates() throws SQLException {
		// Restores the saved values into the same row array. It does nothing on the insert row,
		// off a row, or on a row added by insertRow(), none of which has saved values.
		Object[] old = onRow() ? saved() : null;
		if (old != null)
			System.arraycopy(old, 0, current(), 0, old.length);
	}

	public void deleteRow() throws SQLException {
		// Removes the row from both lists at the same index, which keeps the lists aligned.
		int i = at();
		rows.remove(i);
		saved.remove(i);
		// If the deleted row was the last loaded one, the next row from the cursor takes its place
		// at the same position. With none left, the position falls back to the new last row, or to
		// 0 when the list is empty. For example, with 3 rows all loaded and row 3 current, row is
		// 2 after the delete.
		if (row > rows.size() && !fetch())
			row = rows.size();
	}

	/**
	 * Rereading a row needs primary keys and a search, which refreshRow(List, WFRData, String,
	 * HttpServletRequest) provides.
	 */
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * True on a loaded row that changed() finds different from its saved values in some column.
	 */
	public boolean rowUpdated() throws SQLException { return onRow() && changed(); }
	/**
	 * Only rows added by insertRow() have no saved copy.
	 */
	public boolean rowInserted() throws SQLException { return onRow() && saved() == null; }
	/**
	 * deleteRow removes rows from the lists at once, so a deleted row is never visited.
	 */
	public boolean rowDeleted() throws SQLException { return false; }

	public void close() throws SQLException {
		// Setting complete stops fetch from reading the closed cursor; rows already loaded stay in
		// the lists.
		closed = complete = true;
		cursor.close();
	}

	public boolean isClosed() throws SQLException { return closed; }
	public boolean wasNull() throws SQLException { return wasNull; }
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Statement getStatement() throws SQLException { return null; }
	/**
	 * Rows live in memory, so the reported type and concurrency reflect that; fetch direction and
	 * size are ignored because paging is configured on the cursor.
	 */
	public int getType() throws SQLException { return TYPE_SCROLL_INSENSITIVE; }
	public int getConcurrency() throws SQLException { return CONCUR_UPDATABLE; }
	public int getHoldability() throws SQLException { return HOLD_CURSORS_OVER_COMMIT; }
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	public void setFetchDirection(int direction) throws SQLException { }
	public int getFetchSize() throws SQLException { return 0; }
	public void setFetchSize(int rows) throws SQLException { }
	/**
	 * Only this object itself can be unwrapped; any other interface throws with its name.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { if (isWrapperFor(iface)) return iface.cast(this); throw new SQLException(iface.getName()); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	// getters
	public Object getObject(int i) throws SQLException { return get(i); }
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return get(i); }
	/**
	 * This is a plain cast with no conversion, so a column holding an Integer asked for as Long
	 * throws ClassCastException.
	 */
	public <T> T getObject(int i, Class<T> type) throws SQLException { return type.cast(get(i)); }
	/**
	 * Byte arrays are decoded with the platform default charset; other values give their toString.
	 */
	public String getString(int i) throws SQLException { Object v = get(i); return v == null ? null : v instanceof byte[] ? new String((byte[]) v) : v.toString(); }
	public String getNString(int i) throws SQLException { return getString(i); }
	/**
	 * A number is true when it is not zero, text goes through Functions.stringToBoolean, and null
	 * is false.
	 */
	public boolean getBoolean(int i) throws SQLException { Object v = get(i); return v instanceof Boolean ? ((Boolean) v).booleanValue() : v instanceof Number ? ((Number) v).doubleValue() != 0 : v != null && Functions.stringToBoolean(v.toString()); }
	/**
	 * Null gives 0. Other values narrow as Number does, so 300 read as a byte is 44.
	 */
	public byte getByte(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.byteValue(); }
	public short getShort(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.shortValue(); }
	public int getInt(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.intValue(); }
	public long getLong(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.longValue(); }
	public float getFloat(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.floatValue(); }
	public double getDouble(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.doubleValue(); }
	/**
	 * Numbers that are not BigDecimal are converted through their text, so a Double 0.1 gives
	 * exactly 0.1 and a Boolean gives 1 or 0.
	 */
	public BigDecimal getBigDecimal(int i) throws SQLException { Number n = number(i); return n == null || n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString()); }
	/**
	 * Rounds half up to the given scale, so 2.345 at scale 2 becomes 2.35.
	 */
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException { BigDecimal b = getBigDecimal(i); return b == null ? null : b.setScale(scale, RoundingMode.HALF_UP); }
	/**
	 * Other Date kinds are converted by their millisecond value; the Calendar overloads ignore the
	 * calendar.
	 */
	public Date getDate(int i) throws SQLException { java.util.Date d = date(i); return d == null || d instanceof Date ? (Date) d : new Date(d.getTime()); }
	public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
	public Time getTime(int i) throws SQLException { java.util.Date d = date(i); return d == null || d instanceof Time ? (Time) d : new Time(d.getTime()); }
	public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
	public Timestamp getTimestamp(int i) throws SQLException { java.util.Date d = date(i); return d == null || d instanceof Timestamp ? (Timestamp) d : new Timestamp(d.getTime()); }
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
	/**
	 * Non-binary values give the bytes of their text in the platform default charset.
	 */
	public byte[] getBytes(int i) throws SQLException { Object v = get(i); return v == null || v instanceof byte[] ? (byte[]) v : v.toString().getBytes(); }
	public InputStream getBinaryStream(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new ByteArrayInputStream(b); }
	/**
	 * ASCII and Unicode streams give the same bytes as the binary stream.
	 */
	public InputStream getAsciiStream(int i) throws SQLException { return getBinaryStream(i); }
	public InputStream getUnicodeStream(int i) throws SQLException { return getBinaryStream(i); }
	public Reader getCharacterStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new StringReader(s); }
	public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
	/**
	 * Blob and Clob are serial objects built from the stored value, not database LOBs.
	 */
	public Blob getBlob(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new SerialBlob(b); }
	public Clob getClob(int i) throws SQLException { String s = getString(i); return s == null ? null : new SerialClob(s.toCharArray()); }
	/**
	 * Unsupported types throw SQLFeatureNotSupportedException.
	 */
	public NClob getNClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The stored value is cast as it is, with no conversion.
	 */
	public Array getArray(int i) throws SQLException { return (Array) get(i); }
	public Ref getRef(int i) throws SQLException { return (Ref) get(i); }
	/**
	 * Text values are parsed as URLs, and malformed text becomes an SQLException.
	 */
	public URL getURL(int i) throws SQLException { Object v = get(i); try { return v == null || v instanceof URL ? (URL) v : new URL(v.toString()); } catch (MalformedURLException e) { throw new SQLException(e); } }

	/**
	 * Each label getter resolves the column with findColumn and reuses the index getter; the
	 * NString and Calendar variants map to the plain ones.
	 */
	public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
	public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c)); }
	public <T> T getObject(String c, Class<T> type) throws SQLException { return getObject(findColumn(c), type); }
	public String getString(String c) throws SQLException { return getString(findColumn(c)); }
	public String getNString(String c) throws SQLException { return getString(findColumn(c)); }
	public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
	public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
	public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
	public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
	public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
	public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
	public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
	public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
	public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
	public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
	public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c)); }
	public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
	public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c)); }
	public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
	public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c)); }
	public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
	public InputStream getBinaryStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
	public InputStream getAsciiStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
	public InputStream getUnicodeStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
	public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
	public Reader getNCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
	public Blob getBlob(String c) throws SQLException { return getBlob(findColumn(c)); }
	public Clob getClob(String c) throws SQLException { return getClob(findColumn(c)); }
	public NClob getNClob(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(String c) throws SQLException { return getArray(findColumn(c)); }
	public Ref getRef(String c) throws SQLException { return getRef(findColumn(c)); }
	public URL getURL(String c) throws SQLException { return getURL(findColumn(c)); }

	// updates (of the current row or the insert row)
	public void updateNull(int i) throws SQLException { set(i, null); }
	/**
	 * Values are stored as given, without conversion to the column type; the getters convert them
	 * when they are read.
	 */
	public void updateObject(int i, Object x) throws SQLException { set(i, x); }
	/**
	 * scaleOrLength is ignored.
	 */
	public void updateObject(int i, Object x, int scaleOrLength) throws SQLException { set(i, x); }
	public void updateString(int i, String x) throws SQLException { set(i, x); }
	public void updateNString(int i, String x) throws SQLException { set(i, x); }
	/**
	 * Primitives are boxed, and the getters convert them back when they are read.
	 */
	public void updateBoolean(int i, boolean x) throws SQLException { set(i, Boolean.valueOf(x)); }
	public void updateByte(int i, byte x) throws SQLException { set(i, Byte.valueOf(x)); }
	public void updateShort(int i, short x) throws SQLException { set(i, Short.valueOf(x)); }
	public void updateInt(int i, int x) throws SQLException { set(i, Integer.valueOf(x)); }
	public void updateLong(int i, long x) throws SQLException { set(i, Long.valueOf(x)); }
	public void updateFloat(int i, float x) throws SQLException { set(i, Float.valueOf(x)); }
	public void updateDouble(int i, double x) throws SQLException { set(i, Double.valueOf(x)); }
	public void updateBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
	public void updateDate(int i, Date x) throws SQLException { set(i, x); }
	public void updateTime(int i, Time x) throws SQLException { set(i, x); }
	public void updateTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
	public void updateBytes(int i, byte[] x) throws SQLException { set(i, x); }
	public void updateArray(int i, Array x) throws SQLException { set(i, x); }
	public void updateRef(int i, Ref x) throws SQLException { set(i, x); }
	/**
	 * LOB and stream arguments are read in full at once and stored as byte arrays or strings, the
	 * same forms fetch keeps; the length arguments are ignored.
	 */
	public void updateBlob(int i, Blob x) throws SQLException { set(i, x == null ? null : x.getBytes(1, (int) x.length())); }
	public void updateBlob(int i, InputStream x) throws SQLException { set(i, read(x)); }
	public void updateBlob(int i, InputStream x, long length) throws SQLException { set(i, read(x)); }
	public void updateClob(int i, Clob x) throws SQLException { set(i, x == null ? null : x.getSubString(1, (int) x.length())); }
	public void updateClob(int i, Reader x) throws SQLException { set(i, read(x)); }
	public void updateClob(int i, Reader x, long length) throws SQLException { set(i, read(x)); }
	/**
	 * NClob, SQLXML and RowId values are not supported.
	 */
	public void updateNClob(int i, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int i, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(int i, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * ASCII streams are stored as raw bytes, and character streams as strings.
	 */
	public void updateAsciiStream(int i, InputStream x) throws SQLException { set(i, read(x)); }
	public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { set(i, read(x)); }
	public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { set(i, read(x)); }
	public void updateBinaryStream(int i, InputStream x) throws SQLException { set(i, read(x)); }
	public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { set(i, read(x)); }
	public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { set(i, read(x)); }
	public void updateCharacterStream(int i, Reader x) throws SQLException { set(i, read(x)); }
	public void updateCharacterStream(int i, Reader x, int length) throws SQLException { set(i, read(x)); }
	public void updateCharacterStream(int i, Reader x, long length) throws SQLException { set(i, read(x)); }
	public void updateNCharacterStream(int i, Reader x) throws SQLException { set(i, read(x)); }
	public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { set(i, read(x)); }

	/**
	 * Each label form resolves the column with findColumn and then calls the index form; the ASCII
	 * and NCharacter streams go to the binary and character versions, which store them the same
	 * way.
	 */
	public void updateNull(String c) throws SQLException { updateNull(findColumn(c)); }
	public void updateObject(String c, Object x) throws SQLException { updateObject(findColumn(c), x); }
	public void updateObject(String c, Object x, int scaleOrLength) throws SQLException { updateObject(findColumn(c), x); }
	public void updateString(String c, String x) throws SQLException { updateString(findColumn(c), x); }
	public void updateNString(String c, String x) throws SQLException { updateString(findColumn(c), x); }
	public void updateBoolean(String c, boolean x) throws SQLException { updateBoolean(findColumn(c), x); }
	public void updateByte(String c, byte x) throws SQLException { updateByte(findColumn(c), x); }
	public void updateShort(String c, short x) throws SQLException { updateShort(findColumn(c), x); }
	public void updateInt(String c, int x) throws SQLException { updateInt(findColumn(c), x); }
	public void updateLong(String c, long x) throws SQLException { updateLong(findColumn(c), x); }
	public void updateFloat(String c, float x) throws SQLException { updateFloat(findColumn(c), x); }
	public void updateDouble(String c, double x) throws SQLException { updateDouble(findColumn(c), x); }
	public void updateBigDecimal(String c, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(c), x); }
	public void updateDate(String c, Date x) throws SQLException { updateDate(findColumn(c), x); }
	public void updateTime(String c, Time x) throws SQLException { updateTime(findColumn(c), x); }
	public void updateTimestamp(String c, Timestamp x) throws SQLException { updateTimestamp(findColumn(c), x); }
	public void updateBytes(String c, byte[] x) throws SQLException { updateBytes(findColumn(c), x); }
	public void updateArray(String c, Array x) throws SQLException { updateArray(findColumn(c), x); }
	public void updateRef(String c, Ref x) throws SQLException { updateRef(findColumn(c), x); }
	public void updateBlob(String c, Blob x) throws SQLException { updateBlob(findColumn(c), x); }
	public void updateBlob(String c, InputStream x) throws SQLException { updateBlob(findColumn(c), x); }
	public void updateBlob(String c, InputStream x, long length) throws SQLException { updateBlob(findColumn(c), x); }
	public void updateClob(String c, Clob x) throws SQLException { updateClob(findColumn(c), x); }
	public void updateClob(String c, Reader x) throws SQLException { updateClob(findColumn(c), x); }
	public void updateClob(String c, Reader x, long length) throws SQLException { updateClob(findColumn(c), x); }
	public void updateNClob(String c, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String c, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String c, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(String c, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(String c, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String c, InputStream x) throws SQLException { updateBinaryStream(findColumn(c), x); }
	public void updateAsciiStream(String c, InputStream x, int length) throws SQLException { updateBinaryStream(findColumn(c), x); }
	public void updateAsciiStream(String c, InputStream x, long length) throws SQLException { updateBinaryStream(findColumn(c), x); }
	public void updateBinaryStream(String c, InputStream x) throws SQLException { updateBinaryStream(findColumn(c), x); }
	public void updateBinaryStream(String c, InputStream x, int length) throws SQLException { updateBinaryStream(findColumn(c), x); }
	public void updateBinaryStream(String c, InputStream x, long length) throws SQLException { updateBinaryStream(findColumn(c), x); }
	public void updateCharacterStream(String c, Reader x) throws SQLException { updateCharacterStream(findColumn(c), x); }
	public void updateCharacterStream(String c, Reader x, int length) throws SQLException { updateCharacterStream(findColumn(c), x); }
	public void updateCharacterStream(String c, Reader x, long length) throws SQLException { updateCharacterStream(findColumn(c), x); }
	public void updateNCharacterStream(String c, Reader x) throws SQLException { updateCharacterStream(findColumn(c), x); }
	public void updateNCharacterStream(String c, Reader x, long length) throws SQLException { updateCharacterStream(findColumn(c), x); }
}
