package wfr.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.actions.JspAction;

/**
 * Gives the Controller the action of a request. No named actions exist yet, so every name gets the page action
 * (JspAction: Action's checks, no content of its own) for that form name.
 */
public class ActionFactory {

	public static Action getAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String form) throws Exception {
		Action action = new JspAction(request, response, servletContext);
		action.setForm(form);
		return action;
	}
}
