package wfr.web.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * The action of a page: Action's checks (authentication, authorization, cache, output) run before the page,
 * whose own body then writes the content (JSPControllerTag goes on to the body), so execute has nothing to add.
 */
public class JspAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps Action's default settings; it sets no caching or authorization flags of its own.
	 */
	public JspAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws Exception {
		super(request, response, servletContext);
	}

	protected void execute() throws Exception {
	}
}
