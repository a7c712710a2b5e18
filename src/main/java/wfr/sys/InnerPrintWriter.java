package wfr.sys;

import java.io.PrintWriter;

/**
 * The writer of output that goes inside a page already being written (a nested rule, an inner request): it writes
 * through to that page's writer, and tells the code not to open and close the page again.
 */
public class InnerPrintWriter extends PrintWriter {
  /**
   * Only the type differs: all output goes straight to out.
   */
  public InnerPrintWriter(PrintWriter out) {
    super(out);
  }
}
