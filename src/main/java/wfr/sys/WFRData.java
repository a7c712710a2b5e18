/*
 * Keeps one user's database session for form screens: it owns a main DBConnection, opens and
 * tracks the result sets of forms and components, turns Criteria filters into parameterized
 * conditions, and inserts, updates and deletes form records. Form and component result sets are
 * registered by code in formResultSets and objectResultSets, and each is also indexed by its
 * ResultSet in resultSetProperties; createResultSetProperties keeps these views in step. search
 * sends each filter item through doOperator, which appends SQL text and adds the matching
 * parameter values in the same order. doInclude, doUpdate and doDelete check permissions, collect
 * field values into a WFRFormData and run its trigger and rule, then either execute SQL on the
 * result set's connection or hand the change to a cached result set. Binary field edits wait in
 * newData, with the prior value kept in originalData, until doUpdateStream writes them or
 * rollBackImages restores the snapshot; close tears all of this down.
 */
package wfr.sys;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRComponent;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Implements ResultSetModes, which supplies the unqualified INCLUDE_MODE, EDIT_MODE, BROWSE_MODE
 * and REFRESH_CACHED constants compared against ResultSetProperties below.
 */
public class WFRData implements Serializable, ResultSetModes {
  /**
   * The SEARCH_TYPE_ constants are spread through the field list. They are the values of
   * Criteria.CriteriaItem.type that doOperator switches on, and together they cover each integer
   * from 1 to 21 exactly once.
   */
  public static final int SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW = 20;
  
  public static final int SEARCH_TYPE_GREATER_DATE = 11;
  
  private static final long serialVersionUID = 2071112251852839067L;
  
  public static final int SEARCH_TYPE_LIKE_POS = 3;
  
  public static final int SEARCH_TYPE_LOWER_OR_EQUAL = 9;
  
  private static final String CANCELPOST = "";
  
  /**
   * Main connection for this session. connection(name) reaches other data sources through it, and
   * every constructor calls createSubconnections on it right after creating it.
   */
  private DBConnection db;
  
  public static final int SEARCH_TYPE_EQUAL_DATE = 10;
  
  public static final int SEARCH_TYPE_EQUAL_NUMERIC = 15;
  
  public static final int SEARCH_TYPE_EQUAL_OLD_NUMERIC = 16;
  
  public static final int SEARCH_TYPE_GREATER_OR_EQUAL = 8;
  
  public static final int SEARCH_TYPE_LOWER_NUMERIC_NEW = 19;
  
  public static final int SEARCH_TYPE_LOWER_DATE = 12;
  
  public static final int SEARCH_TYPE_EQUAL_NUMERIC_NEW = 17;
  
  /**
   * Value a binary column held before its first edit. The write*ToStream methods take this
   * snapshot only when none exists yet for the id, so repeated edits keep the earliest value.
   */
  private BinaryData originalData = new BinaryData();
  
  /**
   * Pending bytes for binary columns, keyed by ids built from a column name and the form code;
   * doUpdateStream persists them and then removes them.
   */
  private BinaryData newData = new BinaryData();
  
  /**
   * Set by close(session, endSession) so that closeFormResultSet ignores its session guard during
   * a full shutdown; nothing resets it.
   */
  private boolean isClosing = false;
  
  private HTMLInterface htmlInterface;
  
  public static final int SEARCH_TYPE_GREATER_OR_EQUAL_DATE = 13;
  
  public static final int SEARCH_TYPE_LOWER_OR_EQUAL_DATE = 14;
  
  /**
   * getMainTable applies this pattern to the first token after the position it locates, to pull
   * out the table name; DOTALL lets '.' also match line breaks.
   */
  private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(a.a(""), Pattern.DOTALL);
  
  /**
   * Open form result sets, keyed by form code or by GUID; closeFormResultSet looks up and removes
   * both keys.
   */
  private Map<String, ResultSetProperties> formResultSets = new TreeMap<String, ResultSetProperties>();
  
  public static final int SEARCH_TYPE_EQUAL_CASE_SENSITIVE = 5;
  
  /**
   * Reverse index from a ResultSet to its properties, used by isInInsert, isInEdit, isBrowse,
   * getResultSetProperties and close. Entries must be removed together with the code maps, or they
   * outlive their result sets.
   */
  private Map<ResultSet, ResultSetProperties> resultSetProperties = new HashMap<ResultSet, ResultSetProperties>();
  
  private WFRAccessUser user;
  
  /**
   * Result sets opened for individual components, keyed by component code.
   */
  private Map<String, ResultSetProperties> objectResultSets = new TreeMap<String, ResultSetProperties>();
  
  private static Logger logger = Logger.getLogger(WFRData.class);
  
  public static final int SEARCH_TYPE_EQUAL_CASE_INSENSITIVE = 1;
  
  private WFRSystem sys;
  
  public static final int SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW = 21;
  
  public static final int SEARCH_TYPE_LIKE_FULL = 2;
  
  /**
   * Data source identifier given at construction. The three-argument constructor stores the
   * connection name here, but the five-argument one stores the URL; the other constructors leave
   * it empty.
   */
  private String dataConnection = "";
  
  public static final int SEARCH_TYPE_LOWER = 7;
  
  public static final int SEARCH_TYPE_GREATER = 6;
  
  public static final int SEARCH_TYPE_GREATER_NUMERIC_NEW = 18;
  
  public static final int SEARCH_TYPE_LIKE_PRE = 4;
  
  /**
   * Per-session value cache. setCachedValue and getCachedValue key it by field plus form code,
   * while closeFormResultSet removes entries keyed by component code.
   */
  private HashMap<String, Object> cache;
  
  /**
   * Optional file override; getFile falls back to the system's file while this is null.
   */
  private WFREFile file;
  
  /**
   * Binds the statement the same way parseParams does, but runs it at once on the main connection
   * instead of returning it.
   */
  public ResultSet parseParamsRs(String sql, ResultSet rs, HttpServletRequest request) throws Exception {
    return connection().getResultSet(new PreparedSQL(parseSystemParams(sql), this, rs, request));
  }
  
  /**
   * Runs on the given connection with no auxiliary criteria and read type 0, which makes search
   * move the cursor to the first row.
   */
  public ResultSet search(ResultSet rs, Object sql, Criteria filter, String binOper, boolean isTyped, DBConnection db, HttpServletRequest request) throws Exception {
    return search(rs, sql, filter, binOper, isTyped, (Criteria)null, 0, db, request);
  }
  
  /**
   * Asks the main connection for a connection by name; the result is not cached here.
   */
  public DBConnection connection(String connectionName) throws Exception {
    return this.db.getDBConnection(connectionName);
  }
  
  /**
   * Does nothing when the component has no tracked result set. Otherwise it closes that result set
   * and drops it from both the code map and the reverse index.
   */
  public void closeObjectResultSet(WFRComponent component) throws Exception {
    ResultSetProperties props;
    if ((props = this.objectResultSets.get(component.getCodeStr())) != null) {
      props.close();
      this.objectResultSets.remove(component.getCodeStr());
      this.resultSetProperties.remove(props.getResultSet());
    } 
  }
  
  /**
   * Session bound to an HTML interface and using the system's default connection; user stays null
   * until setUser is called.
   */
  public WFRData(WFRSystem sys, HTMLInterface htmlInterface) throws Exception {
    this.sys = sys;
    this.htmlInterface = htmlInterface;
    this.db = sys.getNewDBConnection();
    this.cache = new HashMap<String, Object>();
    this.db.createSubconnections(sys);
  }
  
  public BinaryData getOriginalData() {
    return this.originalData;
  }
  
  /**
   * Replaces system placeholders first, then PreparedSQL resolves the remaining parameters against
   * rs and the request.
   */
  public PreparedSQL parseParams(String sql, ResultSet rs, HttpServletRequest request) throws Exception {
    return new PreparedSQL(parseSystemParams(sql), this, rs, request);
  }
  
  /**
   * Returns the master-detail link stored by getFormResultSet(user, form, filter), or
   * BLANK_CRITERIA when the form has no tracked result set.
   */
  public Criteria getFormLink(String name) {
    if (this.formResultSets.containsKey(name))
      return this.formResultSets.get(name).getLink(); 
    return Criteria.BLANK_CRITERIA;
  }
  
  /**
   * Builds INSERT text from the fields the form data marks as changed, skipping autoincrement
   * fields so the database assigns them. The column list and the value list grow in step, with one
   * value fragment per column, and each entry's leading fragment depends on whether it is the
   * first. For items A (changed), B (autoinc) and C (changed), only A and C are listed, with two
   * value fragments. resultSet is not read.
   */
  public String getInsertSQL(WFRForm form, WFRResultSet resultSet, WFRFormData formData) throws Exception {
    StringBuilder fields = new StringBuilder();
    StringBuilder values = new StringBuilder();
    // Used only for the dialect's empty-insert fallback when no field qualifies.
    DBConnection dbConnection = form.getConnection(this.db);
    List<WFRFormData.FormFieldItem> items = formData.getItems();
    fields.append(a.a("") + form.getTable());
    values.append(a.a(""));
    boolean isFirst = true;
    for (int i = 0; i < items.size(); i++) {
      WFRFormData.FormFieldItem item;
      if (!(item = items.get(i)).autoinc && item.changed) {
        if (!isFirst) {
          values.append(a.a(""));
          fields.append(a.a(""));
        } else {
          values.append(a.a(""));
          fields.append(a.a(""));
        } 
        fields.append(item.field);
        values.append(a.a(""));
        isFirst = false;
      } 
    } 
    // If isFirst is still true, no column qualified and the dialect's empty-insert form is used. A
    // dialect without one makes the insert fail with ERROR_AT_LEAST_ONE_FIELD_WITH_DATA.
    if (isFirst) {
      if (dbConnection.getMetaData().suportEmptyINSERT().length() <= 0)
        throw new WFRException(ExceptionMessage.ERROR_AT_LEAST_ONE_FIELD_WITH_DATA); 
      fields.append(dbConnection.getMetaData().suportEmptyINSERT());
    } else {
      // Closes both lists and appends the value list after the column list.
      fields.append(a.a(""));
      values.append(a.a(""));
      fields.append(a.a("")).append(values);
    } 
    return fields.toString();
  }
  
  /**
   * Unlike closeFormResultSet, this removes the entry only from formResultSets. The reverse index
   * keeps its entry, and component result sets and session attributes are left alone.
   */
  public void justCloseFormResultSet(String code) throws Exception {
    ResultSetProperties props;
    if ((props = this.formResultSets.get(code)) != null) {
      this.formResultSets.remove(code);
      props.close();
    } 
  }
  
  /**
   * Writes pending image bytes for each field of the component straight to its form's table. The
   * statement sets the column, plus the digital-capture code column when the component names one,
   * and selects the row by primary key. Parameters go in this order: the bytes, the capture code
   * read from rs, then each key value read from rs in getPrimaryKeys order. For every field,
   * whether written or not, the original snapshot is then rolled back and the pending bytes are
   * removed.
   */
  public void doUpdateStream(WFRComponent component, ResultSet rs) throws Exception {
    String[] fields;
    int j = (fields = component.getFields()).length;
    for (int i = 0; i < j; i++) {
      String colName = fields[i];
      // The value is the same for every field but is read again on each pass of the loop.
      String codImpDigital = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
      String fieldImageId = colName + a.a("") + component.getForm().getCode();
      if (getNewData().existsBytes(fieldImageId)) {
        Object is = getNewData().getObject(fieldImageId);
        List<Object> params = new ArrayList();
        String sqlImpDigital = a.a("");
        params.add(is);
        if (codImpDigital.length() > 0) {
          sqlImpDigital = sqlImpDigital + a.a("") + codImpDigital + a.a("");
          params.add(rs.getObject(codImpDigital));
        } 
        String sql = a.a("") + component.getForm().getTable() + a.a("") + colName + a.a("") + sqlImpDigital + a.a("");
        try {
          // A key column missing from rs raises SQLException. sendError always throws, so the
          // update never runs with a partial WHERE clause.
          List<WFRMetaData> metas = component.getForm().getPrimaryKeys();
          for (int k = 0; k < metas.size(); k++) {
            if (k != 0)
              sql = sql + a.a(""); 
            sql = sql + metas.get(k) + a.a("");
            params.add(rs.getObject(metas.get(k).toString()));
          } 
        } catch (SQLException sqle) {
          logger.error("", this.sys.getCode(), sqle);
          sendError(ExceptionMessage.ERROR_PRIMARY_KEY_UNDEFINED_IN_FORM_SELECT, sqle);
        } 
        logger.info("", this.sys.getCode(), sql);
        PreparedStatement pstmt = null;
        try {
          // Runs on the connection named by the form's data-source property, not on the main
          // connection or on form.getConnection.
          Functions.setParams(pstmt = connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).getConnection().prepareStatement(sql), params);
          connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).execStatement(pstmt);
        } finally {
          DBConnection.close(pstmt);
        } 
        // Copies the persisted bytes back into rs so the record shows the new value without a
        // re-query.
        getNewData().updateResultSet(fieldImageId, rs, colName);
      } 
      // This cleanup runs even when no bytes were pending, which clears any leftover snapshot for
      // the field.
      getOriginalData().rollBack(fieldImageId);
      getNewData().removeBytes(fieldImageId);
    } 
  }
  
  /**
   * Merges filter into sql; a filter of length 0 or 1 leaves sql unchanged. If sql contains a
   * marker text, each marker occurrence is replaced with text that surrounds the filter, and a
   * further replaceAll adjusts the result. Otherwise the statement is split where a pattern first
   * matches, and the filter goes between the head and that tail; when nothing matches, a fixed
   * tail is used. The static addCondition repeats this logic without the length check.
   */
  public String addSQLCondition(String sql, String filter) {
    if (filter.length() > 1)
      if (sql.indexOf(a.a("")) >= 0) {
        sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
        sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
        sql = sql.replaceAll(a.a(""), a.a(""));
      } else {
        // The pattern runs on an upper-cased copy, and its match start is used to cut the original
        // text, so keywords match in any case.
        Matcher m = Pattern.compile(a.a("")).matcher(sql.toUpperCase());
        String part3 = "";
        if (m.find()) {
          part3 = sql.substring(m.start());
          sql = sql.substring(0, m.start());
        } 
        if (part3.length() == 0)
          part3 = a.a(""); 
        sql = sql + a.a("") + a.a("") + filter + a.a("") + a.a("") + part3;
      }  
    return sql;
  }
  
  /**
   * Checks the component's bound field against the main table of its form's SQL.
   */
  public static boolean isReadOnly(WFRComponent component, ResultSet rs) throws Exception {
    return isReadOnly(component.getForm().getSQL(), rs, component.getProperty(ComponentProperty.CAMPO));
  }
  
  // Visible components first, hidden ones after, each group keeping its order
  private List<WFRComponent> sortVisibleComponents(List<WFRComponent> input) {
    // The two lists keep the relative order within each group; for example [v1, h1, v2, h2]
    // becomes [v1, v2, h1, h2].
    List<WFRComponent> first = new ArrayList();
    List<WFRComponent> last = new ArrayList();
    for (Iterator<WFRComponent> it = input.iterator(); it.hasNext(); ) {
      WFRComponent component;
      if ((component = it.next()).isVisible()) {
        first.add(component);
        continue;
      } 
      last.add(component);
    } 
    List<WFRComponent> output;
    (output = new ArrayList<WFRComponent>(input.size())).addAll(first);
    // Order matters to checkFields, which skips a field it has already collected. When a visible
    // and a hidden component share a field, the visible one's value is used.
    output.addAll(last);
    return output;
  }
  
  /**
   * The main session connection; forms with their own data source use form.getConnection instead.
   */
  public DBConnection connection() {
    return this.db;
  }
  
  /**
   * Opens a connection from an explicit driver and URL; dataConnection records the URL, not the
   * connection name.
   */
  public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataconnection, String driver, String url) throws Exception {
    this.sys = sys;
    this.htmlInterface = htmlInterface;
    this.dataConnection = url;
    this.db = sys.getNewDBConnection(dataconnection, driver, url, this);
    this.cache = new HashMap<String, Object>();
    this.db.createSubconnections(sys);
  }
  
  /**
   * Opens a detail form for master-detail display. The form's SQL is filtered by filter, with
   * values read from the master row user (typed mode), on the form's own connection. The filter is
   * stored as the form's link, which getFormLink returns; the three-argument overload stores it as
   * the filter instead.
   */
  public ResultSet getFormResultSet(ResultSet user, WFRForm form, Criteria filter) throws Exception {
    ResultSet result = doMasterDetail(user, parseSystemParams(form.getSQL()), filter, true, form.getConnection(this.db));
    createFormResultSetProperties(form.getCodeStr(), result).setLink(filter);
    return result;
  }
  
  /**
   * Uses the named data connection and also keeps that name in dataConnection.
   */
  public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataconnection) throws Exception {
    this.sys = sys;
    this.htmlInterface = htmlInterface;
    this.dataConnection = dataconnection;
    this.db = sys.getNewDBConnection(dataconnection, this);
    this.cache = new HashMap<String, Object>();
    this.db.createSubconnections(sys);
  }
  
  /**
   * Table name the driver reports for the column, which is looked up by name.
   */
  public static String getTable(ResultSet rs, String code) throws Exception {
    return rs.getMetaData().getTableName(rs.findColumn(code));
  }
  
  /**
   * Variant without an HTML interface; getHtmlInterface returns null for sessions built this way.
   */
  public WFRData(WFRSystem sys) throws Exception {
    this.sys = sys;
    this.db = sys.getNewDBConnection();
    this.cache = new HashMap<String, Object>();
    this.db.createSubconnections(sys);
  }
  
  public WFRAccessUser getUser() {
    return this.user;
  }
  
  public void setFile(WFREFile file) {
    this.file = file;
  }
  
  /**
   * Builds a master-detail Criteria bound to this session and the request, unlike the two-argument
   * overload.
   */
  public Criteria parseMasterDetail(ResultSet rs, String raw, HttpServletRequest request) throws Exception {
    return new Criteria(raw, rs, this, request);
  }
  
  /**
   * A result set that is not tracked is never in insert mode.
   */
  public boolean isInInsert(ResultSet rs) {
    if (this.resultSetProperties.containsKey(rs)) {
      if (this.resultSetProperties.get(rs).getMode() == INCLUDE_MODE)
        return true; 
      return false;
    } 
    return false;
  }
  
  /**
   * Passes a null request to the three-argument overload.
   */
  public ResultSet getFormResultSet(WFRForm form, Criteria filter) throws Exception {
    return getFormResultSet(form, filter, (HttpServletRequest)null);
  }
  
  /**
   * Silently ignored for a form with no tracked result set.
   */
  public void setFormFilter(String code, Criteria filter) {
    if (this.formResultSets.containsKey(code))
      this.formResultSets.get(code).setFilter(filter); 
  }
  
  // Fails when the record's version field no longer matches the stored one
  private void checkCompetition(WFRForm form, DBConnection con, WFRFormData formData) throws Exception {
    // Forms with no version field configured skip the check.
    if (form.getProperty(ComponentProperty.CAMPO_VERSAO).length() <= 0)
      return; 
    // A null version in the posted record also skips the check, so rows that were never versioned
    // can be saved.
    if (formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)) == null)
      return; 
    List<WFRMetaData> metas;
    // The query text names the first key column, the table and the version column, and each key
    // field then adds one condition. Parameter 1 is the version value, and key i binds to position
    // i+1. With keys ID and SEQ: 1 = version, 2 = ID, 3 = SEQ, all read from the form data's
    // result set.
    StringBuilder sql = new StringBuilder(a.a("") + (metas = form.getPrimaryKeys()).get(0) + a.a("") + form.getTable() + a.a("") + form.getProperty(ComponentProperty.CAMPO_VERSAO) + a.a(""));
    for (Iterator<WFRMetaData> it = metas.iterator(); it.hasNext(); )
      sql.append(a.a("") + it.next().getField() + a.a("")); 
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      (pstmt = con.getPreparedStatement(sql.toString())).setObject(1, formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)));
      for (int i = 1; i <= metas.size(); i++)
        pstmt.setObject(i + 1, formData.getResultSet().getObject(metas.get(i - 1).getField())); 
      // No matching row means the row changed or disappeared since it was read, so the save is
      // refused with ERROR_CHECK_COMPETITION_FAILED.
      if (!(rs = pstmt.executeQuery()).next())
        throw new WFRException(ExceptionMessage.ERROR_CHECK_COMPETITION_FAILED); 
    } finally {
      DBConnection.close(rs);
      DBConnection.close(pstmt);
    } 
  }
  
  public String getDataConnection() {
    return this.dataConnection;
  }
  
  /**
   * Rewrites a statement for metadata queries. When modify is given, sel defaults to 6 and takes
   * the length of the first line that passes the filter. The head of the statement, up to sel
   * characters past the indexOf position, is cut off and modify is put in front. The result is
   * then wrapped with insert before and append after, joined by fixed fragments, and trimmed.
   */
  private static String modifySQL(String sql, String modify, String append, String insert) {
    sql = sql.trim();
    List<String> lines = Functions.clearStringToList(sql, "\n");
    String line = "";
    int sel = 6;
    int i;
    if (modify.length() > 0) {
      for (i = 0; i < lines.size(); i++) {
        if (!(line = lines.get(i).toUpperCase().trim()).startsWith("") || line.endsWith(a.a("")) || line.indexOf(a.a("")) != -1)
          continue; 
        sel = line.length();
        break;
      } 
      int ini = sql.toUpperCase().indexOf("");
      sql = sql.substring(ini + sel);
      sql = a.a("") + modify + sql;
    } 
    sql = insert + a.a("") + sql + a.a("") + append;
    return sql.trim();
  }
  
  /**
   * Builds the UPDATE text: one SET entry for each changed, non-autoincrement field, and one
   * condition per primary key. Each key value is added to formData under the key name plus a
   * suffix so it can be bound with the rest. The stored old key value is preferred over the
   * current one, so a record whose key was edited is still found: a key edited from 5 to 7 selects
   * by 5.
   */
  private String getUpdateSQL(WFRForm form, WFRResultSet resultSet, WFRFormData formData) throws Exception {
    String sql = a.a("") + form.getTable() + a.a("");
    List<WFRFormData.FormFieldItem> items = formData.getItems();
    boolean isFirst = true;
    for (int i = 0; i < items.size(); i++) {
      WFRFormData.FormFieldItem item;
      if (!(item = items.get(i)).autoinc && item.changed) {
        if (!isFirst)
          sql = sql + a.a(""); 
        sql = sql + item.field + a.a("");
        isFirst = false;
      } 
    } 
    sql = sql + a.a("");
    try {
      List<WFRMetaData> metas = form.getPrimaryKeys();
      for (int k = 0; k < metas.size(); k++) {
        if (k != 0)
          sql = sql + a.a(""); 
        Object oldValue = null;
        if (resultSet.hasOldValue(metas.get(k).toString())) {
          oldValue = resultSet.getOldObject(metas.get(k).toString());
        } else {
          oldValue = resultSet.getObject(metas.get(k).toString());
        } 
        sql = sql + metas.get(k) + a.a("");
        // A null key value is stored in formData as an empty string rather than null.
        if (oldValue == null) {
          formData.add(metas.get(k).toString() + a.a(""), "", null, false);
          continue;
        } 
        formData.add(metas.get(k).toString() + a.a(""), oldValue, null, false);
      } 
    } catch (Exception e) {
      logger.error("", this.sys.getCode(), e);
      sendError(ExceptionMessage.ERROR_RECORD_UPDATE_FAILED, e, new Object[] { e.getMessage() });
    } 
    // No changed field gives an empty string, which doUpdate treats as nothing to run, although
    // the key values were already added to formData.
    if (isFirst)
      return ""; 
    return sql;
  }
  
  /**
   * Master-detail search on the main connection, joining filter items with AND.
   */
  public ResultSet doMasterDetail(ResultSet rs, Object sql, Criteria filter, boolean isTyped) throws Exception {
    return search(rs, sql, filter, "AND", isTyped, (Criteria)null, 0, this.db);
  }
  
  /**
   * Deletes the current record by primary key. The DELETE runs only when the trigger allows it,
   * the result set is not cached and the rule does not cancel it; checkCompetition runs just
   * before execution. Failures go to checkException, which always throws.
   */
  public WFRFormData doDelete(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter out, boolean fromEME, boolean developmentMode) throws Exception {
    // Refused only when the security settings validate navigator actions and the user lacks delete
    // permission or the form hides its delete button.
    checkActionPermission(this.sys.getSecurityProperties().formValidateNavigatorAction(), (getFormPermission(form).getDelete() && form.getIMGDelete()));
    DBConnection dbConnection = resultSet.getConnection();
    // Discards unsaved changes on the current row, so getObject returns the stored values for the
    // keys and the collected fields.
    resultSet.cancelRowUpdates();
    WFRFormData formData;
    (formData = checkRsFields(form, resultSet, request, out)).setDevelopmentMode(developmentMode);
    boolean doUpdate = true;
    // resultSet must be a CachedResultSet or the cast throws. A cached set makes this method skip
    // the DELETE statement entirely.
    boolean cached = ((CachedResultSet)resultSet).isCached();
    formData.setCached(cached);
    // A false trigger result skips the DELETE, but the form data is still returned.
    doUpdate = formData.executeTrigger("");
    StringBuilder sql = new StringBuilder(a.a("") + form.getTable() + a.a(""));
    List<WFRMetaData> metas = form.getPrimaryKeys();
    List<Data> params = new ArrayList<Data>();
    // Each key adds one condition and one Data parameter that carries the column's SQL type, so
    // setParams binds typed values.
    for (int k = 0; k < metas.size(); k++) {
      if (k != 0)
        sql.append(a.a("")); 
      String pk = metas.get(k).toString();
      Object value = resultSet.getObject(pk);
      int type = resultSet.getMetaData().getColumnType(resultSet.findColumn(pk));
      sql.append(metas.get(k) + a.a(""));
      params.add(new Data(value, type));
    } 
    PreparedStatement pstmt = null;
    try {
      if (doUpdate && !cached) {
        StringBuffer log = new StringBuffer();
        log.append(sql);
        Variant result;
        // A rule result that matches a fixed value cancels the delete.
        if ((result = formData.executeRule("")) != null && "".equals(result.toString()))
          doUpdate = false; 
        if (doUpdate) {
          Functions.setParams(pstmt = dbConnection.getConnection().prepareStatement(sql.toString()), params, log);
          logger.info("", this.sys.getCode(), a.a(""), log.toString());
          // The version check comes after the statement is prepared and bound, but before it
          // executes.
          checkCompetition(form, dbConnection, formData);
          dbConnection.execStatement(pstmt);
          // Commits here only for calls flagged fromEME; otherwise the transaction is left to the
          // caller.
          if (fromEME)
            dbConnection.getConnection().commit(); 
        } 
      } 
    } catch (Exception e) {
      logger.error("", this.sys.getCode(), e);
      // Turns key-constraint failures into form messages. It always throws, so the return below it
      // is not reached.
      checkException(form, e, ExceptionMessage.LABEL_DELETE, dbConnection);
      return formData;
    } finally {
      DBConnection.close(pstmt);
    } 
    return formData;
  }
  
  /**
   * A record that is being inserted counts as data even before it reaches the database.
   */
  public boolean hasData(ResultSet rs) {
    if (isInInsert(rs))
      return true; 
    return connection().hasData(rs);
  }
  
  /**
   * Replaces system placeholders in sql. When a user is set, markers are replaced by the user
   * code, the login and the root-manager flag. The login goes through the dialect's string
   * preparation and a further replaceAll when metadata can be read, and is inserted as is
   * otherwise. The system code marker is replaced in every case; all replacements use replaceAll,
   * so the markers are regular expressions.
   */
  public String parseSystemParams(String sql) {
    if (this.user != null) {
      DBMetadata meta = null;
      try {
        // A metadata failure is logged at debug level and only changes how the login is inserted.
        meta = connection().getMetaData();
      } catch (Exception e) {
        logger.debug(e);
      } 
      sql = sql.replaceAll(a.a(""), String.valueOf(this.user.getCode()));
      if (meta != null) {
        sql = sql.replaceAll(a.a(""), a.a("") + meta.prepareStringParam(this.user.getLogin()).replaceAll(a.a(""), a.a("")) + a.a(""));
      } else {
        sql = sql.replaceAll(a.a(""), a.a("") + this.user.getLogin() + a.a(""));
      } 
      sql = sql.replaceAll(a.a(""), String.valueOf(this.user.isRootManager()));
    } 
    return sql.replaceAll(a.a(""), a.a("") + this.sys.getRealCode() + a.a(""));
  }
  
  public BinaryData getNewData() {
    return this.newData;
  }
  
  /**
   * Falls back to the system file until setFile provides one.
   */
  public WFREFile getFile() {
    if (this.file == null)
      return this.sys.getFile(); 
    return this.file;
  }
  
  /**
   * Rebuilds sql with a new ordering and runs it on the main connection. A non-blank newOrder
   * replaces the first of two marker texts that occurs, or is appended with fixed fragments when
   * neither occurs. A blank newOrder removes both markers and cuts the statement at the first
   * pattern match, ending it with a fixed fragment.
   */
  public ResultSet order2(String sql, String newOrder) throws Exception {
    String order = newOrder;
    if (newOrder.trim().length() > 0) {
      if (sql.indexOf(a.a("")) >= 0) {
        sql = sql.replaceAll(a.a(""), a.a("") + order + a.a(""));
      } else if (sql.indexOf(a.a("")) >= 0) {
        sql = sql.replaceAll(a.a(""), a.a("") + order + a.a(""));
      } else {
        sql = sql + a.a("") + newOrder + a.a("");
      } 
    } else {
      sql = sql.replaceAll(a.a(""), "");
      sql = sql.replaceAll(a.a(""), "");
      Pattern p;
      Matcher m;
      if ((m = (p = Pattern.compile(a.a(""))).matcher(sql.toUpperCase())).find())
        sql = sql.substring(0, m.start()) + a.a(""); 
    } 
    // Failures are logged, not thrown. The result is null if the query failed, or the opened
    // result set if only the move to the first row failed.
    ResultSet rs = null;
    try {
      (rs = this.db.getResultSet2(sql)).next();
    } catch (Exception e) {
      logger.info("", this.sys.getCode(), a.a("") + sql);
      logger.error("", "", e);
    } 
    return rs;
  }
  
  /**
   * Re-runs the query behind rs on its own connection and registers the new result set under code;
   * because the instance differs, the old entry is closed. The cursor is then moved to the first
   * row.
   */
  public ResultSet refreshData(String code, WFRResultSet rs) throws Exception {
    DBConnection con = rs.getConnection();
    ResultSet aux = con.refreshResultSet(rs);
    setFormResultSet(code, aux);
    aux.next();
    return aux;
  }
  
  /**
   * Calls procedure sp with values from PKS, split on a fixed separator, with one placeholder
   * fragment per value. A particular value is bound as SQL NULL, and the rest are bound as strings
   * in order. The form's tracked result set, opened first if it is not tracked, is then refreshed
   * at its current row by primary key, and refreshRow's outcome is returned.
   */
  public boolean exeStroredProcedure(WFRForm form, String sp, String PKS, HttpServletRequest request) throws Exception {
    String formCode = String.valueOf(form.getCode());
    String paramsStr = "";
    List<String> params = Functions.stringToList(PKS, a.a(""));
    int i;
    for (i = 0; i < params.size(); i++) {
      if (paramsStr.length() > 0)
        paramsStr = paramsStr + a.a(""); 
      paramsStr = paramsStr + a.a("");
    } 
    DBConnection dbConnection = form.getConnection(this.db);
    CallableStatement pstmt = null;
    try {
      pstmt = dbConnection.getConnection().prepareCall(a.a("") + sp + a.a("") + paramsStr + a.a(""));
      for (i = 0; i < params.size(); i++) {
        String value;
        if ((value = params.get(i)).compareTo("") == 0) {
          pstmt.setNull(i + 1, Types.NULL);
          continue;
        } 
        pstmt.setString(i + 1, value);
      } 
      dbConnection.execStatement(pstmt);
    } finally {
      DBConnection.close(pstmt);
    } 
    // The form's result set must be a CachedResultSet for this cast to succeed.
    CachedResultSet rs = (CachedResultSet)getFormResultSet(formCode);
    return rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request);
  }
  
  /**
   * Inserts the posted record, or records it in a cached result set. Values come from the request
   * with required-field checks, visible components first. update=true, used by doUpdate for cached
   * sets, passes addColumn false to checkFields and rewrites an existing cached insert. request
   * must not be null, and failures go to checkException, which always throws.
   */
  public WFRFormData doInclude(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter out, boolean fromEME, boolean update) throws Exception {
    checkActionPermission(this.sys.getSecurityProperties().formValidateNavigatorAction(), (getFormPermission(form).getInclude() && form.getIMGInclude()));
    DBConnection dbConnection = resultSet.getConnection();
    WFRFormData formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, resultSet, true, !update, out);
    formData.setDevelopmentMode(fromEME);
    // doCache decides whether this insert is held in the cached set instead of being executed.
    boolean cached = ((CachedResultSet)resultSet).doCache();
    formData.setCached(cached);
    boolean doInclude = true;
    try {
      // A false trigger result skips both the INSERT and the caching, but the copy into resultSet
      // on the next step still happens.
      doInclude = formData.executeTrigger("");
      // Called before the SQL is built, so the result set already holds the posted values.
      formData.updateResultSet();
      String sql = "";
      if (doInclude) {
        if (!cached) {
          StringBuffer log = new StringBuffer();
          Variant result;
          // The rule can cancel the insert with a result that matches a fixed value.
          if ((result = formData.executeRule("")) != null && "".equals(result.toString()))
            doInclude = false; 
          if (doInclude) {
            sql = getInsertSQL(form, resultSet, formData);
            log.append(sql);
            Object generatedKey;
            // The autoincrement field name is passed when one exists. A non-null generated key is
            // written into both the form data and the result set, so the new row carries its key.
            if ((generatedKey = dbConnection.execInsertStatement(sql, form.getTable(), (formData.getAutoincField() != null) ? formData.getAutoincField().field : null, formData, log)) != null) {
              formData.changeValue(formData.getAutoincField().field, generatedKey);
              resultSet.updateObject(formData.getAutoincField().field, generatedKey);
            } 
            // Copies the values again after the insert, so the generated key is included.
            formData.updateResultSet();
            // Forms flagged this way make the system rebuild access data on the main connection
            // after the insert.
            if (form.redoAccess())
              this.sys.redoAccess(connection()); 
          } 
        } else {
          // Cached path: the SQL is kept with the form data, and update chooses between replacing
          // a cached insert and adding a new one.
          sql = getInsertSQL(form, resultSet, formData);
          formData.setSQL(sql);
          if (update) {
            ((CachedResultSet)resultSet).updateSQLInsert(formData);
          } else {
            ((CachedResultSet)resultSet).cacheInsert(formData);
          } 
          // Marks the result set so that it is refreshed as a cached set.
          getResultSetProperties(resultSet).setRefreshMode(REFRESH_CACHED);
        } 
      } 
      String sp;
      // A procedure named in the request runs after the save, with its field list decoded from a
      // second request parameter; refresh is false here.
      if ((sp = request.getParameter(a.a(""))) != null && sp.length() > 0) {
        String pks = Functions.fromISOtoBASE(request.getParameter(a.a("")));
        exeStoredProcedureParams(form, sp, pks, false, request);
      } 
      // With cachePersist false, the image snapshots taken during editing are written back into
      // the result set and cleared.
      rollBackImages(form, resultSet, false);
    } catch (Exception e) {
      logger.error("", this.sys.getCode(), e);
      checkException(form, e, ExceptionMessage.LABEL_INCLUDE, dbConnection);
    } 
    return formData;
  }
  
  /**
   * Reads the entry setCachedValue stored under field plus form code; null when absent.
   */
  public Object getCachedValue(WFRForm form, String field) {
    String colIdentifier = field + a.a("") + form.getCode();
    return this.cache.get(colIdentifier);
  }
  
  public HTMLInterface getHtmlInterface() {
    return this.htmlInterface;
  }
  
  /**
   * Applies the connection's metadata rewrites to sql: first modify, append and insert, then an
   * extra condition if one is configured, then removal of the ordering clause if the connection
   * asks for it.
   */
  public static String modifySQL(String sql, DBConnection con) {
    String newSQL = modifySQL(sql, con.getModify4MetaData(), con.getAppend4MetaData(), con.getInsert4MeataData());
    if (con.getProperties().addCondition4MeataData.length() > 0)
      newSQL = addCondition(con.getProperties().addCondition4MeataData, newSQL); 
    if (con.getProperties().removeOrderBy4MeataData)
      newSQL = removeOrderBy(newSQL); 
    return newSQL;
  }
  
  /**
   * Runs on the main connection with read type 0.
   */
  public ResultSet search(ResultSet user, Object sql, Criteria filter, String binOper, boolean isTyped, Criteria aux) throws Exception {
    return search(user, sql, filter, binOper, isTyped, aux, 0, this.db);
  }
  
  public ResultSet search(ResultSet user, Object sql, Criteria filter, String binOper, boolean isTyped) throws Exception {
    return search(user, sql, filter, binOper, isTyped, (Criteria)null, 0, this.db);
  }
  
  /**
   * True for the nine JDBC numeric types listed; for example Types.VARCHAR or Types.DATE give
   * false.
   */
  public static boolean isSQLNumber(int sqlType) {
    if (sqlType == Types.BIGINT || sqlType == Types.INTEGER || sqlType == Types.SMALLINT || sqlType == Types.TINYINT || sqlType == Types.DECIMAL || sqlType == Types.DOUBLE || sqlType == Types.NUMERIC || sqlType == Types.FLOAT || sqlType == Types.REAL)
      return true; 
    return false;
  }
  
  /**
   * A result set that is not tracked is never in edit mode.
   */
  public boolean isInEdit(ResultSet rs) {
    if (this.resultSetProperties.containsKey(rs)) {
      if (this.resultSetProperties.get(rs).getMode() == EDIT_MODE)
        return true; 
      return false;
    } 
    return false;
  }
  
  /**
   * Typed parsing, in which filter values name columns of user.
   */
  public Criteria parseFilter(ResultSet user, String raw, HttpServletRequest request) throws Exception {
    return parseFilter(user, raw, request, true);
  }
  
  public WFRSystem getSystem() {
    return this.sys;
  }
  
  /**
   * Same as the four-argument form, but the SQL is bound against the request.
   */
  public ResultSet doMasterDetail(ResultSet rs, Object sql, Criteria filter, HttpServletRequest request, boolean isTyped) throws Exception {
    return search(rs, sql, filter, "AND", isTyped, (Criteria)null, 0, this.db, request);
  }
  
  /**
   * Stores a digital capture as the new value of column codCapturaDigital. buffer is written to a
   * temporary file; the column's prior bytes are snapshot once, and the new bytes are staged and
   * copied into rs. The capture is then registered with the system and the returned code is
   * written to fieldImageCode in rs; a registration failure is only logged. The temporary file is
   * deleted at the end.
   */
  public void writeDigitalToStream(String codCapturaDigital, String fieldImageCode, byte[] buffer, String serverSource, boolean isTyped, WFRForm form, ResultSet rs) throws Exception {
    File f = new File(BinaryData.generateFullFile(buffer, a.a("")));
    String fieldImageId = codCapturaDigital + a.a("") + form.getCode();
    if (!getOriginalData().existsBytes(fieldImageId))
      getOriginalData().setBytesFromResultSet(fieldImageId, rs, codCapturaDigital); 
    getNewData().setBytes(fieldImageId, f, rs, codCapturaDigital);
    getNewData().updateResultSet(fieldImageId, rs, codCapturaDigital);
    try {
      int cd = this.sys.getDigitalCapture().add(serverSource);
      rs.updateInt(fieldImageCode, cd);
      logger.info("", this.sys.getCode(), a.a("") + cd);
    } catch (Exception e) {
      logger.error("", this.sys.getCode(), e);
    } 
    f.delete();
  }
  
  public Criteria parseMasterDetail(ResultSet rs, String raw) throws Exception {
    return new Criteria(raw, rs);
  }
  
  public ResultSet doMasterDetail(ResultSet rs, Object sql, Criteria filter, boolean isTyped, DBConnection db) throws Exception {
    return search(rs, sql, filter, "AND", isTyped, (Criteria)null, 0, db);
  }
  
  /**
   * Tests each configured text as a substring of the message. A null message never matches, and an
   * empty list gives false.
   */
  private boolean containsString(List<String> valores, String mensagem) {
    if (mensagem != null)
      for (Iterator<String> it = valores.iterator(); it.hasNext(); ) {
        String valor = it.next();
        if (mensagem.contains(valor))
          return true; 
      }  
    return false;
  }
  
  /**
   * Driver-specific type name, unlike the numeric code that getIntDataType returns.
   */
  public static String getDataType(ResultSet rs, String code) throws Exception {
    return rs.getMetaData().getColumnTypeName(rs.findColumn(code));
  }
  
  // Appends one filter item as a parameterized condition, adding its values to params
  private String doOperator(ResultSet user, String sql, String left, Criteria.CriteriaItem filter, String binOper, boolean isTyped, List<Object> params, DBConnection con, HttpServletRequest request) throws Exception {
    // The switch fills these variables: the operator, the wrappers around the column
    // (left1/right1), the wildcard fragments around the placeholder (left2/right2), and flags that
    // control how the value is converted.
    String operator = "";
    String left1 = "";
    String left2 = "";
    String right1 = "";
    String right2 = "";
    boolean format = false;
    boolean isDate = false;
    boolean isNumeric = false;
    boolean removerAcentos = false;
    boolean added = false;
    // When the metadata reports case sensitivity, text comparisons wrap the column in the
    // dialect's upper function and fold the value (format=true), so matching ignores case.
    boolean forcarCaseSensitive = con.getMetaData().isCaseSensitive();
    Object value = filter.value;
    left = left.replaceAll(a.a(""), "");
    // left may itself hold parameters. parsed's values are added before each compare value, so the
    // list follows placeholder order.
    PreparedSQL parsed = new PreparedSQL(left, this, user, request);
    switch (filter.type) {
      // Text equality, with case folding and, if the dialect asks for it, accent removal.
      case SEARCH_TYPE_EQUAL_CASE_INSENSITIVE:
        operator = "";
        left1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionStart()) : "";
        right1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionEnd()) : "";
        right2 = "";
        left2 = "";
        format = forcarCaseSensitive;
        removerAcentos = con.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
        break;
      // The three LIKE variants differ only in which wildcard fragments surround the value.
      // added=true makes the value a string and wraps the placeholder in the connection's before
      // and after text.
      case SEARCH_TYPE_LIKE_FULL:
        operator = a.a("");
        left1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionStart()) : "";
        right1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionEnd()) : "";
        right2 = a.a("");
        left2 = a.a("");
        format = forcarCaseSensitive;
        removerAcentos = con.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
        added = true;
        break;
      case SEARCH_TYPE_LIKE_POS:
        operator = a.a("");
        left1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionStart()) : "";
        right1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionEnd()) : "";
        right2 = a.a("");
        left2 = "";
        format = forcarCaseSensitive;
        removerAcentos = con.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
        added = true;
        break;
      case SEARCH_TYPE_LIKE_PRE:
        operator = a.a("");
        left1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionStart()) : "";
        right1 = forcarCaseSensitive ? (a.a("") + con.getMetaData().getUpperFunctionEnd()) : "";
        right2 = "";
        left2 = a.a("");
        format = forcarCaseSensitive;
        removerAcentos = con.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
        added = true;
        break;
      // This comparison type and the four that follow pass the value through unchanged.
      case SEARCH_TYPE_EQUAL_CASE_SENSITIVE:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        format = false;
        break;
      case SEARCH_TYPE_GREATER:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        format = false;
        break;
      case SEARCH_TYPE_LOWER:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        format = false;
        break;
      case SEARCH_TYPE_GREATER_OR_EQUAL:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        format = false;
        break;
      case SEARCH_TYPE_LOWER_OR_EQUAL:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        format = false;
        break;
      // The date types convert string values to java.sql.Date below.
      case SEARCH_TYPE_EQUAL_DATE:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isDate = true;
        break;
      case SEARCH_TYPE_GREATER_DATE:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isDate = true;
        break;
      case SEARCH_TYPE_LOWER_DATE:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isDate = true;
        break;
      case SEARCH_TYPE_GREATER_OR_EQUAL_DATE:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isDate = true;
        break;
      case SEARCH_TYPE_LOWER_OR_EQUAL_DATE:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isDate = true;
        break;
      // These two types keep the value as given, with no numeric conversion.
      case SEARCH_TYPE_EQUAL_NUMERIC:
      case SEARCH_TYPE_EQUAL_OLD_NUMERIC:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        break;
      // The *_NUMERIC_NEW types parse string values as numbers below.
      case SEARCH_TYPE_EQUAL_NUMERIC_NEW:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isNumeric = true;
        break;
      case SEARCH_TYPE_GREATER_NUMERIC_NEW:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isNumeric = true;
        break;
      case SEARCH_TYPE_LOWER_NUMERIC_NEW:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isNumeric = true;
        break;
      case SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isNumeric = true;
        break;
      case SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW:
        operator = a.a("");
        left1 = "";
        right1 = "";
        right2 = "";
        left2 = "";
        isNumeric = true;
        break;
      // An unknown type leaves the operator empty.
      default:
        break;
    } 
    // The first condition opens with a fixed fragment; later ones are joined with binOper, for
    // example AND.
    if (sql.length() == 0) {
      sql = a.a("");
    } else {
      sql = sql + a.a("") + binOper;
    } 
    // Reassigned to the wrapped column expression, which LIKE_FULL repeats below.
    left = left1 + parsed.toString() + right1;
    sql = sql + a.a("") + a.a("") + left;
    Object compareValue = null;
    // In typed mode the filter value names a column of user and is read from its current row.
    // Otherwise a Data wrapper is unwrapped, and any other value is used as given.
    if (isTyped) {
      if (value != null)
        compareValue = user.getObject(value.toString()); 
    } else if (value instanceof Data) {
      compareValue = ((Data) value).getValue();
    } else {
      compareValue = value;
    } 
    // A string that matches a fixed text, compared in upper case, is treated as no value.
    if (compareValue != null && compareValue instanceof String && compareValue.toString().toUpperCase().equals(""))
      compareValue = null; 
    // With no value, a fixed null test is appended and only left's parameters are added.
    if (compareValue == null) {
      sql = sql + a.a("");
      params.addAll(parsed.getValues());
    } else {
      // Only string dates are parsed. An unparsable one raises
      // ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT with the value, and non-string dates take the
      // general branch.
      if (isDate && compareValue instanceof String) {
        try {
          params.addAll(parsed.getValues());
          params.add(new Date(Functions.toDate(compareValue.toString()).getTime()));
        } catch (Exception ex) {
          throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, new Object[] { compareValue });
        } 
      } else if (isNumeric && compareValue instanceof String) {
        Object number;
        if ((number = Functions.toNumber(compareValue.toString())) == null)
          throw new WFRException(ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, new Object[] { compareValue }); 
        compareValue = number;
        params.addAll(parsed.getValues());
        params.add(compareValue);
      } else {
        // Folding follows the dialect: lower case if it forces lower case, upper case otherwise.
        if (compareValue instanceof String) {
          if (format)
            if (con.getMetaData().isForceLowerCase()) {
              compareValue = compareValue.toString().toLowerCase();
            } else {
              compareValue = compareValue.toString().toUpperCase();
            }  
          if (removerAcentos)
            compareValue = Functions.translateAcentos(compareValue.toString()); 
        } else if (added && compareValue != null && !(compareValue instanceof String)) {
          // LIKE types need text, so non-string values are converted with toString.
          compareValue = compareValue.toString();
        } 
        params.addAll(parsed.getValues());
        params.add(compareValue);
      } 
      String paramChar;
      // LIKE placeholders are surrounded by the connection's insertBeforeParameter and
      // appendAfterParameter text.
      if (added) {
        paramChar = con.getProperties().insertBeforeParameter + a.a("") + con.getProperties().appendAfterParameter;
      } else {
        paramChar = a.a("");
      } 
      // concatValues joins the wildcard fragments and the placeholder using the dialect's own
      // concatenation syntax.
      sql = sql + a.a("") + operator + a.a("") + con.getMetaData().concatValues(left2, paramChar, right2);
      // LIKE_FULL adds three more comparisons on the same column, each using the wildcard
      // fragments differently, and each needs its own copy of left's parameters and the value.
      // When left has no parameters, the value therefore appears four times in params.
      if (filter.type == SEARCH_TYPE_LIKE_FULL) {
        sql = sql + a.a("") + left + a.a("") + operator + a.a("") + con.getMetaData().concatValues(a.a(""), paramChar);
        sql = sql + a.a("") + left + a.a("") + operator + a.a("") + con.getMetaData().concatValues(paramChar, a.a(""));
        sql = sql + a.a("") + left + a.a("") + operator + paramChar;
        params.addAll(parsed.getValues());
        params.add(compareValue);
        params.addAll(parsed.getValues());
        params.add(compareValue);
        params.addAll(parsed.getValues());
        params.add(compareValue);
      } 
    } 
    // Closing fragment for this item's condition.
    sql = sql + a.a("");
    return sql;
  }
  
  public ResultSetProperties getFormResultSetProperties(String code) {
    return this.formResultSets.get(code);
  }
  
  /**
   * Registers rs under code in the given map and in the reverse index. For the same instance, the
   * existing properties are returned with any filter or link set on them kept. A different result
   * set first closes the previous properties and removes them from the reverse index.
   */
  private ResultSetProperties createResultSetProperties(Map<String, ResultSetProperties> properties, String code, ResultSet rs) {
    if (properties.containsKey(code)) {
      ResultSetProperties props;
      if ((props = properties.get(code)).getResultSet() == rs)
        return props; 
      props.close();
      this.resultSetProperties.remove(props.getResultSet());
    } 
    ResultSetProperties props = new ResultSetProperties(this.db, rs);
    properties.put(code, props);
    this.resultSetProperties.put(rs, props);
    return props;
  }
  
  // Collects the names of :param placeholders found outside quoted strings
  public static List<String> getParams(String sql) {
    // A fixed suffix is appended first, so a name at the very end is also terminated.
    sql = sql + a.a("");
    String symbols = a.a("");
    List<String> params = new ArrayList<String>();
    boolean inString = false;
    boolean inParam = false;
    String param = "";
    int i = 0;
    // Scans each character. Inside a name, a terminator character ends it; a quote toggles the
    // in-string state; a colon outside a string starts a new name. In x = ':y' the quoted :y is
    // skipped, because the quote switches inString on before the colon is reached.
    while (i < sql.length()) {
      char chr = sql.charAt(i);
      if (inParam)
        if (a.a("").indexOf(chr) >= 0) {
          inParam = false;
          params.add(param);
          param = "";
        } else {
          param = param + chr;
        }  
      if (chr == '\'')
        inString = !inString; 
      if (!inString && chr == ':') {
        param = "";
        inParam = true;
      } 
      i++;
    } 
    // Keeps a name that was still being read when the text ended.
    if (param.length() > 0)
      params.add(param); 
    return params;
  }
  
  /**
   * Same merge as addSQLCondition, but with the arguments in reverse order and no minimum filter
   * length.
   */
  public static String addCondition(String filter, String sql) {
    if (sql.indexOf(a.a("")) >= 0) {
      sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
      sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
      sql = sql.replaceAll(a.a(""), a.a(""));
    } else {
      Matcher m = Pattern.compile(a.a("")).matcher(sql.toUpperCase());
      String part3 = "";
      if (m.find()) {
        part3 = sql.substring(m.start());
        sql = sql.substring(0, m.start());
      } 
      if (part3.length() == 0)
        part3 = a.a(""); 
      sql = sql + a.a("") + a.a("") + filter + a.a("") + a.a("") + part3;
    } 
    return sql;
  }
  
  /**
   * Untyped parse that returns the criteria as text rather than as a Criteria.
   */
  public String parseFilter(ResultSet user, String raw) throws Exception {
    return (new Criteria(raw, user)).toString();
  }
  
  /**
   * A result set that is not tracked counts as browsing, whereas isInEdit and isInInsert return
   * false for it.
   */
  public boolean isBrowse(ResultSet rs) {
    if (this.resultSetProperties.containsKey(rs)) {
      if (this.resultSetProperties.get(rs).getMode() == BROWSE_MODE)
        return true; 
      return false;
    } 
    return true;
  }
  
  /**
   * Re-runs the cached result set's SQL with a new ordering, on its own connection and with its
   * stored parameters. A non-blank newOrder replaces a marker when one is present. Otherwise a
   * marker is removed, newOrder goes where the pattern first matches or at the end, and a fixed
   * fragment follows. A blank newOrder removes the markers and cuts the statement at the pattern.
   */
  public ResultSet order(CachedResultSet cached, String newOrder) throws Exception {
    String order = newOrder;
    String sql = cached.getSQL();
    DBConnection dbConnection = cached.getConnection();
    if (newOrder.trim().length() > 0) {
      if (sql.indexOf(a.a("")) >= 0) {
        sql = sql.replaceAll(a.a(""), a.a("") + order + a.a(""));
      } else {
        sql = sql.replaceAll(a.a(""), "");
        Pattern p;
        Matcher m;
        if ((m = (p = Pattern.compile(a.a(""))).matcher(sql.toUpperCase())).find()) {
          sql = sql.substring(0, m.start()) + a.a("") + newOrder + a.a("");
        } else {
          sql = sql + a.a("") + newOrder;
        } 
        sql = sql + a.a("");
      } 
    } else {
      sql = sql.replaceAll(a.a(""), "");
      sql = sql.replaceAll(a.a(""), "");
      Pattern p;
      Matcher m;
      if ((m = (p = Pattern.compile(a.a(""))).matcher(sql.toUpperCase())).find())
        sql = sql.substring(0, m.start()); 
      sql = sql + a.a("");
    } 
    // As in order2, failures are logged rather than thrown, and the result may be null.
    ResultSet rs = null;
    try {
      (rs = dbConnection.getResultSet2(sql, cached.getParams())).next();
    } catch (Exception e) {
      logger.info("", this.sys.getCode(), a.a("") + sql);
      logger.error("", "", e);
    } 
    return rs;
  }
  
  /**
   * Stores value under field plus form code after unwrapping any Data. A particular value removes
   * the entry instead of storing it, so getCachedValue then returns null.
   */
  public void setCachedValue(WFRForm form, String field, Object value) {
    String colIdentifier = field + a.a("") + form.getCode();
    value = Data.getObject(value);
    if ("".equals(value)) {
      this.cache.remove(colIdentifier);
    } else {
      this.cache.put(colIdentifier, value);
    } 
  }
  
  public void exeStoredProcedureParams(WFRForm form, String sp, String PKS, boolean refresh, HttpServletRequest request) throws Exception {
    // the procedure's name is part of the call text: only a name (schema-qualified at most) is taken
    if (!sp.matches("[\\p{L}\\p{N}_$#@.]+"))
      throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
    // The form's result set supplies the current row values and is opened first if it is not yet
    // tracked.
    CachedResultSet rs = (CachedResultSet)getFormResultSet(String.valueOf(form.getCode()));
    DBConnection dbConnection = form.getConnection(this.db);
    // PKS lists field codes, not values, separated by a fixed separator.
    List<String> paramsComps = Functions.stringToList(PKS, a.a(""));
    String params = "";
    int i;
    for (i = 0; i < paramsComps.size(); i++) {
      if (params.length() > 0)
        params = params + a.a(""); 
      params = params + a.a("");
    } 
    // The placeholders are wrapped only when there are any.
    if (params.length() > 0)
      params = a.a("") + params + a.a(""); 
    CallableStatement pstmt = null;
    try {
      pstmt = dbConnection.getConnection().prepareCall(a.a("") + sp + "" + params + a.a(""));
      logger.info("", this.sys.getCode(), a.a("") + sp + "" + params + a.a(""));
      // A component with several data fields fills consecutive parameter positions
      for (i = 0; i < paramsComps.size(); i++) {
        String cod = paramsComps.get(i);
        List<WFRComponent> list;
        // A code with no component on the form aborts with ERROR_PROCEDURE_EXECUTION_FAILED.
        if ((list = form.getComponentsByField2(cod)).size() <= 0)
          throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED); 
        WFRComponent comp = list.get(0);
        // For codes A, B and C, where A's component has two data fields: A binds positions 1 and
        // 2, B's slot is used up and never looked up, and C binds position 3.
        for (int k = 0; k < comp.getDataFields().length && i < paramsComps.size(); k++) {
          String value = comp.getDataFields()[k].getDataType().getMaskedValue(rs.getString(comp.getFields()[k]));
          value = comp.getDataFields()[k].getDataType().getUpdateValue(value, true, false);
          if (k > 0)
            i++; 
          // Each value is first masked and converted by the field's data type. A null value, or
          // one that matches the checked literal, binds SQL NULL; the rest bind as strings.
          if (value != null && !value.equals("")) {
            pstmt.setString(i + 1, value);
          } else {
            pstmt.setNull(i + 1, Types.NULL);
          } 
          logger.info("", this.sys.getCode(), i + 1 + a.a("") + value);
        } 
      } 
      dbConnection.execStatement(pstmt);
    } finally {
      DBConnection.close(pstmt);
    } 
    // With refresh, the current row is re-read by primary key; if that fails, refreshData re-runs
    // the whole query.
    if (refresh && 
      !rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request))
      refreshData(form.getCodeStr(), rs); 
  }
  
  /**
   * Permissions for the current user on this form, taken from the system access data.
   */
  private WFRAccessPermission getFormPermission(WFRForm form) throws Exception {
    return this.sys.getAccess().getFormPermission(getUser(), form.getCodeStr());
  }
  
  public void setFormLink(String code, Criteria filter) {
    if (this.formResultSets.containsKey(code))
      this.formResultSets.get(code).setLink(filter); 
  }
  
  public ResultSet search(ResultSet user, Object sql, Criteria filter, String binOper, boolean isTyped, Criteria aux, int readType, DBConnection db) throws Exception {
    return search(user, sql, filter, binOper, isTyped, aux, readType, db, (HttpServletRequest)null);
  }
  
  private ResultSetProperties createFormResultSetProperties(String code, ResultSet rs) {
    return createResultSetProperties(this.formResultSets, code, rs);
  }
  
  /**
   * Runs the before-trigger procedure sp if the form's database has it, binding each IN parameter
   * by name from formData. With getResults, the first result row writes values back: existing
   * fields change, and new ones are added when a component is bound to them. Returns false only
   * when the result has a column with a certain name, and true when the procedure does not exist
   * or returns no row.
   */
  public boolean execTriggerBefore(WFRForm form, WFRFormData formData, String sp, boolean getResults) throws Exception {
    CallableStatement pstmt = null;
    boolean canContinue = true;
    try {
      DBConnection dbConnection = form.getConnection(connection());
      // A name that ends with a fixed suffix sets the flag passed to changeValue.
      boolean execDefaultSP = sp.endsWith("");
      StringBuffer log = new StringBuffer();
      if (dbConnection.getMetaData().procedureExists(sp)) {
        // Parameter names come from database metadata, so the binding order follows the
        // procedure's declaration.
        List<String> params = dbConnection.getMetaData().procedureINFields(sp);
        String paramsStr = "";
        int i;
        for (i = 0; i < params.size(); i++) {
          if (paramsStr.length() > 0)
            paramsStr = paramsStr + a.a(""); 
          paramsStr = paramsStr + a.a("");
        } 
        pstmt = dbConnection.getConnection().prepareCall(a.a("") + sp + a.a("") + paramsStr + a.a(""));
        log.append(a.a("") + sp + a.a("") + paramsStr + a.a(""));
        for (i = 0; i < params.size(); i++) {
          String cod = params.get(i);
          Object value = formData.getValue(new String[] { cod });
          Functions.setParam(pstmt, i + 1, value);
          if (value != null) {
            log.append(a.a("") + cod + a.a("") + (i + 1) + a.a("") + value.toString() + "\n");
            continue;
          } 
          log.append(a.a("") + cod + a.a("") + (i + 1) + a.a(""));
        } 
        logger.info("", this.sys.getCode(), a.a("") + sp, log.toString());
        if (getResults) {
          log = new StringBuffer();
          ResultSet rs = null;
          try {
            rs = dbConnection.execQueryStatement(pstmt);
            boolean readColumns = true;
            if (rs != null && rs.next())
              for (int j = 1; j <= rs.getMetaData().getColumnCount(); j++) {
                String columnName;
                // A column with a certain name stops reading of that column and of every later
                // one.
                if ((columnName = rs.getMetaData().getColumnName(j)).equalsIgnoreCase(a.a("")))
                  readColumns = false; 
                if (columnName.equalsIgnoreCase(""))
                  canContinue = false; 
                if (readColumns) {
                  // A column that is not yet in formData is added only if a component is bound to
                  // it.
                  if (!formData.contains(columnName)) {
                    List<WFRComponent> list;
                    if ((list = form.getComponentsByField2(columnName)).size() > 0) {
                      WFRComponent component = list.get(0);
                      formData.add(columnName, rs.getObject(columnName), component, false);
                    } 
                  } else {
                    formData.changeValue(columnName, rs.getObject(columnName), execDefaultSP);
                  } 
                  // Raised for a read column that matched no existing field and no component.
                  if (!formData.contains(columnName))
                    throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST, new Object[] { columnName, sp, form.getDescription(), Integer.valueOf(form.getCode()) }); 
                  if (rs.getObject(columnName) != null) {
                    log.append(a.a("") + columnName + a.a("") + rs.getObject(columnName).toString() + "\n");
                  } else {
                    log.append(a.a("") + columnName + a.a(""));
                  } 
                } 
              }  
          } finally {
            DBConnection.close(rs);
          } 
          if (log.length() > 0)
            logger.info("", this.sys.getCode(), a.a(""), log.toString()); 
        } else {
          // Without getResults the procedure is only executed.
          dbConnection.execStatement(pstmt);
        } 
      } 
    } catch (Exception e) {
      throw e;
    } finally {
      DBConnection.close(pstmt);
    } 
    return canContinue;
  }
  
  /**
   * Builds form data from the request for each component field not already collected.
   * createRsFields adds empty values too, otherwise only non-empty ones are added. checkRequired
   * rejects empty required fields, and addColumn is passed through to formData.add.
   */
  private WFRFormData checkFields(List<WFRComponent> components, boolean createRsFields, HttpServletRequest request, WFRForm form, WFRResultSet resultSet, boolean checkRequired, boolean addColumn, PrintWriter out) throws Exception {
    WFRFormData formData = new WFRFormData(resultSet, request, form, this, out);
    // True only when a certain request parameter is present and matches a fixed text; it then
    // turns empty values into another fixed text.
    boolean createValues = !(request.getParameter(a.a("")) == null || !request.getParameter(a.a("")).equals(""));
    for (int z = 0; z < components.size(); z++) {
      WFRComponent component;
      String[] fields;
      int m = (fields = (component = components.get(z)).getFields()).length;
      for (int k = 0; k < m; k++) {
        String field = fields[k];
        if (!formData.contains(field))
          if (component.getType() == 'I') {
            String codImpDigital = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
            String fieldImageId = field + a.a("") + component.getForm().getCode();
            if (getNewData().existsBytes(fieldImageId)) {
              Object is = getNewData().getObject(fieldImageId);
              Data value = new Data(is, component.getDataField(field).getDataType().getSQLType());
              formData.add(field, value, component, addColumn);
              if (codImpDigital.length() > 0)
                formData.add(codImpDigital, resultSet.getObject(codImpDigital), component, addColumn); 
            } 
          } else if (resultSet.getObject(field) instanceof Criteria.AutoincValue) {
            // An autoincrement placeholder is copied as is from the result set rather than read
            // from the request.
            formData.add(field, resultSet.getObject(field), component, addColumn);
          } else if ((!component.onlyRootManager() || this.user.isRootManager()) && (!component.onlyManager() || this.user.isManagerOf(this.sys.getRealCode()))) {
            String value = "";
            try {
              // The request parameter name is a fixed prefix plus the component code. Any
              // exception while reading or decoding is swallowed, and value keeps whatever it
              // held.
              value = Functions.fromISOtoBASE(request.getParameter(a.a("") + component.getCode())).trim();
              // A multiple-field component posts a composite value, and only this field's part is
              // kept.
              if (component.isMultipleField())
                value = Functions.extractCompositeValue(value).get(field); 
              if (a.a("").equalsIgnoreCase(value))
                value = ""; 
            } catch (Exception exception) {}
            if (createValues && value.length() == 0)
              value = a.a(""); 
            // sendError always throws, so a missing required value stops the collection.
            if (checkRequired && component.isRequired() && value.length() == 0)
              sendError(ExceptionMessage.ERROR_REQUIRED_FIELD, (Exception)null, new Object[] { field }); 
            // A value that matches a fixed text is left out entirely.
            if (!value.equals(a.a(""))) {
              // Encrypted fields store an MD5 hash. For one particular field, a value read from
              // resultSet is put in front before hashing.
              if (component.isCrypt()) {
                if (field.equalsIgnoreCase(a.a("")))
                  value = resultSet.getString(a.a("")) + value; 
                value = Functions.MD5AsString(value);
              } 
              Object fieldValue = null;
              // A value that matches another fixed text keeps the result set's current value.
              if (value.equals(a.a(""))) {
                fieldValue = resultSet.getObject(field);
              } else {
                fieldValue = component.getDataField(field).getDataType().getUpdateObjectValue(value, true);
              } 
              // With createRsFields every value is added; otherwise empty values are skipped.
              if (createRsFields) {
                formData.add(field, fieldValue, component, addColumn);
              } else if (value.length() > 0) {
                formData.add(field, fieldValue, component, addColumn);
              } 
            } 
          }  
      } 
    } 
    return formData;
  }
  
  /**
   * CLOB counts as binary here, along with the byte types.
   */
  public static boolean isBinary(ResultSet rs, String code) throws Exception {
    int type;
    return ((type = rs.getMetaData().getColumnType(rs.findColumn(code))) == Types.LONGVARBINARY || type == Types.BINARY || type == Types.BLOB || type == Types.CLOB || type == Types.VARBINARY);
  }
  
  /**
   * A column is read-only when its driver-reported table differs, ignoring case, from the main
   * table of sql, as with a column from a joined table.
   */
  public static boolean isReadOnly(String sql, ResultSet rs, String code) throws Exception {
    String unique = rs.getMetaData().getTableName(rs.findColumn(code));
    if (unique.compareToIgnoreCase(getMainTable(sql)) != 0)
      return true; 
    return false;
  }
  
  public ResultSetProperties getObjectResultSetProperties(String code) {
    return this.objectResultSets.get(code);
  }
  
  /**
   * Closes every tracked result set and the connection, swallowing any exception.
   */
  public void close() {
    try {
      close((HttpSession)null);
    } catch (Exception exception) {}
  }
  
  /**
   * Extracts the first table name from sql. It searches for one fixed text, stepping one character
   * past it when found, or otherwise for a second one, then skips four characters. It takes the
   * first token ended by a space, comma, tab or line break, and TABLE_NAME_PATTERN picks the name
   * out of that token. No match, or a null or blank sql, gives an empty string.
   */
  public static String getMainTable(String sql) {
    if (sql != null && sql.trim().length() > 0) {
      int ini;
      if ((ini = sql.toUpperCase().indexOf(a.a(""))) == -1) {
        ini = sql.toUpperCase().indexOf(a.a(""));
      } else {
        ini++;
      } 
      sql = sql.substring(ini += 4).trim();
      sql = sql + ' ';
      sql = sql.replace('\n', ' ');
      sql = sql.replace('\r', ' ');
      sql = sql.replace('\t', ' ');
      sql = sql.replace(',', ' ');
      ini = sql.indexOf(' ');
      sql = sql.substring(0, ini).trim();
      Matcher m;
      if ((m = TABLE_NAME_PATTERN.matcher(sql)).find()) {
        sql = m.group();
      } else {
        sql = "";
      } 
      return sql;
    } 
    return "";
  }
  
  /**
   * Cuts sql at the first match of a pattern in its upper-cased copy; sql is unchanged when there
   * is no match.
   */
  public static String removeOrderBy(String sql) {
    Pattern p;
    Matcher m;
    if ((m = (p = Pattern.compile(a.a(""))).matcher(sql.toUpperCase())).find())
      sql = sql.substring(0, m.start()); 
    return sql;
  }
  
  /**
   * Null when the component has no tracked result set.
   */
  public ResultSet getObjectResultSet(String code) throws Exception {
    if (this.objectResultSets.containsKey(code))
      return this.objectResultSets.get(code).getResultSet(); 
    return null;
  }
  
  /**
   * Registers the result set without moving its cursor, unlike setObjectResultSet.
   */
  public void setFormResultSet(String code, ResultSet rs) throws Exception {
    createFormResultSetProperties(code, rs);
  }
  
  /**
   * Column names of select, run through the connection's metadata query after a fixed prefix;
   * toUpper upper-cases them.
   */
  public static List<String> getAllFields(String select, DBConnection con, boolean toUpper) throws Exception {
    List<String> obj = new ArrayListCI<String>();
    String sql = a.a("") + select;
    ResultSet rs = null;
    try {
      ResultSetMetaData meta = (rs = con.getResultSet4Metadata(sql)).getMetaData();
      int in = meta.getColumnCount();
      for (int i = 1; i <= in; i++) {
        if (toUpper) {
          obj.add(meta.getColumnName(i).toUpperCase());
        } else {
          obj.add(meta.getColumnName(i));
        } 
      } 
    } finally {
      DBConnection.close(rs);
    } 
    return obj;
  }
  
  /**
   * Refuses only when the request asks for action validation and the component does not allow the
   * action; with validation off every action passes.
   */
  public void checkActionPermission(boolean requestActionPermission, boolean componentActionPermission) throws WFRException {
    if (requestActionPermission && !componentActionPermission)
      throw new WFRException(ExceptionMessage.ERROR_DENIED_ACTION_PERMISSION); 
  }
  
  public ResultSet search(ResultSet user, Object sql, Criteria filter, String binOper, boolean isTyped, DBConnection con) throws Exception {
    return search(user, sql, filter, binOper, isTyped, (Criteria)null, 0, con);
  }
  
  /**
   * Closes a form's result set, its components' result sets and cache entries, and, recursively,
   * the subforms of 'D' and 'G' components, clearing their session attributes. Outside a full
   * close, a form whose session attribute (its GUID plus a suffix) is still present is left open.
   * The form's entry is found by code, else by GUID, and both keys are removed.
   */
  public void closeFormResultSet(WFRForm form, HttpSession session) throws Exception {
    if (!this.isClosing && session != null && session.getAttribute(form.getGuid() + a.a("")) != null)
      return; 
    String code = form.getCodeStr();
    String guid = form.getGuid();
    ResultSetProperties props;
    if ((props = this.formResultSets.get(code)) == null)
      props = this.formResultSets.get(guid); 
    if (props != null) {
      props.close();
      this.formResultSets.remove(code);
      this.formResultSets.remove(guid);
      this.resultSetProperties.remove(props.getResultSet());
    } 
    for (int i = 0; i < form.getOwnComponents().size(); i++) {
      WFRComponent component = form.getOwnComponents().get(i);
      if ((props = this.objectResultSets.get(component.getCodeStr())) != null) {
        props.close();
        this.objectResultSets.remove(component.getCodeStr());
        this.resultSetProperties.remove(props.getResultSet());
      } 
      // Drops cache entries keyed by component code; entries stored by setCachedValue use field
      // plus form code instead.
      this.cache.remove(component.getCodeStr());
      String codform;
      if ((codform = component.getProperty(ComponentProperty.CODIGO_FORM)).length() > 0 && !codform.equals("") && (component.getType() == 'D' || component.getType() == 'G')) {
        WFRForm subForm = this.sys.getForm(codform, connection());
        try {
          if (session != null)
            session.removeAttribute(subForm.getGuid() + a.a("")); 
        } catch (Exception e) {
          logger.error("", "", e);
        } 
        try {
          if (session != null)
            session.removeAttribute(subForm.getGuid() + a.a("") + component.getName()); 
        } catch (Exception e) {
          logger.error("", "", e);
        } 
        // Recurses into the subform, so nested subforms are closed the same way.
        closeFormResultSet(component.getProperty(ComponentProperty.CODIGO_FORM), session);
      } 
    } 
  }
  
  /**
   * beginWork and endWork both delegate to the main connection with the request.
   */
  public void beginWork(HttpServletRequest request) {
    this.db.beginWork(request);
  }
  
  public void endWork(HttpServletRequest request) {
    this.db.endWork(request);
  }
  
  public void close(HttpSession session) throws Exception {
    close(session, true);
  }
  
  /**
   * Always throws. It rethrows the original exception when Functions.isPipeUserErrorMessage
   * accepts its message, and otherwise throws a WFRException for code with the given values.
   */
  public void sendError(ExceptionMessage code, Exception e, Object... values) throws Exception {
    if (Functions.isPipeUserErrorMessage(Functions.getExceptionMessage(e, this.sys.getResources()))) {
      throw e;
    } else {
      throw new WFRException(code, values);
    } 
  }
  
  public ResultSet search(ResultSet user, Object sql, Criteria filter, String binOper, boolean isTyped, Criteria aux, DBConnection db) throws Exception {
    return search(user, sql, filter, binOper, isTyped, aux, 0, db);
  }
  
  /**
   * Stages buffer as the new value of column fieldImageCode, taking a snapshot of the prior value
   * once and copying the bytes into rs; doUpdateStream later writes the staged bytes.
   */
  public void writeBytesToStream(String fieldImageCode, byte[] buffer, WFRForm form, ResultSet rs) throws Exception {
    String fieldImageId = fieldImageCode + a.a("") + form.getCode();
    if (!getOriginalData().existsBytes(fieldImageId))
      getOriginalData().setBytesFromResultSet(fieldImageId, rs, fieldImageCode); 
    getNewData().setBytes(fieldImageId, buffer, rs, fieldImageCode);
    getNewData().updateResultSet(fieldImageId, rs, fieldImageCode);
  }
  
  private ResultSetProperties createObjectResultSetProperties(String code, ResultSet rs) {
    return createResultSetProperties(this.objectResultSets, code, rs);
  }
  
  /**
   * Registers the result set and moves it to the first row; any exception from that move is
   * ignored.
   */
  public void setObjectResultSet(String code, ResultSet rs) throws Exception {
    createObjectResultSetProperties(code, rs);
    try {
      rs.next();
    } catch (Exception exception) {}
  }
  
  /**
   * Case-insensitive column lookup; a metadata error gives false.
   */
  public static boolean hasColumn(String col, ResultSet rs) {
    boolean has = false;
    try {
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        if (rs.getMetaData().getColumnName(i).equalsIgnoreCase(col)) {
          has = true;
          break;
        } 
      } 
    } catch (Exception e) {
      has = false;
    } 
    return has;
  }
  
  /**
   * Opens the connection for the named data source and user string; dataConnection stays empty.
   */
  public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataconnection, String user) throws Exception {
    this.sys = sys;
    this.htmlInterface = htmlInterface;
    this.db = sys.getNewDBConnection(dataconnection, user);
    this.cache = new HashMap<String, Object>();
    this.db.createSubconnections(sys);
  }
  
  public PreparedSQL parseParams(String sql, WFRForm form, HttpServletRequest request) throws Exception {
    return new PreparedSQL(parseSystemParams(sql), this, form, request);
  }
  
  /**
   * Always throws. If the message contains one of the connection's primary-key error texts, it
   * throws the form's translated custom message or ERROR_RECORD_MAY_ALREADY_EXIST. If it contains
   * a foreign-key text, it throws the custom message or
   * ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT. The label names the failed action, and
   * anything else is rethrown unchanged.
   */
  public void checkException(WFRForm form, Exception e, ExceptionMessage mensagem_label_excecao, DBConnection dbConnection) throws Exception {
    if (dbConnection.getExceptionPrimaryKey() != null && containsString(dbConnection.getExceptionPrimaryKey(), e.getMessage())) {
      String errorMsg = "";
      if ((errorMsg = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim()).length() > 0) {
        String message = Functions.translate(errorMsg, form, this.sys.getApplicationResources());
        throw new Exception(message, e);
      } 
      throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST, new ExceptionMessage[] { mensagem_label_excecao });
    } 
    // Read before the foreign-key check but used only when that check matches.
    String errorMsg = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA).trim();
    if (dbConnection.getExceptionForeignKey() != null && containsString(dbConnection.getExceptionForeignKey(), e.getMessage())) {
      if (errorMsg.length() > 0) {
        String message = Functions.translate(errorMsg, form, this.sys.getApplicationResources());
        throw new Exception(message, e);
      } 
      throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT, new ExceptionMessage[] { mensagem_label_excecao });
    } 
    throw e;
  }
  
  /**
   * Loads the form definition by code on the main connection before closing it.
   */
  public void closeFormResultSet(String code, HttpSession session) throws Exception {
    closeFormResultSet(this.sys.getForm(code, this.db), session);
  }
  
  public ResultSetProperties getResultSetProperties(ResultSet rs) {
    return this.resultSetProperties.get(rs);
  }
  
  /**
   * Columns whose driver-reported table equals the main table of sql, ignoring case.
   */
  public static List<String> getEditablesFields(String sql, ResultSet rs) throws Exception {
    List<String> codes = new ArrayList<String>();
    String mainTable = getMainTable(sql);
    ResultSetMetaData meta;
    int in = (meta = rs.getMetaData()).getColumnCount();
    for (int i = 1; i <= in; i++) {
      String code = meta.getColumnName(i);
      if (meta.getTableName(i).compareToIgnoreCase(mainTable) == 0)
        codes.add(code); 
    } 
    return codes;
  }
  
  /**
   * Only a definite columnNoNulls counts; columnNullableUnknown gives false.
   */
  public static boolean isNoNull(ResultSet rs, String code) throws Exception {
    return rs.getMetaData().isNullable(rs.findColumn(code)) == ResultSetMetaData.columnNoNulls;
  }
  
  public WFRFormData doInclude(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter out, boolean fromEME) throws Exception {
    return doInclude(form, resultSet, request, out, fromEME, false);
  }
  
  /**
   * Same staging as writeBytesToStream, with the bytes taken from a file.
   */
  public void writeFileToStream(String fieldImageCode, File file, WFRForm form, ResultSet rs) throws Exception {
    String fieldImageId = fieldImageCode + a.a("") + form.getCode();
    if (!getOriginalData().existsBytes(fieldImageId))
      getOriginalData().setBytesFromResultSet(fieldImageId, rs, fieldImageCode); 
    getNewData().setBytes(fieldImageId, file, rs, fieldImageCode);
    getNewData().updateResultSet(fieldImageId, rs, fieldImageCode);
  }
  
  /**
   * BLANK_CRITERIA when the form has no tracked result set.
   */
  public Criteria getFormFilter(String code) {
    if (this.formResultSets.containsKey(code))
      return this.formResultSets.get(code).getFilter(); 
    return Criteria.BLANK_CRITERIA;
  }
  
  public Criteria parseFilter(ResultSet user, String raw, HttpServletRequest request, boolean isTyped) throws Exception {
    return new Criteria(raw, user, this, request, isTyped);
  }
  
  public static List<String> getAllFields(ResultSet rs, boolean toUpper) throws Exception {
    List<String> obj = new ArrayListCI<String>();
    ResultSetMetaData meta;
    int in = (meta = rs.getMetaData()).getColumnCount();
    for (int i = 1; i <= in; i++) {
      if (toUpper) {
        obj.add(meta.getColumnName(i).toUpperCase());
      } else {
        obj.add(meta.getColumnName(i));
      } 
    } 
    return obj;
  }
  
  /**
   * Types.TIME is not treated as a date.
   */
  public static boolean isSQLDate(int sqlType) {
    if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP)
      return true; 
    return false;
  }
  
  /**
   * Saves edits to the current record. A cached result set is handed to doInclude with
   * update=true. Otherwise the values are collected, the trigger and rule may cancel, and the
   * UPDATE runs after checkCompetition. formData.updateResultSet and any procedure named in the
   * request run whether or not SQL was executed.
   */
  public WFRFormData doUpdate(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter out, boolean fromEME) throws Exception {
    // Requires write permission and the form's alter button, when the security settings validate
    // actions.
    checkActionPermission(this.sys.getSecurityProperties().formValidateNavigatorAction(), (!getFormPermission(form).getReadOnly() && form.getIMGAlter()));
    WFRFormData formData = null;
    DBConnection dbConnection = resultSet.getConnection();
    String sql = "";
    PreparedStatement pstmt = null;
    try {
      boolean doUpdate = true;
      boolean cached;
      if ((cached = ((CachedResultSet)resultSet).isCached()))
        return doInclude(form, resultSet, request, out, fromEME, true); 
      formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, resultSet, true, true, out);
      formData.setDevelopmentMode(fromEME);
      formData.setCached(cached);
      doUpdate = formData.executeTrigger("");
      Variant result;
      if ((result = formData.executeRule("")) != null && "".equals(result.toString()))
        doUpdate = false; 
      // getUpdateSQL also adds the key values to formData, so that formData.setParams can bind
      // them.
      if (doUpdate)
        sql = getUpdateSQL(form, resultSet, formData); 
      if (doUpdate && sql.length() > 0) {
        if (!((CachedResultSet)resultSet).isCached()) {
          StringBuffer log = new StringBuffer();
          log.append(sql);
          pstmt = dbConnection.getConnection().prepareStatement(sql);
          formData.setParams(pstmt, log);
          logger.info("", this.sys.getCode(), a.a(""), log.toString());
          // The version check runs after binding and before execution, as it does in doDelete.
          checkCompetition(form, dbConnection, formData);
          dbConnection.execStatement(pstmt);
          if (form.redoAccess())
            this.sys.redoAccess(connection()); 
        } else {
          getResultSetProperties(resultSet).setRefreshMode(REFRESH_CACHED);
        } 
      } 
      formData.updateResultSet();
      String sp;
      if ((sp = request.getParameter(a.a(""))) != null && sp.length() > 0) {
        String pks = Functions.fromISOtoBASE(request.getParameter(a.a("")));
        exeStoredProcedureParams(form, sp, pks, false, request);
      } 
      rollBackImages(form, resultSet, false);
    } catch (Exception e) {
      // checkException always throws, so the return below it is not reached.
      checkException(form, e, ExceptionMessage.LABEL_UPDATE, dbConnection);
      return formData;
    } finally {
      DBConnection.close(pstmt);
    } 
    return formData;
  }
  
  /**
   * Opens a form's result set on first request. Later calls return the tracked one without
   * re-querying, even for a different request. A form with empty SQL gives null and is not
   * tracked. The query runs on the connection named by the form's data-source property, moves to
   * the first row and is registered under code.
   */
  public ResultSet getFormResultSet(String code, HttpServletRequest request) throws Exception {
    ResultSet rs = null;
    if (!this.formResultSets.containsKey(code)) {
      WFRForm form;
      if ((form = this.sys.getForm(code, this.db)).getSQL().length() > 0) {
        String sql = parseSystemParams(form.getSQL());
        // Forms whose enter-as-search property matches a fixed value get an extra fixed condition
        // through addSQLCondition.
        if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase(""))
          sql = addSQLCondition(sql, a.a("")); 
        rs = this.db.getDBConnection(form.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet2(new PreparedSQL(sql, this, request));
        rs.next();
        createFormResultSetProperties(code, rs);
      } 
    } else {
      rs = this.formResultSets.get(code).getResultSet();
    } 
    return rs;
  }
  
  /**
   * BIT and BOOLEAN columns count as boolean.
   */
  public static boolean isBoolean(ResultSet rs, String code) throws Exception {
    int type;
    return ((type = rs.getMetaData().getColumnType(rs.findColumn(code))) == Types.BIT || type == Types.BOOLEAN);
  }
  
  /**
   * Tears down every tracked result set, and isClosing disables the session guard in
   * closeFormResultSet. The key sets are copied to arrays first because each pass changes the
   * maps. Pass one closes forms by code, pass two closes the remaining component result sets, and
   * pass three closes everything left in the reverse index, those component entries included, and
   * hands each result set to syncClose. endSession then closes the connection.
   */
  public void close(HttpSession session, boolean endSession) throws Exception {
    this.isClosing = true;
    Object[] obj = this.formResultSets.keySet().toArray();
    int i;
    for (i = 0; i < obj.length; i++)
      closeFormResultSet(obj[i].toString(), session); 
    obj = this.objectResultSets.keySet().toArray();
    for (i = 0; i < obj.length; i++) {
      String code = obj[i].toString();
      ResultSetProperties props;
      (props = this.objectResultSets.get(code)).close();
      this.objectResultSets.remove(code);
    } 
    obj = this.resultSetProperties.keySet().toArray();
    for (i = 0; i < obj.length; i++) {
      ResultSet rs = (ResultSet)obj[i];
      ResultSetProperties props;
      (props = this.resultSetProperties.get(rs)).close();
      this.db.syncClose(rs);
      this.resultSetProperties.remove(rs);
    } 
    if (endSession)
      this.db.closeConnection(); 
  }
  
  /**
   * Collects every result set column that some form component is bound to, with its current value;
   * doDelete uses this because it has no posted values.
   */
  private WFRFormData checkRsFields(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter out) throws Exception {
    WFRFormData formData = new WFRFormData(resultSet, request, form, this, out);
    for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
      List<WFRComponent> list;
      if ((list = form.getComponentsByField2(resultSet.getMetaData().getColumnName(i))).size() > 0) {
        WFRComponent component = list.get(0);
        Object value = resultSet.getObject(resultSet.getMetaData().getColumnName(i));
        formData.add(resultSet.getMetaData().getColumnName(i), value, component);
      } 
    } 
    return formData;
  }
  
  public ResultSet getFormResultSet(String code) throws Exception {
    return getFormResultSet(code, (HttpServletRequest)null);
  }
  
  public static int getIntDataType(ResultSet rs, String code) throws Exception {
    return rs.getMetaData().getColumnType(rs.findColumn(code));
  }
  
  /**
   * Runs the form's SQL filtered by filter, using the filter's own join type, untyped, on the
   * form's connection, and records filter as the form's filter; filter must not be null.
   */
  public ResultSet getFormResultSet(WFRForm form, Criteria filter, HttpServletRequest request) throws Exception {
    ResultSet result = search((ResultSet)null, new PreparedSQL(parseSystemParams(form.getSQL()), this, request), filter, filter.getJoinType(), false, form.getConnection(this.db));
    createFormResultSetProperties(form.getCodeStr(), result).setFilter(filter);
    return result;
  }
  
  /**
   * For each field of the form's main image components that has a snapshot, writes the original
   * bytes back into rs, drops the snapshot and rolls back the staged bytes, passing cachePersist.
   * Fields that were never edited are left untouched.
   */
  public void rollBackImages(WFRForm form, ResultSet rs, boolean cachePersist) throws Exception {
    for (int i = 0; i < form.getMainImages().size(); i++) {
      WFRComponent component;
      String[] fields;
      int m = (fields = (component = form.getMainImages().get(i)).getFields()).length;
      for (int k = 0; k < m; k++) {
        String field = fields[k];
        String fieldImageId = field + a.a("") + form.getCode();
        if (getOriginalData().existsBytes(fieldImageId)) {
          getOriginalData().updateResultSet(fieldImageId, rs, field);
          getOriginalData().removeBytes(fieldImageId);
          getNewData().rollBack(fieldImageId, cachePersist);
        } 
      } 
    } 
  }
  
  /**
   * Also passes the user to the connection. Until this is called, parseSystemParams leaves user
   * placeholders in place, and checkFields cannot check manager-only components.
   */
  public void setUser(WFRAccessUser user) {
    this.user = user;
    connection().setAccessUser(user);
  }
  
  /**
   * Central query builder. A String sql becomes a PreparedSQL, bound against user when given, and
   * its values start params. Each filter item then appends a condition joined by binOper, and each
   * aux item one joined by AND. For example: SQL values [10], filter NAME LIKE_PRE "ab" on a
   * case-sensitive, upper-folding dialect, and aux STATUS equal 1 give params [10, "AB", 1].
   */
  public ResultSet search(ResultSet user, Object sql, Criteria filter, String binOper, boolean isTyped, Criteria aux, int readType, DBConnection con, HttpServletRequest request) throws Exception {
    if (sql instanceof String)
      if (user != null) {
        sql = new PreparedSQL(parseSystemParams(sql.toString()), this, user, request);
      } else {
        sql = new PreparedSQL(parseSystemParams(sql.toString()), this, request);
      }  
    // parseSystemParams runs on the final text again, so a String input passes through it twice.
    String query = parseSystemParams(sql.toString());
    String condition = "";
    List<Object> params = null;
    if (sql instanceof PreparedSQL) {
      params = new ArrayList(((PreparedSQL)sql).getValues());
    } else {
      params = new ArrayList<Object>();
    } 
    if (filter != null && filter.size() > 0)
      for (Iterator<String> i = filter.getKeys(); i.hasNext(); ) {
        String left = i.next();
        condition = doOperator(user, condition, left, filter.getItem(left), binOper, isTyped, params, con, request);
      }  
    if (aux != null && aux.size() > 0)
      for (Iterator<String> i = aux.getKeys(); i.hasNext(); ) {
        String left = i.next();
        condition = doOperator(user, condition, left, aux.getItem(left), "AND", isTyped, params, con, request);
      }  
    // Conditions shorter than two characters are ignored. Otherwise the condition is merged the
    // way addSQLCondition does it, at a marker or before the pattern's tail.
    if (condition.length() > 1) {
      condition = condition + a.a("");
      if (query.indexOf(a.a("")) >= 0) {
        query = query.replaceAll(a.a(""), a.a("") + condition + a.a(""));
        query = query.replaceAll(a.a(""), a.a("") + condition + a.a(""));
        query = query.replaceAll(a.a(""), a.a(""));
      } else {
        Pattern p = Pattern.compile(a.a(""));
        Matcher m = p.matcher(query.toUpperCase());
        String part3 = "";
        if (m.find()) {
          part3 = query.substring(m.start());
          query = query.substring(0, m.start());
        } 
        if (part3.length() == 0)
          part3 = a.a(""); 
        query = query + a.a("") + a.a("") + condition + a.a("") + a.a("") + part3;
      } 
    } 
    // A filter flagged as empty data adds a fixed condition through addSQLCondition.
    if (filter != null && filter.isEmptyData())
      query = addSQLCondition(query, a.a("")); 
    ResultSet rs = null;
    try {
      if (readType == 0) {
        // For one driver name, a random number is appended inside a fixed fragment, which makes
        // each query text distinct.
        if ("".equalsIgnoreCase(con.getProperties().drivername))
          query = query + a.a("") + Math.random() + a.a(""); 
        rs = con.getResultSet2(query, params);
        rs.next();
      } else {
        // Other read types open through getResultSet and leave the cursor before the first row.
        rs = con.getResultSet(query, params);
      } 
    } catch (Exception e) {
      StringBuffer textoLog;
      (textoLog = new StringBuffer()).append(query);
      // On failure, logs the query and each parameter with its zero-based index, then rethrows.
      for (int j = 0; j < params.size(); j++) {
        if (params.get(j) != null) {
          textoLog.append(j + a.a("") + params.get(j).toString());
          continue;
        } 
        textoLog.append(j + a.a(""));
      } 
      logger.info("", this.sys.getCode(), a.a(""), textoLog.toString());
      logger.info("", this.sys.getCode(), a.a(""), e);
      throw e;
    } 
    return rs;
  }
  
  /**
   * Rolls back with cachePersist set to true.
   */
  public void rollBackImages(WFRForm form, ResultSet rs) throws Exception {
    rollBackImages(form, rs, true);
  }
  
  /**
   * Calls the given procedure text on the main connection, with maxDate bound as its only string
   * parameter at position 1.
   */
  public void exeStroredProcedure(String call, String maxDate) throws Exception {
    CallableStatement pstmt = this.db.getConnection().prepareCall(a.a("") + call + a.a(""));
    pstmt.setString(1, maxDate);
    connection().execStatement(pstmt);
    pstmt.close();
  }
}
