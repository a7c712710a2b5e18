/*
 * Wraps a JDBC result set so a query can be read one page at a time, and forwards most ResultSet
 * calls to the current cursor held in rs. A caller builds it from SQL, parameters and a
 * connection, then calls open() to run the query. It then loops over next() until that returns
 * false at a page end, and calls nextPage() to continue. Paging either keeps one cursor moving or,
 * with openCursorOnNewPage set, closes it at each page end and re-runs the query, skipping
 * offset*size rows. Rows that match a map given to ignoreInserted end the iteration, a timer can
 * cancel a slow query, and deserialization re-runs the query to restore the current page.
 */
package wfr.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Serializable only through its non-transient fields; rs and st are transient, and readObject
 * rebuilds them by running the query again.
 */
public class PagedResultSet implements ResultSet, Serializable {

    /**
     * Static, so it is not part of the serialized state; the timeout task uses it to record a
     * failed cancel.
     */
    private static Logger logger = Logger.getLogger(PagedResultSet.class);
    private static final long serialVersionUID = 1L;
    /**
     * The cursor that every delegating method reads. It is null before open, after close, and
     * after next() returns false when openCursorOnNewPage is set.
     */
    private transient ResultSet rs;
    /**
     * Rows per page, also given to the statement as its fetch size; -1 skips both the fetch-size
     * call and the skipping of earlier pages in openResultSet.
     */
    private int size;
    /**
     * Upper bound on the number of pages; nextPage closes the set and throws once it would go past
     * it, and 0 or less means no limit.
     */
    public int maxPages = 0;
    /**
     * Set when the cursor runs out, when canShow hides a row, or on close; once set, nextPage
     * returns false.
     */
    private boolean end = false;
    /**
     * Zero-based index of the current page, raised by nextPage; openResultSet and readObject use
     * it to work out how many rows to skip.
     */
    private int offset = 0;
    /**
     * Supplies the JDBC connection that each openResultSet call prepares its statement on; it is
     * not transient, so it is written out with the object.
     */
    private DBConnection con;
    /**
     * Rows already returned on the current page; next() stops when it reaches size, and nextPage
     * and openResultSet reset it to 0.
     */
    private int inc;
    /**
     * Milliseconds before PagedResultSetTask cancels the running query; 0 or less schedules no
     * timer.
     */
    private int timeout;
    /**
     * Passed to setMaxRows on each new statement unless it is -1.
     */
    private int maxrows;
    /**
     * When true, each page gets its own cursor: next() closes the cursor as soon as it returns
     * false, and nextPage re-runs the query at the new offset. When false, one cursor serves every
     * page.
     */
    public boolean openCursorOnNewPage = false;

    public boolean isOpenCursorOnNewPage() {
        return openCursorOnNewPage;
    }

    /**
     * Only read by next() and nextPage, so a change takes effect on their next call without
     * opening or closing the current cursor.
     */
    public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
        this.openCursorOnNewPage = openCursorOnNewPage;
    }

    /**
     * Builds an unopened set with no parameters and no timeout, and sets size to Integer.MAX_VALUE
     * so next() keeps returning rows until the cursor runs out; open must be called before
     * reading.
     */
    public PagedResultSet(String sql, DBConnection con) throws Exception {
        this.size = Integer.MAX_VALUE;
        this.con = con;
        SQL = sql;
        params = Collections.EMPTY_LIST;
        timeout = -1;
        maxrows = Integer.MAX_VALUE;
    }

    /**
     * Nothing runs here; the query executes on open(). Pass -1 as size or maxrows to leave that
     * setting to the driver, and a timeout of 0 or less for no cancel timer.
     */
    public PagedResultSet(String sql, List<?> params, DBConnection con, int size, int timeout, int maxrows) throws Exception {
        this.size = size;
        this.con = con;
        SQL = sql;
        this.params = params;
        this.timeout = timeout;
        this.maxrows = maxrows;
    }

    /**
     * Moves only the underlying cursor, leaving inc and offset unchanged; on the forward-only
     * cursor that open() creates, JDBC specifies an SQLException for this call.
     */
    public void beforeFirst() throws java.sql.SQLException {
        rs.beforeFirst();
    }

    public void afterLast() throws java.sql.SQLException {
        rs.afterLast();
    }

    /**
     * Setting end first makes later nextPage calls return false. After the references are cleared,
     * next() returns false and isClosed() returns true, while the delegating getters would throw
     * NullPointerException until open is called again.
     */
    public void close() throws java.sql.SQLException {
        end = true;
        DBConnection.close(st);
        DBConnection.close(rs);
        st = null;
        rs = null;
    }

    public boolean wasNull() throws java.sql.SQLException {
        return rs.wasNull();
    }

    public String getString(int columnIndex) throws java.sql.SQLException {
        return rs.getString(columnIndex);
    }

    public String getString(String columnName) throws java.sql.SQLException {
        return rs.getString(columnName);
    }

    public float getFloat(int columnIndex) throws java.sql.SQLException {
        return rs.getFloat(columnIndex);
    }

    public Statement getStatement() throws java.sql.SQLException {
        return rs.getStatement();
    }

    public InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
        return rs.getUnicodeStream(columnIndex);
    }

    public Object getObject(int columnIndex) throws java.sql.SQLException {
        return rs.getObject(columnIndex);
    }

    public int findColumn(String columnName) throws java.sql.SQLException {
        return rs.findColumn(columnName);
    }

    public BigDecimal getBigDecimal(String arg0) throws java.sql.SQLException {
        return rs.getBigDecimal(arg0);
    }

    public byte getByte(String arg0) throws java.sql.SQLException {
        return rs.getByte(arg0);
    }

    public byte[] getBytes(String arg0) throws java.sql.SQLException {
        return rs.getBytes(arg0);
    }

    public Date getDate(String arg0) throws java.sql.SQLException {
        return rs.getDate(arg0);
    }

    public double getDouble(String arg0) throws java.sql.SQLException {
        return rs.getDouble(arg0);
    }

    public float getFloat(String arg0) throws java.sql.SQLException {
        return rs.getFloat(arg0);
    }

    public int getInt(String arg0) throws java.sql.SQLException {
        return rs.getInt(arg0);
    }

    public long getLong(String arg0) throws java.sql.SQLException {
        return rs.getLong(arg0);
    }

    public Object getObject(String arg0) throws java.sql.SQLException {
        return rs.getObject(arg0);
    }

    public short getShort(String arg0) throws java.sql.SQLException {
        return rs.getShort(arg0);
    }

    public Time getTime(String arg0) throws java.sql.SQLException {
        return rs.getTime(arg0);
    }

    public Timestamp getTimestamp(String arg0) throws java.sql.SQLException {
        return rs.getTimestamp(arg0);
    }

    public InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
        return rs.getAsciiStream(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException {
        return rs.getBigDecimal(columnIndex, scale);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException {
        return rs.getBigDecimal(columnIndex);
    }

    public InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException {
        return rs.getBinaryStream(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws java.sql.SQLException {
        return rs.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws java.sql.SQLException {
        return rs.getByte(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
        return rs.getBytes(columnIndex);
    }

    public Date getDate(int columnIndex) throws java.sql.SQLException {
        return rs.getDate(columnIndex);
    }

    public double getDouble(int columnIndex) throws java.sql.SQLException {
        return rs.getDouble(columnIndex);
    }

    public Time getTime(int columnIndex) throws java.sql.SQLException {
        return rs.getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws java.sql.SQLException {
        return rs.getTimestamp(columnIndex);
    }

    public int getInt(int columnIndex) throws java.sql.SQLException {
        return rs.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws java.sql.SQLException {
        return rs.getLong(columnIndex);
    }

    public short getShort(int columnIndex) throws java.sql.SQLException {
        return rs.getShort(columnIndex);
    }

    public void clearWarnings() throws java.sql.SQLException {
        rs.clearWarnings();
    }

    public String getCursorName() throws java.sql.SQLException {
        return rs.getCursorName();
    }

    public ResultSetMetaData getMetaData() throws java.sql.SQLException {
        return rs.getMetaData();
    }

    public InputStream getUnicodeStream(String arg0) throws java.sql.SQLException {
        return rs.getUnicodeStream(arg0);
    }

    public SQLWarning getWarnings() throws java.sql.SQLException {
        return rs.getWarnings();
    }

    public boolean isAfterLast() throws java.sql.SQLException {
        return rs.isAfterLast();
    }

    public boolean isBeforeFirst() throws java.sql.SQLException {
        return rs.isBeforeFirst();
    }

    public boolean isFirst() throws java.sql.SQLException {
        return rs.isFirst();
    }

    public boolean isLast() throws java.sql.SQLException {
        return rs.isLast();
    }

    public boolean previous() throws java.sql.SQLException {
        return rs.previous();
    }

    public int getRow() throws java.sql.SQLException {
        return rs.getRow();
    }

    /**
     * Cursor moves made through this or absolute bypass inc, so rows skipped or revisited are not
     * counted toward the page size.
     */
    public boolean relative(int i) throws java.sql.SQLException {
        return rs.relative(i);
    }

    public boolean absolute(int i) throws java.sql.SQLException {
        return rs.absolute(i);
    }

    public boolean first() throws java.sql.SQLException {
        return rs.first();
    }

    public boolean last() throws java.sql.SQLException {
        return rs.last();
    }

    public InputStream getAsciiStream(String arg0) throws java.sql.SQLException {
        return rs.getAsciiStream(arg0);
    }

    public BigDecimal getBigDecimal(String arg0, int arg1) throws java.sql.SQLException {
        return rs.getBigDecimal(arg0);
    }

    public InputStream getBinaryStream(String arg0) throws java.sql.SQLException {
        return rs.getBinaryStream(arg0);
    }

    public boolean getBoolean(String arg0) throws java.sql.SQLException {
        return rs.getBoolean(arg0);
    }

    public Time getTime(int columnIndex, Calendar cal) throws java.sql.SQLException {
        return rs.getTime(columnIndex, cal);
    }

    public Time getTime(String columnName, Calendar cal) throws java.sql.SQLException {
        return rs.getTime(columnName, cal);
    }

    public java.sql.Array getArray(int columnIndex) throws java.sql.SQLException {
        return rs.getArray(columnIndex);
    }

    public Blob getBlob(int columnIndex) throws java.sql.SQLException {
        return rs.getBlob(columnIndex);
    }

    public Clob getClob(int columnIndex) throws java.sql.SQLException {
        return rs.getClob(columnIndex);
    }

    public Date getDate(int columnIndex, Calendar cal) throws java.sql.SQLException {
        return rs.getDate(columnIndex, cal);
    }

    public Date getDate(String columnName, Calendar cal) throws java.sql.SQLException {
        return rs.getDate(columnName, cal);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws java.sql.SQLException {
        return rs.getObject(columnIndex, map);
    }

    public Blob getBlob(String arg0) throws java.sql.SQLException {
        return rs.getBlob(arg0);
    }

    public Object getObject(String columnName, Map<String, Class<?>> map) throws java.sql.SQLException {
        return rs.getObject(columnName, map);
    }

    public Ref getRef(int i) throws java.sql.SQLException {
        return rs.getRef(i);
    }

    public Ref getRef(String colName) throws java.sql.SQLException {
        return rs.getRef(colName);
    }

    public Clob getClob(String colName) throws java.sql.SQLException {
        return rs.getClob(colName);
    }

    public java.sql.Array getArray(String colName) throws java.sql.SQLException {
        return rs.getArray(colName);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws java.sql.SQLException {
        return rs.getTimestamp(columnIndex, cal);
    }

    public Timestamp getTimestamp(String columnName, Calendar cal) throws java.sql.SQLException {
        return rs.getTimestamp(columnName, cal);
    }

    public URL getURL(int columnIndex) throws java.sql.SQLException {
        return rs.getURL(columnIndex);
    }

    public URL getURL(String columnName) throws java.sql.SQLException {
        return rs.getURL(columnName);
    }

    public void updateRef(int columnIndex, Ref x) throws java.sql.SQLException {
        rs.updateRef(columnIndex, x);
    }

    public void updateRef(String columnName, Ref x) throws java.sql.SQLException {
        rs.updateRef(columnName, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws java.sql.SQLException {
        rs.updateBigDecimal(columnIndex, x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws java.sql.SQLException {
        rs.updateBigDecimal(columnName, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws java.sql.SQLException {
        rs.updateBlob(columnIndex, x);
    }

    public void updateBlob(String columnName, Blob x) throws java.sql.SQLException {
        rs.updateBlob(columnName, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {
        rs.updateBoolean(columnIndex, x);
    }

    public void updateBoolean(String columnName, boolean x) throws java.sql.SQLException {
        rs.updateBoolean(columnName, x);
    }

    public void updateArray(String columnName, java.sql.Array x) throws java.sql.SQLException {
        rs.updateArray(columnName, x);
    }

    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
        rs.updateByte(columnIndex, x);
    }

    public void updateByte(String columnName, byte x) throws java.sql.SQLException {
        rs.updateByte(columnName, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException {
        rs.updateBytes(columnIndex, x);
    }

    public void updateBytes(String columnName, byte[] x) throws java.sql.SQLException {
        rs.updateBytes(columnName, x);
    }

    public void updateClob(int columnIndex, Clob x) throws java.sql.SQLException {
        rs.updateClob(columnIndex, x);
    }

    public void updateClob(String columnName, Clob x) throws java.sql.SQLException {
        rs.updateClob(columnName, x);
    }

    public void updateDate(int columnIndex, Date x) throws java.sql.SQLException {
        rs.updateDate(columnIndex, x);
    }

    public void updateDate(String columnName, Date x) throws java.sql.SQLException {
        rs.updateDate(columnName, x);
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException {
        rs.updateArray(columnIndex, x);
    }

    public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {
        rs.updateDouble(columnIndex, x);
    }

    public void updateDouble(String columnName, double x) throws java.sql.SQLException {
        rs.updateDouble(columnName, x);
    }

    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
        rs.updateFloat(columnIndex, x);
    }

    public void updateFloat(String columnName, float x) throws java.sql.SQLException {
        rs.updateFloat(columnName, x);
    }

    public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
        rs.updateInt(columnIndex, x);
    }

    public void updateInt(String columnName, int x) throws java.sql.SQLException {
        rs.updateInt(columnName, x);
    }

    public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
        rs.updateLong(columnIndex, x);
    }

    public void updateLong(String columnName, long x) throws java.sql.SQLException {
        rs.updateLong(columnName, x);
    }

    public void updateShort(int columnIndex, short x) throws java.sql.SQLException {
        rs.updateShort(columnIndex, x);
    }

    public void updateShort(String columnName, short x) throws java.sql.SQLException {
        rs.updateShort(columnName, x);
    }

    public void updateNull(int columnIndex) throws java.sql.SQLException {
        rs.updateNull(columnIndex);
    }

    public void updateNull(String columnName) throws java.sql.SQLException {
        rs.updateNull(columnName);
    }

    public void updateObject(int columnIndex, Object x) throws java.sql.SQLException {
        rs.updateObject(columnIndex, x);
    }

    public void updateObject(String columnName, Object x) throws java.sql.SQLException {
        rs.updateObject(columnName, x);
    }

    public void updateString(int columnIndex, String x) throws java.sql.SQLException {
        rs.updateString(columnIndex, x);
    }

    public void updateString(String columnName, String x) throws java.sql.SQLException {
        rs.updateString(columnName, x);
    }

    public void updateTime(int columnIndex, Time x) throws java.sql.SQLException {
        rs.updateTime(columnIndex, x);
    }

    public void updateTime(String columnName, Time x) throws java.sql.SQLException {
        rs.updateTime(columnName, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws java.sql.SQLException {
        rs.updateTimestamp(columnIndex, x);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws java.sql.SQLException {
        rs.updateTimestamp(columnName, x);
    }

    public void cancelRowUpdates() throws java.sql.SQLException {
        rs.cancelRowUpdates();
    }

    public void deleteRow() throws java.sql.SQLException {
        rs.deleteRow();
    }

    public void insertRow() throws java.sql.SQLException {
        rs.insertRow();
    }

    public void moveToCurrentRow() throws java.sql.SQLException {
        rs.moveToCurrentRow();
    }

    public void moveToInsertRow() throws java.sql.SQLException {
        rs.moveToInsertRow();
    }

    public void refreshRow() throws java.sql.SQLException {
        rs.refreshRow();
    }

    public void updateRow() throws java.sql.SQLException {
        rs.updateRow();
    }

    public boolean rowUpdated() throws java.sql.SQLException {
        return rs.rowUpdated();
    }

    public boolean rowDeleted() throws java.sql.SQLException {
        return rs.rowDeleted();
    }

    public boolean rowInserted() throws java.sql.SQLException {
        return rs.rowInserted();
    }

    /**
     * defaultReadObject restores every non-transient field, including SQL, params, offset and con.
     * Because rs and st are transient, the query is run again and advanced to the start of the
     * saved page, and inc is reset so that page is read again from its first row.
     */
    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException, Exception {
        in.defaultReadObject();
        openResultSet(offset);
    }

    /**
     * Runs SQL on a new forward-only, read-only statement and leaves the cursor just before the
     * first row of page pag. Example: with size 20 and pag 3, it reads and discards 60 rows, so
     * the next call to next() returns row 61. Any failure closes and clears the statement and is
     * rethrown as an SQLException.
     */
    private void openResultSet(int pag) throws SQLException {
        try {
            if (params == null) {
                params = Collections.EMPTY_LIST;
            }

            // Because this cursor only moves forward, an earlier page cannot be reached by
            // repositioning; reaching page pag means reading past every row before it.
            st = con.getConnection().prepareStatement(SQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // -1 leaves the fetch size to the driver, and the same value also turns off the page
            // skip further down.
            if (size != -1) {
                st.setFetchSize(size);
            }
            if (maxrows != -1) {
                st.setMaxRows(maxrows);
            }
            Functions.setParams(st, params);
            // cancel the query once the timeout has elapsed
            Timer timer = null;
            // The statement is already prepared and bound when the timer starts, because the task
            // cancels whatever st holds when it fires.
            if (timeout > 0) {
                timer = new Timer();
                PagedResultSetTask timerTask = new PagedResultSetTask();
                timer.schedule(timerTask, timeout);
            }
            // The finally block cancels the timer whether the query returns or throws, which also
            // ends the Timer's thread. Only executeQuery falls under the timeout, not the row
            // skipping that follows.
            try {
                rs = st.executeQuery();
            } finally {
                if (timeout > 0) {
                    timer.cancel();
                }
            }
            // skip the rows of the preceding pages
            if (size != -1) {
                // Only rs.next() is used here, so rows that canShow would hide still count toward
                // earlier pages; the loop stops early if the result has fewer rows.
                for (int t = 0, j = pag; t < j * size; t++) {
                    if (!rs.next()) {
                        break;
                    }
                }
            }
            // The new cursor starts a fresh page count.
            inc = 0;
        } catch (Exception e) {
            // Wrapping keeps the declared SQLException contract for other exception types and
            // keeps the original as the cause; SQLExceptions are rethrown unchanged.
            if (st != null) {
                st.close();
            }
            st = null;
            if (!(e instanceof SQLException)) {
                SQLException ex = new SQLException();
                ex.initCause(e);
                throw ex;
            }
            throw (SQLException) e;
        }
    }

    /**
     * Read only by nextPage, so a new limit applies from the next page change onward.
     */
    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
    }

    public int getMaxPages() {
        return maxPages;
    }

    /**
     * Returns true and counts the row while the page has room, the cursor has a row and canShow
     * accepts it. A full page returns false without setting end, so nextPage can continue. An
     * exhausted cursor or a hidden row sets end, which makes the next nextPage return false.
     * Example: with size 10, the first ten calls return true and the eleventh returns false with
     * inc at 10.
     */
    public boolean next() throws java.sql.SQLException {
        // Covers calls before open, after close, and after the per-page cursor has been released.
        if (rs == null) {
            return false;
        }
        boolean ok = false;
        if (inc >= size) {
            ok = false;
        } else {
            ok = rs.next() && canShow();
            if (ok) {
                inc++;
            } else {
                end = true;
            }
        }
        // In per-page mode the cursor is released on every false result, a full page included, and
        // nextPage then opens a new one.
        if (!ok && openCursorOnNewPage) {
            DBConnection.close(st);
            DBConnection.close(rs);
            rs = null;
            st = null;
        }
        return ok;
    }

    /**
     * Advances to the next page unless end is set. Without openCursorOnNewPage it only resets inc,
     * and the next call to next() continues on the same cursor; with it, the query is re-run and
     * offset*size rows are skipped. Example with maxPages 3: the first two calls move offset to 1
     * and 2; the third makes offset 3, and since 3 + 1 > 3 the set is closed and an SQLException
     * is thrown.
     */
    public boolean nextPage() throws java.sql.SQLException {
        if (end) {
            return false;
        }
        inc = 0;
        offset++;
        // offset is zero-based, so offset + 1 is the number of the page being entered.
        if (maxPages > 0 && offset + 1 > maxPages) {
            close();
            throw new SQLException(a.a("") + maxPages + a.a(""));
        }
        if (openCursorOnNewPage) {
            openResultSet(offset);
        }
        return true;
    }

    public int getConcurrency() throws java.sql.SQLException {
        return rs.getConcurrency();
    }

    public int getFetchDirection() throws java.sql.SQLException {
        return rs.getFetchDirection();
    }

    public int getFetchSize() throws java.sql.SQLException {
        return rs.getFetchSize();
    }

    public int getType() throws java.sql.SQLException {
        return rs.getType();
    }

    public void setFetchDirection(int direction) throws java.sql.SQLException {
        rs.setFetchDirection(direction);
    }

    /**
     * Changes only the current cursor; any cursor opened later by openResultSet gets size as its
     * fetch size again.
     */
    public void setFetchSize(int rows) throws java.sql.SQLException {
        rs.setFetchSize(rows);
    }

    /**
     * Query text run again on every openResultSet call, whether from open(), per-page reopening or
     * deserialization.
     */
    private String SQL;
    /**
     * Statement behind rs when the query was run here; it is transient, closed and cleared
     * together with rs, and read by PagedResultSetTask when cancelling.
     */
    private transient PreparedStatement st;
    /**
     * Handed to Functions.setParams on each run; openResultSet replaces null with an empty list.
     */
    private List<?> params;

    /**
     * Runs the query from page 0; one of the open methods must be called after either constructor
     * before any row can be read.
     */
    public void open() throws SQLException {
        openResultSet(0);
    }

    /**
     * Adopts a result set produced elsewhere instead of running SQL. st, inc and offset stay as
     * they were, and close() closes the given set. readObject, and nextPage in per-page mode,
     * still run SQL.
     */
    public void open(ResultSet resultSet) throws SQLException {
        rs = resultSet;
    }

    // a row is hidden only when every inserted column matches its value
    private boolean canShow() throws SQLException {
        // With no filter set, every row is shown.
        if (inserted == null) {
            return true;
        }
        int i, j;
        boolean show = false;
        // Each column named by a key is read as a string and compared to its stored value, and the
        // first mismatch shows the row. Example: with {ID="7"}, a row whose ID reads "7" is hidden
        // and one reading "8" is shown. An empty map never enters the loop, so false is returned
        // and no row is shown.
        Object keys[] = inserted.keySet().toArray();
        // j advances once per pass and i copies it, so the loop walks the keys by index upward
        // from 0.
        for (i = j = 0; i < keys.length; i = j) {
            if (!Functions.objectEquals(rs.getString((String) keys[j]), inserted.get(keys[j]))) {
                show = true;
                break;
            }
            j++;
        }

        return show;
    }
    /**
     * Column values keyed by column name that mark rows to keep out of the results; ignoreInserted
     * sets it once, and canShow reads it on every call to next().
     */
    private java.util.Map<String, Object> inserted;

    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        return rs.getCharacterStream(columnIndex);
    }

    public java.io.Reader getCharacterStream(String columnName) throws SQLException {
        return rs.getCharacterStream(columnName);
    }

    /**
     * Keeps the first map given and ignores later calls while one is set, and passing null leaves
     * the filter off. The reference is stored rather than copied, so later changes to the map
     * affect canShow.
     */
    public void ignoreInserted(java.util.Map<String, Object> inserted) {
        if (this.inserted == null) {
            this.inserted = inserted;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        rs.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        rs.updateAsciiStream(columnName, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        rs.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        rs.updateBinaryStream(columnName, x, length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
        rs.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(String columnName, java.io.Reader x, int length) throws SQLException {
        rs.updateCharacterStream(columnName, x, length);
    }

    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        rs.updateObject(columnIndex, x, scale);
    }

    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        rs.updateObject(columnName, x, scale);
    }

    /**
     * Runs on the Timer thread after timeout milliseconds and calls cancel on the statement
     * executing in openResultSet. It reads st at firing time, and any exception from cancel is
     * only logged.
     */
    private class PagedResultSetTask extends TimerTask {

        @Override
        public void run() {
            try {
                st.cancel();
            } catch (Exception ex) {
                logger.error("", "", ex);
            }
        }
    }

    // JDBC 4
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return rs.getObject(columnIndex, type); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return rs.getObject(columnLabel, type); }
    /**
     * A null cursor counts as closed, so this answers without a NullPointerException before open,
     * after close and between per-page cursors.
     */
    public boolean isClosed() throws SQLException { return rs == null || rs.isClosed(); }
    public int getHoldability() throws SQLException { return rs.getHoldability(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { return rs.unwrap(iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return rs.isWrapperFor(iface); }
    public String getNString(int columnIndex) throws SQLException { return rs.getNString(columnIndex); }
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
    public java.sql.RowId getRowId(int columnIndex) throws SQLException { return rs.getRowId(columnIndex); }
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { rs.updateRowId(columnIndex, x); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { rs.updateAsciiStream(columnIndex, x); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnIndex, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { rs.updateBinaryStream(columnIndex, x); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnIndex, x, length); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { rs.updateCharacterStream(columnIndex, x); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateCharacterStream(columnIndex, x, length); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { rs.updateBlob(columnIndex, x); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { rs.updateBlob(columnIndex, x, length); }
    public void updateClob(int columnIndex, java.io.Reader x) throws SQLException { rs.updateClob(columnIndex, x); }
    public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateClob(columnIndex, x, length); }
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
    public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateClob(columnLabel, x, length); }
}
