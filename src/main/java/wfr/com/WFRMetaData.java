package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;

import wfr.sys.WFRData;

/**
 * One column of a form's or component's SQL: the field as named in the SQL, the real column and table behind it (the table from
 * the driver, or else the SQL's main table), the sub connection it comes from, its width in a grid and its data type.
 * toString() is the field, so it can be used inside SQL.
 */
public class WFRMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String field;

	private final String realField;

	private final String table;

	private final String connectionKey;

	private final int gridWidth;

	private String description;

	private String gridField;

	private WFRDataType dataType;

	/**
	 * The result set must contain a column named field, or findColumn throws before any metadata
	 * is read.
	 */
	public WFRMetaData(String field, String description, int size, String sql, ResultSet rs, String connectionKey) throws Exception {
		this.field = field;
		this.description = description;
		this.gridWidth = size;
		// A null key is stored as empty, so getConnectionKeyAndTable needs no null check.
		this.connectionKey = connectionKey == null ? "" : connectionKey;
		int column = rs.findColumn(field);
		this.realField = rs.getMetaData().getColumnName(column);
		String tableName = WFRData.getTable(rs, field);
		// Drivers that report no table (null or empty) fall back to the main table parsed from the
		// SQL.
		this.table = tableName == null || tableName.length() == 0 ? WFRData.getMainTable(sql) : tableName;
	}

	public String getField() {
		return field;
	}

	public String getRealField() {
		return realField;
	}

	public String getTable() {
		return table;
	}

	/** The table prefixed by the sub connection key, as the data dictionary (WFRSystem.getField) names it */
	public String getConnectionKeyAndTable() {
		// Example: key "SUB1" and table "CLIENTS" give "SUB1CLIENTS"; an empty key gives
		// "CLIENTS".
		return connectionKey.length() > 0 ? connectionKey + table : table;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGridField(String gridField) {
		this.gridField = gridField;
	}

	/** Takes the column's data type from the result set */
	public void setDataType(WFRSystem system, ResultSet rs) throws Exception {
		int column = rs.findColumn(field);
		dataType = new WFRDataType(rs.getMetaData().getColumnType(column), system);
		dataType.setSQLType(column, rs, system);
	}

	public String toString() {
		return field;
	}
}
