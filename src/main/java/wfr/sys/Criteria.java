package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRComponent;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;

/**
 * A filter of records, joined with AND: field -> item (a value and a WFRData.SEARCH_TYPE_*). It is built item by item,
 * from primary keys, or from its text: one "field=value" per line, a line may begin with "type:"; toString() gives
 * that text back. Given a record or a WFRData, each value of the text names what to read, as PreparedSQL reads its
 * parameters: a column of the record, a component or a system parameter; otherwise the values are taken as written.
 */
public class Criteria implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final Criteria BLANK_CRITERIA = new Criteria();
  public static final Pattern COMPONENT_PATTERN = PreparedSQL.COMPONENT_PATTERN;
  /**
   * The first '=' splits field from value, e.g. "12:CODE=a=b" gives type 12, field "CODE", value
   * "a=b". A line without '=' is skipped.
   */
  private static final Pattern ITEM_PATTERN = Pattern.compile("(?:(\\d+):)?([^=]*)=(.*)");
  /**
   * Keys ignore case, so "code" and "CODE" are one item and the later one replaces the earlier.
   * Sorted iteration makes toString, equals and hashCode independent of insertion order.
   */
  private Map<String, CriteriaItem> items = new TreeMap<String, CriteriaItem>(String.CASE_INSENSITIVE_ORDER);
  private boolean emptyData;

  public Criteria() {
  }

  public Criteria(String raw) throws Exception {
    this(raw, null, null, null, false);
  }

  public Criteria(String raw, ResultSet rs) throws Exception {
    this(raw, rs, null, null, false);
  }

  public Criteria(String raw, ResultSet rs, WFRData data, HttpServletRequest request) throws Exception {
    this(raw, rs, data, request, false);
  }

  // typed: the values stay the names of the record's columns, WFRData.search reads them
  public Criteria(String raw, ResultSet rs, WFRData data, HttpServletRequest request, boolean isTyped) throws Exception {
    for (String line : raw.split("\n")) {
      Matcher m = ITEM_PATTERN.matcher(line.trim());
      if (!m.matches())
        continue;
      String ref = m.group(3).trim();
      Object value = ref;
      if (!isTyped && (rs != null || data != null)) {
        // The value is read as a PreparedSQL parameter, and only its first value is kept; an
        // unresolved reference gives null.
        List<Object> values = new PreparedSQL(":" + ref, data, rs, request).getValues();
        value = values.isEmpty() ? null : values.get(0);
        // a key the record being inserted does not have yet
        if (value == null && rs != null && data != null && data.isInInsert(rs) && WFRData.hasColumn(ref, rs)
            && rs.getMetaData().isAutoIncrement(rs.findColumn(ref)))
          value = new AutoincValue(rs, ref);
      }
      // Lines without a type search by case-sensitive equality. A type too large for an int makes
      // parseInt throw.
      addItem(m.group(2).trim(), value, m.group(1) != null ? Integer.parseInt(m.group(1)) : WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE);
    }
  }

  // the current record of rs, by its primary keys
  public Criteria(List<WFRMetaData> pks, ResultSet rs) throws Exception {
    // Each key name serves as both the field name and the column read from the current row.
    for (WFRMetaData pk : pks)
      addItem(pk.toString(), rs.getObject(pk.toString()), typeOf(WFRData.getIntDataType(rs, pk.toString())));
  }

  // the search type that finds a value of that java.sql.Types type by equality, from its text too
  private static int typeOf(int sqlType) {
    // Numbers match numerically, dates as dates, and anything else as case-sensitive text.
    if (WFRData.isSQLNumber(sqlType))
      return WFRData.SEARCH_TYPE_EQUAL_NUMERIC_NEW;
    return WFRData.isSQLDate(sqlType) ? WFRData.SEARCH_TYPE_EQUAL_DATE : WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE;
  }

  public void addItem(String field, Object value, int type) {
    CriteriaItem item = new CriteriaItem();
    item.value = value;
    item.type = type;
    // Replaces any item for this field, whatever its case.
    items.put(field, item);
  }

  public void addItem(String field, Object value) {
    addItem(field, value, WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE);
  }

  public int size() {
    return items.size();
  }

  public Iterator<String> getKeys() {
    return items.keySet().iterator();
  }

  public CriteriaItem getItem(String field) {
    return items.get(field);
  }

  public String getJoinType() {
    return "AND";
  }

  public boolean isEmptyData() {
    return emptyData;
  }

  public void setEmptyData(boolean emptyData) {
    this.emptyData = emptyData;
  }

  // whether some item takes its value from that name
  public boolean hasValue(String name) {
    for (CriteriaItem item : items.values())
      if (item.value != null && name.equalsIgnoreCase(item.value.toString().trim()))
        return true;
    return false;
  }

  // types the items after the data types of the form's fields
  public void updateFieldsType(WFRForm form) {
    for (Map.Entry<String, CriteriaItem> e : items.entrySet()) {
      List<WFRComponent> components = form.getComponentsByField2(e.getKey());
      // Only the first component bound to the field is consulted; with no data type, the item's
      // type is left as it was.
      WFRField field = components.isEmpty() ? null : components.get(0).getDataField(e.getKey());
      if (field != null && field.getDataType() != null)
        e.getValue().type = typeOf(field.getDataType().getSQLType());
    }
  }

  public String toString() {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, CriteriaItem> e : items.entrySet()) {
      if (text.length() > 0)
        text.append('\n');
      // Written so the constructor can parse it back, e.g. type 5, field ID, value 7 gives
      // "5:ID=7". A null value leaves nothing after '=', and that reads back as an empty string.
      text.append(e.getValue().type).append(':').append(e.getKey()).append('=');
      if (e.getValue().value != null)
        text.append(e.getValue().value);
    }
    return text.toString();
  }

  public boolean equals(Object o) {
    // Values are compared by their text, so 7 and "7" are equal.
    return o instanceof Criteria && ((Criteria) o).emptyData == emptyData && o.toString().equals(toString());
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public static class CriteriaItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public Object value;
    public int type;
  }

  // The value of an autoincrement column of a record being inserted: read when asked, it is the key the database
  // gave once the record is in, and shows as nothing before.
  public static class AutoincValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private ResultSet rs;
    private String column;

    AutoincValue(ResultSet rs, String column) {
      this.rs = rs;
      this.column = column;
    }

    public Object getObject() throws SQLException {
      Object value = rs.getObject(column);
      // An AutoincValue stored in the column is followed until a plain value is reached.
      return value instanceof AutoincValue ? ((AutoincValue) value).getObject() : value;
    }

    public String toString() {
      return "";
    }
  }
}
