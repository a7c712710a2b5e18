package wfr.com;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import wfr.sys.HTMLInterface.HTMLInterface;

/**
 * A field of the system's data dictionary: table, column, description, data type and default value. The default value is a
 * literal or a system constant (WFRSystem.getSystemConstant).
 */
public class WFRField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final WFRSystem system;

	private final String description;

	private final String table;

	private final String field;

	private String defaultValue;

	private WFRDataType dataType;

	public WFRField(WFRSystem system, String description, String table, String field, String defaultValue, WFRDataType dataType) {
		this.system = system;
		// Null description, table and field become empty strings, so their getters never return
		// null; defaultValue and dataType are kept as given and may be null.
		this.description = description == null ? "" : description;
		this.table = table == null ? "" : table;
		this.field = field == null ? "" : field;
		this.defaultValue = defaultValue;
		this.dataType = dataType;
	}

	/** A copy with its own data type, so that a form can change its masks without touching the dictionary */
	public WFRField cloneObj() {
		// The data type is cloned and everything else is shared. Masks or types set on the copy
		// leave the dictionary entry untouched.
		return new WFRField(system, description, table, field, defaultValue, dataType == null ? null : dataType.clone());
	}

	public String getTable() {
		return table;
	}

	public String getField() {
		return field;
	}

	public String getDescription() {
		return description;
	}

	public WFRDataType getDataType() {
		return dataType;
	}

	public void setDataType(WFRDataType dataType) {
		this.dataType = dataType;
	}

	public boolean hasDefaultValue() {
		// A value made only of blanks counts as no default: "  " gives false.
		return defaultValue != null && defaultValue.trim().length() > 0;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The default value for a new record: the system constant it names, or else the literal itself */
	public Object getDefaultValue(HTMLInterface html, String connectionName, HttpServletRequest request) throws Exception {
		// trim() is called on defaultValue, so it must not be null here. The trimmed text is
		// looked up as a system constant on the named connection.
		Object value = system.getSystemConstant(html.getData().connection().getDBConnection(connectionName), html, defaultValue.trim(), request);
		// When no constant matches, the literal comes back untrimmed.
		return value != null ? value : defaultValue;
	}
}
