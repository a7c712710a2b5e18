/*
 * Runs a JspAction when a JSP page starts. doStartTag sets the content type, copies every flag
 * field onto a new action and calls doAction. If building or running the action throws,
 * Controller.handleException handles it and the body is skipped; otherwise the body is included.
 * The container calls the setters for the page's attributes before doStartTag, and omitted
 * attributes keep their defaults.
 */
package wfr.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import unnamed.a;

import wfr.util.Settings;
import wfr.web.Controller;
import wfr.web.actions.JspAction;

public class JSPControllerTag extends BodyTagSupport {
  
  private static final long serialVersionUID = 6400667157861808478L;
  /**
   * Built once from fixed text plus Settings.CHARSET and set on every response handled by this
   * tag.
   */
  private static final String CONTENT_TYPE = a.a("") + Settings.CHARSET;
  /**
   * These page-level switches are passed unchanged to JspAction. isCacheable and showLoadTime
   * default to true, and all the others default to false.
   */
  protected boolean requiresAuthentication = false;
  protected boolean requiresManagerUser = false;
  protected boolean isCacheable = true;
  protected boolean showLoadTime = true;
  protected boolean checkFormAuthorization = false;
  protected boolean checkRuleAuthorization = false;
  protected boolean checkReportAuthorization = false;
  protected boolean allowsExternalAccess = false;
  protected boolean isInnerPrintWriter = false;

  public void setRequiresAuthentication(boolean requiresAuthentication) {
    this.requiresAuthentication = requiresAuthentication;
  }

  public boolean isAllowsExternalAccess() {
    return allowsExternalAccess;
  }

  public void setAllowsExternalAccess(boolean allowsExternalAccess) {
    this.allowsExternalAccess = allowsExternalAccess;
  }

  public boolean isInnerPrintWriter() {
    return isInnerPrintWriter;
  }

  public void setCheckReportAuthorization(boolean checkReportAuthorization) {
    this.checkReportAuthorization = checkReportAuthorization;
  }

  public void setInnerPrintWriter(boolean innerPrintWriter) {
    isInnerPrintWriter = innerPrintWriter;
  }

  /**
   * Repeats six of the field defaults. A default changed only at its field would be overwritten
   * here for those six.
   */
  public JSPControllerTag() {
    super();
    this.requiresManagerUser = false;
    this.showLoadTime = true;
    this.allowsExternalAccess = false;
    this.checkFormAuthorization = false;
    this.checkRuleAuthorization = false;
    this.checkReportAuthorization = false;
  }

  public boolean isShowLoadTime() {
    return showLoadTime;
  }

  public boolean isCacheable() {
    return isCacheable;
  }

  public boolean isRequiresAuthentication() {
    return requiresAuthentication;
  }

  public void setShowLoadTime(boolean showLoadTime) {
    this.showLoadTime = showLoadTime;
  }

  public boolean isCheckFormAuthorization() {
    return checkFormAuthorization;
  }

  public void setCacheable(boolean cacheable) {
    this.isCacheable = cacheable;
  }

  public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
    this.checkRuleAuthorization = checkRuleAuthorization;
  }

  public int doStartTag() throws JspException {
    final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    final HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
    // Set before the action runs, so the header is in place before any output is produced.
    response.setContentType(CONTENT_TYPE);
    // Declared outside the try so the handler receives the action, or null if the JspAction
    // constructor itself threw.
    JspAction action = null;
    try {
      action = new JspAction(request, response, this.pageContext.getServletContext());
      action.setCacheable(isCacheable);
      action.setRequiresAuthentication(requiresAuthentication);
      action.setInnerPrintWriter(isInnerPrintWriter);
      action.setRequiresManagerUser(requiresManagerUser);
      action.setShowLoadTime(showLoadTime);
      action.setAllowsExternalAccess(allowsExternalAccess);
      action.setCheckFormAuthorization(checkFormAuthorization);
      action.setCheckRuleAuthorization(checkRuleAuthorization);
      action.setCheckReportAuthorization(checkReportAuthorization);
      // Called only after every flag has been copied, so the action sees the full configuration.
      action.doAction();
    }
    catch (Exception e) {
      try {
        Controller.handleException(request, response, action, e);
      }
      catch (Exception e1) {
        // A failure inside the handler itself reaches the container wrapped in a JspException.
        throw new JspException(e1);
      }
      // Once the error has been handled, the page body is not evaluated.
      return SKIP_BODY;
    }
    // EVAL_BODY_INCLUDE writes the body straight to the current output, so no body buffering takes
    // place.
    return EVAL_BODY_INCLUDE;
  }

  public void setCheckFormAuthorization(boolean checkFormAuthorization) {
    this.checkFormAuthorization = checkFormAuthorization;
  }

  public void setRequiresManagerUser(boolean requiresManagerUser) {
    this.requiresManagerUser = requiresManagerUser;
  }

  /**
   * Left empty; the container calls it only for buffered bodies, which doStartTag never requests.
   */
  public void doInitBody() throws JspException {
  }

  public boolean isCheckReportAuthorization() {
    return checkReportAuthorization;
  }

  public boolean isRequiresManagerUser() {
    return requiresManagerUser;
  }

  public boolean isCheckRuleAuthorization() {
    return checkRuleAuthorization;
  }
}
