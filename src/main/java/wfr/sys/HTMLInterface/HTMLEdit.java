package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

/**
 * <h1>Html edit component</h1>
 * This class holds all methods for draw an editable component
 *
 * 
 */
public class HTMLEdit extends HTMLElement {

	/**
	 * Identifies if this field is date type
	 */
	private boolean isDate = false;
	private static final long serialVersionUID = -2719943154148344760L;

	/**
	 * Identifies if this field is numeric
	 */
	private boolean isNumeric = false;

	/**
	 * Calls parent class constructor
	 *
	 * @param html
	 * @param dataProvider
	 * @param sys
	 * @param component
	 * @param rs
	 * @param out
	 * @throws Exception
	 */
	public HTMLEdit(HTMLInterface html, WFRData dataProvider, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {
		super(html, dataProvider, sys, component, rs, out);
		// Only single-field components are checked, and only their first data field decides.
		if (! component.isMultipleField() && component.getDataFields() != null && component.getDataFields()[0] != null) {
			isDate = component.getDataFields()[0].getDataType().isDate() || component.getSQLTypeProperty() == Types.DATE;
		}
		// A date content type (CONTEUDO) makes the field a date even when its data type is not.
		if (contentType == CONTENT_TYPE_DATE) {
			isDate = true;
		}
		// isNumeric() is false for multi-field components, so for them only the number content
		// type counts.
		isNumeric = isNumeric() || contentType == CONTENT_TYPE_NUMBER;
	}

	/**
	 * Overrides parent method and calls parent method
	 *
	 * @param w - Identifies the PrintWriter object
	 * @param ev - passed on to the parent method
	 * @throws Exception
	 */
	@Override
	public void innerHTML(WFRPrintWriter w, String ev) throws Exception {
		if (component.isDBAware()) {
			// Month and year go to the date picker only when the field can be edited.
			// Calendar.MONTH is 0-based, so March is written as 2.
			if (isDate && ! isReadOnly()) {
				Calendar d = date();
				int mes = d.get(Calendar.MONTH);
				int ano = d.get(Calendar.YEAR);
				out.println(a.a("") + component.getCode() + a.a("") + mes + a.a(""));
				out.println(a.a("") + component.getCode() + a.a("") + ano + a.a(""));
			}
			super.innerHTML(w, ev);
		}
	}

	/**
	 * Returns the field value as a calendar
	 *
	 * @return the calendar with the field date, or the current date when there is none
	 */
	private Calendar date() throws Exception {
		Calendar c = Calendar.getInstance();
		Object obj;
		// An empty value leaves the current date.
		if ((obj = getValue()) != null && obj.toString().length() > 0) {
			// With a result set, and the field not encrypted, the date is read from the column.
			// Otherwise the shown text is parsed with the resources' date pattern. Text that does
			// not parse leaves the current date.
			if (rs != null && ! component.isCrypt()) {
				// A multi-field component has no single column to read, so it also keeps the
				// current date.
				Date d = component.isMultipleField() ? null : rs.getDate(component.getFields()[0]);
				if (d != null) {

					c.setTime(new java.util.Date(d.getTime()));
				}
			}
			else {
				DateFormat formatter = new SimpleDateFormat(getResources().getDatePattern());
				java.util.Date d = null;
				try {
					d = formatter.parse(getShowValue());
				}
				catch (Exception e) {
				}

				if (d != null) {
					c.setTime(d);
				}
			}
		}
		return c;
	}

	/**
	 * Overrides parent method, calls its father and writes the extra settings of the edit field
	 */
	@Override
	public void designJsObject() throws Exception {

		super.designJsObject();
		String p;
		boolean df = false;
		// A positive TAMANHO_MAXIMO wins over the data field's size: "20" gives 20, while "0"
		// falls back to the size. A value that is not a number throws NumberFormatException out of
		// this method.
		p = component.getProperty(ComponentProperty.TAMANHO_MAXIMO);
		if (p != null && p.trim().length() > 0) {
			int i = Integer.parseInt(p.trim());
			if (i > 0) {
				df = true;
				out.println(a.a("") + component.getCode() + a.a("") + i + a.a(""));
			}
		}
		// Used only when no maximum was written above, and only for a single-field, data-bound
		// component whose type has a size.
		if (! df && component.isDBAware() && ! component.isMultipleField() && component.getDataFields() != null && component.getDataFields()[0] != null
		        && component.getDataFields()[0].getDataType().getSize() > 0) {
			out.println(a.a("") + component.getCode() + a.a("") + component.getDataFields()[0].getDataType().getSize() + a.a("")); //$NON-NLS-2$
		}
		if (isNumeric) {
			out.println(a.a("") + component.getCode() + a.a("")); //$NON-NLS-2$
		}
		if (isDate) {
			out.println(a.a("") + component.getCode() + a.a("")); //$NON-NLS-2$
		}
		if (component.isPassword()) {
			out.println(a.a("") + component.getCode() + a.a("")); //$NON-NLS-2$
		}
	}
}
