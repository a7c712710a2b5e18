/*
 * Holds the state of one report page and does no work itself. The constructor stores the
 * interface, system, id, data, writer, filter text and three display flags. The request and
 * response are not constructor arguments, so they stay null until their setters are called.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * The report page of a form instance: keeps what HTMLInterface.createReport gives it (form, filter, output, request).
 */
public class HTMLReportBuilder {
	protected HTMLInterface htmli;
	protected WFRSystem sys;
	protected String id;
	protected WFRData data;
	protected PrintWriter out;
	/**
	 * The filter is held as plain text, not as a Criteria object.
	 */
	protected String criteria;
	protected boolean readOnly;
	protected boolean showMenu;
	protected boolean resultset;
	/**
	 * Both this field and the next are null until their setters are called.
	 */
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	public HTMLReportBuilder(HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out, String criteria,
			boolean readOnly, boolean showMenu, boolean resultset) {
		this.htmli = htmli;
		this.sys = sys;
		this.id = id;
		this.data = data;
		this.out = out;
		this.criteria = criteria;
		this.readOnly = readOnly;
		this.showMenu = showMenu;
		this.resultset = resultset;
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
	}
}
