package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A dynamic list (component type 'K'), keyed by its CAMPO_LISTA field: drawn by HTMLElement's script, under its own class name.
 */
public class HTMLLookup extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLLookup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		// All setup happens in HTMLElement. This class adds no fields and overrides nothing.
		super(htmli, data, sys, com, rs, out);
	}
}
