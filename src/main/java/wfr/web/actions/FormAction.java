package wfr.web.actions;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRForm;
import wfr.sys.HTMLInterface.HTMLElementFactory;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLGrid;
import wfr.web.Action;

/**
 * Opens a form (HTMLInterface.designForm) and moves through, edits, inserts, deletes, saves and cancels the records of
 * the form (HTMLForm, answering with its innerHTML) or of one of its grids (HTMLGrid, paging through HTMLNavigation).
 * And the search window of a form or a component (HTMLInterface.designComSearch, with HTMLFormSearch for a form's
 * own search, which reads the window's fields itself): "search" runs the search typed in it, "searchPage" pages
 * through its results. The form is Action's form; parameters: row, criteria, readOnly, mode (designForm's action:
 * 0 edit, 1 insert), for a grid component (its code), for a search show (HTMLFormSearch.setShowType).
 */
public class FormAction extends Action {
	private static final long serialVersionUID = 1L;

	public static final List<String> NAMES = Arrays.asList("form", "first", "previous", "next", "last", "absolute", "edit",
			"include", "delete", "post", "cancel", "gridPost", "gridDelete", "gridInclude", "gridRefresh", "gridEdit", "search",
			"searchPage");

	private String name;

	public FormAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String name) throws Exception {
		super(request, response, servletContext);
		this.name = name;
		setCheckFormAuthorization(true);
		setAllowsExternalAccess(true);
		setCacheable(false);
	}

	protected void execute() throws Exception {
		// Read for every action, though only absolute, form and the grid actions use it.
		int row = getIntegerParameter("row");
		// "search" passes 1 to run the search; "searchPage" passes 0 to page through its results.
		if (name.startsWith("search"))
			htmlInterface.designComSearch(name.equals("search") ? 1 : 0, getIntegerParameter("show"), request, response, out);
		else if (name.equals("form")) {
			String mode = getTrimParameter("mode");
			htmlInterface.designForm(form, out, request, response, getParameter("criteria"), row, getBooleanParameter("readOnly"),
					mode.length() > 0 ? Integer.parseInt(mode) : -1);
		} else if (name.startsWith("grid")) {
			WFRForm wfrForm = system.getForm(form, data.connection());
			// The cast requires the "component" parameter to name a grid component of the form.
			HTMLGrid grid = (HTMLGrid) HTMLElementFactory.getInstance(htmlInterface, data, wfrForm.getComponent(getParameter("component")),
					system, data.getFormResultSet(form, request), out);
			grid.setHttpServletRequest(request);
			grid.setHttpServletResponse(response);
			// Any grid name other than the four checked here ends in gridEdit.
			if (name.equals("gridPost"))
				grid.post(false, false, row, wfrForm);
			else if (name.equals("gridDelete"))
				grid.delete(row);
			else if (name.equals("gridInclude"))
				grid.getIncludeRow();
			else if (name.equals("gridRefresh"))
				grid.refreshPage();
			else
				grid.gridEdit(row);
		} else {
			HTMLForm htmlForm = htmlInterface.createForm(form, out, request, response, getParameter("criteria"), getBooleanParameter("readOnly"));
			if (name.equals("first"))
				htmlForm.first();
			else if (name.equals("previous"))
				htmlForm.previous();
			else if (name.equals("next"))
				htmlForm.next();
			else if (name.equals("last"))
				htmlForm.last();
			else if (name.equals("absolute"))
				htmlForm.absolute(row);
			else if (name.equals("edit"))
				htmlForm.edit();
			else if (name.equals("include"))
				htmlForm.include();
			else {
				// as HTMLGrid does it on its form
				htmlForm.startModify();
				// Every change action calls startModify first. A delete is followed by endDelete
				// and a post by end; any other name cancels.
				if (name.equals("delete")) {
					htmlForm.delete();
					htmlForm.endDelete();
				} else if (name.equals("post")) {
					htmlForm.postUpdates();
					htmlForm.end();
				} else
					htmlForm.cancelUpdates();
			}
			// The action name is passed to innerHTML.
			htmlForm.innerHTML(name);
		}
	}
}
