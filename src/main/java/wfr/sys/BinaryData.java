package wfr.sys;

import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import wfr.util.Functions;

/**
 * The contents of binary fields (images, files, fingerprints) of form records, by field id, kept apart from the
 * result set: the new contents until they are written to the database, or the original ones to roll a change back.
 */
public class BinaryData implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Field id mapped to bytes. A null entry, e.g. from a null column, still counts as existing.
   */
  private Map<String, byte[]> contents = new HashMap<String, byte[]>();

  public boolean existsBytes(String id) {
    return contents.containsKey(id);
  }

  public Object getObject(String id) {
    return contents.get(id);
  }

  public void setBytes(String id, byte[] bytes, ResultSet rs, String column) {
    // Only the map changes; the result set is written only by updateResultSet.
    contents.put(id, bytes);
  }

  public void setBytes(String id, File file, ResultSet rs, String column) throws Exception {
    setBytes(id, Functions.getBytesFromFile(file.getAbsolutePath()), rs, column);
  }

  public void setBytesFromResultSet(String id, ResultSet rs, String column) throws Exception {
    setBytes(id, rs.getBytes(column), rs, column);
  }

  // shows the contents in the result set's column
  public void updateResultSet(String id, ResultSet rs, String column) throws Exception {
    // An id with no entry writes null into the column.
    rs.updateBytes(column, contents.get(id));
  }

  public void removeBytes(String id) {
    contents.remove(id);
  }

  public void rollBack(String id) {
    removeBytes(id);
  }

  // the contents are dropped whether the cache was kept or not: they are in memory only
  public void rollBack(String id, boolean cachePersist) {
    removeBytes(id);
  }

  // writes buffer to a new temporary file with that extension, for code that needs the contents as a file
  public static String generateFullFile(byte[] buffer, String extension) throws Exception {
    File file = Functions.generateTempFile("wfr", extension, new File(Functions.temporaryFolder()));
    Functions.saveBytesToFile(buffer, file);
    return file.getAbsolutePath();
  }
}
