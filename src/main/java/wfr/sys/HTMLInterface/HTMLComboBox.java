package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A list box (component type 'C'): drawn by HTMLElement's script, under its own class name.
 */
public class HTMLComboBox extends HTMLElement {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to HTMLElement: it uses the default script and the common events.
	 */
	public HTMLComboBox(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}
}
