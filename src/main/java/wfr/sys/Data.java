package wfr.sys;

import java.io.Serializable;

/** A value with its java.sql.Types type, so a parameter keeps its SQL type (a null one too). */
public class Data implements Serializable {
  private static final long serialVersionUID = 1L;
  private Object value;
  private int type;

  public Data(Object value, int type) {
    this.value = value;
    this.type = type;
  }

  public Object getValue() {
    return value;
  }

  public int getType() {
    return type;
  }

  // the value itself, out of its Data if it is in one
  public static Object getObject(Object value) {
    // Unwraps only one level; a value that is not a Data, null included, comes back as it is.
    return value instanceof Data ? ((Data) value).getValue() : value;
  }

  public String toString() {
    // A null value prints as an empty string.
    return value == null ? "" : value.toString();
  }
}
