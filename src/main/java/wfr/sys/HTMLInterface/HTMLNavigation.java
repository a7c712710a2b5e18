/*
 * Pages through a JDBC ResultSet for a form or component and writes one page of rows plus
 * navigation controls to a PrintWriter. navigateResults picks the result set from WFRData, moves
 * the cursor according to the submit value, hands each row of the page to an HTMLNavigationShow
 * callback between its top and bottom calls, then works out which moves are still possible. Each
 * of the four flags is true when that move is unavailable, and the public setters store the
 * negation of their argument. The flags are then printed as a table block or as XML entries,
 * depending on the navigation type.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLNavigation {
	private int PAGE_SIZE;
	private WFRSystem sys;
	private HTMLInterface htmli;
	private PrintWriter out;
	private HTMLNavigationShow show;
	/**
	 * id is the form code; cid is the component code, or empty when the object is a form.
	 */
	private String id, cid;
	private boolean first, previous, next, last;
	public static final int NAV_TYPE_TABLE = 1;
	public static final int NAV_TYPE_XML = 2;
	public static final int NAV_TYPE_CUST = 3;
	private int navType;
	private WFRData data;

	public HTMLInterface getHtmli() {
		return htmli;
	}
	public HTMLNavigation(HTMLInterface aHTMLInterface, HTMLNavigationShow aShow, int PAGE_SIZE, WFRData aData, WFRSystem aSys, Object obj, ResultSet result, String name, PrintWriter out1) throws Exception {

		this.first = this.previous = false;
		this.next = this.last = false;
		this.navType = NAV_TYPE_TABLE;
		this.htmli = aHTMLInterface;
		this.data = aData;
		this.sys = aSys;
		this.show = aShow;
		this.out = out1;
		this.PAGE_SIZE = PAGE_SIZE;

		if (name.length()==0)
			name = a.a("");
		
		// Any object that is not a WFRForm is cast to WFRComponent, so other types throw
		// ClassCastException.
		if(obj instanceof WFRForm) {
			id = String.valueOf(((WFRForm)obj).getCode());
			cid = "";
		}
		else {
			id = String.valueOf(((WFRComponent)obj).getForm().getCode());
			cid = String.valueOf(((WFRComponent)obj).getCode());
		}
	}
	public void setFirst(boolean value) {
		this.first = !value;
	}
	/**
	 * Option 1 reads the form result set using the request, option 2 reads the object result set;
	 * any other option leaves result null, so no rows are shown.
	 */
	public void navigateResults(String submit, String components, int option, HttpServletRequest request) throws Exception {
		ResultSet result = null;

		if (option == 1) {
			result = this.data.getFormResultSet(components, request);
		}
		if (option == 2) {
			result = this.data.getObjectResultSet(components);
		}
		
		// For either of these submit values, the cursor goes back to the start of the page it is
		// on, so that page is shown again.
		if (submit.compareToIgnoreCase(a.a(""))==0 || submit.compareToIgnoreCase(a.a(""))==0){
			this.gotoFirstFromPage(result);
		}

		if (result != null && submit.compareToIgnoreCase(a.a(""))==0) {
			result.beforeFirst();
		}
		// Positions the cursor just before the last page: with 23 rows and PAGE_SIZE 10, 23 % 10 =
		// 3 and absolute(20), so the loop shows rows 21 to 23; with 20 rows the remainder 0
		// becomes 10 and absolute(10) shows rows 11 to 20.
		if (result != null && submit.compareToIgnoreCase(a.a(""))==0) {
			result.last();
			int i = result.getRow() % this.PAGE_SIZE;
			if (i == 0)
				i = this.PAGE_SIZE;
			i = result.getRow() - i;
			
			result.absolute(i);
		}
		// Steps back one page from the cursor: at row 30 with PAGE_SIZE 10, y = 2 and 30 - 20 - 0
		// = 10, showing rows 11 to 20; at row 23, y = 1 and 23 - 10 - 3 = 10, the same page.
		if (result != null && submit.compareToIgnoreCase(a.a(""))==0) {
			if (result.isAfterLast()) result.last();
			int i = result.getRow() % this.PAGE_SIZE;
			int y = 2;
			if (i > 0) y = 1;
			i = result.getRow() - (this.PAGE_SIZE * y) - i;
			
			if (i <= 0) {
				result.beforeFirst();
			}else{
				result.beforeFirst();
				result.absolute(i);
			}
		}

		if (this.PAGE_SIZE > 1){
			try {
				if (result != null){
					this.first = result.isBeforeFirst() || result.isFirst();
				}
				this.previous = this.first;
			}catch(Exception e){}
		}

		if (this.navType == NAV_TYPE_TABLE) {
			out.println(a.a(""));
		}

		this.show.showResultsTop();

		int cont = 0;
		try {
			if (result!=null){
				while (result.next()) {
					cont++;
					this.show.showResult(result);
					if (cont >= this.PAGE_SIZE)
						break;
				}
			}
		}catch(Exception e){}

		if (this.PAGE_SIZE == 1){
			try {
				if (result!=null){
					this.first = result.isBeforeFirst() || result.isFirst();
				}
				this.previous = this.first;
			}catch(Exception e){}
		}

		try {
			if (result!=null){
				// Reads one row ahead to see whether anything follows the page and steps back if
				// it does; an exception counts as no further rows.
				this.next = !result.next();
				if (!this.next) result.previous();
			}
		}catch(Exception e){
			this.next = true;
		}
		
		this.last = this.next;

		this.show.showResultsDown();
		if (this.navType == NAV_TYPE_TABLE) {
			// The table block is printed only when at least one move is possible.
			if (!this.first || !this.previous || !this.next || !this.last) {
				out.println(a.a(""));

				out.println(a.a(""));
				out.println("");
				this.designNavigation(this.first, this.previous, this.next, this.last);
				out.println("");
				out.println(a.a(""));
				out.println(a.a(""));
			}
		} else if (this.navType == NAV_TYPE_XML) {
			out.print(a.a(""));
			this.xmlNavigation(a.a(""), this.first);
			this.xmlNavigation(a.a(""), this.previous);
			this.xmlNavigation(a.a(""), this.next);
			this.xmlNavigation(a.a(""), this.last);
			out.print(a.a(""));
		} else if (this.navType == NAV_TYPE_CUST) {
			
		}
	}
	public boolean first() {
		return this.first;
	}
	public void setLast(boolean value) {
		this.last = !value;
	}
	public boolean previous() {
		return this.previous;
	}
	public void setNavigationType(int value) {
		this.navType = value;
	}

	private void designNavigation(boolean first, boolean previous, boolean next, boolean last) throws Exception {
		out.println(a.a("") + sys + a.a("") + id + a.a("") + first + a.a("") + previous + a.a("") + next + a.a("") + last + a.a(""));
	}

	public boolean next() {
		return this.next;
	}
	public void setPrintWriter(PrintWriter fieldOut) {
		this.out = fieldOut;
	}
	public void setPrevious(boolean value) {
		this.previous = !value;
	}
	
	/**
	 * Moves the cursor to just before the first row of the page holding the current row: at row 23
	 * with PAGE_SIZE 10, p = 3 and q = 2, so absolute(20); at row 20, p = 0 lowers q to 1, so
	 * absolute(10); q of 0 means beforeFirst. A cursor that is before the first row is not moved,
	 * and errors are ignored.
	 */
	public void gotoFirstFromPage(ResultSet result){
		int cont = -10;

		try {
			if (result !=null){
				if (result.isAfterLast()) result.last();
				if (result.isBeforeFirst()) cont = -1;
				else if (result.isAfterLast()) cont = -9;
				else cont = result.getRow();
				
				if (cont > 0){
					int p = result.getRow() % this.PAGE_SIZE;
					int q = result.getRow() / this.PAGE_SIZE;
					if (p==0) q--;
					if (q ==0) result.beforeFirst();
					else result.absolute(q * this.PAGE_SIZE);
				}
			}
		}catch(Exception e){}
	}
	
	public boolean last() {
		return this.last;
	}
	public void setNext(boolean value) {
		this.next = !value;
	}

	/**
	 * A true flag adds an extra attribute to the entry for that move.
	 */
	private void xmlNavigation(String type, boolean value) {
		String attr = "";
		if (value)
			attr = a.a("");
		out.print(a.a("") + type + a.a("") + attr + a.a("") + sys.getCode()
				+ a.a("") + id + a.a("") + cid + a.a("")
				+ type + a.a("") + type + a.a(""));
	}

}
