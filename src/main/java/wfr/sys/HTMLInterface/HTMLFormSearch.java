package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * The result list of a form's search window: runs the search typed in the window (field, value, operator) on the
 * form's query and lists the records found through HTMLNavigation, as HTMLGrid does for a grid: a table with one row
 * per record and the form's visible data fields as columns, all rows on one page.
 */
public class HTMLFormSearch implements HTMLNavigationShow {
	/** All rows on one page (half the int range, so that HTMLNavigation's page arithmetic cannot overflow). */
	private static final int PAGE_SIZE = Integer.MAX_VALUE / 2;
	private HTMLForm form;
	private WFRSystem sys;
	private WFRData data;
	private PrintWriter out;
	private HttpServletRequest request;
	private int showType;
	private List<HTMLElement> columns;

	public HTMLFormSearch(HTMLForm form, ResultSet rs, WFRSystem sys, String id, WFRData data, PrintWriter out, HttpServletRequest request) {
		this.form = form;
		this.sys = sys;
		this.data = data;
		this.out = out;
		this.request = request;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		setRequest(request);
	}

	/** The form's result set, the one HTMLNavigation pages through. */
	public ResultSet getNavigationResultSet() throws Exception {
		return data.getFormResultSet(form.getWFRForm().getCodeStr(), request);
	}

	/** Filters the form on the given fields (operators are the criteria types; values may be typed objects) and lists the result. */
	public boolean searchResults(List<String> names, List<String> values, List<String> operators, boolean excel, boolean noHeader) throws Exception {
		Criteria criteria = new Criteria();
		// The three lists are read in parallel by index. values and operators must each hold at
		// least as many entries as names, or get(i) throws.
		for (int i = 0; i < names.size(); i++) {
			Object value = ((List<?>) values).get(i);
			String operator = operators.get(i);
			// A null or blank operator adds the item with the criteria's default type. Any other
			// operator must parse as an int, or parseInt throws NumberFormatException.
			if (operator == null || operator.trim().length() == 0) {
				criteria.addItem(names.get(i), value);
			} else {
				criteria.addItem(names.get(i), value, Integer.parseInt(operator.trim()));
			}
		}
		ResultSet rs = data.getFormResultSet(form.getWFRForm(), criteria, request);
		// first() only tells whether the search found any record. beforeFirst() then puts the
		// cursor back before the first row, so a scan that follows starts at the first record
		// rather than after it.
		boolean found = rs.first();
		rs.beforeFirst();
		navigateResults("", excel, noHeader);
		return found;
	}

	public void navigateResults(String submit, boolean excel, boolean noHeader) throws Exception {
		// Page 1 with PAGE_SIZE keeps every record on a single page.
		new HTMLNavigation(form.getHTMLInterface(), this, PAGE_SIZE, data, sys, form.getWFRForm(), null, "", out)
				.navigateResults(submit, form.getWFRForm().getCodeStr(), 1, request);
	}

	public void showResultsTop() throws Exception {
		form.createElements();
		// columns is rebuilt each time. showResult depends on it, so showResultsTop must run
		// before the first row is printed.
		columns = new ArrayList<HTMLElement>();
		out.print("<table><tr>");
		for (HTMLElement element : form.getElements()) {
			// Password fields never become columns, so their values are never written.
			if (element.isDBAware() && !element.getComponent().isPassword() && element.isVisible()) {
				columns.add(element);
				String caption = Functions.translate(element.getCaption(), form.getWFRForm(), sys.getApplicationResources());
				out.print("<th>" + Functions.stringToHTMLString(caption) + "</th>");
			}
		}
		out.println("</tr>");
	}

	public void showResult(ResultSet result) throws Exception {
		out.print("<tr>");
		for (HTMLElement element : columns) {
			// The element is bound to the current row before its value is read, so each cell shows
			// this record's value.
			element.setResultSet(result);
			out.print("<td>" + Functions.stringToHTMLString(element.getShowValue()) + "</td>");
		}
		out.println("</tr>");
	}

	public void showResultsDown() throws Exception {
		out.println("</table>");
	}
}
