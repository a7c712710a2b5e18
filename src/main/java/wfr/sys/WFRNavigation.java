/*
 * Works out which moves (first, previous, next, last) are available from the current row of a
 * scrollable ResultSet. The constructor sets the flags only when there is data and no insert is in
 * progress; otherwise all of them stay false. Previous always mirrors first, and last mirrors
 * next.
 */
package wfr.sys;

import java.sql.ResultSet;

import wfr.util.Logger;

public class WFRNavigation {
  private boolean next;
  public boolean hasNext() {
    return next;
  }
  private static Logger logger = Logger.getLogger(WFRNavigation.class);
  private boolean first;
  private boolean prev;
  private boolean last;
  public boolean hasFirst() {
    return first;
  }
  public void setLast(boolean last) {
    this.last = last;
  }
  public void setFirst(boolean first) {
    this.first = first;
  }
  public WFRNavigation(ResultSet rs, WFRData wfrData) throws Exception {
    if (wfrData.hasData(rs) && !wfrData.isInInsert(rs)) {
      // Moving to the first row makes sense only when the cursor is already past it.
      setFirst(!rs.isBeforeFirst() && !rs.isFirst());
      setNext(!rs.isLast() && !rs.isAfterLast());
      if (hasNext()) {
        try {
          boolean hasNext;
          // Probes with next() and then steps back, so the cursor ends up where it started.
          if (hasNext = rs.next()) {
            rs.previous();
          }
          // A failed next() leaves the cursor after the last row, so previous() restores it and
          // next is switched off.
          if (hasNext() && !hasNext) {
            rs.previous();
            setNext(false);
          }
        } catch (Exception e) {
          // Any cursor error disables next rather than failing the whole construction.
          setNext(false);
          logger.error("SYSTEM", wfrData.getSystem().getCode(), e);
        }
      }
      setPrev(hasFirst());
      setLast(hasNext());
    }
  }
  public void setNext(boolean next) {
    this.next = next;
  }
  public boolean hasLast() {
    return last;
  }
  public WFRNavigation() {
    super();
  }
  public boolean hasPrev() {
    return prev;
  }
  public void setPrev(boolean prev) {
    this.prev = prev;
  }
}
