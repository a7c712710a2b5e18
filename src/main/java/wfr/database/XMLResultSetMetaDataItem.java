/*
 * Plain holder for one column's metadata. XMLResultSetMetaData fills these public fields in its
 * constructors and returns them from its getters. Nothing is checked, and a field left unset keeps
 * its Java default of null, 0 or false.
 */
package wfr.database;

public class XMLResultSetMetaDataItem {
	
	public boolean isSearchable;
	public int precision;
	public boolean isCaseSensitive;
	public String columnLabel;
	public int columnDisplaySize;
	public boolean isWritable;
	public String columnName;
	public String columnTypeName;
	public String tableName;
	public boolean isSigned;
	public boolean isCurrency;
	public boolean isDefinitelyWritable;
	public String schemaName;
	public String catalogName;
	public int isNullable;
	public String columnClassName;
	public int scale;
	public boolean isReadOnly;
	public int columnType;
	public boolean isAutoIncrement;
	
}
