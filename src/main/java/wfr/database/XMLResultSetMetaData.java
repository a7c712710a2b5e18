/*
 * Holds JDBC column metadata for XMLResultSet as one XMLResultSetMetaDataItem per column, in a map
 * keyed by column index. One constructor fills the map by parsing an XML file through
 * Functions.parseXML and reading one child element per property. The other copies every property
 * of an existing ResultSetMetaData for indexes 1 to its column count. Each getter looks the item
 * up by index and returns one field, while getColumnCount returns a separately stored count.
 */
package wfr.database;

import java.io.File;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.util.Functions;

public class XMLResultSetMetaData implements ResultSetMetaData {
	
	/**
	 * Keyed by 1-based column index. From the copy constructor the keys run from 1 to columnCount.
	 * From a file, each key is read from the column entry's int child, so the keys follow the file
	 * and need not be contiguous.
	 */
	private Map<Integer, XMLResultSetMetaDataItem> data = new HashMap<Integer, XMLResultSetMetaDataItem>();
	/**
	 * Stored apart from data.size(). The file constructor reads it from its own element, so it can
	 * differ from the number of items.
	 */
	private int columnCount;

	public boolean isSigned(int arg0) throws SQLException {
		return getItem(arg0).isSigned;
	}

	public int getPrecision(int arg0) throws SQLException {
		return getItem(arg0).precision;
	}

	public boolean isDefinitelyWritable(int arg0) throws SQLException {
		return getItem(arg0).isDefinitelyWritable;
	}
	
	/**
	 * Returns null for an index with no item, and the calling getter then throws
	 * NullPointerException on the field access. Callers must pass an index that was stored.
	 */
	private XMLResultSetMetaDataItem getItem(int arg0) {
		return data.get(arg0);
	}

	public String getCatalogName(int arg0) throws SQLException {
		return getItem(arg0).catalogName;
	}

	/**
	 * A missing child element makes getChild return null, and the next call then throws
	 * NullPointerException. Number text that is not numeric makes Integer.parseInt throw
	 * NumberFormatException. If parseXML returns null, the object stays empty with zero columns.
	 */
	@SuppressWarnings("unchecked")
	public XMLResultSetMetaData(File arg0) throws Exception {
		Document doc = Functions.parseXML(arg0.getAbsolutePath(), null, false);
		if (doc != null) {
			Element meta = doc.getRootElement()
				.getChild(a.a(""));
			Element columns = meta.getChild(a.a(""));
			// JDOM's getChildren returns a raw List, so the cast is unchecked. Every child of the
			// columns element is treated as one column entry.
			List<Element> cols = (List<Element>)columns.getChildren();
			for (int i = 0; i < cols.size(); i++) {
				XMLResultSetMetaDataItem item = new XMLResultSetMetaDataItem();
				Element parent = cols.get(i);
				Element col = parent.getChild("");
				item.catalogName = col.getChild(a.a(""))
						.getValue();
				item.columnClassName = col.getChild(a.a(""))
						.getValue();
				item.columnDisplaySize = Integer.parseInt(col
						.getChild(a.a(""))
						.getValue());
				item.columnLabel = col.getChild(a.a("")).getValue();
				item.columnName = col.getChild(a.a("")).getValue();
				item.columnType = Integer.parseInt(col.getChild(a.a(""))
						.getValue());
				item.columnTypeName = col.getChild(a.a("")).getValue();
				item.precision = Integer.parseInt(col.getChild(a.a(""))
						.getValue());
				item.scale = Integer.parseInt(col.getChild(a.a(""))
						.getValue());
				item.schemaName = col.getChild(a.a("")).getValue();
				item.tableName = col.getChild(a.a("")).getValue();
				// Boolean.parseBoolean yields true only for the text true in any letter case. Any
				// other text, such as yes or 1, yields false rather than throwing.
				item.isAutoIncrement = Boolean.parseBoolean(col
						.getChild(a.a(""))
						.getValue());
				item.isCaseSensitive = Boolean.parseBoolean(col
						.getChild(a.a(""))
						.getValue());
				item.isCurrency = Boolean.parseBoolean(col
						.getChild(a.a("")).getValue());
				item.isDefinitelyWritable = Boolean.parseBoolean(col
						.getChild(a.a(""))
						.getValue());
				item.isNullable = Integer.parseInt(col.getChild(a.a(""))
						.getValue());
				item.isReadOnly = Boolean.parseBoolean(col
						.getChild(a.a("")).getValue());
				item.isSearchable = Boolean.parseBoolean(col
						.getChild(a.a("")).getValue());
				item.isSigned = Boolean.parseBoolean(col
						.getChild(a.a("")).getValue());
				item.isWritable = Boolean.parseBoolean(col
						.getChild(a.a("")).getValue());
				// The key comes from the entry's int child, not from the loop position i. If two
				// entries share a key, only the later item is kept.
				data.put(Integer.parseInt(parent.getChild("int").getValue()),
						item);
			}
			// Set after the loop from a separate element, not derived from cols.size().
			columnCount = Integer.parseInt(meta
					.getChild(a.a("")).getValue());
		}
	}

	public String getSchemaName(int arg0) throws SQLException {
		return getItem(arg0).schemaName;
	}

	public boolean isSearchable(int arg0) throws SQLException {
		return getItem(arg0).isSearchable;
	}

	public int getColumnType(int arg0) throws SQLException {
		return getItem(arg0).columnType;
	}

	public String getColumnLabel(int arg0) throws SQLException {
		return getItem(arg0).columnLabel;
	}

	public boolean isAutoIncrement(int arg0) throws SQLException {
		return getItem(arg0).isAutoIncrement;
	}

	public boolean isCaseSensitive(int arg0) throws SQLException {
		return getItem(arg0).isCaseSensitive;
	}

	public int getColumnCount() throws SQLException {
		return columnCount;
	}

	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return null;
	}

	public boolean isWritable(int arg0) throws SQLException {
		return getItem(arg0).isWritable;
	}

	public String getTableName(int arg0) throws SQLException {
		return getItem(arg0).tableName;
	}

	public int getColumnDisplaySize(int arg0) throws SQLException {
		return getItem(arg0).columnDisplaySize;
	}

	public int isNullable(int arg0) throws SQLException {
		return getItem(arg0).isNullable;
	}

	public String getColumnClassName(int arg0) throws SQLException {
		return getItem(arg0).columnClassName;
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return false;
	}

	public boolean isCurrency(int arg0) throws SQLException {
		return getItem(arg0).isCurrency;
	}

	public int getScale(int arg0) throws SQLException {
		return getItem(arg0).scale;
	}

	public boolean isReadOnly(int arg0) throws SQLException {
		return getItem(arg0).isReadOnly;
	}

	public String getColumnName(int arg0) throws SQLException {
		return getItem(arg0).columnName;
	}

	public String getColumnTypeName(int arg0) throws SQLException {
		return getItem(arg0).columnTypeName;
	}
	
	/**
	 * Copies each property through the source's getters for indexes 1 to getColumnCount(), the
	 * JDBC numbering, so the result no longer depends on the source. Any SQLException from the
	 * source propagates and aborts construction.
	 */
	public XMLResultSetMetaData(ResultSetMetaData arg0) throws SQLException {
		for (int i = 1; i <= arg0.getColumnCount(); i++) {
			XMLResultSetMetaDataItem item = 
				new XMLResultSetMetaDataItem();
			item.catalogName = arg0.getCatalogName(i);
			item.columnClassName = arg0.getColumnClassName(i);
			item.columnDisplaySize = arg0.getColumnDisplaySize(i);
			item.columnLabel = arg0.getColumnLabel(i);
			item.columnName = arg0.getColumnName(i);
			item.columnType = arg0.getColumnType(i);
			item.columnTypeName = arg0.getColumnTypeName(i);
			item.precision = arg0.getPrecision(i);
			item.scale = arg0.getScale(i);
			item.schemaName = arg0.getSchemaName(i);
			item.tableName = arg0.getTableName(i);
			
			item.isAutoIncrement = arg0.isAutoIncrement(i);
			item.isCaseSensitive = arg0.isCaseSensitive(i);
			item.isCurrency = arg0.isCurrency(i);
			item.isDefinitelyWritable = arg0.isDefinitelyWritable(i);
			item.isNullable = arg0.isNullable(i);
			item.isReadOnly = arg0.isReadOnly(i);
			item.isSearchable = arg0.isSearchable(i);
			item.isSigned = arg0.isSigned(i);
			item.isWritable = arg0.isWritable(i);
			
			data.put(i, item);
		}
		// Taken from the source, so it equals the number of items, which are stored under keys 1
		// to n.
		columnCount = arg0.getColumnCount();
	}
	
}
