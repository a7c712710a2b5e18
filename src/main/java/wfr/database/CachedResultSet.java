package wfr.database;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wfr.sys.Criteria;
import wfr.sys.WFRFormData;

/**
 * The result set of a form (DBConnection.getResultSet2): a WFRResultSet that keeps its SQL and parameters so it can be
 * opened again, and that, while caching (the detail of a master record still being inserted), keeps the inserts of
 * its new rows to run later, once the master is in the database.
 */
public class CachedResultSet extends WFRResultSet {
	private static final long serialVersionUID = 1L;
	private String sql;
	private List<Object> params;
	private boolean doCache;
	// the insert waiting for each new row (the row's value array)
	private Map<Object[], WFRFormData> inserts = new LinkedHashMap<Object[], WFRFormData>();

	public CachedResultSet(String sql, List<Object> params, DBConnection con, int size, int timeout, int maxrows) throws Exception {
		super(sql, params, con, size, timeout, maxrows);
		this.sql = sql;
		this.params = params;
	}

	public CachedResultSet(String sql, DBConnection con, int size, int timeout, int maxrows) throws Exception {
		this(sql, new ArrayList<Object>(), con, size, timeout, maxrows);
	}

	public CachedResultSet(String sql, DBConnection con) throws Exception {
		super(sql, con);
		this.sql = sql;
		this.params = new ArrayList<Object>();
	}

	public String getSQL() {
		return sql;
	}

	public List<Object> getParams() {
		return params;
	}

	public boolean doCache() {
		return doCache;
	}

	public void setDoCache(boolean doCache) {
		this.doCache = doCache;
	}

	public boolean isCached() {
		// True only while inserts are pending, whatever doCache says.
		return !inserts.isEmpty();
	}

	// adds the insert row as a new row and keeps its insert
	public void cacheInsert(WFRFormData formData) throws SQLException {
		// After moveToCurrentRow, current() is the row just inserted. Object[] keys compare by
		// identity, so an insert is found again only through that same array.
		insertRow();
		moveToCurrentRow();
		inserts.put(current(), formData);
	}

	public void updateSQLInsert(WFRFormData formData) throws SQLException {
		// Replaces the kept insert of the current row, or adds one if the row had none.
		inserts.put(current(), formData);
	}

	public void deleteRow() throws SQLException {
		// The kept insert is removed first, while current() still points at the row being deleted.
		inserts.remove(current());
		super.deleteRow();
	}

	// runs the kept inserts, with the keys the master record got meanwhile
	public void applyCachedUpdates(DBConnection con, PrintWriter out) throws Exception {
		// Inserts run in the order their rows were cached. They stay kept until
		// cleanCachedUpdates.
		for (WFRFormData formData : inserts.values()) {
			// Each autoincrement placeholder is replaced by the value it now holds.
			for (WFRFormData.FormFieldItem item : formData.getItems())
				if (item.value instanceof Criteria.AutoincValue)
					formData.changeValue(item.field, ((Criteria.AutoincValue) item.value).getObject());
			formData.setPrintWriter(out);
			formData.setCached(false);
			// A before-insert trigger that returns false skips that row's insert.
			if (formData.executeTrigger(WFRFormData.TRIGGER_BEFORE_INSERT))
				con.execInsertStatement(formData.getSQL(), formData.getForm().getTable(), null, formData, new StringBuffer());
		}
	}

	public void cleanCachedUpdates() {
		inserts.clear();
	}

	// the keys generated for the insert row are lost when its insert fails
	public void setNullAutoincValues() throws SQLException {
		ResultSetMetaData md = getMetaData();
		// JDBC columns are numbered from 1.
		for (int i = 1; i <= md.getColumnCount(); i++)
			if (md.isAutoIncrement(i))
				updateNull(i);
	}
}
