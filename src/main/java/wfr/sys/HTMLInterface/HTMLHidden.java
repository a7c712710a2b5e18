/*
 * Renders a hidden component purely as a script object, with no z-index script. The object is
 * built from the system, form and component codes and the current JS show value.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLHidden extends HTMLElement {

	private static final long serialVersionUID = 1494789405930685982L;

	public HTMLHidden(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}
	
	/**
	 * Joins every bound field name with the separator literal: fields A and B give A, then the
	 * separator, then B, and no fields give an empty string.
	 */
	public String getGridField() {
		String gridField = "";
		for (String f : component.getFields()){
			if (gridField.length() > 0){
				gridField = gridField.concat(a.a("")).concat(f);
			}
			else {
				gridField = f;
			}
		}
		
		return gridField;
	}

	@Override
	protected void setZIndexJS() { }
	
	@Override
	public void designJsObject() throws Exception {
		StringBuilder sb = new StringBuilder();
		String className = getClass().getName();
		// Keeps only the text after the last occurrence of the literal in the full class name.
		int n = className.lastIndexOf(a.a(""));
		className = className.substring(n + 1);
		sb.append(a.a("")).append(component.getCode()).append(a.a("")).append(className).append(a.a(""));
		sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
		sb.append(component.getForm().getCode()).append(a.a(""));
		sb.append(component.getCode()).append(a.a(""));
		sb.append(getJsShowValue()).append(a.a(""));
		sb.append(a.a(""));
		out.println(sb);
	}	
}
