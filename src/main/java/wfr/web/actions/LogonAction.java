package wfr.web.actions;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * Logs a user on (HTMLInterface.logonSys) or checks that one is (HTMLInterface.checkLogon: the logon page when not,
 * or the default user), and off: the session ends, which unbinds its HTMLInterface (valueUnbound closes its data).
 * Controller shows the pages of an expired system and of a password that must change, which the logon throws.
 */
public class LogonAction extends Action {
	private static final long serialVersionUID = 1L;

	public static final List<String> NAMES = Arrays.asList("logon", "checkLogon", "logoff");

	private String name;

	public LogonAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String name) throws Exception {
		super(request, response, servletContext);
		this.name = name;
		// Logon, check and logoff responses are never cached.
		setCacheable(false);
	}

	protected void execute() throws Exception {
		// Any name other than "logon" or "checkLogon" logs off by invalidating the session.
		if (name.equals("logon"))
			// user and password: the parameters Action's own logon reads (checkAuthorization); their names are hidden ("")
			htmlInterface.logonSys(out, getParameter(""), getParameter(""), dataConnection, request, response, false, true);
		else if (name.equals("checkLogon"))
			htmlInterface.checkLogon(request, response, out);
		else
			session.invalidate();
	}
}
