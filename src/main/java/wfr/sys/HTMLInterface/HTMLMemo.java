package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A multi-line text box (component type 'M'): drawn by HTMLElement's script, under its own class name.
 */
public class HTMLMemo extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLMemo(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		// All setup happens in HTMLElement. This class adds no fields and overrides nothing.
		super(htmli, data, sys, com, rs, out);
	}
}
