package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Two lists side by side (component type 'U'): the main list (SQL_PRINCIPAL) and the chosen items (SQL_SELECIONADOS).
 * Drawn by HTMLElement's script, under its own class name.
 */
public class HTMLDualList extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLDualList(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	/** The SQL of one of the lists, SQL_PRINCIPAL or SQL_SELECIONADOS. */
	public String getSQL(ComponentProperty list) {
		// Trimmed, so handleComponentDependence looks for parameters in the bare SQL. A null
		// property throws here.
		return component.getProperty(list).trim();
	}
}
