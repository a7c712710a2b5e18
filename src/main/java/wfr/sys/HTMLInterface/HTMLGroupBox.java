/*
 * Renders a group-box component that only adds script output: the inherited JS object, followed by
 * one line carrying the component code and its FORMA property, or an empty value when FORMA is
 * unset.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

public class HTMLGroupBox extends HTMLElement {

	private static final long serialVersionUID = -7967953585184761582L;

	@Override
	public void designJsObject() throws Exception {
		super.designJsObject();
		out.println(a.a("") + component.getCode() + a.a("") 
			+ (component.getProperty(ComponentProperty.FORMA).length() == 0 ? "" : component.getProperty(ComponentProperty.FORMA)) + a.a(""));
	}
	
	public HTMLGroupBox(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	/**
	 * Empty, so refreshing the content writes nothing for this component.
	 */
	public void innerHTML(WFRPrintWriter out, String label) throws Exception {
	}

}
