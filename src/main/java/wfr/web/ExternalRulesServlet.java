/*
 * Runs a rule named by the servlet path for both GET and POST through process. System code, form
 * name and key come from multipart form fields or from plain parameters. The session's
 * HTMLInterface for that system is reused or a new one is built, connecting anonymously when it
 * has no data. The rule's inputs are filled by matching request names to input names, the rule
 * runs in a transaction, changed form components are re-rendered, and a non-null result is written
 * as raw bytes or text. Any failure becomes a ServletException, and an anonymous connection is
 * closed in finally.
 */
package wfr.web;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WebrunException;
import wfr.rules.Variant;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleMetaData;
import wfr.rules.WFRRuleType;
import wfr.sys.HTMLInterface.HTMLElement;
import wfr.sys.HTMLInterface.HTMLElementFactory;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/** executes external rules and returns the results.<br>
 *               The http method GET OR POST can be used and the get parameters can be passed as parameters OR by url.<br>
 *               By url, the rules are launched from http://serverdomain:port/ruleCode?p0=value1&p1=value2...<br>
 */

public class ExternalRulesServlet extends HttpServlet {
  
  private static final long serialVersionUID = -5037974416177596278L;
  
  /**
   * Names rejected as rule inputs; checked only for plain parameters, and an error is raised only
   * when the name also matches an input.
   */
  private static final List<String> FORBIDDEN_PARAMS = new ArrayList<String>();
  
  static {
    FORBIDDEN_PARAMS.add(a.a(""));
    FORBIDDEN_PARAMS.add(a.a(""));
    FORBIDDEN_PARAMS.add("");
    FORBIDDEN_PARAMS.add(a.a(""));
    FORBIDDEN_PARAMS.add(a.a(""));
  }
  
  /** executes doGet method
   * 
   * @param httpServletRequest
   * 
   * @param httpServletResponse
   * 
   * @throws ServletException
   * 
   * @throws IOException
   */

  protected void doGet(HttpServletRequest httpServletRequest,
          HttpServletResponse httpServletResponse) throws ServletException, IOException {
    process(httpServletRequest, httpServletResponse);
  }

  /** executes doPost method
   * 
   * @param httpServletRequest
   * 
   * @param httpServletResponse
   * 
   * @throws ServletException
   * 
   * @throws IOException
   */

  protected void doPost(HttpServletRequest httpServletRequest,
          HttpServletResponse httpServletResponse) throws ServletException, IOException {
    process(httpServletRequest, httpServletResponse);
  }

  /** to understand if a param is allowed or not (is not in FORBIDDEN_PARAMS)
   * 
   * @param name parameter name
   * 
   * @return if param is allowed
   * 
   * @throws Exception
   */

  private boolean allowedParam(String name) throws Exception {
    // List.contains is an exact, case-sensitive match, linear in the list size.
    return !FORBIDDEN_PARAMS.contains(name);
  }
  
  /** to manage only anonymous access. if not logged in and you want allow only anonymous access to the rule
   *  then connect with the anonymous user and then execute the rule.
   * 
   * @param httpServletRequest
   * 
   * @param htmlInterface
   * 
   * @throws Exception
   */

  private void allowsAnonymousAccess(HttpServletRequest httpServletRequest, HTMLInterface htmlInterface) throws Exception {
    // Runs only for an unauthenticated interface: aligns the session timeout, connects with a
    // request parameter and flags the request with an attribute.
    if (!htmlInterface.isAuthenticated()) {
      HttpSession session = httpServletRequest.getSession();

      // The timeout is reset only when it differs from the interface's session time.
      if (session.getMaxInactiveInterval() != htmlInterface.getSessionTime()) {
        session.setMaxInactiveInterval(htmlInterface.getSessionTime());
      }

      htmlInterface.connect(
              httpServletRequest.getParameter(a.a("")));

      httpServletRequest.setAttribute(a.a(""), true);
    }
  }
  
  /** sets input values for executing a rule
   * 
   * @param inputNames rules input names
   * 
   * @param paramName parameter name that have to be passed
   * 
   * @return index array
   */

  private int getParamPosition(String[] inputNames, String paramName) {
    // Returns the index of the first input name equal to paramName ignoring case, or -1 for null
    // or empty names or no match; e.g. {"Id","Name"} with "name" gives 1.
    int pos = -1;

    if (inputNames != null && inputNames.length > 0) {
      for (int i = 0; i < inputNames.length; i++) {
        if (inputNames[i].equalsIgnoreCase(paramName)) {
          pos = i;
          return pos;
        }
      }

      return pos;
    }
    
    return pos;
  }
  
  /** core method that manage rules execution, their inputs, changed data and all functions about it
   * 
   * @param httpServletRequest
   * 
   * @param httpServletResponse
   * 
   * @throws ServletException
   * 
   * @throws IOException
   */
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
    Resources rsc = null;
    boolean anonymousAccess = false;
    HTMLInterface htmlInterface = null;

    try {
      String formName = "";
      String systemCode = "";
      String key = null;

      // The upload repository is created on every request; mkdirs reports an existing directory as
      // false without throwing, and that result is not checked.
      File file = new File(WFRConfig.dir() + a.a(""));
      file.mkdirs();

      DiskFileItemFactory dfif = null;
      ServletFileUpload sfu = null;

      List<FileItem> items = null;

      boolean isMultipartContent = ServletFileUpload.isMultipartContent(httpServletRequest);

      if (isMultipartContent) {
        dfif = new DiskFileItemFactory();
        // 1024*1024*1024 bytes is 1 GiB, so uploads below that stay in memory and only larger ones
        // spill into the repository.
        dfif.setSizeThreshold(1024 * 1024 * 1024);
        dfif.setRepository(file);

        sfu = new ServletFileUpload(dfif);

        // Parsing consumes the body, so getParameter no longer sees these fields; the item list is
        // kept and walked again to fill rule inputs.
        items = sfu.parseRequest(httpServletRequest);

        Iterator<FileItem> iter = items.iterator();

        while (iter.hasNext()) {
          FileItem item = iter.next();

          String fieldName = item.getFieldName();
          String value = null;

          // Only the three control fields are taken here; other fields and all file items are
          // skipped until input mapping.
          if (item.isFormField()) {
            value = item.getString(Settings.CHARSET);

            if (fieldName.equals(a.a(""))) {
              systemCode = value;
            } else if (fieldName.equals(a.a(""))) {
              formName = value;
            } else if (fieldName.equals("")) {
              key = value;
            } else {
              continue;
            }

            continue;
          }

        }
      } else {
        // Without multipart, any of these may be null when the parameter is absent.
        formName = httpServletRequest.getParameter(a.a(""));
        systemCode = httpServletRequest.getParameter(a.a(""));
        key = httpServletRequest.getParameter("");
      }

      // A blank or missing system code aborts; the catch below turns this into a ServletException.
      if (systemCode == null || systemCode.trim().length() == 0) {
        throw new SystemNotFoundException(ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);
      }

      // Form mode needs a non-blank form name; it decides whether the result set is filled and
      // re-rendered.
      boolean isFormUsed = formName != null && formName.trim().length() > 0;
      
      // Reuses the interface stored in the session under a prefix plus the system code; a new one
      // is built from request, code and key and stamped with the client address and host.
      htmlInterface = (HTMLInterface) httpServletRequest.getSession().getAttribute(
              a.a("") + systemCode);
      
      if (htmlInterface == null) {
        htmlInterface = HTMLInterface.getInstance(httpServletRequest, systemCode, key);

        htmlInterface.setRemoteAddress(httpServletRequest.getRemoteAddr());
        htmlInterface.setRemoteHost(httpServletRequest.getRemoteHost());
      }

      WFRSystem system = htmlInterface.getSystem();
      
      // Everything printed by form filling, the rule client and element rendering goes to this
      // in-memory writer, not to the response.
      PrintWriter printWriter = new PrintWriter(new StringWriter());

      // Drops the leading slash and removes a fixed string from the servlet path, e.g. "/MyRule"
      // becomes "MyRule" when that string does not occur.
      String ruleCode = httpServletRequest.getServletPath().substring(1).replace(a.a(""), "");

      // No data means no session login; anonymousAccess makes finally disconnect this interface
      // after the request.
      if (htmlInterface.getData() == null) {
        allowsAnonymousAccess(httpServletRequest, htmlInterface);

        anonymousAccess = true;
      }

      // Only rules the system reports as web-flow may run; any other code ends with an
      // undefined-rule error.
      if (!system.ruleTypeIsWebFlow(ruleCode)) {
        throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_WEB_RULE, ruleCode);
      }

      // Read after the possible anonymous connect, which is what supplies data for anonymous
      // calls.
      WFRData data = htmlInterface.getData();
      rsc = htmlInterface.getResources();

      WFRResultSet resultSet = null;
      WFRFormData formData = null;

      if (isFormUsed) {
        // In form mode the form's result set is fetched and filled from the request before the
        // rule sees it.
        WFRForm wfrForm = system.getForm(formName, data.connection());
        resultSet = (WFRResultSet) data.getFormResultSet(formName, httpServletRequest);

        formData = new WFRFormData(resultSet, httpServletRequest, wfrForm, data, printWriter);
        formData.fill();
      } else {
        formData = new WFRFormData();
      }

      Variant[] inputs = null;
      Variant result = null;

      WFRRuleClient wfrRuleClient = new WFRRuleClient(system, data, printWriter, httpServletRequest);
      WFRRule rule = system.getRuleManager().getRuleClass(ruleCode, wfrRuleClient, data.connection(), formData,
              htmlInterface.isDevelopmentMode());

      WFRRuleMetaData metaData = rule.getMetaData();

      // One slot per input in the rule metadata; names beyond that size are skipped by the bounds
      // checks below.
      inputs = new Variant[metaData.size()];

      String[] inputNames = rule.getInputNames();

      if (metaData.size() > 0) {
        // Multipart inputs: form fields are converted with the input's metadata type, non-empty
        // file items become byte-array variants, and empty uploads are deleted from storage;
        // FORBIDDEN_PARAMS is not consulted in this branch.
        if (isMultipartContent && items != null) {
          Iterator<FileItem> iter = items.iterator();

          while (iter.hasNext()) {
            FileItem item = iter.next();

            String fieldName = item.getFieldName();
            String value = null;

            int pos = -1;

            if ((pos = getParamPosition(inputNames, fieldName)) < 0) {
              continue;
            }

            if (inputs.length <= pos) {
              continue;
            }

            if (item.isFormField()) {
              WFRRuleType type = metaData.get(pos);

              value = item.getString(Settings.CHARSET);
              inputs[pos] = new Variant(type, value);
            } else {
              if (item.getSize() > 0) {
                inputs[pos] = new Variant(item.get());
              } else {
                item.delete();
              }
            }
          }
        } else {
          // Plain parameters: a forbidden name that matches an input throws, other matches are
          // converted by type, and getParameter yields the first value of a repeated name.
          Enumeration names = httpServletRequest.getParameterNames();

          while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            boolean allowedParam = allowedParam(name);

            int pos = -1;

            pos = getParamPosition(inputNames, name);

            if (!allowedParam && (pos >= 0)) {
              throw new WFRException(ExceptionMessage.ERROR_INVALID_RULE_INPUT_PARAMETER, name);
            } else if (pos >= 0) {
              if (inputs.length > pos) {
                WFRRuleType type = metaData.get(pos);
                inputs[pos] = new Variant(type, httpServletRequest.getParameter(name));
              }
            }
          }
        }
      }

      // Unset slots get VARIANT_NULL, so the rule receives a full array with no Java nulls.
      for (int i = 0; i < inputs.length; i++) {
        if (inputs[i] == null) {
          inputs[i] = Variant.VARIANT_NULL;
        }
      }

      // Commit follows success; any exception rolls back and is rethrown to the outer handler.
      data.connection().startTransactionIfNecessary();

      try {
        result = rule.execute(inputs);

        data.connection().commitTransaction();
      } catch (Exception e) {
        data.connection().rollbackTransaction();
        throw e;
      }

      // After the rule runs, each changed component is rendered with the request and response
      // attached, using the same result set.
      if (isFormUsed) {
        List changedComponents = formData.updateResultSetWithChanged(data);

        for (int i = 0; i < changedComponents.size(); i++) {
          HTMLElement htmlElement = HTMLElementFactory.getInstance(htmlInterface, data,
                  (WFRComponent) changedComponents.get(i), system, resultSet, printWriter);

          htmlElement.setHttpServletRequest(httpServletRequest);
          htmlElement.setHttpServletResponse(httpServletResponse);

          htmlElement.innerHTML(new WFRPrintWriter(printWriter), "");
        }
      }

      // A null result writes nothing; a byte[] object goes to the output stream unchanged,
      // anything else is printed as text.
      if (!result.isNull()) {
        Object object = result.getObject();

        if (object != null && (object instanceof byte[])) {
          httpServletResponse.getOutputStream().write((byte[]) object);
        } else {
          httpServletResponse.getWriter().println(result.toString());
        }

      }
    } catch (Exception e) {
      // WebrunException yields its localized show message, using thread resources when no
      // interface resources were loaded yet; other exceptions use getMessage, and only that text
      // reaches the ServletException.
      String message = null;

      if (rsc == null) {
        rsc = Resources.getThreadResources();
      }

      if (e instanceof WebrunException) {
        WebrunException webRunException = (WebrunException) e;

        message = webRunException.getShowMessage(rsc);
      } else {
        message = e.getMessage();
      }

      System.out.println(message);

      throw new ServletException(message);
    } finally {
      // Disconnects only when the anonymous path was taken and an interface exists.
      if (anonymousAccess && htmlInterface != null) {
        htmlInterface.disconnect();
      }
    }
  }
}
