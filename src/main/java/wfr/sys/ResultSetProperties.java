/*
 * Holds the state of one open result set: its connection, the current editing mode, the refresh
 * level, a cached flag and the filter and link criteria. Close the result set through close so
 * that the owning connection is the one that closes it.
 */
package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;

import wfr.database.DBConnection;

public class ResultSetProperties
  implements Serializable, ResultSetModes
{
  private static final long serialVersionUID = 5547951247548098544L;
  private DBConnection con;
  private ResultSet rs;
  /**
   * Starts in browse mode with no refresh, and the constructor sets these same values again.
   */
  private int mode = BROWSE_MODE;
  private int refreshMode = REFRESH_NONE;
  /**
   * Filter and link start as Criteria.BLANK_CRITERIA, not null, so getters return a usable object
   * before any setter runs.
   */
  private Criteria filter = Criteria.BLANK_CRITERIA;
  private Criteria link = Criteria.BLANK_CRITERIA;
  
  public ResultSetProperties(DBConnection con, ResultSet rs)
  {
    this.mode = BROWSE_MODE;
    this.refreshMode = REFRESH_NONE;
    this.rs = rs;
    this.con = con;
  }
  
  private boolean cached = false;
  
  public boolean isCached()
  {
    return this.cached;
  }
  
  public void setCached(boolean cached)
  {
    this.cached = cached;
  }
  
  public void setRefreshMode(int refreshMode)
  {
    this.refreshMode = refreshMode;
  }
  
  public void close()
  {
    // Close goes through the connection's syncClose rather than ResultSet.close, so con must be
    // non-null.
    this.con.syncClose(this.rs);
  }
  
  public ResultSet getResultSet()
  {
    return this.rs;
  }
  
  public int getRefreshMode()
  {
    return this.refreshMode;
  }
  
  public boolean isInIncludeMode()
  {
    return this.mode == INCLUDE_MODE;
  }
  
  public boolean isInEditMode()
  {
    return this.mode == EDIT_MODE;
  }
  
  public Criteria getFilter()
  {
    return this.filter;
  }
  
  public void setFilter(Criteria filter)
  {
    this.filter = filter;
  }
  
  public void setLink(Criteria link)
  {
    this.link = link;
  }
  
  /**
   * Any int is accepted; each isIn method is true only for its one matching code.
   */
  public void setMode(int mode)
  {
    this.mode = mode;
  }
  
  public int getMode()
  {
    return this.mode;
  }
  
  public boolean isInBrowseMode()
  {
    return this.mode == BROWSE_MODE;
  }
  
  public Criteria getLink()
  {
    return this.link;
  }
}
