/*
 * Turns a SQL text into one with placeholder markers plus a list of values to bind, one per
 * parameter name that WFRData.getParams finds in the text. create rewrites each name to a marker
 * and adds one null value per name. The constructors then fill those values. Component references
 * and names with either constant prefix are resolved through the system's constants. Other names
 * come from a result set column or from the form's cached values. Index i of getValues always
 * belongs to index i of the params list.
 */
package wfr.sys;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;

public class PreparedSQL
{
  
  /**
   * With a null result set and a null request, only constant-style parameters get values here;
   * every other parameter stays null.
   */
  public PreparedSQL(String SQL, WFRData data)
    throws Exception
  {
    this.data = data;
    

    create(SQL);
    addValuesFromResultSet(null, null);
  }
  
  /**
   * Walks params by index and writes into the matching slot of values, so create must have run
   * first. A parameter that fits no branch keeps its current value.
   */
  public void addValuesFromResultSet(ResultSet resultSet, HttpServletRequest rq)
    throws Exception
  {
    for (int i = 0; i < this.params.size(); i++)
    {
      String p = this.params.get(i);
      if (this.data != null)
      {
        // Component references are tested first, so a name that matches the pattern and also
        // starts with a constant prefix is resolved as a component.
        Matcher matcher = COMPONENT_PATTERN.matcher(p);
        if (matcher.find())
        {
          String cID = getComponentName(matcher);
          // The component name found by getComponentName is joined to a fixed prefix and then
          // looked up as a system constant.
          Object value = this.data.getSystem().getSystemConstant(this.data.connection(), this.data.getHtmlInterface(), a.a("") + cID, rq);
          this.values.set(i, value);
        }
        else if ((p.startsWith(a.a("")))||
          (p.startsWith(a.a("")))) {
          // Both prefixes are stripped and underscores become colons, so a remaining name such as
          // A_B is looked up as A:B.
          p = p.replace(a.a(""), "");
          p = p.replace(a.a(""), "");
          p = p.replace('_', ':');
          Object value = this.data.getSystem().getSystemConstant(this.data.connection(), this.data.getHtmlInterface(), p, rq);
          this.values.set(i, value);
        }
        else if (resultSet != null)
        {
          // When the result set has no current data, the slot is cleared to null instead of
          // keeping an earlier value.
          if (this.data.hasData(resultSet)) {
            this.values.set(i, resultSet.getObject(this.params.get(i)));
          } else {
            this.values.set(i, null);
          }
        }
      }
      else if (resultSet != null) {
        this.values.set(i, resultSet.getObject(this.params.get(i)));
      }
    }
  }
  
  public PreparedSQL(String SQL, WFRData data, HttpServletRequest rq)
    throws Exception
  {
    this.data = data;
    

    create(SQL);
    addValuesFromResultSet(null, rq);
  }
  
  public List<Object> getValues()
  {
    return this.values;
  }
  
  /**
   * Leaves data null and every value null, so a later addValuesFromResultSet only copies columns.
   */
  public PreparedSQL(String SQL)
  {
    create(SQL);
  }
  
  public void create(String SQL)
  {
    // One value slot is added per parameter, so values stays the same length as params.
    List parameters = WFRData.getParams(SQL);
    List newValues = new ArrayList();
    if ((parameters != null) && (parameters.size() > 0)) {
      for (int i = 0; i < parameters.size(); i++) {
        newValues.add(null);
      }
    }
    // reverse sorted order, so longer names sharing a prefix are replaced first
    List aux = new ArrayList(parameters);
    Collections.sort(aux);
    Collections.reverse(aux);
    // Each parameter name is replaced with String.replaceAll, so the name is used as a regular
    // expression.
    for (int i = 0; i < aux.size(); i++)
    {
      String str = "" + (String)aux.get(i);
      SQL = SQL.replaceAll(str, a.a(""));
    }
    // Both lists are appended to rather than replaced, so they stay aligned even if create is
    // called again.
    this.params.addAll(parameters);
    this.values.addAll(newValues);
    

    this.SQL = SQL;
  }
  
  /**
   * Only the text changes; params and values keep their contents, so the new text must still use
   * the same markers in the same order.
   */
  public void setSQL(String SQL)
  {
    this.SQL = SQL;
  }
  
  public String toString()
  {
    return this.SQL;
  }
  
  public PreparedSQL(String SQL, WFRData data, WFRForm form, HttpServletRequest rq)
    throws Exception
  {
    this.data = data;
    

    create(SQL);
    addValuesFromCache(data, form, rq);
  }
  
  /**
   * Uses the dat argument, not the data field. Any parameter that is not a constant comes from the
   * form's cached values, so no result set is needed.
   */
  public void addValuesFromCache(WFRData dat, WFRForm form, HttpServletRequest rq)
    throws Exception
  {
    for (int i = 0; i < this.params.size(); i++)
    {
      String p = this.params.get(i);
      
      Matcher matcher = COMPONENT_PATTERN.matcher(p);
      if (matcher.find())
      {
        String cID = getComponentName(matcher);
        Object value = dat.getSystem().getSystemConstant(dat.connection(), dat.getHtmlInterface(), a.a("") + cID, rq);
        this.values.set(i, value);
      }
      else if ((p.startsWith(a.a("")))||
        (p.startsWith(a.a("")))) {
        p = p.replace(a.a(""), "");
        p = p.replace(a.a(""), "");
        p = p.replace('_', ':');
        Object value = dat.getSystem().getSystemConstant(dat.connection(), dat.getHtmlInterface(), p, rq);
        this.values.set(i, value);
      }
      else
      {
        // The full parameter name is the cache key for this form.
        this.values.set(i, dat.getCachedValue(form, this.params.get(i)));
      }
    }
  }
  
  /**
   * Reads the rewritten text, which means the table name is taken after the parameters were turned
   * into markers.
   */
  public String getMainTable()
  {
    return WFRData.getMainTable(this.SQL);
  }
  
  public PreparedSQL(String SQL, WFRData data, ResultSet rs, HttpServletRequest rq)
    throws Exception
  {
    this.data = data;
    

    create(SQL);
    addValuesFromResultSet(rs, rq);
  }
  
  /**
   * Looks for a marker in the rewritten text; SQL is only set once create or setSQL has run.
   */
  public boolean hasWherePlaceHolder()
  {
    return this.SQL.indexOf(a.a("")) >= 0;
  }
  
  public String getSQL()
  {
    return this.SQL;
  }
  
  /**
   * Returns the first of groups 1 to 4 that took part in the match, or null if none did.
   * COMPONENT_PATTERN must define at least four groups, or Matcher.group throws.
   */
  private String getComponentName(Matcher matcher)
  {
    String targetName = matcher.group(1);
    if (targetName == null) {
      targetName = matcher.group(2);
    }
    if (targetName == null) {
      targetName = matcher.group(3);
    }
    if (targetName == null) {
      targetName = matcher.group(4);
    }
    return targetName;
  }
  
  public boolean hasOrderPlaceHolder()
  {
    return this.SQL.indexOf(a.a("")) >= 0;
  }
  
  /**
   * Matched case-insensitively against each parameter name in both value-filling methods.
   */
  public static final Pattern COMPONENT_PATTERN = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
  /**
   * Parameter names in the order getParams returned them; values holds the bound value at the same
   * index.
   */
  private List<String> params = new ArrayList();
  private List<Object> values = new ArrayList();
  private String SQL;
  /**
   * Stays null when the text-only constructor is used, which switches addValuesFromResultSet to
   * plain column reads.
   */
  private WFRData data;
}
