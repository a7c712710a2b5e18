/*
 * Models one form component: it holds its properties, bound fields, event actions and SQL
 * parameters, and answers layout, permission and dependency questions from them. The database
 * constructor reads raw properties and actions, then create() resets layout state and
 * createProperties() turns known keys into ComponentProperty entries, parameters, font, color and
 * type flags. Most getters read the properties map through getProperty(), which falls back to the
 * parent form's data source for FONTEDEDADOS. Column metadata for the component's SQL is built
 * lazily by createSQLMetaData() and cached. Hidden components are built from a field name alone
 * and get type 'Z' and a generated code.
 */
package wfr.com;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRComponent implements Cloneable, Serializable, ComponentInterface {

    protected boolean required;

    protected String name;

    /**
     * Raw name-to-value properties passed to create(); setProperty() keeps it in step with the
     * typed properties map.
     */
    protected WebrunProperties componentProperties;

    private static Logger logger = Logger.getLogger(WFRComponent.class);

    protected boolean hasDependence;

    protected WFRImage image;

    protected WFRMetaData[] metadatas;

    protected ArrayList<String> parameters;

    protected int formCode;

    protected boolean ro;

    public boolean visible = true;

    private static final long serialVersionUID = -2926302044046636030L;

    /**
     * Shared immutable map given to hidden components, so their action map can never be added to.
     */
    public static final Map<String, List<WFRAction>> EMPTY_ACTIONS = Collections.emptyMap();

    protected WFRField[] fields;

    /**
     * Data source of the parent form, returned by getProperty() when the component's own
     * FONTEDEDADOS is missing or blank.
     */
    protected String formConnectionProperty = "";

    /**
     * Lower bound added to generated codes in getGenCode().
     */
    private static final int HIDDEN_FIELDS_INC_VALUE = 90000000;

    protected int code;

    protected String color = "";

    protected int left;

    protected boolean onlyRootManager;

    protected int tab = 1;

    protected boolean cript;

    /**
     * Event name to actions, keyed case-insensitively; create() can replace it with the map it is
     * given.
     */
    protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);

    protected WFRForm form;

    /**
     * Column metadata keyed by upper-cased column name; null until createSQLMetaData() has run
     * with a connection or with an empty SQL.
     */
    protected Map<String, WFRMetaData> SQLMetaData;

    protected boolean hidden;

    protected boolean onlyManager;

    protected WFRAppearance.WFRFont font;

    protected DBConnection db;

    /**
     * Typed property values; getProperty() and toInt() read from here.
     */
    protected Map<ComponentProperty, String> properties;

    /**
     * Offsets added by getY() and getX() to the stored positions; create() resets both to 0.
     */
    protected int top;

    protected String[] tables;

    /**
     * Component type; 'Z' marks the hidden components made from a field name, which canChange()
     * never reports as changeable.
     */
    protected char type;

    protected ArrayList<String> dependentFields;

    public boolean isMultipleField(){
    	// True only when the field property splits into two or more names; an empty field property
    	// still gives one empty element.
    	return this.getFields().length > 1;
    }
    
    public double getPropertyAsDouble(ComponentProperty property, double defaultValue) {
		String value;

		// Blank or missing values give the default; other values are trimmed and parsed, so
		// non-numeric text throws NumberFormatException.
		if (((value = getProperty(property, null)) == null) || (value.trim().length() == 0)) {
			return defaultValue;
		} else {
			return Double.parseDouble(value.trim());
		}
	}
    
    public boolean getDependence() {
        return hasDependence;
    }

    public int getPropertyAsInt(ComponentProperty property) {
        return getPropertyAsInt(property, 0);
    }

    public void setTables(String[] tables) {
        this.tables = tables;
    }

    public WFRField getDataField(String name) {
        // Exact, case-sensitive match on the field name; when none matches, the first data field
        // is returned, so setDataFields() must have been called first.
        for (WFRField each : fields)
            if (each.getField().equals(name))
                return each;
        return this.getDataField();
    }

    public void addEvent(String property, WFRAction action) {
        List<WFRAction> list;
        // Creates the event's list on first use, so several actions on one event keep their
        // insertion order.
        if ((list = actions.get(property)) == null) {
            list = new ArrayList<WFRAction>();
            actions.put(property, list);
        }
        list.add(action);
        // Every field an action depends on also becomes a dependency of the component, which
        // canChange() consults.
        dependentFields.addAll(action.getDependentFields());
        dependentFields.trimToSize();
    }

    public String[] getTables() {
        return tables;
    }

    /**
     * Return the metadata for the specified field.
     *
     * @param column Column name.
     * @return metadata
     */
    public WFRMetaData getSQLMetaData(String column) {
        // The key is upper-cased to match how createSQLMetaData() stores it; createSQLMetaData()
        // must have produced a map first.
        return SQLMetaData.get(column.toUpperCase());
    }

    public void setRequired(boolean value) {
        required = value;
    }

    /**
     * Hashes the form GUID joined with the field name and shifts small results up. Example: an
     * absolute hash of 12345 becomes 90012345, while 150000000 is kept as is. A null field name
     * joins as the text "null".
     */
    protected static synchronized int getGenCode(WFRForm form, String campo) {
        int retorno = Math.abs((form.getGuid() + campo).hashCode());
        if (retorno < HIDDEN_FIELDS_INC_VALUE) {
            retorno += HIDDEN_FIELDS_INC_VALUE;
        }
        return retorno;
    }

    public String getProperty(ComponentProperty property) {
        return getProperty(property, "");
    }

    public String getColor() {
        return color;
    }

    public String getDescriptionSelecionados() {
    	return Functions.translate(getProperty(ComponentProperty.DESCRICAO_SELECIONADOS), form, form.getSystem().getApplicationResources());
    }

    public void setOnlyRootManager(boolean value) {
        onlyRootManager = value;
    }

    protected WebrunProperties createComponentProperties() throws Exception {
        // Builds the raw properties for this component from rows selected by its code and form
        // code; keys are trimmed, values kept as read.
        WebrunProperties componentProperties = new WebrunProperties();
        ResultSet rs = null;
        try {
            rs = db.getResultSetParameterized(a.a(""), 
            		code, formCode);
            while (rs.next()) {
            	componentProperties.put(rs.getString(a.a("")).trim(), rs.getString(a.a("")));
            }
        } finally {
            // Closed in finally so the result set is released even when reading a row fails.
            DBConnection.close(rs);
        }
        return componentProperties;
    }

    public void defineParentForm(WFRForm form) {
        // Only the data source fallback is refreshed; the form reference itself is left unchanged.
        formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
    }

    protected int toInt(ComponentProperty property, int defaultValue) {
        String value;
        // Reads the typed map directly, so unlike getPropertyAsInt() there is no FONTEDEDADOS
        // fallback and no trimming; " 5" would throw NumberFormatException.
        if ((value = properties.get(property)) == null || value.length() == 0) {
            value = defaultValue + "";
        }
        return Integer.parseInt(value);
    }

    /**
     * Builds a component without reading the database: the caller's map is used as the properties,
     * and the code is generated from the form GUID and the field property and reused as the form
     * code.
     */
    public WFRComponent(WFRForm form, Map<ComponentProperty, String> properties, char type) throws Exception {
        dependentFields = new ArrayListCI<String>();
        parameters = new ArrayListCI<String>();
        formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
        code = getGenCode(form, properties.get(ComponentProperty.CAMPO));
        formCode = code;
        this.form = form;
        image = null;
        this.type = type;
        this.properties = properties;
    }

    public boolean getPropertyAsBool(ComponentProperty property, boolean defaultValue) {
        String value;
        if (((value = getProperty(property, null)) == null) || value.trim().length() == 0) {
            return defaultValue;
        } else {
            return value.trim().equalsIgnoreCase("");
        }
    }

    protected int toInt(ComponentProperty property) {
        return toInt(property, 0);
    }

    public boolean onlyManager() {
        return onlyManager;
    }

    public int getY() {
        // Stored Y position plus the top offset; an absent position counts as 0.
        return toInt(ComponentProperty.POSICAO_Y) + top;
    }

    /**
     * Return the default component properties.
     *
     * @return component properties
     */
    public WebrunProperties getComponentProperties() {
        return componentProperties;
    }

    public boolean isDBAware() {
        // An empty field property splits into one empty name, so a component with no field is not
        // DB-aware.
        return getFields()[0].length() > 0;
    }

    public int getHeight() {
        return toInt(ComponentProperty.ALTURA);
    }

    public List<String> getParameters() {
        return parameters;
    }

    public void setOnlyManager(boolean v) {
        onlyManager = v;
    }

    public WFRForm getForm() {
        return form;
    }

    public WFRField[] getDataFields() {
        return fields;
    }

    public int getPropertyAsInt(ComponentProperty property, int defaultValue) {
        String value;
        if (((value = getProperty(property, null)) == null) || (value.trim().length() == 0)) {
            return defaultValue;
        } else {
            return Integer.parseInt(value.trim());
        }
    }

    /**
     * Reads each action row for this component, loads that action's parameters with a second
     * query, and registers the action under its event name through addEvent().
     */
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
        ResultSet rs = null;
        try {
            rs = db.getResultSetParameterized(a.a(""), code, formCode);
            while (rs.next()) {
                WebrunProperties params = new WebrunProperties();
                ResultSet rs2 = null;
                try {
                    rs2 = db.getResultSetParameterized(a.a(""), 
                    		rs.getInt(a.a("")), formCode, code, 
                            rs.getString(a.a("")));
                    while (rs2.next()) {
                        params.put(rs2.getString(a.a("")), rs2.getString(a.a("")));
                    }
                } finally {
                    DBConnection.close(rs2);
                }
                // Rule actions need an extra lookup; when it returns no row the action is skipped
                // instead of being registered.
                boolean add = true;
                if (ActionType.getByCode(rs.getInt(a.a(""))) == ActionType.EXECUTE_RULE) {
                    rs2 = null;
                    try {
                        rs2 = db.getResultSetParameterized(a.a(""), 
                        		params.getString(a.a("")));
                        if (rs2.next()) {
                            params.put(a.a(""), rs2.getString(a.a("")));
                        } else {
                            add = false;
                        }
                    } finally {
                        DBConnection.close(rs2);
                    }
                }
                if (add) {
                    WFRAction action = new WFRAction(ActionType
                            .getByCode(rs.getInt(a.a(""))), 
                            		rs.getString(a.a("")), params);
                    addEvent(rs.getString(a.a("")), action);
                }
            }
        } finally {
            DBConnection.close(rs);
        }
        // Returns the same map addEvent() filled, which create() then stores back into the actions
        // field.
        return actions;
    }

    /**
     * Return the field at DBAware.
     *
     * @return Database field
     */
    public String getField() {
        return getFields().length > 0 ? getFields()[0] : "";
    }

    public boolean isPassword() {
        return cript || getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("") || getProperty(ComponentProperty.SENHA).trim().equalsIgnoreCase("");

    }

    /**
     * Component type.
     *
     * @return component type
     */
    public char getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public void findParameters() {
        // Replaces any parameters collected so far with those found in the SQL property; the cast
        // requires getParams to return an ArrayList.
        parameters = (ArrayList<String>) WFRData.getParams(getProperty(ComponentProperty.SQL));
    }

    public List<String> getDependentFields() {
        return dependentFields;
    }

    public WFRComponent() {
        dependentFields = new ArrayListCI<String>();
        parameters = new ArrayListCI<String>();
        properties = new HashMap<ComponentProperty, String>();
    }

    /**
     * DB field name.
     *
     * @return field name
     */
    public String[] getFields() {
        // Splits the field property into the bound field names; missing properties split from the
        // empty default.
        return getProperty(ComponentProperty.CAMPO).split(a.a(""));
    }

    /**
     * Return the field at DBAware.
     *
     * @return Database field
     */
    public WFRField getDataField() {
        // Null when no data fields were set or the array is empty.
        return fields != null && fields.length > 0 ? fields[0] : null;
    }

    public Boolean isTabable(HTMLInterface htmlView) {

        Boolean flag = true;
        // Tab-excluded fields are cached per form code inside the HTML view, so each form's list
        // is loaded once per view.
        ArrayList<WFRTabableField> fieldList = (ArrayList<WFRTabableField>) htmlView
                .getTabableFieldMap()
                .get(this.getForm().getCodeStr());

        try {
            // An empty cached list is treated like a missing one and reloaded on every call.
            if (fieldList == null || fieldList.isEmpty()) {
                fieldList = new ArrayList<WFRTabableField>();
                WFRTabable tTable = new WFRTabable(htmlView);
                tTable.loadTabableFieldMap(fieldList, this.getForm().getCodeStr(), this.getForm().getSystem().getCode());
                htmlView.getTabableFieldMap().put(this.getForm().getCodeStr(), fieldList);
            }

            WFRTabableField tField = new WFRTabableField();
            tField.setCodigo(this.getCodeStr());
            // A component is tabbable unless an entry carrying its code string is found in the
            // form's list.
            if (fieldList.contains(tField)) {
                flag = false;
            }


        } catch (IOException e) {
            // On a read failure the error is logged and the component stays tabbable.
            logger.error(htmlView.getUser(), this.getForm().getSystem().getCode(), e.getMessage(), e); //NoI18n
        }
        return flag;
    }

    public void setTab(int value) {
        tab = value;
    }

    /**
     * Return true when one or more parameter is from the DBAware or if there is
     * some DB field specified in the SQL.
     *
     * @return
     */
    public boolean hasDBAwareParamsDependence() {
        boolean dependence = false;
        // Stops at the first non-blank parameter that does not match the component pattern; such a
        // parameter counts as a database dependence.
        for (final String camp : getParameters()) {
            if ((camp != null) && (camp.trim().length() > 0)
                    && (!Criteria.COMPONENT_PATTERN.matcher(camp.trim()).find())) {
                dependence = true;
                break;
            }
        }
        return dependence;
    }

    /**
     * Component code.
     *
     * @return component code
     */
    public int getCode() {
        return code;
    }

    public boolean isCrypt() {
        return cript || getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("");
    }

    private void createProperties(WebrunProperties p) throws Exception {
        ComponentProperty cprop;

        // Keys with no matching ComponentProperty are ignored; recognised keys are copied into the
        // typed map and some also fill derived fields.
        for (final String k : p.keySey()) {
            if ((cprop = ComponentProperty.getByDescription(k)) != null) {
                properties.put(cprop, p.getString(k));

                //atribui o valor as propriedades normais
                if (k.equalsIgnoreCase("SQL"))
                    parameters = (ArrayList<String>) WFRData.getParams(p.getString(k));
                if (k.equalsIgnoreCase(a.a("")))
                    parameters.addAll(WFRData.getParams(p.getString(k)));
                if (k.equalsIgnoreCase(a.a("")))
                    parameters.addAll(WFRData.getParams(p.getString(k)));
                if (k.equalsIgnoreCase(a.a(""))) {
                    font = WFRAppearance.getFont(p.getString(k));
                    // A parsed font matching one fixed name and size, with empty color and no
                    // bold, italic, strikeout or underline, is dropped and left null.
                    if (font != null && font.FONT.length() > 0 && font.FONT.equals(a.a("")) && font.SIZE.length() > 0 && font.SIZE.equals(a.a("")) && font.COLOR != null && font.COLOR.length() == 0 && font.BOLD == false && font.ITALIC == false && font.STRIKEOUT == false && font.UNDERLINE == false) {
                        font = null;
                    }
                }
                if (k.equalsIgnoreCase(ComponentProperty.COR.getDescription())) {
                    color = WFRAppearance.getColor(p.getString(k));
                    // An empty color becomes null, so getColor() can return null after create()
                    // although the field starts as "".
                    if (color != null && color.length() == 0) color = null;
                }
                if (k.equalsIgnoreCase(ComponentProperty.TIPO.getDescription()) && p.getString(k) != null && p.getString(k).startsWith("")) {
                    // The type text also sets the crypt, root-manager-only and manager-only flags
                    // by looking for markers inside it.
                    cript = p.getString(k).contains(a.a(""));
                    onlyRootManager = p.getString(k).contains(a.a(""));
                    onlyManager = p.getString(k).contains(a.a(""));
                }
            }
        }
        // Runs last so parameter properties are appended to whatever list the SQL handling left.
        findMoreParameters();
    }

    /**
     * Return true when readonly for component or form.
     *
     * @return
     */
    public boolean isReadOnly() {
        // Read-only comes from the component property or from the flag set by setReadOnly().
        return (getProperty(ComponentProperty.APENAS_LEITURA).trim().compareToIgnoreCase(a.a("")) == 0) || ro;
    }

    /**
     * Component constructor.
     *
     * @throws Exception
     * @param db Database connection
     * @param form WebRun application form
     * @param componentCode Component code
     * @param type Component type
     */
    public WFRComponent(DBConnection db, WFRForm form, int componentCode, char type)
            throws Exception {
        dependentFields = new ArrayListCI<String>();
        parameters = new ArrayListCI<String>();
        properties = new HashMap<ComponentProperty, String>();
        // Code, form code and connection must be set before the two loads below, which select rows
        // by them.
        code = componentCode;
        this.type = type;
        formCode = form.getCode();
        this.db = db;
        this.form = form;
        WebrunProperties p = this.createComponentProperties();
        // Properties are read before actions, and create() then stores both.
        create(db, form, p, this.createComponentActions());
    }

    /**
     * Return true when a change of the given field may affect this component.
     *
     * @param field
     * @return
     */
    public boolean canChange(String field) {
        // Changeable when the field is a dependency or any bound field name matches ignoring case;
        // the type check makes hidden components always return false.
        boolean wResult = dependentFields.contains(field);
        for (String f : getFields()) {
            wResult = (wResult || f.equalsIgnoreCase(field));
        }
        return type != 'Z' && wResult;
    }

    public boolean getPropertyAsBool(ComponentProperty property) {
        return getPropertyAsBool(property, false);
    }

    public double getPropertyAsDouble(ComponentProperty property) {
        return getPropertyAsDouble(property, 0.0);
    }

    public static WFRComponent getComponent(WFRForm form, char type) throws Exception {
        Map<ComponentProperty, String> properties = new HashMap<ComponentProperty, String>();
        // A new empty map means no field property, so the code is generated from the GUID followed
        // by "null".
        return new WFRComponent(form, properties, type);
    }

    /**
     * Shared set-up for the database and hidden constructors: resets offsets and read-only and
     * hidden state, reloads the form data source, builds the image and parses the given
     * properties.
     */
    protected void create(DBConnection db, WFRForm form, WebrunProperties properties, Map<String, List<WFRAction>> actions) throws Exception {
        this.db = db;
        top = 0;
        left = 0;
        ro = false;
        hidden = false;
        formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
        image = new WFRImage(form.getSystem(), db, properties.getInt(a.a("")));
        // Replaces the list made by the constructor with a plain ArrayList before
        // createProperties() fills it.
        parameters = new ArrayList<String>();
        componentProperties = properties;
        createProperties(properties);
        this.actions = actions;
    }

    /**
     * Creates a hidden component for the given field.
     */
    public WFRComponent(String field, WFRForm form)
            throws Exception {
        dependentFields = new ArrayListCI<String>();
        parameters = new ArrayListCI<String>();
        properties = new HashMap<ComponentProperty, String>();
        WebrunProperties p = new WebrunProperties();
        // The generated code keeps hidden components apart from stored ones while staying stable
        // for the same form and field.
        code = getGenCode(form, field);
        type = 'Z';
        this.form = form;
        formCode = form.getCode();
        p.put(ComponentProperty.CAMPO.getDescription(), field);
        p.put(ComponentProperty.NOME.getDescription(), field);
        // The connection field is still unassigned here, so create() receives null.
        create(db, form, p, EMPTY_ACTIONS);
        // Set after create() because create() resets hidden to false.
        hidden = true;

    }

    public Map<String, List<WFRAction>> getAllActions() {
        return actions;
    }

    public boolean containsSQLMetaData(String column) {
        // Null-safe, unlike getSQLMetaData(), so it can be called before metadata exists.
        return SQLMetaData != null && SQLMetaData.containsKey(column.toUpperCase());
    }

    public boolean hasFormReference() {
        return getProperty(ComponentProperty.CODIGO_FORM).length() != 0 && !getProperty(ComponentProperty.CODIGO_FORM).equals("");
    }

    public int getX() {
        // Stored X position plus the left offset. Example: position "10" with offset 0 gives 10.
        return toInt(ComponentProperty.POSICAO_X) + left;
    }

    public String getProperty(ComponentProperty property, String defaultValue) {
        String value;
        if (property == ComponentProperty.FONTEDEDADOS) {
            // The data source falls back to the form's when the component value is missing or only
            // whitespace.
            if (((value = properties.get(property)) == null) || (value.trim().length() == 0)) {
                return formConnectionProperty;
            } else {
                return value;
            }
        }
        // Other properties return a stored empty string as is; the default is used only when the
        // key is absent.
        if ((value = properties.get(property)) != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Return true if the component is required.
     * @return
     */
    public boolean isRequired() {
        return required;
    }

    protected void findMoreParameters() {
        Object[] values;
        String v;

        // Each of the three parameter properties holds newline-separated entries; for each entry
        // the text after the first separator is kept, otherwise the whole entry, and appended.
        if (getProperty(ComponentProperty.PARAMETROS).length() > 0) {
            values = Functions.stringToMap(getProperty(ComponentProperty.PARAMETROS), "\n", "").values().toArray();
            for (int i = 0; i < values.length; i++) {
                if (((String) values[i]).indexOf(a.a("")) != -1)
                    v = ((String) values[i]).substring(((String) values[i]).indexOf(a.a("")) + 1);
                else
                    v = (String) values[i];
                parameters.add(v);
            }
        }

        if (getProperty(ComponentProperty.PARAMETROS_PRINCIPAL).length() > 0) {
            values = Functions.stringToMap(getProperty(ComponentProperty.PARAMETROS_PRINCIPAL), "\n", "").values().toArray();
            for (int i = 0; i < values.length; i++) {
                if (((String) values[i]).indexOf(a.a("")) != -1)
                    v = ((String) values[i]).substring(((String) values[i]).indexOf(a.a("")) + 1);
                else
                    v = (String) values[i];
                parameters.add(v);
            }
        }

        if (getProperty(ComponentProperty.PARAMETROS_SELECIONADOS).length() > 0) {
            values = Functions.stringToMap(getProperty(ComponentProperty.PARAMETROS_SELECIONADOS), "\n", "").values().toArray();
            for (int i = 0; i < values.length; i++) {
                if (((String) values[i]).indexOf(a.a("")) != -1)
                    v = ((String) values[i]).substring(((String) values[i]).indexOf(a.a("")) + 1);
                else
                    v = (String) values[i];
                parameters.add(v);
            }
        }
        // The cast inside findParameters() and create() keeps parameters an ArrayList, which this
        // call needs.
        parameters.trimToSize();
    }

    public String getDescription() {
    	return Functions.translate(getProperty(ComponentProperty.DESCRICAO), form, form.getSystem().getApplicationResources());
    }

    /**
     * setting the read only for the component.
     *
     * @param ro the read only
     */
    public void setReadOnly(boolean ro) {
        this.ro = ro;
    }

    public boolean onlyRootManager() {
        return onlyRootManager;
    }

    /**
     * Return the SQL type property of the component.
     *
     * @return SQL type property
     */
    public int getSQLTypeProperty() {
        // Missing or empty SQL type gives 0.
        return toInt(ComponentProperty.TIPO_SQL, 0);
    }

    /**
     * Return true if the component is visible.
     *
     * @return
     */
    public boolean isVisible() {
        String value;
        if ((value = getProperty(ComponentProperty.VISIVEL).trim().toLowerCase()).length() == 0) {
            return true;
        } else {
            return value.equals("");
        }
    }

    /**
     * Component string code.
     *
     * @return
     */
    public String getCodeStr() {
        return String.valueOf(code);
    }

    /**
     * Changes the component property, also in the component properties
     * collection when it exists.
     *
     * @param pro the property to change
     * @param value the value to set
     */
    public void setProperty(ComponentProperty pro, String value) {
        // The typed map is created on demand for components built without one.
        if (properties == null) {
            properties = new HashMap<ComponentProperty, String>();
        }
        properties.put(pro, value);
        if (componentProperties != null) {
            // Derived values such as parameters, font, color and the cached name are not
            // recomputed by this call.
            componentProperties.put(pro.getDescription(), value);
        }
    }

    public void setMetaDatas(WFRMetaData[] data) {
        metadatas = data;
    }

    public int getWidth() {
        int value;

        // Missing or empty size falls back to the sum of the grid widths of the metadata, or 0
        // without metadata; an explicit -1 triggers the same sum.
        if ((value = toInt(ComponentProperty.TAMANHO, -1)) == -1) {
            value = 0;
            if (metadatas != null) {
                for (WFRMetaData data : metadatas) {
                    value += data.getGridWidth();
                }
            }
        }
        return value;
    }

    public WFRComponent(DBConnection db, WFRForm form, WebrunProperties properties) throws Exception {
        dependentFields = new ArrayListCI<String>();
        parameters = new ArrayListCI<String>();
        this.properties = new HashMap<ComponentProperty, String>();
        // Starts from an empty case-insensitive action map, so no actions are read from the
        // database.
        create(db, form, properties, new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * @param fields the fields to set
     */
    public void setDataFields(WFRField[] fields) {
        this.fields = fields;
    }

    public boolean isEnabled() {
        String value;
        if ((value = getProperty(ComponentProperty.HABILITADO).trim().toLowerCase()).length() == 0) {
            return true;
        } else {
            return value.equals("");
        }
    }

    /**
     * These metas add information such as the size of the grid.
     *
     * @return the metadatas
     */
    public WFRMetaData[] getMetaDatas() {
        return metadatas;
    }

    /**
     * Return the component name property. If it does not have Name in its
     * properties the name is built from the component identifier code.
     *
     * @return name
     */
    public String getName() {
        // The name is cached on first call, so later changes to the name property are not seen.
        // Without a name property it is built from a fixed prefix and the code.
        if (name == null) {
            name = getProperty(ComponentProperty.NOME);
            if (name.length() == 0) name = a.a("") + code;
        }
        return name;
    }

    /**
     * Sets whether the component has some relation with some field.
     *
     * @param dependence
     */
    public void setDependence(boolean dependence) {
        this.hasDependence = dependence;
    }

    public List<WFRAction> getActions(String event) {
        return actions.get(event);
    }

    /**
     * Return true when the component does not have visibility on the form,
     * interface.
     *
     * @return
     */
    public boolean getHidden() {
        return hidden;
    }

    public WFRAppearance.WFRFont getFont() {
        return font;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the properties maps, actions
        // and parameter lists with the original.
        return (WFRComponent)super.clone();
    }
    
    public String getDescriptionPrincipal() {
    	return Functions.translate(getProperty(ComponentProperty.DESCRICAO_PRINCIPAL), form, form.getSystem().getApplicationResources());
    }
    
    /**
     * Create metadata for SQL components.
     *
     * @param db Database connection used to read the metadata of the
     * component SQL.
     * @return metadata of the component columns
     */
    public Map<String, WFRMetaData> createSQLMetaData(DBConnection db) {

        ResultSet rs = null;

        String sql = "";

        // The cached map is returned on later calls; an empty SQL caches an empty map without
        // touching the database.
        if (SQLMetaData == null) {
            if (getProperty(ComponentProperty.SQL).length() == 0) {
                SQLMetaData = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
                return SQLMetaData;
            } else {
                // Without a connection nothing is cached and null is returned, so a later call
                // with a connection can still build the map.
                if (db != null) {
                    SQLMetaData = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);

                    try {
                        String conName = getProperty(ComponentProperty.FONTEDEDADOS);
                        // The connection is chosen by the component's data source, which falls
                        // back to the form's.
                        db = db.getDBConnection(conName);
                        sql = getProperty(ComponentProperty.SQL);

                        rs = db.getResultSet4Metadata(sql);

                        try {
                            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                                WFRField f = null;
                                // Binary columns get no metadata entry.
                                if (WFRData.isBinary(rs, rs.getMetaData().getColumnName(i))) {
                                    continue;
                                }
                                // With a named data source the table name is prefixed with it
                                // before looking up the system field.
                                if (conName.length() > 0) {
                                    f = getForm().getSystem().getField(rs.getMetaData().getSchemaName(i), conName + "" + rs.getMetaData().getTableName(i), rs.getMetaData().getColumnName(i));
                                } else {
                                    f = getForm().getSystem().getField(rs.getMetaData().getSchemaName(i), rs.getMetaData().getTableName(i), rs.getMetaData().getColumnName(i));
                                }

                                String desc = rs.getMetaData().getColumnName(i);
                                if (f != null) {
                                    // The field description, when found, replaces the raw column
                                    // name as the label.
                                    desc = f.getDescription();
                                }

                                WFRMetaData m = new WFRMetaData(rs.getMetaData().getColumnName(i), desc, rs.getMetaData().getColumnDisplaySize(i), getProperty(ComponentProperty.SQL), rs, conName);
                                m.setDataType(getForm().getSystem(), rs);
                                this.SQLMetaData.put(rs.getMetaData().getColumnName(i).toUpperCase(), m);
                            }
                        } finally {
                            DBConnection.close(rs);
                        }
                    } catch (Exception e) {
                        logger.info("", //NoI18n
                                getForm().getSystem().getCode(),
                                sql);

                        logger.error("", //NoI18n
                                getForm().getSystem().getCode(), e);
                    }
                    return SQLMetaData;
                }
            }
        }
        return SQLMetaData;
    }

    public int getTab() {
        return tab;
    }

}
