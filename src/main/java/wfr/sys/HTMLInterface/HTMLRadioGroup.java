/*
 * Renders a radio group component as a client-side script object. The constructor pairs the
 * VALORES entries (stored keys) with the translated LISTA entries (captions) by position.
 * designJsObject writes the geometry, description, current value and both lists as arrays,
 * followed by the column count. getShowValue maps the stored value back to its caption.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLRadioGroup extends HTMLElement {
	private static final long serialVersionUID = -3448526679425629566L;
	/**
	 * keys and values are parallel lists: index i holds a stored value and its caption.
	 */
	private List<String> keys, values;
	
	@Override
	public void designJsObject() throws Exception {
		StringBuilder sCode = new StringBuilder();
		sCode.append(a.a("")).append(component.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a(""));
		sCode.append(component.getForm().getSystem().getCode()).append(a.a(""));
		sCode.append(component.getForm().getCode()).append(a.a(""));
		sCode.append(component.getCode()).append(a.a(""));
		sCode.append(getX()).append(a.a(""));
		sCode.append(getY()).append(a.a(""));
		sCode.append(getWidth()).append(a.a(""));
		sCode.append(getHeight()).append(a.a(""));
		sCode.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
		sCode.append(getJsValue()).append(a.a(""));
		sCode.append(toArray(values)).append(a.a(""));
		sCode.append(toArray(keys)).append(a.a(""));
		out.println(sCode);

		// An empty QTDE_COLUNAS means one column, a value of zero or below is raised to 1, and
		// non-numeric text throws NumberFormatException.
		int colunas = 1;
		String sColunas = component.getProperty(ComponentProperty.QTDE_COLUNAS);
		if(sColunas.length() > 0) colunas = Integer.parseInt(sColunas);
		if(colunas <= 0) colunas = 1;
		out.println(a.a("") + component.getCode() + a.a("") + colunas + a.a(""));
	}
	
	public HTMLRadioGroup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet result, PrintWriter out) throws Exception {
		super(htmli, data, sys, component, result, out);
		keys = new ArrayList<String>();
		values = new ArrayList<String>();
		//Popular campos
		StringTokenizer stValores = new StringTokenizer(component.getProperty(ComponentProperty.VALORES).replaceAll(a.a(""), "\n"), "\n");
		StringTokenizer stLista = new StringTokenizer(component.getProperty(ComponentProperty.LISTA).replaceAll(a.a(""), "\n"), "\n");
		while(stLista.hasMoreTokens()) {
			String value = stValores.nextToken().trim();
			String sCaption = stLista.nextToken().trim();
			sCaption = Functions.translate(sCaption, component.getForm(), sys.getApplicationResources());
			keys.add(value);
			values.add(sCaption);
		}
	}
	
	/**
	 * Joins the entries, each escaped by Functions.stringToJs, into one array literal; a null or
	 * empty list gives only the enclosing text.
	 */
	public String toArray(List<String> list) {
		StringBuilder sCode = new StringBuilder();
		if(list != null) {
			for(String str : list) {
				if(sCode.length() > 0) sCode.append(a.a(""));
				sCode.append(a.a("")).append(Functions.stringToJs(str)).append(a.a(""));
			}
		}
		sCode.insert(0, "");
		sCode.append("");
		return sCode.toString();
	}

	@Override
	public void innerHTML(WFRPrintWriter fieldOut, String action) throws Exception {
		// Components that are not DB-aware write nothing here.
		if(component.isDBAware())
			out.println(a.a("") + component.getCode() + a.a("") + getJsValue() + a.a(""));
	}

	@Override
	public String getShowValue() {
		Object val = getObjectValue();
		boolean isNumber = Functions.isNumeric(val);
		// For a numeric value, each key goes through Functions.toNumber before the comparison, so
		// number and text forms can match. The first match wins, and no match returns an empty
		// string.
		for(int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if(Functions.objectEquals(val, isNumber ? Functions.toNumber(key) : key))
				return Functions.translate(values.get(i), component.getForm(), sys.getApplicationResources());
		}
		return "";
	}
}
