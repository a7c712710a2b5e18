package wfr.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.web.actions.FormAction;
import wfr.web.actions.LogonAction;
import wfr.web.actions.RuleAction;
import wfr.web.actions.SerialAction;
import wfr.web.actions.StreamAction;
import wfr.web.actions.UploadAction;

/**
 * Gives the Controller the action of a request by the name Controller derives (its form parameter, else the servlet
 * path without its leading "/"; web.xml maps Controller to each name). Each action class lists its names; an unknown
 * name is an error that Controller shows.
 */
public class ActionFactory {

	public static Action getAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String form) throws Exception {
		if (FormAction.NAMES.contains(form))
			return new FormAction(request, response, servletContext, form);
		if (LogonAction.NAMES.contains(form))
			return new LogonAction(request, response, servletContext, form);
		if (RuleAction.NAMES.contains(form))
			return new RuleAction(request, response, servletContext);
		if (UploadAction.NAMES.contains(form))
			return new UploadAction(request, response, servletContext, form);
		if (StreamAction.NAMES.contains(form))
			return new StreamAction(request, response, servletContext, form);
		if (SerialAction.NAMES.contains(form))
			return new SerialAction(request, response, servletContext);
		throw new WFRException(ExceptionMessage.ERROR_FILE_NOT_FOUND, form);
	}
}
