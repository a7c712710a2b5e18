/*
 * Builds an in-memory form from a properties set and a list of components supplied by subclasses,
 * then fills case-insensitive lookup structures used at run time. The constructor that receives
 * the system loads the properties through createFormProperties and passes them to create. create
 * reads the settings and calls createComponents to place components on tabs. It then runs
 * analizeFields when there is SQL, or analizeComponents when there is none, and follows with
 * checkDependences, tab sorting and the JavaScript rule manager. Grids and sub-forms referenced by
 * 'G' and 'D' components are resolved lazily on first request and cached.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

public abstract class WFRForm implements Serializable, ComponentInterface {

	private static final long serialVersionUID = 3790900546304204151L;

	public static final String DEFAULT_TAB_NAME = "";

	private static Logger logger = Logger.getLogger(WFRForm.class);

	/**
	 * Metadata for every non-binary result-set column, filled by analizeFields and read by
	 * getFieldMetaData; lookups ignore case.
	 */
	protected Map<String, WFRMetaData> allFieldsMap = null;

	protected Map<String, WFRComponent> components = null;

	/**
	 * Components grouped under a key made of a field or parameter name followed by the owning
	 * form's code; a component may appear under several keys.
	 */
	protected Map<String, List<WFRComponent>> componentsByField = null;

	/**
	 * Same key scheme as componentsByField, but addComponent stores only a component's data fields
	 * here, never its parameters.
	 */
	protected Map<String, List<WFRComponent>> componentsByField2 = null;

	/**
	 * Component per name-plus-form-code key; addComponentByName keeps the first component
	 * registered under a key.
	 */
	protected Map<String, WFRComponent> componentsByName = null;

	/**
	 * Maps each sub-form found by processRecursiveForms to the 'D' component that embeds it.
	 */
	protected Map<WFRForm, WFRComponent> details = null;

	/**
	 * Parameter values of server rules, either read from a property or collected in create; only
	 * set for external forms.
	 */
	protected List<String> externalFormDependentRules;

	protected Map<String, String> defaults = null;

	/**
	 * DB-aware components that have at least one field among the main table's columns, filled by
	 * analizeFields.
	 */
	protected List<WFRComponent> mainCom = null;

	/**
	 * Grid field names; when empty, analizeFields replaces the list with every result-set column.
	 */
	protected List<String> gFields = null;

	protected String guid = null;

	protected List<WFRComponent> invisibles = null;

	/**
	 * Cached by getComponentsMinAreaHeight; a value of 0 or less means it is computed again on the
	 * next call.
	 */
	protected int componentsMinAreaHeight;

	/**
	 * Cached by getComponentsMinAreaWidth under the same rule: 0 or less means not yet computed.
	 */
	protected int componentsMinAreaWidth;

	/**
	 * Search field names, normalized in place to the column names reported by the result set.
	 */
	protected List<String> sFields = null;

	/**
	 * Guards processRecursiveForms so that grids and sub-forms are only collected once after a
	 * successful run.
	 */
	private boolean formsProcessed;

	/**
	 * Tabs keyed by name without regard to case; addComponent creates a tab the first time a new
	 * name is seen.
	 */
	protected Map<String, WFRTab> tabs = null;

	protected List<WFRTab> sortedTabs = null;

	/**
	 * Key field names from the properties, or derived from the result set when none are given or
	 * they cannot be resolved.
	 */
	protected List<String> pKeys = null;

	protected List<String> keyFields = null;

	protected List<String> parameters = null;

	/**
	 * Field names whose components analizeFields may add to editables, provided the component is
	 * not read-only.
	 */
	protected List<String> updatable = null;

	protected List<String> fieldsToUpdate = null;

	protected List<WFRMetaData> gridFields = null;

	// feature details
	protected List<WFRForm> subForms;

	/**
	 * Every sub-form reachable through 'D' components at any depth, without duplicates once
	 * processRecursiveForms has run.
	 */
	protected List<WFRForm> recursiveSubForms;

	/**
	 * Every grid form reachable through 'G' components, including grids of nested grids and
	 * sub-forms, without duplicates.
	 */
	protected List<WFRForm> recursiveGrids;

	protected DBConnection db;

	/**
	 * Set in create: each flag from this group is true when its property's integer value is
	 * positive.
	 */
	protected boolean img_include;

	protected boolean img_alter;

	protected boolean img_delete;

	protected boolean img_save;

	protected boolean img_save_more;

	protected boolean img_cancel;

	protected boolean img_update;

	protected boolean img_util;

	protected boolean img_exit;

	protected boolean img_print;

	protected boolean img_log;

	protected boolean img_help;

	protected boolean img_next;

	protected boolean img_last;

	protected boolean img_default_values;

	protected boolean img_first;

	protected boolean img_previous;

	protected boolean logable;

	/**
	 * Stays at -1 unless create reads a value from the properties.
	 */
	protected int reportCode;

	/**
	 * First character of its property; keeps its default when the property is missing or empty.
	 */
	protected char type;

	protected char creationType;

	protected int posX;

	protected int posY;

	protected int width;

	protected int height;

	protected String SQL;

	protected String table;

	protected String description;

	/**
	 * Name of the tab that received the most recent component; addComponent uses it when called
	 * with an empty tab name.
	 */
	public String lastTabCreated = "";

	protected int code;

	protected String codeStr;

	protected List<WFRComponent> ownComponents;

	/**
	 * Every component passed to addComponent, in the order they were added.
	 */
	protected List<WFRComponent> allComponents = new ArrayList<WFRComponent>();

	protected WFRComponent formComponent;

	/**
	 * Form-level actions copied from the 'F' component in createComponents; names are matched
	 * without regard to case.
	 */
	protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(
			String.CASE_INSENSITIVE_ORDER);

	protected WFRSystem sys;

	protected boolean redoAccess;

	protected boolean onlyManager;

	protected String color;

	protected boolean onlyRootManager;

	protected boolean isSystemMainForm;

	/**
	 * DB-aware components on main-table fields that are neither 'Z' nor 'I' types.
	 */
	protected List<WFRComponent> screenEditables;

	protected List<WFRComponent> mainImages;

	protected boolean hasCrypt;

	/**
	 * Problems are collected here as strings or formatted errors instead of being thrown, so form
	 * building carries on past bad fields.
	 */
	protected List<Object> errors = null;

	protected WebrunProperties formProperties;

	protected List<WFRMetaData> allFields = new ArrayList<WFRMetaData>();

	protected List<WFRMetaData> searchFields = null;

	protected List<WFRMetaData> primaryKeys = null;

	/**
	 * Not serialized, so after deserialization it is null until createJSManager runs again.
	 */
	protected transient WFRRuleJSManager ruleJSManager;

	/**
	 * Components that are not read-only and have at least one updatable field, rebuilt on each
	 * analizeFields run.
	 */
	protected ArrayList<WFRComponent> editables;

	protected Map<String, String> masks;

	protected Resources resources;

	public List<WFRComponent> getMainImages() {
		return mainImages;
	}

	/**
	 * Only initializes empty collections and defaults; sys, db and the properties stay unset and
	 * create is not called, so the caller must supply them before using the form.
	 */
	public WFRForm() {
		this.allFieldsMap = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
		this.components = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
		this.componentsByField = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
		this.componentsByField2 = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
		this.componentsByName = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
		this.defaults = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.details = new HashMap<WFRForm, WFRComponent>();
		this.editables = new ArrayList<WFRComponent>();
		this.errors = new ArrayList<Object>();
		this.fieldsToUpdate = new ArrayListCI<String>();
		this.formProperties = new WebrunProperties();
		this.gFields = new ArrayListCI<String>();
		this.gridFields = new ArrayList<WFRMetaData>();
		this.grids = new ArrayList<WFRForm>();
		this.img_save_more = true;
		this.img_log = true;
		this.img_default_values = true;
		this.keyFields = new ArrayListCI<String>();
		this.mainCom = new ArrayList<WFRComponent>();
		this.mainImages = new ArrayList<WFRComponent>();
		this.invisibles = new ArrayList<WFRComponent>();
		this.masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.ownComponents = new ArrayList<WFRComponent>();
		this.parameters = new ArrayListCI<String>();
		this.pKeys = new ArrayListCI<String>();
		this.primaryKeys = new ArrayList<WFRMetaData>();
		this.recursiveGrids = new ArrayList<WFRForm>();
		this.recursiveSubForms = new ArrayList<WFRForm>();
		this.reportCode = -1;
		this.screenEditables = new ArrayList<WFRComponent>();
		this.searchFields = new ArrayList<WFRMetaData>();
		this.sFields = new ArrayListCI<String>();
		this.sortedTabs = new ArrayList<WFRTab>();
		this.SQL = "";
		this.subForms = new ArrayList<WFRForm>();
		this.table = "";
		this.tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		this.updatable = new ArrayListCI<String>();
		this.lastTabCreated = "";
	}

	public List<WFRMetaData> getPrimaryKeys() {
		return this.primaryKeys;
	}

	public List<WFRComponent> getMainComponents() {
		return this.mainCom;
	}

	/**
	 * Reads result-set metadata for the form SQL and turns it into field metadata, grid, search
	 * and key lists, default components, and per-component data fields. Each field is handled
	 * inside its own try block, so one bad column is recorded in errors without stopping the rest.
	 * The result set is closed in the finally block whatever happens.
	 */
	protected void analizeFields() {
		String sql = this.SQL;
		this.editables = new ArrayList<WFRComponent>();
		ArrayList<String> fields = null;
		List<String> ownComponentsFields = new ArrayListCI<String>();
		this.screenEditables = new ArrayList<WFRComponent>();
		ResultSet rs = null;
		try {
			// The data-source property selects which connection the SQL is run against; the same
			// key is used below to qualify table names.
			String conKey = this.getProperty(ComponentProperty.FONTEDEDADOS);
			DBConnection con = this.db.getDBConnection(conKey);
			// Only metadata is needed here, so every later lookup goes through this result set's
			// columns rather than row data.
			rs = con.getResultSet4Metadata(sql);
			fields = (ArrayList<String>)WFRData.getAllFields(rs, false);
			fields.trimToSize();
			int j;
			// First normalization pass: CAMPO is rewritten with the column names exactly as the
			// metadata reports them, keeping only fields the result set contains.
			for (j = 0; j < this.ownComponents.size(); j++) {
				if (this.ownComponents.get(j).isDBAware()) {
					String[] compFields = this.ownComponents.get(j).getFields();
					int columnIndex;
					String real = "";
					for (String field : compFields) {
						// findColumn throws when a name is absent, so a component with an unknown
						// field fails the whole method and lands in the outer catch.
						if ((columnIndex = rs.findColumn(field)) > 0) {
							real = real + a.a("") + rs.getMetaData().getColumnName(columnIndex);
						}
					}
					if (real.length() > 0) {
						// substring(1) drops the first character of the accumulated string, the
						// piece prepended before the first column name.
						this.ownComponents.get(j).setProperty(ComponentProperty.CAMPO, real.substring(1));
					}
				}
			}
			// Builds allFields and allFieldsMap from every non-binary column; failures for a
			// single column are ignored silently here, unlike the loops that follow.
			for (j = 0; j < fields.size(); j++) {
				try {
					if (WFRData.isBinary(rs, fields.get(j)) == false) {
						int columnIndex = rs.findColumn(fields.get(j));
						String dsc = fields.get(j);
						WFRMetaData meta = new WFRMetaData(fields.get(j), dsc, rs.getMetaData().getColumnDisplaySize(columnIndex), this.SQL, rs, conKey);
						WFRField clone = null;
                        String table;
                        // When the driver reports no table for the column, the system field is
                        // looked up through the metadata's connection-and-table value instead of a
                        // table name.
                        if ((table = rs.getMetaData().getTableName(columnIndex)) == null || table.length() == 0) {
                        	clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), meta.getConnectionKeyAndTable(), meta.getField());
                        } else {
                            // A non-empty connection key is prefixed to the table name so the
                            // system lookup finds the field for that data source.
                            if (conKey.length() > 0 && !conKey.equalsIgnoreCase("")) {
                                table = conKey + "" + table;
                            }
                            clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), table, fields.get(j));
                        }
                        // The system field's description replaces the raw column name when one is
                        // found; otherwise the column name serves as the description.
                        if (clone != null) {
                            dsc = clone.getDescription();
                        }
						meta.setDescription(dsc);
						meta.setDataType(this.sys, rs);
						this.allFields.add(meta);
						this.allFieldsMap.put(fields.get(j), meta);
					}
				}
				catch (Exception e) {
				}
			}
			// With no configured grid fields, every result-set column becomes a grid field.
			if (this.gFields.size() == 0) {
				this.gFields = WFRData.getAllFields(rs, false);
			}
			for (j = 0; j < this.gFields.size(); j++) {
				try {
					if (WFRData.isBinary(rs, this.gFields.get(j)) == false) {
						int columnIndex;
						// The stored name is replaced by the metadata's spelling, so later
						// case-sensitive uses see the database form of the name.
						if ((columnIndex = rs.findColumn(this.gFields.get(j))) > 0) {
							this.gFields.set(j, rs.getMetaData().getColumnName(columnIndex));
						}
						String dsc = this.gFields.get(j);
						WFRMetaData meta = new WFRMetaData(this.gFields.get(j), dsc, rs.getMetaData().getColumnDisplaySize(columnIndex), this.SQL, rs, conKey);
						WFRField clone = null;
						String table;
						if ((table = rs.getMetaData().getTableName(columnIndex)) == null || table.length() == 0) {
							clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), meta.getConnectionKeyAndTable(), meta.getField());
						}
						else {
							if (conKey.length() > 0 && !conKey.equalsIgnoreCase("")) {
								table = conKey + "" + table;
							}
							clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), table, this.gFields.get(j));
						}
						if (clone != null) {
							dsc = clone.getDescription();
						}
						meta.setDescription(dsc);
						meta.setDataType(this.sys, rs);
						this.gridFields.add(meta);
					}
				}
				catch (Exception e) {
					// Unlike the allFields loop, a failure here is recorded in errors with the
					// offending grid field name.
					this.errors.add(a.a("") + this.gFields.get(j) + a.a("") + e.getMessage());
				}
			}
			// Same processing as the grid loop, producing searchFields and also logging each
			// failure.
			for (j = 0; j < this.sFields.size(); j++) {
				try {
					if (WFRData.isBinary(rs, this.sFields.get(j)) == false) {
						int columnIndex;
						if ((columnIndex = rs.findColumn(this.sFields.get(j))) > 0) {
							this.sFields.set(j, rs.getMetaData().getColumnName(columnIndex));
						}
						String dsc = this.sFields.get(j);
						WFRMetaData meta = new WFRMetaData(this.sFields.get(j), dsc, rs.getMetaData().getColumnDisplaySize(columnIndex), this.SQL, rs, conKey);
						WFRField clone = null;
						String table;
						if ((table = rs.getMetaData().getTableName(columnIndex)) == null || table.length() == 0) {
							clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), meta.getConnectionKeyAndTable(), meta.getField());
						}
						else {
							if (conKey.length() > 0 && !conKey.equalsIgnoreCase("")) {
								table = conKey + "" + table;
							}
							clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), table, this.sFields.get(j));
						}
						if (clone != null) {
							dsc = clone.getDescription();
						}
						meta.setDescription(dsc);
						meta.setDataType(this.sys, rs);
						this.searchFields.add(meta);
					}
				}
				catch (Exception e) {
					this.errors.add(a.a("") + this.sFields.get(j) + a.a("") + e.getMessage());
					logger.error("", this.codeStr, e);
				}
			}
			for (j = 0; j < this.ownComponents.size(); j++) {
				String[] compFields = this.ownComponents.get(j).getFields();
				for (String field : compFields) {
					ownComponentsFields.add(field);
				}
			}
			// pkeys collects result columns that also belong to the main table; fieldsComponents
			// collects every result column. For example, SQL joining T with U whose result has T.A
			// and U.B gives pkeys [A] and fieldsComponents [A, B].
			List<String> pkeys = new ArrayListCI<String>();
			List<String> fieldsComponents = new ArrayListCI<String>();
			List<String> tfields = WFRData.getAllFields(this.table, con, false);
			ArrayList<String> allFields = (ArrayList<String>)WFRData.getAllFields(rs, false);
			allFields.trimToSize();
			for (j = 0; j < allFields.size(); j++) {
				String field = allFields.get(j);
				if (tfields.indexOf(field) != -1) {
					pkeys.add(field);
				}
				fieldsComponents.add(field);
			}
			// create leaves pKeys as an immutable empty list when no key property exists;
			// replacing it here comes before any set or remove call on it.
			if (this.pKeys.size() == 0) {
				this.pKeys = pkeys;
			}
			boolean found = false;
			// Configured key names are normalized to the metadata spelling, and a name the result
			// set rejects is logged and removed.
			for (j = 0; j < this.pKeys.size(); j++) {
				try {
					int columnIndex;
					if ((columnIndex = rs.findColumn(this.pKeys.get(j))) > 0) {
						this.pKeys.set(j, rs.getMetaData().getColumnName(columnIndex));
					}
				}
				catch (Exception e) {
					logger.error("", a.a("") + this.description + a.a("") + this.code + a.a("") + this.pKeys.get(j) + a.a(""), e);
					this.pKeys.remove(this.pKeys.get(j));
				}
			}
			if (found == true || this.pKeys.size() == 0) {
				this.pKeys = pkeys;
			}
			// Builds primaryKeys metadata for each non-binary key field, using the same
			// description lookup as the other field loops.
			for (j = 0; j < this.pKeys.size(); j++) {
				try {
					if (WFRData.isBinary(rs, this.pKeys.get(j)) == false) {
						int columnIndex = rs.findColumn(this.pKeys.get(j));
						String dsc = this.pKeys.get(j);
						WFRMetaData meta = new WFRMetaData(this.pKeys.get(j), dsc, rs.getMetaData().getColumnDisplaySize(columnIndex), this.SQL, rs, conKey);
						WFRField clone = null;
						String table;
						if ((table = rs.getMetaData().getTableName(columnIndex)) == null || table.length() == 0) {
							clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), meta.getConnectionKeyAndTable(), meta.getField());
						}
						else {
	                        if (conKey.length() > 0 && !conKey.equalsIgnoreCase("")) {
	                            table = conKey + "" + table;
	                        }
	                        clone = this.sys.getField(rs.getMetaData().getSchemaName(columnIndex), table, this.pKeys.get(j));
						}
						if (clone != null) {
							dsc = clone.getDescription();
						}
						meta.setDescription(dsc);
						meta.setDataType(this.sys, rs);
						this.primaryKeys.add(meta);
					}
				}
				catch (Exception e) {
					this.errors.add(a.a("") + this.pKeys.get(j) + a.a("") + e.getMessage());
					logger.error("", this.sys.getCode(), e);
				}
			}
			// Verifies that every key name resolves against the result set; if any one fails,
			// pKeys falls back to the main-table columns in pkeys.
			found = true;
			for (j = 0; j < this.pKeys.size(); j++) {
				try {
					found = rs.findColumn(this.pKeys.get(j)) > 0;
				}
				catch (Exception e) {
					found = false;
				}
				if (found == false) {
					break;
				}
			}
			if (found == false) {
				this.pKeys = pkeys;
			}
			// Each non-binary result column not already covered by a component gets a generated
			// component. It goes on the first tab in case-insensitive order, or on lastTabCreated
			// when no tab exists yet.
			for (j = 0; j < fieldsComponents.size(); j++) {
				String field = fieldsComponents.get(j);
				if (!ownComponentsFields.contains(fieldsComponents.get(j)) & !WFRData.isBinary(rs, field)) {
					WFRComponent com = new WFRComponent(field, this);
					String tab = this.lastTabCreated;
					if (this.tabs.keySet().toArray().length > 0) {
						tab = (String)this.tabs.keySet().toArray()[0];
					}
					this.addComponent(com, tab);
					this.ownComponents.add(com);
				}
			}
			// Second normalization pass, so the components generated just above also get CAMPO
			// rewritten with metadata column names.
			for (j = 0; j < this.ownComponents.size(); j++) {
				if (this.ownComponents.get(j).isDBAware()) {
					String[] compFields = this.ownComponents.get(j).getFields();
					String real = "";
					int columnIndex;
					for (String field : compFields) {
						if ((columnIndex = rs.findColumn(field)) > 0) {
							real = real + a.a("") + rs.getMetaData().getColumnName(columnIndex);
						}
					}
					if (real.length() > 0) {
						this.ownComponents.get(j).setProperty(ComponentProperty.CAMPO, real.substring(1));
					}
				}
			}
			// Per-component pass: fills metadata, table names and data fields for DB-aware
			// components, then decides main, editable and read-only status.
			for (j = 0; j < this.ownComponents.size(); j++) {
				WFRComponent com = this.ownComponents.get(j);
				try {
					if (com.isCrypt()) {
						this.hasCrypt = true;
					}
					if (com.isDBAware()) {
						String[] compFields = this.ownComponents.get(j).getFields();
						int count = compFields.length;
						// The three arrays are sized by the component's field count and filled
						// index by index in the loop below.
						com.setMetaDatas(new WFRMetaData[com.getFields().length]);
						com.setTables(new String[com.getFields().length]);
						com.setDataFields(new WFRField[com.getFields().length]);
						int k;
						for (k = 0; k < compFields.length; k++) {
							com.getMetaDatas()[k] = new WFRMetaData(compFields[k], compFields[k], rs.getMetaData().getColumnDisplaySize(rs.findColumn(compFields[k])), this.SQL, rs, conKey);
							com.getMetaDatas()[k].setDataType(this.sys, rs);
							// Table resolution order: table reported by the result set, then the
							// table held by the field metadata, then the form's main table.
							com.getTables()[k] = WFRData.getTable(rs, compFields[k]);
							if (com.getTables()[k] == null || com.getTables()[k].length() == 0) {
								com.getTables()[k] = com.getMetaDatas()[k].getTable();
								if (com.getTables()[k] == null || com.getTables()[k].length() == 0) {
									com.getTables()[k] = this.table;
								}
							}
							int ind = rs.findColumn(compFields[k]);
							com.getDataFields()[k] = this.sys.getField(rs.getMetaData().getSchemaName(ind), com.getTables()[k], compFields[k]);
							// When the system has no definition for the field, a new field is
							// built from the column's SQL type and the component description;
							// otherwise the cloneObj result is stored.
							if (com.getDataFields()[k] == null) {
								WFRDataType dt = new WFRDataType(WFRData.getIntDataType(rs, compFields[k]), this.sys);
								com.getDataFields()[k] = new WFRField(this.sys, com.getProperty(ComponentProperty.DESCRICAO), com.getTables()[k], compFields[k], "", dt);
							}
							else {
								com.getDataFields()[k] = com.getDataFields()[k].cloneObj();
							}
							if (com.getDataFields()[k].getDataType() == null) {
								WFRDataType dt = new WFRDataType(WFRData.getIntDataType(rs, compFields[k]), this.sys);
								com.getDataFields()[k].setDataType(dt);
							}
							com.getDataFields()[k].getDataType().setSQLType(rs.findColumn(compFields[k]), rs, this.sys);
							// Default values are matched by field name without regard to case
							// because defaults is a case-insensitive map.
							String dValue = this.defaults.get(compFields[k]);
							if (dValue != null && dValue.length() > 0) {
								com.getDataFields()[k].setDefaultValue(dValue);
							}
							// A mask value that names a known data type is replaced by that type's
							// presentation mask; any other value is used as the mask text itself.
							if (this.masks.containsKey(compFields[k])) {
								String maskName = this.masks.get(compFields[k]);
								if (maskName != null) {
									WFRDataType dtype = null;
									if ((dtype = this.sys.getAllDataTypesByName().get(maskName)) != null) {
										com.getDataFields()[k].getDataType().setFormatMask(dtype.getPresentationMask());
									}
									else {
										com.getDataFields()[k].getDataType().setFormatMask(maskName);
									}
								}
							}
							WFRDataType dtype = null;
							// The component's TIPO property, when it names a known data type,
							// overrides both the field's type and its format mask.
							String dt = com.getProperty(ComponentProperty.TIPO);
							if (dt.length() > 0
									&& this.sys.getAllDataTypesByName().containsKey(dt)
									&& (dtype = this.sys.getAllDataTypesByName().get(dt)) != null) {
								com.getDataFields()[k].getDataType().setType(dt);
								com.getDataFields()[k].getDataType().setFormatMask(dtype.getPresentationMask());
							}
							if (com.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
								com.getDataFields()[k].getDataType().setFormatMask(a.a(""));
							}
							if (com.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
								com.getDataFields()[k].getDataType().setFormatMask(a.a(""));
							}
						}
						if (com.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
							com.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
						}
						if (com.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
							com.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
						}
						// The first data field's description labels every field of the component;
						// a blank description falls back to the component's field name.
						String descricao = com.getDataFields()[0].getDescription();
						if (descricao.trim().length() == 0) {
							descricao = com.getField();
						}
						k = 0;
						while (k < com.getDataFields().length) {
							com.getMetaDatas()[k].setDescription(descricao);
							com.getMetaDatas()[k].setGridField(com.getName());
							k++;
						}
						if (com.getType() == 'Z' && com.getProperty(ComponentProperty.DESCRICAO).trim().length() == 0) {
							com.setProperty(ComponentProperty.DESCRICAO, descricao);
						}
						// A component becomes read-only when any of its fields is outside the main
						// table. For example, fields {A, B} with only A in pkeys gives readol
						// true.
						boolean readol = false;
						for (String field : compFields) {
							readol = readol || !pkeys.contains(field);
						}
						k = 0;
						// A component joins mainCom once, on its first field that belongs to the
						// main table; 'I' types also go to mainImages, and types other than 'Z'
						// and 'I' go to screenEditables.
						primaryKeySearch: while (k < count) {
							if (pkeys.contains(compFields[k])) {
								this.mainCom.add(com);
								if (com.getType() == 'I') {
									this.mainImages.add(com);
								}
								if (!(com.getType() == 'Z' || com.getType() == 'I')) {
									this.screenEditables.add(com);
								}
								break primaryKeySearch;
							}
							k++;
						}
						com.setReadOnly(readol);
						k = 0;
						while (k < count) {
							// Auto-increment columns force read-only even when every field is in
							// the main table.
							if (!com.isReadOnly() && rs.getMetaData().isAutoIncrement(rs.findColumn(compFields[k]))) {
								com.setReadOnly(true);
							}
							k++;
						}
						k = 0;
						while (k < count) {
							// Only non-read-only components with an updatable field become
							// editable. Required follows the column's nullability when the
							// advanced property reads as empty, and is forced true otherwise.
							if (!com.isReadOnly() && this.updatable.contains(compFields[k])) {
								if (this.sys.getAdvancedProperty(a.a(""), this.sys.isLegacy() == true?"":a.a("")).equals("")) {
									com.setRequired(WFRData.isNoNull(rs, compFields[k]));
								}
								else {
									com.setRequired(true);
								}
								this.editables.add(com);
								break;
							}
							k++;
						}
					}
					// Runs for every component, DB-aware or not, inside the per-component try
					// block.
					com.createSQLMetaData(con);
				}
				catch (Exception ex) {
					this.errors.add(Functions.formatHTMLError(ex, com, this));
					logger.error("", this.codeStr, ex);
				}
			}
			// Masks are applied after data fields exist, so defineComponentMask can also set
			// format masks on each field's data type.
			this.defineComponentMask();
		}
		catch (Exception e) {
			this.errors.add(Functions.formatHTMLError(e, this));
			logger.error("", this.codeStr, e);
		}
		finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Adjusts getHeight for hidden navigation and tabs. With a stored height of 500, getHeight
	 * gives 465; navigation off and tabs on gives 423, both off gives 403, and navigation on gives
	 * 465 whether or not tabs are shown.
	 */
	public int getWindowHeight() {
		int w = this.getHeight();
		boolean b = Functions.stringToBoolean(this.getProperty(ComponentProperty.NAVEGACAO));
		if (!b) {
			w -= 42;
		}
		boolean showTabs = Functions.stringToBoolean(this.getProperty(ComponentProperty.ABAS));
		if (showTabs == false) {
			w = w - 20;
		}
		if (b && showTabs == false) {
			w = w + 20;
		}
		return w;
	}

	public boolean getIMGExit() {
		return this.img_exit;
	}

	public List<WFRMetaData> getSearchFields() {
		return this.searchFields;
	}

	/**
	 * Marks each non-'D' component as dependent when another registration shares one of its
	 * fields, or when another non-'D' component can change one of its fields or parameters.
	 */
	public void checkDependences() {
		Object[] components = this.components.values().toArray();
		for (int i = 0; i < components.length; i++) {
			boolean dependence = false;
			WFRComponent com = (WFRComponent)components[i];
			if (com.getType() != 'D') {
				String[] fields = com.getFields();
				if (com.isDBAware()) {
					for (String field : fields) {
						// getComponentsByField keys use this form's code, so the list size also
						// counts components registered for the field as a parameter.
						if (this.getComponentsByField(field).size() > 1) {
							dependence = true;
							break;
						}
					}
				}
				if (!dependence) {
					ArrayList<String> par = new ArrayListCI<String>();
					if (com.isDBAware()) {
						for (String field : fields) {
							par.add(field);
						}
					}
					par.addAll(com.getParameters());
					par.trimToSize();
					for (int k = 0; k < par.size(); k++) {
						for (int j = 0; j < components.length; j++) {
							if (components[j] != com && ((WFRComponent)components[j]).getType() != 'D' && ((WFRComponent)components[j]).canChange(par.get(k))) {
								dependence = true;
								break;
							}
						}
						if (dependence) {
							break;
						}
					}
				}
				com.setDependence(dependence);
			}
		}
	}

	/**
	 * Rebuilds the form SQL with the primary-key real field names placed between the first and
	 * third groups of the pattern match; returns an empty string when the pattern finds nothing.
	 */
	protected String getPrimaryKeysSQL() {
		Pattern p = Pattern.compile(a.a(""), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(this.SQL.trim());
		StringBuffer sql = new StringBuffer();
		if (m.find()) {
			sql.append(m.group(1));
			for (int i = 0; i < this.primaryKeys.size(); i++) {
				WFRMetaData pk = this.primaryKeys.get(i);
				sql.append(pk.getRealField());
				if (i != this.primaryKeys.size() - 1) {
					sql.append(a.a(""));
				}
			}
			sql.append(a.a(""));
			sql.append(m.group(3));
		}
		return sql.toString();
	}

	public List<String> getExternalFormDependentRules() {
		return this.externalFormDependentRules;
	}

	/**
	 * Triggers the lazy scan; an exception is only printed, and whatever had been collected so far
	 * is returned.
	 */
	public List<WFRForm> getRecursiveSubForms() {
		try {
			this.processRecursiveForms();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return this.recursiveSubForms;
	}

	public List<WFRComponent> getAllComponents() {
		return this.ownComponents;
	}

	public String getDescription() {
		// The stored description is passed through the application's translation resources on each
		// call.
		return Functions.translate(this.description, this, this.getSystem().getApplicationResources());
	}

	public List<Object> getErrors() {
		return this.errors;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	/**
	 * db, sys, code and resources are assigned before createFormProperties and create run, because
	 * create uses sys and resources; create then overwrites code with the value from the
	 * properties.
	 */
	public WFRForm(WFRSystem sys, DBConnection db, int code) throws Exception {
		this.allFieldsMap = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
		this.components = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
		this.componentsByField = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
		this.componentsByField2 = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
		this.componentsByName = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
		this.defaults = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.details = new HashMap<WFRForm, WFRComponent>();
		this.editables = new ArrayList<WFRComponent>();
		this.errors = new ArrayList<Object>();
		this.fieldsToUpdate = new ArrayListCI<String>();
		this.formProperties = new WebrunProperties();
		this.gFields = new ArrayListCI<String>();
		this.gridFields = new ArrayList<WFRMetaData>();
		this.grids = new ArrayList<WFRForm>();
		this.img_save_more = true;
		this.img_log = true;
		this.img_default_values = true;
		this.keyFields = new ArrayListCI<String>();
		this.mainCom = new ArrayList<WFRComponent>();
		this.mainImages = new ArrayList<WFRComponent>();
		this.invisibles = new ArrayList<WFRComponent>();
		this.masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.ownComponents = new ArrayList<WFRComponent>();
		this.parameters = new ArrayListCI<String>();
		this.pKeys = new ArrayListCI<String>();
		this.primaryKeys = new ArrayList<WFRMetaData>();
		this.recursiveGrids = new ArrayList<WFRForm>();
		this.recursiveSubForms = new ArrayList<WFRForm>();
		this.reportCode = -1;
		this.screenEditables = new ArrayList<WFRComponent>();
		this.searchFields = new ArrayList<WFRMetaData>();
		this.sFields = new ArrayListCI<String>();
		this.sortedTabs = new ArrayList<WFRTab>();
		this.SQL = "";
		this.subForms = new ArrayList<WFRForm>();
		this.table = "";
		this.tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		this.updatable = new ArrayListCI<String>();
		this.lastTabCreated = "";
		this.db = db;
		this.sys = sys;
		this.code = code;
		this.resources = sys.getResources();
		this.formProperties = this.createFormProperties();
		this.create(this.formProperties);
	}

	public String getColor() {
		if (this.color == null) {
			this.color = WFRAppearance.getColor(this.getProperty(ComponentProperty.COR));
		}
		return this.color;
	}

	public List<WFRComponent> getScreenEditableComponents() {
		return this.screenEditables;
	}

	public boolean getIMGFirst() {
		return this.img_first;
	}

	/**
	 * Reads every form setting from the properties, builds components and field metadata, then
	 * derives tabs, the rule manager, access flags and, for external forms, the dependent rule
	 * list.
	 */
	protected void create(WebrunProperties prop) throws Exception {
		this.code = prop.getInt(a.a(""));
		this.codeStr = prop.getString(a.a(""));
		this.description = prop.getString(a.a(""));
		logger.info("", this.sys.getCode(), a.a("") + this.code + a.a("") + prop.getString(a.a("")));
		this.img_include = prop.getInt(a.a("")) > 0;
		this.img_alter = prop.getInt(a.a("")) > 0;
		this.img_delete = prop.getInt(a.a("")) > 0;
		this.img_save = prop.getInt(a.a("")) > 0;
		this.img_cancel = prop.getInt(a.a("")) > 0;
		this.img_update = prop.getInt(a.a("")) > 0;
		this.img_util = prop.getInt(a.a("")) > 0;
		this.img_exit = prop.getInt(a.a("")) > 0;
		this.img_print = prop.getInt(a.a("")) > 0;
		this.img_help = prop.getInt(a.a("")) > 0;
		this.img_next = prop.getInt(a.a("")) > 0;
		this.img_last = prop.getInt(a.a("")) > 0;
		this.img_first = prop.getInt(a.a("")) > 0;
		this.img_previous = prop.getInt(a.a("")) > 0;
		// These three flags keep their constructor default of true unless their property key is
		// present.
		if (prop.containsKey(a.a(""))) {
			this.img_save_more = prop.getInt(a.a("")) > 0;
		}
		if (prop.containsKey(a.a(""))) {
			this.img_log = prop.getInt(a.a("")) > 0;
		}
		if (prop.containsKey(a.a(""))) {
			this.img_default_values = prop.getInt(a.a("")) > 0;
		}
		this.logable = prop.getBoolean(a.a(""));
		this.reportCode = prop.getInt(a.a(""));
		if (prop.getString(a.a("")) != null && prop.getString(a.a("")).length() > 0) {
			this.type = prop.getString(a.a("")).charAt(0);
		}
		this.posX = prop.getInt(a.a(""));
		this.posY = prop.getInt(a.a(""));
		this.width = prop.getInt(a.a(""));
		this.height = prop.getInt(a.a(""));
		this.guid = prop.getString(a.a(""));
		if (prop.getString(a.a("")) != null) {
			this.creationType = prop.getString(a.a("")).charAt(0);
		}
		this.SQL = prop.getString(a.a(""));
		if (this.SQL == null) {
			this.SQL = "";
		}
		// When the trimmed, upper-cased SQL matches this pattern, the SQL is discarded, so the
		// form takes the analizeComponents path instead of analizeFields.
		Pattern p = Pattern.compile(a.a(""), Pattern.DOTALL);
		Matcher m = p.matcher(this.SQL.trim().toUpperCase());
		if (m.matches()) {
			this.SQL = "";
		}
		// Main table comes from the SQL first, then from a property, and is never left null.
		this.table = WFRData.getMainTable(this.SQL);
		if (this.table == null || this.table.length() == 0) {
			this.table = prop.getString(a.a(""));
		}
		if (this.table == null) {
			this.table = "";
		}
		this.gFields = Functions.stringToList(prop.getString(a.a("")), a.a(""));
		this.sFields = Functions.stringToList(prop.getString(a.a("")), a.a(""));
		if (prop.getString(a.a("")) != null && prop.getString(a.a("")).trim().length() > 0) {
			// Missing or blank key property gives an immutable empty list, which analizeFields
			// replaces before modifying.
			this.pKeys = Functions.stringToList(prop.getString(a.a("")), a.a(""), "\n");
		}
		else {
			this.pKeys = Collections.emptyList();
		}
		this.fieldsToUpdate = Functions.stringToList(prop.getString(a.a("")), "\n", a.a(""));
		this.keyFields = Functions.stringToList(prop.getString(a.a("")), "\n", a.a(""));
		this.defaults = Functions.stringToMap(prop.getString(a.a(""), true).replaceAll(a.a(""), "\n"), "\n", "");
		this.masks = Functions.stringToMap(prop.getString(a.a("")), "\n", "");
		String updatable = prop.getString(a.a(""));
		if (updatable != null) {
			updatable = updatable.replaceAll(a.a(""), "\n").trim();
		}
		this.updatable = Functions.stringToList(updatable, "\n");
		// Parameters are sorted then reversed into descending order; for example ["A", "AB"]
		// becomes ["AB", "A"].
		this.parameters = WFRData.getParams(this.SQL);
		Collections.sort(this.parameters);
		Collections.reverse(this.parameters);
		// Components must be placed on tabs before field analysis, which iterates ownComponents
		// and adds generated components to the existing tabs.
		this.createComponents(this.createComponentsList());
		if (this.SQL.trim().length() > 0) {
			this.analizeFields();
		}
		else {
			this.analizeComponents();
		}
		this.checkDependences();
		// A further tab, labelled from the find resource string, is added after all components are
		// placed, and sortedTabs is then built from every tab.
		this.tabs.put(a.a(""), new WFRTab(a.a("") + this.resources.getString(ExceptionMessage.LABEL_FIND), this.resources, true));
		this.sortedTabs = new ArrayList<WFRTab>(this.tabs.values());
		Collections.sort(this.sortedTabs);
		this.createJSManager();
		int formCode = -1;
		try {
			// A missing or non-numeric system form code leaves formCode at -1, so isSystemMainForm
			// becomes false.
			formCode = Integer.parseInt(this.sys.getProperty(ComponentProperty.CODIGO_FORM));
		}
		catch (Exception e) {
		}
		this.isSystemMainForm = (formCode > 0) ? true : false;
		this.onlyManager = Functions.stringToBoolean(this.getProperty(ComponentProperty.SOMENTE_ADMINISTRADOR));
		this.onlyRootManager = Functions.stringToBoolean(this.getProperty(ComponentProperty.SOMENTE_SUPER_ADMINISTRADOR));
		if (!a.a("").equals(this.description)) {
			if (this.isExternal()) {
				String externalFormDependentRules = this.getProperty(ComponentProperty.EXTERNAL_FORM_DEPENDENT_RULES).trim();
				// obtem as regras dependentes ou cria a vizão dependente na
				// primeira execução
				// com as regras de servidor do formulário e componentes servidor
				// - >montagem da
				// varial externalFormDependentRules de forma automática
				if (externalFormDependentRules.length() > 0) {
					// A stored list is reused as is; otherwise the list is collected from server
					// rules and written back to the property so later runs read it instead.
					this.externalFormDependentRules = Functions.stringToList(externalFormDependentRules, a.a(""), "\n");
				}
				else {
					this.externalFormDependentRules = new ArrayList<String>();
					List<WFRAction> formActions = this.actions.get(a.a(""));
					if (formActions != null) {
						for (Iterator iter = formActions.iterator(); iter.hasNext();) {
							WFRAction wFRRule = (WFRAction)iter.next();
							if (wFRRule.isServerRule()) {
								String v = wFRRule.getParam(a.a(""));
								if (!this.externalFormDependentRules.contains(v)) {
									this.externalFormDependentRules.add(v);
								}
							}
						}
					}
					// Component actions are scanned for every component except the 'F' form
					// component, whose actions were already merged into the form's own actions.
					for (Iterator iterator = this.components.keySet().iterator(); iterator.hasNext();) {
						String compCode = (String)iterator.next();
						WFRComponent component = this.components.get(compCode);
						if (component.getType() != 'F') {
							Map<String, List<WFRAction>> actions = component.getAllActions();
							for (Iterator iterator1 = actions.values().iterator(); iterator1.hasNext();) {
								List<WFRAction> al = (List<WFRAction>)iterator1.next();
								for (Iterator iterator2 = al.iterator(); iterator2.hasNext();) {
									WFRAction wFRRule = (WFRAction)iterator2.next();
									if (wFRRule.isServerRule()) {
										String v = wFRRule.getParam(a.a(""));
										if (!this.externalFormDependentRules.contains(v)) {
											this.externalFormDependentRules.add(v);
										}
									}
								}
							}
						}
					}
					this.setProperty(ComponentProperty.EXTERNAL_FORM_DEPENDENT_RULES, Functions.listToString(this.externalFormDependentRules, a.a("")));
				}
			} // final if isExternal
		}
	}

	public String getCodeStr() {
		return this.codeStr;
	}

	public boolean getIMGNext() {
		return this.img_next;
	}

	/**
	 * Returns the rightmost extent x + width over all components. For example, components at (x
	 * 10, width 100) and (x 50, width 200) give 250.
	 */
	public int getComponentsMinAreaWidth() {
		if (this.componentsMinAreaWidth <= 0) {
			int aux = 0;
			for (Iterator iter = this.getComponents().keySet().iterator(); iter.hasNext();) {
				String code = (String)iter.next();
				aux = this.getComponent(code).getWidth() + this.getComponent(code).getX();
				if (aux > this.componentsMinAreaWidth) {
					this.componentsMinAreaWidth = aux;
				}
			}
		}
		return this.componentsMinAreaWidth;
	}

	/**
	 * Registers a component in its tab and every lookup map. An empty tab name reuses
	 * lastTabCreated, and a new name creates the tab. A component whose code repeats an earlier
	 * one replaces it in components but stays in the other maps.
	 */
	public void addComponent(WFRComponent component, String tab) {
		if (tab.length() == 0) {
			tab = this.lastTabCreated;
		}
		this.lastTabCreated = tab;
		WFRTab t = null;
		if (this.tabs.containsKey(tab)) {
			t = this.tabs.get(tab);
		}
		else {
			t = new WFRTab(tab, this.resources);
			this.tabs.put(tab, t);
		}
		t.addComponent(component);
		component.setTab(t.getOrder());
		String[] fields = component.getFields();
		for (String field : fields) {
			this.addComponentByField(component, field);
			this.addComponentByField2(component, field);
		}
		this.addComponentByName(component, component.getName());
		// Parameters go only into componentsByField, so checkDependences also sees components that
		// use a field as a parameter.
		List<String> pars = component.getParameters();
		for (int i = 0; i < pars.size(); i++) {
			this.addComponentByField(component, pars.get(i));
		}
		this.components.put(String.valueOf(component.getCode()), component);
		this.allComponents.add(component);
	}

	public Map<String, List<WFRAction>> getAllActions() {
		return this.actions;
	}

	/**
	 * Unlike the single-argument overload, the key suffix here is the given tab value rather than
	 * this form's code.
	 */
	public WFRComponent getComponentByName(String group, String tab) {
		return this.componentsByName.get(group + a.a("") + tab);
	}

	public WFRForm getForm() {
		return this;
	}

	public List<WFRComponent> getComponentsByField(String field, String tab) {
		List<WFRComponent> coms = this.componentsByField.get(field + a.a("") + tab);
		if (coms == null) {
			coms = Collections.emptyList();
		}
		return coms;
	}

	public boolean getIMGInclude() {
		return this.img_include;
	}

	public int getCode() {
		return this.code;
	}

	public boolean getIMGDelete() {
		return this.img_delete;
	}

	private boolean hasSubForms() {
		return this.getSubForms() != null && !this.getSubForms().isEmpty() ? true : false;
	}

	protected List<WFRForm> grids = null;

	public List<WFRForm> getGrids() {
		return this.grids;
	}

	public List<WFRAction> getActions(String name) {
		return this.actions.get(name);
	}

	public Map<String, WFRTab> getTabs() {
		return this.tabs;
	}

	public boolean getIMGUpdate() {
		return this.img_update;
	}

	public List<WFRComponent> getComponentsByField(String field) {
		List<WFRComponent> coms = this.componentsByField.get(field + a.a("") + this.getCode());
		if (coms == null) {
			coms = Collections.emptyList();
		}
		return coms;
	}

	public void setOnlyRootManager(boolean b) {
		this.onlyRootManager = b;
	}

	public WFRComponent getComponent(String code) {
		return this.components.get(code);
	}

	public WFRComponent getDetailPanel(WFRForm form) {
		return this.details.get(form);
	}

	public WFRComponent getComponentByName(String name) {
		return this.componentsByName.get(name + a.a("") + this.getCode());
	}

	public boolean getIMGSaveMore() {
		return this.img_save_more;
	}

	public boolean getIMGUtil() {
		return this.img_util;
	}

	public List<WFRComponent> getComponentsByField2(String field) {
		List<WFRComponent> coms = this.componentsByField2.get(field + a.a("") + this.getCode());
		if (coms == null) {
			coms = Collections.emptyList();
		}
		return coms;
	}

	/**
	 * Path taken when the form has no SQL: masks are defined first, then each component builds its
	 * SQL metadata. Component failures are only logged, not added to errors.
	 */
	protected void analizeComponents() {
		try {
			this.defineComponentMask();
			DBConnection con = this.db.getDBConnection(this.getProperty(ComponentProperty.FONTEDEDADOS));
			for (int j = 0; j < this.ownComponents.size(); j++) {
				WFRComponent com = this.ownComponents.get(j);
				try {
					com.createSQLMetaData(con);
				}
				catch (Exception ex) {
					logger.error("", this.codeStr, ex);
				}
			}
		}
		catch (Exception e) {
			this.errors.add(Functions.formatHTMLError(e, this));
			logger.error("", this.codeStr, e);
		}
	}

	protected abstract List<WFRComponent> createComponentsList() throws Exception;

	public boolean getIMGPrevious() {
		return this.img_previous;
	}

	public List<WFRTab> getSortedtabs() {
		return this.sortedTabs;
	}

	public WFRSystem getSystem() {
		return this.sys;
	}

	public List<WFRComponent> getOwnComponents() {
		return this.ownComponents;
	}

	public int getY() {
		return this.posY;
	}

	public int getReportCode() {
		return this.reportCode;
	}

	public List<WFRForm> getSubForms() {
		return this.subForms;
	}

	public boolean redoAccess() {
		return this.redoAccess;
	}

	public WFRMetaData getFieldMetaData(String field) {
		return this.allFieldsMap.get(field);
	}

	public int getWidth() {
		return this.width;
	}

	public boolean getIMGPrint() {
		return this.img_print;
	}

	protected abstract void updateLog(boolean logable, DBConnection db) throws Exception;

	// propriedades do formulario
	public String getProperty(ComponentProperty propertyCode) {
		// Returns an empty string when createComponents found no 'F' component, so callers never
		// receive null from this method.
		if (this.formComponent == null) {
			return "";
		}
		return this.formComponent.getProperty(propertyCode);
	}

	public Map<String, List<WFRComponent>> getComponentsGroupByField() {
		return this.componentsByField;
	}

	public boolean onlyManager() {
		return this.onlyManager;
	}

	public final void setLogable(boolean logable, DBConnection db) throws Exception {
		this.setLogable(logable, false, db);
	}

	/**
	 * For each component whose TIPO names a known data type, this sets a regular expression when
	 * the presentation mask contains one. Otherwise it converts the mask by CONTEUDO: number
	 * conversion for an empty value, date conversion for one specific value, and string conversion
	 * for anything else.
	 */
	private void defineComponentMask() throws Exception {
		for (Iterator it = this.ownComponents.iterator(); it.hasNext();) {
			WFRComponent component = (WFRComponent)it.next();
			String type = component.getProperty(ComponentProperty.TIPO);
			if (type.length() > 0 && this.sys.getAllDataTypesByName().containsKey(type)) {
				WFRDataType dtype = this.sys.getAllDataTypesByName().get(type);
				if (dtype != null) {
					Matcher m = WFRDataType.REGULAR_EXPRESSION_PATTERN.matcher(dtype.getPresentationMask());
					if (m.find()) {
						component.setProperty(ComponentProperty.REGULAR_EXPRESSION, m.group(1));
					}
					else {
						if (component.getProperty(ComponentProperty.CONTEUDO).equals("")) {
							component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertNumberMask(dtype.getPresentationMask()));
						}
						else if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
							component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertDateMask(dtype.getPresentationMask()));
						}
						else {
							component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(dtype.getPresentationMask()));
						}
					}
					if (dtype.getPresentationMask().matches(a.a("")) && !component.getProperty(ComponentProperty.MASCARA_JS).matches(a.a(""))) {
						component.setProperty(ComponentProperty.MASCARA_JS, dtype.getPresentationMask());
					}
				}
				// The CPF and CNPJ properties are set only when TIPO equals the corresponding
				// fixed type name.
				if (type.equals(a.a(""))) {
					component.setProperty(ComponentProperty.CPF, "");
				}
				if (type.equals(a.a(""))) {
					component.setProperty(ComponentProperty.CNPJ, "");
				}
			}
			// Only components that already have data fields, as set by analizeFields, get their
			// field format masks adjusted here.
			if (component.getDataFields() != null) {
				WFRField[] fields = component.getDataFields();
				for (WFRField field : fields) {
					if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
						field.getDataType().setFormatMask(a.a(""));
					}
					if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
						field.getDataType().setFormatMask(a.a(""));
					}
				}
				if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
					component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
				}
				if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))) {
					component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
				}
			}
		}
	}

	public List<String> getFieldsToUpdate() {
		return this.fieldsToUpdate;
	}

	public Map<String, WFRComponent> getComponents() {
		return this.components;
	}

	public WFRRuleJSManager getRuleJSManager() {
		return this.ruleJSManager;
	}

	/**
	 * Returns the lowest extent y + height over all components, adding 20 per component when tabs
	 * are shown. For example, y 30 and height 40 gives 70, or 90 with tabs.
	 */
	public int getComponentsMinAreaHeight() {
		if (this.componentsMinAreaHeight <= 0) {
			int aux = 0;
			boolean b = Functions.stringToBoolean(this.getProperty(ComponentProperty.ABAS));
			for (Iterator iter = this.getComponents().keySet().iterator(); iter.hasNext();) {
				String code = (String)iter.next();
				aux = this.getComponent(code).getHeight() + this.getComponent(code).getY();
				if (b) {
					aux = aux + 20;
				}
				if (aux > this.componentsMinAreaHeight) {
					this.componentsMinAreaHeight = aux;
				}
			}
		}
		return this.componentsMinAreaHeight;
	}

	/**
	 * Empty names are ignored; duplicates of the same component under a key are skipped. The cast
	 * is valid because every list stored here is created as an ArrayList in this method.
	 */
	protected void addComponentByField(WFRComponent c, String field) {
		if (field.length() > 0) {
			field = field + a.a("") + c.getForm().getCode();
			ArrayList<WFRComponent> components = null;
			if (this.componentsByField.containsKey(field)) {
				components = (ArrayList<WFRComponent>)this.componentsByField.get(field);
			}
			else {
				components = new ArrayList<WFRComponent>();
				this.componentsByField.put(field, components);
			}
			if (!components.contains(c)) {
				components.add(c);
			}
			components.trimToSize();
		}
	}

	/**
	 * Rebuilds sortedTabs from the current tabs without sorting them, unlike the list built in
	 * create.
	 */
	public void processForm() {
		this.sortedTabs = new ArrayList<WFRTab>(this.tabs.values());
	}

	/**
	 * Stores the first 'F' component as the form component and merges its actions and properties.
	 * Tabs are then reset and components with an ABA value are added in list order. Components
	 * without a tab are appended to lastTabCreated, so with tabs "A" then "B" declared, untabbed
	 * components land on "B".
	 */
	protected void createComponents(List<WFRComponent> comps) throws Exception {
		for (Iterator iter = comps.iterator(); iter.hasNext();) {
			WFRComponent component = (WFRComponent)iter.next();
			if (component.getType() == 'F') {
				this.formComponent = component;
				this.actions.putAll(component.getAllActions());
				this.formProperties.putAll(component.getComponentProperties());
				break;
			}
		}
		this.tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		List<WFRComponent> fieldsTab = new ArrayList<WFRComponent>();
		for (Iterator iter = comps.iterator(); iter.hasNext();) {
			WFRComponent component = (WFRComponent)iter.next();
			if (component.getProperty(ComponentProperty.ABA).length() == 0) {
				fieldsTab.add(component);
			}
			else {
				if (component.getType() != 'F') {
					this.ownComponents.add(component);
					this.addComponent(component, component.getProperty(ComponentProperty.ABA));
				}
			}
		}
		for (Iterator iter = comps.iterator(); iter.hasNext();) {
			WFRComponent component = (WFRComponent)iter.next();
			// Every component, including the 'F' one, gets this form as its parent before the
			// untabbed components are registered.
			component.defineParentForm(this);
		}
		if (fieldsTab.size() > 0) {
			for (Iterator iter = fieldsTab.iterator(); iter.hasNext();) {
				WFRComponent component = (WFRComponent)iter.next();
				if (component.getType() != 'F') {
					this.ownComponents.add(component);
					this.addComponent(component, this.lastTabCreated);
				}
			}
		}
	}

	public boolean getIMGAlter() {
		return this.img_alter;
	}

	public boolean getIMGCancel() {
		return this.img_cancel;
	}

	protected void addComponentByField2(WFRComponent c, String field) {
		if (field.length() > 0) {
			field = field + a.a("") + c.getForm().getCode();
			ArrayList<WFRComponent> components = null;
			if (this.componentsByField2.containsKey(field)) {
				components = (ArrayList<WFRComponent>)this.componentsByField2.get(field);
			}
			else {
				components = new ArrayList<WFRComponent>();
				this.componentsByField2.put(field, components);
			}
			if (!components.contains(c)) {
				components.add(c);
			}
			components.trimToSize();
		}
	}

	public boolean getIMGLog() {
		return this.img_log;
	}

	public int getX() {
		return this.posX;
	}

	public void createJSManager() throws Exception {
		// Rule processing uses the form's connection and only happens when the system has a
		// JavaScript manager; otherwise ruleJSManager stays null.
		if (this.sys.getJSManager() != null) {
			this.ruleJSManager = new WFRRuleJSManager(this.sys, this);
			this.ruleJSManager.process(this.db);
		}
	}

	public String getTable() {
		return this.table;
	}

	public boolean getIMGSave() {
		return this.img_save;
	}

	/**
	 * The first component registered under a name-plus-form-code key wins; later ones with the
	 * same name are not reachable here.
	 */
	protected void addComponentByName(WFRComponent c, String name) {
		if (name.length() > 0) {
			name = name + a.a("") + c.getForm().getCode();
			if (!this.componentsByName.containsKey(name)) {
				this.componentsByName.put(name, c);
			}
		}
	}

	public boolean getLogable() {
		return this.logable;
	}

	public void setOnlyManager(boolean b) {
		this.onlyManager = b;
	}

	public List<WFRComponent> getEditableComponents() {
		return this.editables;
	}

	public Map<String, String> getDefaultValues() {
		return this.defaults;
	}

	public List<WFRForm> getRecursiveDistinctGrids() {
		return this.getRecursiveGrids();
	}

	public boolean isExternal() {
		// A form counts as external when the system's external form list contains either its guid
		// or its code string.
		return this.sys.getExternalForms().contains(this.getGuid()) || this.sys.getExternalForms().contains(this.getCodeStr());
	}

	public boolean getIMGDefaultValues() {
		return this.img_default_values;
	}

	/**
	 * Loads the forms referenced by 'G' and 'D' components through the system and gathers their
	 * own grids and sub-forms recursively. The flag is set only at the end, so an exception leaves
	 * it unset and the next getter call runs the scan again.
	 */
	private void processRecursiveForms() throws Exception {
		if (this.formsProcessed) {
			return;
		}
		for (Iterator iter = this.components.values().iterator(); iter.hasNext();) {
			WFRComponent component = (WFRComponent)iter.next();
			if (component.getType() == 'G') {
				WFRForm form = this.sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), this.db);
				this.recursiveGrids.add(form);
				this.recursiveGrids.addAll(form.getRecursiveGrids());
				this.grids.add(form);
			}
			if (component.getType() == 'D') {
				WFRForm form = this.sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), this.db);
				this.recursiveSubForms.add(form);
				this.recursiveSubForms.addAll(form.getRecursiveSubForms());
				this.recursiveGrids.addAll(form.getRecursiveGrids());
				this.details.put(form, component);
				this.subForms.add(form);
			}
		}
		// Nested forms can be reached through several paths, so both recursive lists are reduced
		// to distinct entries.
		this.recursiveSubForms = Functions.extractDistinctList(this.recursiveSubForms);
		this.recursiveGrids = Functions.extractDistinctList(this.recursiveGrids);
		this.formsProcessed = true;
	}

	/**
	 * Concatenates the lists for each of the component's fields, so a component registered under
	 * several of those fields appears more than once.
	 */
	public List<WFRComponent> getComponentsByField(WFRComponent com) {
		String[] fields = com.getFields();
		List<WFRComponent> result = new ArrayList<WFRComponent>();
		for (String field : fields) {
			List<WFRComponent> coms = this.componentsByField.get(field + a.a("") + com.getForm().getCode());
			if (coms != null) {
				result.addAll(coms);
			}
		}
		return result;
	}

	/**
	 * A null argument is ignored; otherwise the component is hidden and recorded.
	 */
	public void addInvisibleComponent(WFRComponent c) {
		if (c != null) {
			this.invisibles.add(c);
			c.visible = false;
		}
	}

	public boolean isSystemMainForm() {
		return this.isSystemMainForm;
	}

	public boolean isExternalFormDependentRule(String rule) {
		// Always false for non-external forms, and also when no dependent rule list was built.
		if (this.isExternal()) {
			if (this.externalFormDependentRules == null) {
				return false;
			}
			else {
				return this.externalFormDependentRules.contains(rule);
			}
		}
		else {
			return false;
		}
	}

	public List<WFRMetaData> getAllFields() {
		return this.allFields;
	}

	public boolean getIMGLast() {
		return this.img_last;
	}

	public List<WFRForm> getRecursiveGrids() {
		try {
			this.processRecursiveForms();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return this.recursiveGrids;
	}

	public Map<String, List<WFRComponent>> getComponentsGroupByField2() {
		return this.componentsByField2;
	}

	public DBConnection getConnection(DBConnection db) throws Exception {
		return db.getDBConnection(this.getProperty(ComponentProperty.FONTEDEDADOS));
	}

	public List<String> getKeyFields() {
		return this.keyFields;
	}

	protected abstract WebrunProperties createFormProperties() throws Exception;

	/**
	 * Depth-first walk over this form and its sub-forms, collecting screen-editable components and
	 * deduplicating by field plus form code. A component with fields A and B is added twice, once
	 * per new key.
	 */
	private void fillComponents(List<WFRComponent> comps, List<String> fields, WFRForm _form) {
		List<WFRComponent> cs = _form.getScreenEditableComponents();
		if (cs != null && !cs.isEmpty()) {
			for (WFRComponent cWFRComponent : cs) {
				for (String f : cWFRComponent.getFields()) {
					String _f = f + a.a("") + cWFRComponent.getForm().getCode();
					if (!fields.contains(_f)) {
						fields.add(_f);
						comps.add(cWFRComponent);
					}
				}
			}
		}
		if (_form.hasSubForms()) {
			for (Iterator iterator = _form.getSubForms().iterator(); iterator.hasNext();) {
				WFRForm form = (WFRForm)iterator.next();
				this.fillComponents(comps, fields, form);
			}
		}
	}

	public WebrunProperties getFormProperties() {
		return this.formProperties;
	}

	public void setProperty(ComponentProperty propertyCode, String value) {
		if (this.formComponent != null) {
			this.formComponent.setProperty(propertyCode, value);
		}
		// Writes to both the form component, when present, and formProperties under the property's
		// description, keeping the two in step.
		this.formProperties.put(propertyCode.getDescription(), value);
	}

	public String getGuid() {
		return this.guid;
	}

	/**
	 * Starts the recursive collection with fresh lists, so each call returns a new list spanning
	 * this form and every nested sub-form.
	 */
	public List<WFRComponent> getScreenEditableAllFormsComponents() {
		List<WFRComponent> comps = new ArrayList<WFRComponent>();
		List<String> fields = new ArrayListCI<String>();
		this.fillComponents(comps, fields, this);
		return comps;
	}

	public boolean onlyRootManager() {
		return this.onlyRootManager;
	}

	public int getHeight() {
		// Reported height is 35 less than the stored value, so a stored 500 yields 465.
		return this.height - 35;
	}

	public boolean getIMGHelp() {
		return this.img_help;
	}

	public boolean hasCryptComponent() {
		return this.hasCrypt;
	}

	public String getSQL() {
		return this.SQL;
	}

	/**
	 * Sets the flag and calls the subclass's updateLog. In recursive mode each distinct grid is
	 * updated the same way and recurses into its own grids, so deeply nested grids can be updated
	 * more than once.
	 */
	public final void setLogable(boolean logable, boolean isRecursive, DBConnection db) throws Exception {
		this.logable = logable;
		this.updateLog(logable, db);
		if (isRecursive) {
			List<WFRForm> forms = Functions.extractDistinctList(this.getRecursiveGrids());
			for (Iterator iter = forms.iterator(); iter.hasNext();) {
				WFRForm formLoop = (WFRForm)iter.next();
				formLoop.setLogable(logable, isRecursive, db);
			}
		}
	}

	public List<WFRMetaData> getGridFields() {
		return this.gridFields;
	}
} // final class
