/*
 * Collects written text in an in-memory buffer instead of sending it to the wrapped writer. When
 * modifyScripts is set, it first applies three regex replacements to each piece. getSaida returns
 * the collected text trimmed, and setSaida replaces it.
 */
package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

import unnamed.a;

public class WFRPrintWriter extends PrintWriter {
  /**
   * True by default, so the single-argument constructor rewrites text.
   */
  private boolean modifyScripts = true;
  protected StringBuffer saida = new StringBuffer();

  @Override
  public void write(String text) {
    if (modifyScripts) {
      // Text whose trimmed start matches any of the three prefixes is stored unchanged.
      if (!text.trim().startsWith(a.a(""))
          && !text.trim().startsWith(a.a(""))
          && !text.trim().startsWith(a.a(""))) {
        // replaceAll treats its arguments as a regex and a replacement string, so a $ or backslash
        // in the replacement has special meaning.
        text = text.replaceAll(a.a(""),
            a.a(""));
        text = text.replaceAll(
            a.a(""),
            a.a(""));
        text = text.replaceAll(a.a(""),
            a.a(""));
      }
    }
    saida.append(text);
  }

  public WFRPrintWriter(Writer writer, boolean modifyScripts) {
    // Autoflush is off, so nothing is pushed to the wrapped writer automatically.
    super(writer, false);
    this.modifyScripts = modifyScripts;
  }

  public String getSaida() {
    // Trimming drops leading and trailing whitespace, including newlines added by println.
    return saida.toString().trim();
  }

  @Override
  public void println() {
    // While rewriting is on, println adds nothing, so lines written through it run together.
    if (!modifyScripts) {
      saida.append("\n");
    }
  }

  public WFRPrintWriter(Writer writer) {
    super(writer, false);
  }

  public void setSaida(String saida) {
    this.saida = new StringBuffer();
    this.saida.append(saida);
  }
}
