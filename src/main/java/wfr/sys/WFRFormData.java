/*
 * Collects one form's field values, usually a result set row, as FormFieldItem entries. Each entry
 * goes into four index-aligned lists (items, fields, values, components) and a case-insensitive
 * map by field name. add marks each entry as changed by comparing it with the result set.
 * changeValue later edits the value and keeps the changed flag set once it is true. Changed values
 * go back through each component's data type or are bound to a PreparedStatement through
 * setParams. The same values become parameters for before-triggers and for rule actions on form
 * events.
 */
package wfr.sys;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ArrayListCI;
import wfr.util.Functions;

public class WFRFormData
{
  private WFRForm form;
  private List<String> fields;
  private List<WFRComponent> components;
  private List<Object> values;
  private WFRData data;
  /**
   * Case-insensitive lookup by field name. A repeated name replaces the map entry, so lookups
   * return the last item added, while the lists keep both.
   */
  private Map<String, Object> map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  private List<FormFieldItem> items;
  private WFRResultSet rs;
  private String SQL;
  private HttpServletRequest request;
  private boolean cached;
  private boolean developmentMode;
  private PrintWriter out;
  
  /**
   * Leaves rs, form and data null, so fill, the mode checks, triggers and rules cannot be used
   * until those are set.
   */
  public WFRFormData()
  {
    this.items = new ArrayList();
    this.fields = new ArrayListCI();
    this.values = new ArrayList();
    this.components = new ArrayList();
    this.SQL = "";
    this.developmentMode = false;
    this.cached = false;
  }
  
  public WFRFormData(WFRResultSet rs, HttpServletRequest request, WFRForm form, WFRData data, PrintWriter out)
  {
    this.items = new ArrayList();
    this.fields = new ArrayListCI();
    this.values = new ArrayList();
    this.components = new ArrayList();
    this.SQL = "";
    this.developmentMode = false;
    this.cached = false;
    this.rs = rs;
    this.form = form;
    this.out = out;
    this.data = data;
    this.request = request;
  }
  
  public boolean contains(String field)
  {
    return this.map.containsKey(field);
  }
  
  /**
   * Fills right away, with null columns stored as empty strings and one component per column.
   */
  public WFRFormData(WFRResultSet rs, WFRForm form)
    throws Exception
  {
    this.items = new ArrayList();
    this.fields = new ArrayListCI();
    this.values = new ArrayList();
    this.components = new ArrayList();
    this.SQL = "";
    this.developmentMode = false;
    this.cached = false;
    this.rs = rs;
    this.form = form;
    fill(rs);
  }
  
  @Deprecated
  public Object getValue(String field)
  {
    // Splits the name on a regex separator and returns the composite value of the parts.
    return getValue(field.split(a.a("")));
  }
  
  public void fill(WFRResultSet resultSet)
    throws Exception
  {
    fill(resultSet, true);
  }
  
  public PrintWriter getPrintWriter()
  {
    return this.out;
  }
  
  public void setPrintWriter(PrintWriter writer)
  {
    this.out = writer;
  }
  
  public WFRForm getForm()
  {
    return this.form;
  }
  
  public FormFieldItem add(String field, Object value, WFRComponent com)
    throws SQLException
  {
    return add(field, value, com, true);
  }
  
  /**
   * One name returns the item's raw value. Several names are each converted with toString, with
   * null for missing items or null values, and joined by Functions.createCompositeValue. For
   * example, names A and B with values 1 and null give the strings 1 and null.
   */
  public Object getValue(String[] names)
  {
    if (names.length == 1)
    {
      FormFieldItem ffi = (FormFieldItem)this.map.get(names[0]);
      if (ffi != null) {
        return ffi.value;
      }
      return null;
    }
    String[] strValues = new String[names.length];
    for (int j = 0; j < names.length; j++)
    {
      FormFieldItem ffi = (FormFieldItem)this.map.get(names[j]);
      if (ffi != null && ffi.value != null) {
        strValues[j] = ffi.value.toString();
      } else {
        strValues[j] = null;
      }
    }
    return Functions.createCompositeValue(names, strValues);
  }
  
  public boolean isInInsertMode()
    throws Exception
  {
    // Without a result set the form is never in insert mode; with one, data must be set.
    if (this.rs != null) {
      return this.data.isInInsert(this.rs);
    }
    return false;
  }
  
  public FormFieldItem add(String field, Object value, WFRComponent com, boolean checkChanged)
    throws SQLException
  {
    FormFieldItem ffi = null;
    boolean isAutoinc = false;
    // The autoincrement flag comes from the result set metadata. Any failure, such as a field that
    // is not a column, leaves it false.
    if (this.rs != null) {
      try
      {
        ResultSetMetaData rsmd = this.rs.getMetaData();
        int col = this.rs.findColumn(field);
        isAutoinc = rsmd.isAutoIncrement(col);
      }
      catch (Exception e) {}
    }
    ffi = new FormFieldItem(field, value, com, isAutoinc);
    // Without a result set, or when checking is turned off, the field counts as changed, so it is
    // written and bound.
    if ((this.rs != null) && (checkChanged)) {
      ffi.changed = this.rs.checkChanged(field, Data.getObject(value));
    } else {
      ffi.changed = true;
    }
    // All five stores must be updated together, because other methods read the lists by a shared
    // index.
    this.map.put(field, ffi);
    this.items.add(ffi);
    this.fields.add(field);
    this.values.add(value);
    this.components.add(com);
    // Only the last autoincrement field added is kept.
    if (ffi.autoinc) {
      this.autoincField = ffi;
    }
    return ffi;
  }
  
  public List<FormFieldItem> getItems()
  {
    return this.items;
  }
  
  public void fill(WFRResultSet resultSet, boolean nullAsEmpty)
    throws Exception
  {
    fill(resultSet, nullAsEmpty, false);
  }
  
  /**
   * Columns are numbered from 1. A column that cannot be read becomes null, and then an empty
   * string when nullAsEmpty is set. form must be non-null.
   */
  public void fill(WFRResultSet resultSet, boolean nullAsEmpty, boolean allComponents)
    throws Exception
  {
    if (resultSet == null) {
      return;
    }
    ResultSetMetaData rsmd = resultSet.getMetaData();
    for (int i = 1; i <= rsmd.getColumnCount(); i++)
    {
      Object newObj = null;
      try
      {
        newObj = resultSet.getObject(i);
      }
      catch (Exception ex) {}
      if ((newObj == null) && (nullAsEmpty)) {
        newObj = "";
      }
      String fieldName = rsmd.getColumnName(i);
      // The column label is tried before the column name, and the label becomes the field name
      // only when the form has components bound to it.
      List<WFRComponent> lst = this.form.getComponentsByField2(rsmd.getColumnLabel(i));
      if (!lst.isEmpty())
      {
        fieldName = rsmd.getColumnLabel(i);
      }
      else
      {
        lst = this.form.getComponentsByField2(fieldName);
      }
      // A column with no component is still added, with a null component, so write-back skips it.
      if (lst.isEmpty())
      {
        add(fieldName, newObj, null);
      }
      else
      {
        // With allComponents, one item is added per bound component, all under the same field
        // name. Without it, only the first component gets an item.
        if (allComponents)
        {
          Iterator it = lst.iterator();
          while (it.hasNext())
          {
            WFRComponent cmp = (WFRComponent)it.next();
            Object obj = newObj;
            // A value is wrapped in Data with the component's SQL type only when the component has
            // a typed data field for this name.
            if ((cmp.getDataField(fieldName) != null) && (cmp.getDataField(fieldName).getDataType() != null)) {
              obj = new Data(newObj, cmp.getDataField(fieldName).getDataType().getSQLType());
            }
            add(fieldName, obj, cmp);
          }
        }
        else
        {
          WFRComponent cmp = lst.get(0);
          Object obj = newObj;
          if ((cmp.getDataField(fieldName) != null) && (cmp.getDataField(fieldName).getDataType() != null)) {
            obj = new Data(newObj, cmp.getDataField(fieldName).getDataType().getSQLType());
          }
          add(fieldName, obj, cmp);
        }
      }
    }
  }
  
  public void updateResultSet()
    throws Exception
  {
    // Writes every item that has a component and is not autoincrement, whether or not it changed.
    // Each such component needs a typed data field for its field name.
    for (int i = 0; i < this.fields.size(); i++) {
      if ((this.components.get(i) != null) && (!this.items.get(i).autoinc)) {
        this.components.get(i)
          .getDataField(this.fields.get(i))
          .getDataType()
          .updateObjectResultSet(this.fields.get(i), this.values.get(i), this.rs);
      }
    }
  }
  
  public List<WFRComponent> updateResultSetWithChanged(WFRData wfrData)
    throws Exception
  {
    List<WFRComponent> written = new ArrayList();
    // Writes nothing when the result set has no current data. The returned list holds one
    // component for each changed item written.
    if (wfrData.hasData(this.rs)) {
      for (int i = 0; i < this.fields.size(); i++)
      {
        FormFieldItem item = this.items.get(i);
        if (item.changed)
        {
          WFRComponent cmp = this.components.get(i);
          if (cmp != null)
          {
            cmp.getDataField(this.fields.get(i))
              .getDataType()
              .updateObjectResultSet(this.fields.get(i), this.values.get(i), this.rs);
            written.add(this.components.get(i));
          }
        }
      }
    }
    return written;
  }
  
  public WFRComponent getComponent(String field)
  {
    FormFieldItem ffi = (FormFieldItem)this.map.get(field);
    if (ffi != null) {
      return ffi.com;
    }
    return null;
  }
  
  public void changeValue(String field, Object value)
    throws Exception
  {
    // Updates every item whose name matches without case, including the duplicates that
    // allComponents creates.
    for (int i = 0; i < this.items.size(); i++)
    {
      FormFieldItem item = this.items.get(i);
      if (item.field.equalsIgnoreCase(field))
      {
        this.values.set(i, value);
        // The changed flag stays set once true. For example, with value 1, changing to 1 leaves it
        // false, changing to 2 sets it, and changing back to 1 keeps it set. The comparison must
        // run before item.value is overwritten below.
        if (!item.changed) {
          item.changed = (!Functions.objectEquals(item.value, value));
        }
        item.value = value;
      }
    }
  }
  
  public void changeValue(String field, Object value, boolean checkResultSet)
    throws Exception
  {
    for (int i = 0; i < this.items.size(); i++)
    {
      FormFieldItem item = this.items.get(i);
      if (item.field.equalsIgnoreCase(field))
      {
        this.values.set(i, value);
        item.value = value;
        // When checking the result set, the new value is compared with the stored column and the
        // flag stays set once true. Otherwise the field is forced to changed.
        if (checkResultSet)
        {
          if (!item.changed) {
            item.changed = this.rs.checkChanged(field, Data.getObject(value));
          }
        }
        else {
          item.changed = true;
        }
      }
    }
  }
  
  public boolean changed()
    throws Exception
  {
    // True as soon as any single item is changed; false for an empty form.
    for (int i = 0; i < this.items.size(); i++) {
      if (this.items.get(i).changed) {
        return true;
      }
    }
    return false;
  }
  
  public List<String> getFields()
  {
    return this.fields;
  }
  
  public List<WFRComponent> getComponents()
  {
    return this.components;
  }
  
  public WFRFormData(WFRResultSet rs)
  {
    this.items = new ArrayList();
    this.fields = new ArrayListCI();
    this.values = new ArrayList();
    this.components = new ArrayList();
    this.SQL = "";
    this.developmentMode = false;
    this.cached = false;
    this.rs = rs;
  }
  
  public List<Object> getValues()
  {
    return this.values;
  }
  
  public void setSQL(String sql)
  {
    this.SQL = sql;
  }
  
  public boolean isInEditMode()
    throws Exception
  {
    if (this.rs != null) {
      return this.data.isInEdit(this.rs);
    }
    return false;
  }
  
  public String getSQL()
  {
    return this.SQL;
  }
  
  public String getInsertSQL()
    throws Exception
  {
    return this.data.getInsertSQL(this.form, this.rs, this);
  }
  
  public WFRResultSet getResultSet()
  {
    return this.rs;
  }
  
  public void setCached(boolean cached)
  {
    this.cached = cached;
  }
  
  public boolean executeTrigger(String trigger)
    throws Exception
  {
    // A cached form skips its trigger, and the call reports true.
    return executeTrigger(trigger, this.cached);
  }
  
  public void setParams(PreparedStatement ps, StringBuffer sb)
    throws SQLException
  {
    // Binds only values that are changed and not autoincrement, in item order, so the statement's
    // placeholders must list the same fields in that order.
    List<Object> objs = new ArrayList(this.items.size());
    for (int i = 0; i < this.values.size(); i++) {
      if ((!this.items.get(i).autoinc) && (this.items.get(i).changed)) {
        objs.add(this.values.get(i));
      }
    }
    Functions.setParams(ps, objs, sb);
  }
  
  public FormFieldItem getAutoincField()
  {
    return this.autoincField;
  }
  
  /**
   * rs must be non-null.
   */
  public DBConnection getConnection()
  {
    return this.rs.getConnection();
  }
  
  public boolean executeTrigger(String trigger, boolean skip)
    throws Exception
  {
    if (skip) {
      return true;
    }
    // The trigger name is a fixed prefix, the form's table and the suffix, for example the prefix
    // plus ORDERS_BEFORE_UPD. The last argument is false only for the before-delete suffix.
    return this.data.execTriggerBefore(this.form, this, a.a("") + this.form.getTable() + trigger, !trigger.equals(TRIGGER_BEFORE_DELETE));
  }
  
  public Variant executeRule(String event)
    throws Exception
  {
    // A cached form skips its rules and gets VARIANT_NULL.
    return executeRule(event, this.cached);
  }
  
  public Variant executeRule(String event, boolean skip)
    throws Exception
  {
    // Runs the first action for this event with code 12 that resolves to a non-JavaScript rule,
    // and returns its result. JavaScript rules are passed over, and with no match the method
    // returns VARIANT_NULL.
    if (!skip)
    {
      List<WFRAction> lst = this.form.getActions(event);
      if (lst != null)
      {
        Iterator it = lst.iterator();
        while (it.hasNext())
        {
          WFRAction action = (WFRAction)it.next();
          // action code 12: execute rule
          if (action.getCode() == 12)
          {
            String ruleClassName = action.getParam(a.a(""));
            String jsparam = action.getParam(a.a(""));
            boolean isJS = true;
            // With no explicit flag, the JavaScript manager decides by the rule name. An explicit
            // value of 1 means JavaScript, and any other value means a Java rule.
            if ((jsparam == null) || (jsparam.length() <= 0))
            {
              isJS = this.form.getSystem().getJSManager().isJSRule(ruleClassName);
            }
            else
            {
              if (!jsparam.equals("1")) {
                isJS = false;
              } else {
                isJS = true;
              }
            }
            if (!isJS)
            {
              WFRRule rule = null;
              Variant[] values = null;
              WFRRuleClient ruleClient = new WFRRuleClient(this.form.getSystem(), this.data, this.out, this.request);
              rule = this.form.getSystem().getRuleManager().getRuleClass(ruleClassName, ruleClient, this.data.connection(), this, this.developmentMode);
              // Parameters are given one per line. When any are given, their number must equal the
              // rule's declared parameter count, or a WFRRuleException reports both counts.
              List param = Functions.stringToList(action.getParam(a.a("")), "\n", a.a(""));
              if ((param != null) && (!param.isEmpty()))
              {
                if (param.size() != rule.getMetaData().size()) {
                  throw new WFRRuleException(ExceptionMessage.ERROR_WRONG_FLOW_PARAMS, ruleClassName, new Object[] { ruleClassName, Integer.valueOf(rule.getMetaData().size()), Integer.valueOf(param.size()) });
                }
                values = new Variant[param.size()];
                for (int i = 0; i < param.size(); i++)
                {
                  // Each parameter is tried as a literal, then as a field without database
                  // binding, then as a field. If none matches, it stays VARIANT_NULL.
                  Matcher matcher = LITERAL_PATTERN.matcher((CharSequence)param.get(i));
                  Variant value = Variant.VARIANT_NULL;
                  if (matcher.find())
                  {
                    value = VariantPool.get(matcher.group(1));
                  }
                  else
                  {
                    matcher = FIELD_NO_DBAWARE_PATTERN.matcher((CharSequence)param.get(i));
                    if (matcher.find())
                    {
                      String fieldName = matcher.group(1);
                      Object obj = getValue(new String[] { fieldName });
                      // A field with no value in this data falls back to the current request's
                      // parameter for the component's code, when both the component and the
                      // request exist.
                      if (obj == null)
                      {
                        WFRComponent cmp = this.form.getComponentByName(fieldName);
                        HttpServletRequest rq = HTMLInterface.CURRENT_REQUEST.get();
                        if ((cmp != null) && (rq != null)) {
                          obj = rq.getParameter(a.a("") + cmp.getCode());
                        }
                      }
                      if (obj == null) {
                        value = Variant.VARIANT_NULL;
                      } else {
                        // The text form of the value is typed by the rule's declared parameter at
                        // the same position.
                        value = new Variant(rule.getMetaData().get(i), obj.toString());
                      }
                    }
                    else
                    {
                      matcher = FIELD_PATTERN.matcher((CharSequence)param.get(i));
                      if ((matcher.find()) && (matcher.group(1).length() > 0))
                      {
                        String fieldName = matcher.group(1);
                        Object obj = getValue(new String[] { fieldName });
                        // Autoincrement placeholders are unwrapped to their object; any other
                        // value, including null, is wrapped as it is.
                        if ((obj instanceof Criteria.AutoincValue)) {
                          value = new Variant(((Criteria.AutoincValue)obj).getObject());
                        } else {
                          value = new Variant(obj);
                        }
                      }
                    }
                  }
                  values[i] = value;
                }
              }
              else
              {
                // With no parameters given, the rule still gets one VARIANT_NULL for each declared
                // parameter.
                values = new Variant[rule.getMetaData().size()];
                for (int i = 0; i < values.length; i++) {
                  values[i] = Variant.VARIANT_NULL;
                }
              }
              return rule.execute(values);
            }
          }
        }
      }
    }
    return Variant.VARIANT_NULL;
  }
  
  public void setDevelopmentMode(boolean developmentMode)
  {
    this.developmentMode = developmentMode;
  }
  
  public void fill()
    throws Exception
  {
    // Refills from the stored result set and appends to any items already present.
    fill(this.rs);
  }
  
  public static final Pattern FIELD_PATTERN = Pattern.compile(a.a(""));
  public static final Pattern FIELD_NO_DBAWARE_PATTERN = Pattern.compile(a.a(""));
  public static final Pattern LITERAL_PATTERN = Pattern.compile(a.a(""));
  /**
   * Suffixes joined to the form's table name in executeTrigger.
   */
  public static final String TRIGGER_BEFORE_INSERT = "_BEFORE_INS";
  public static final String TRIGGER_BEFORE_UPDATE = "_BEFORE_UPD";
  public static final String TRIGGER_BEFORE_DELETE = "_BEFORE_DEL";
  public static final String BEFORE_INSERT = "Antes de Inserir";
  public static final String AFTER_INSERT = "Depois de Inserir";
  public static final String BEFORE_UPDATE = "Antes de Gravar";
  public static final String AFTER_UPDATE = "Depois de Gravar";
  public static final String BEFORE_DELETE = "Antes de Deletar";
  public static final String AFTER_DELETE = "Depois de Deletar";
  private FormFieldItem autoincField;
  
  /**
   * The same instance sits in the items list and the map, so changing value or changed here shows
   * through both.
   */
  public class FormFieldItem
  {
    public String field;
    public boolean autoinc = false;
    public Object value;
    public boolean changed = false;
    public WFRComponent com;
    
    public FormFieldItem(String name, Object obj, WFRComponent com, boolean ai)
    {
      this.field = name;
      this.value = obj;
      this.com = com;
      this.autoinc = ai;
    }
  }
}
