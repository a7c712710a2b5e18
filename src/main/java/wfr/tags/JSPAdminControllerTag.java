/*
 * Gives a JSP page an HTMLAdminInterface: the one kept in the session is reused, or a new one is
 * built and stored there. It is exposed as a page attribute and, when authentication is required,
 * asked to check JSP access. Any failure is logged and a script block holding the stack trace is
 * written to the response. The page then goes to the interface's logon rendering for
 * WFRUserNotLogged, or is forwarded elsewhere for other errors, and SkipPageException ends it.
 */
package wfr.tags;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.HTMLAdminInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class JSPAdminControllerTag extends SimpleTagSupport {

  private static final Logger logger = Logger.getLogger(JSPAdminControllerTag.class);
  /**
   * Defaults to true, so access is checked unless the page sets the attribute to false.
   */
  private Boolean requiresAuthentication = true;

  public Boolean getRequiresAuthentication() {
    return requiresAuthentication;
  }

  public void setRequiresAuthentication(Boolean requiresAuthentication) {
    this.requiresAuthentication = requiresAuthentication;
  }

  public void doTag() throws JspException, IOException {
    PageContext pageContext = (PageContext) getJspContext();
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
    // Error output below goes through this response writer, not the JSP out that checkJSPAccess
    // receives.
    PrintWriter out = response.getWriter();
    Resources r = Resources.getInstance(request);
    // Runs before the interface is looked up or built, so WFRConfig already holds this context and
    // request by then.
    WFRConfig.setContext(pageContext.getServletContext(), request);
    HTMLAdminInterface i = null;
    try {
      // There is one interface per session: the first request creates it and later requests in
      // that session reuse it.
      i = (HTMLAdminInterface) request.getSession().getAttribute(a.a(""));
      if (i == null) {
        i = new HTMLAdminInterface(r);
        request.getSession().setAttribute(a.a(""), i);
      }
      pageContext.setAttribute(a.a(""), i);
      if (requiresAuthentication) {
        i.checkJSPAccess(pageContext.getOut());
      }
    }
    catch (Exception e) {
      // The login parameter only tags the log entries, and an absent one becomes an empty string.
      String login = request.getParameter(a.a(""));
      if (login == null) {
        login = "";
      }
      logger.error("SYSTEM", login, e);
      out.println("<script type=\"text/javascript\" language=\"JavaScript1.2\">");
      out.println(a.a(""));
      out.println(Functions.getStackTrace(e, r));
      out.println(a.a(""));
      out.println("</script>");
      try {
        // Rethrow to handle the failure according to its type
        try {
          // The outer catch below only takes a ServletException raised by the forward. The inner
          // catches split WFRUserNotLogged from every other exception.
          throw e;
        }
        catch (WFRUserNotLogged e1) {
          logger.error("SYSTEM", login, e1);
          try {
            // i is still null when the session lookup itself failed, and logon rendering is
            // skipped then.
            if (i != null) {
              i.designLogon(out, login, e1);
            }
          }
          catch (Exception e11) {
            logger.error("SYSTEM", login, e11);
          }
        }
        catch (Exception e1) {
          request.getRequestDispatcher(a.a("") + Settings.PAGES_EXTENSION).
              forward(request, response);
          logger.error("SYSTEM", login, e1);
        }
      }
      catch (ServletException e1) {
        logger.error("SYSTEM", login, e1);
      }
      // Thrown on every failure path, so the container stops the rest of the page without
      // reporting an error.
      throw new SkipPageException();
    }
  }
}
