/*
 * Keeps one per-session front object for a single system, stored as an HTTP session attribute,
 * which holds the login state, the WFRData connection, the skin and several per-session caches. A
 * request first gets the object through getInstance; binding it to the session fires valueBound,
 * which records the session ID that the debug and profile managers are keyed by. logonSys or
 * connect then creates the WFRData, and most other methods (form and report building, search
 * pages, binary and image streaming, rule execution) need that data object to exist. The check
 * methods decide access from the stored user and password. Unbinding from the session closes the
 * data and drops the debug and profile managers.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import unnamed.a;

import wfr.com.ComponentInterface;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRDefaultValue;
import wfr.com.WFRExport;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRImage;
import wfr.com.WFRSkin;
import wfr.com.WFRSystem;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.DebugManager;
import wfr.rules.ProfileManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Implements HttpSessionBindingListener so the servlet container calls valueBound and valueUnbound
 * when the object is added to or removed from a session.
 */
public class HTMLInterface implements HttpSessionBindingListener, Serializable {
  /**
   * Value for checkAccess: any value other than ACCESS_TYPE_REPORT falls to the default branch and
   * runs the full check.
   */
  public static final int ACCESS_TYPE_ALL = 1;
  /**
   * Value for checkAccess: runs the check only when the object is not in web-module mode.
   */
  public static final int ACCESS_TYPE_REPORT = 2;
  /**
   * Patterns that executeRule uses to sort each rule parameter. They are tried in the order
   * literal, field without DB binding, then plain field, and group 1 of the first match gives the
   * literal text or field name.
   */
  private static final Pattern literalPattern = Pattern.compile(a.a(""));
  private static final Pattern fieldPattern = Pattern.compile(a.a(""));
  private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));
  private static final long serialVersionUID = -8933230054373894904L;
  private static Logger logger = Logger.getLogger(HTMLInterface.class);
  /**
   * Per-thread current request and response. designImageStream and executeRule read
   * CURRENT_REQUEST instead of taking a request argument, so they need it set on the calling
   * thread.
   */
  public static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();
  public static final ThreadLocal<HttpServletResponse> CURRENT_RESPONSE = new ThreadLocal<HttpServletResponse>();
  /**
   * Transient, so a deserialized session copy has a null system. getInstance checks for that and
   * builds a fresh instance.
   */
  private transient WFRSystem sys;
  /**
   * With tries starting at 0, six failed logons in a row make the seventh call fail before
   * sys.logon is reached, because the guard is tries > maxTries.
   */
  private final int maxTries = 5;
  private Resources resources;
  private boolean webModule;
  private HTMLShortcut shortcut;
  private int tries = 0;
  private String sysCode;
  private String remoteHost = "";
  private String remoteAddress = "";
  private WFRSkin.WFRSkinInfo skin;
  private WFRSkin.WFRUserInfo userInfo;
  /**
   * Seconds, default 120. valueBound replaces it with the configured value and applies it to the
   * session.
   */
  private int sessionTime = 120;
  /**
   * Empty until valueBound runs. The debug and profile manager lookups use it as their key.
   */
  private String sessionID = "";
  private WFRData data;
  private String user = "";
  private String password = "";
  /**
   * Starts as the anonymous user. logonSys replaces it, and connect passes it into every new
   * WFRData.
   */
  private WFRAccessUser accessuser = WFRAccessUser.ANONYMOUS_USER;
  /**
   * Per-session caches. Only defaultValuesMap is filled here (by getFieldDefaultValue); the others
   * are exposed through getters.
   */
  private Map<String, List<WFRTabableField>> tabableFieldMap = new HashMap<String, List<WFRTabableField>>();
  private AccessType access = AccessType.NORMAL;
  private boolean isinternal = true;
  private Map<String, WFRGridOrder> orders = new HashMap<String, WFRGridOrder>();

  private Map<String, Map<String, WFRFieldDefaultValue>> defaultValuesMap = new HashMap<String, Map<String, WFRFieldDefaultValue>>();

  /**
   * Builds the form with createForm, then positions and renders it through the HTMLForm overload.
   */
  public void designForm(String formName, PrintWriter out, HttpServletRequest request, HttpServletResponse response,
                         String criteria, int row, boolean readOnly, int action) throws Exception {

    HTMLForm form = createForm(formName, out, request, response, criteria, readOnly);

    designForm(form, row, action);
  }

  /**
   * Streams the column named by guidField from the current row of the form's open result set. It
   * does not run a new query.
   */
  public void designImageStream(String formName, String fieldName, String guidField, PrintWriter out,
                                HttpServletResponse response, ServletContext ctx) throws Exception {
    ResultSet rs = data.getFormResultSet(formName);

    writeStream(rs, guidField, response, ctx);

  }

  /**
   * Null-safe: with no access user this returns false instead of throwing.
   */
  public boolean isRootManager() {
    if (accessuser != null) {
      return accessuser.isRootManager();
    } else {
      return false;
    }
  }

  public Map<String, List<WFRTabableField>> getTabableFieldMap() {
    return tabableFieldMap;
  }

  /**
   * True only on a reloadable system, and then only if the session is in development access or the
   * global debug or profile manager is active.
   */
  public boolean isDevelopmentMode() {
    if (sys.isReloadable() && (getAccess() == AccessType.DEVELOPMENT || DebugManager.getGlobalDebugManager(sys).isActive() || ProfileManager.getGlobalProfileManager(sys)
            .isActive())) {
      return true;
    } else {
      return false;
    }
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  /**
   * Runs the full check (ACCESS_TYPE_ALL) and writes an error script on failure.
   */
  public void checkJSPAccess(Writer out, boolean checkUserLogged) throws Exception {
    checkJSPAccess(out, checkUserLogged, ACCESS_TYPE_ALL);
  }

  /**
   * Writes the same uploaded bytes into every field bound to the component, through a read-only
   * HTMLForm built with empty criteria.
   */
  public void updateDigital(String formName, String fieldName, byte[] digRead, String fileName, boolean changed,
                            PrintWriter out, HttpServletRequest req, HttpServletResponse resp) throws Exception {
    WFRComponent component = sys.getForm(formName, data.connection()).getComponent(fieldName);
    HTMLForm innerForm = createForm(formName, out, req, resp, "", true);
    String[] fields = component.getFields();
    for (String field : fields) {
      innerForm.writeDigitalToStream(field, component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL), digRead,
              fileName, changed);
    }
  }

  /**
   * Does nothing before a data connection exists.
   */
  public void beginWork(HttpServletRequest req) {

    if (data != null) {
      data.beginWork(req);
    }
  }

  public DebugManager getDebugManager() {
    return DebugManager.getDebugManager(sessionID, getSystem());

  }

  /**
   * Keeps this session's debug and profile managers in step with the access mode. logonSys assigns
   * the field directly, so it does not update them.
   */
  public void setAccess(AccessType access) throws Exception {
    this.access = access;

    DebugManager.getMyDebugManager(sessionID, sys).setDevelopmentMode(access == AccessType.DEVELOPMENT);
    ProfileManager.getMyProfileManager(sys, sessionID).setDevelopmentMode(access == AccessType.DEVELOPMENT);

  }

  /**
   * Runs the form's SQL with the given criteria through doMasterDetail and streams the field from
   * the result. The result set is closed even when streaming fails.
   */
  public void designImageStream(String formName, String fieldName, String criteria, HttpServletResponse response,
                                ServletContext ctx) throws Exception {
    WFRForm form = sys.getForm(formName, data.connection());

    ResultSet rs = null;

    try {
      rs = data.doMasterDetail(null, form.getSQL(), new Criteria(criteria), false);
      writeStream(rs, fieldName, response, ctx);
    } finally {
      DBConnection.close(rs);
    }
  }

  /**
   * Errors while closing are ignored, and data is always set to null, so the next connect builds a
   * new WFRData.
   */
  public void disconnect() {
    try {
      if (data != null) {
        data.close(null);
      }
    } catch (Exception ex) {
    } finally {
      data = null;
    }
  }

  /**
   * On any failure of checkAccess, writes a script block that includes the exception message and
   * then rethrows, so the caller still sees the error.
   */
  public void checkJSPAccess(Writer out, boolean checkUserLogged, int accessType) throws Exception {
    PrintWriter p = new PrintWriter(out);

    try {
      checkAccess(checkUserLogged, accessType);
    } catch (Exception ex) {
      p.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      p.println("");
      p.println(a.a(""));
      p.println(a.a("") + ex.getMessage() + a.a(""));
      p.println(a.a(""));
      p.println("");
      throw ex;
    }
  }

  public boolean isManager() {
    if (accessuser != null) {
      return accessuser.isManagerOf(sys.getRealCode());
    } else {
      return false;
    }
  }

  /**
   * Saves the error's display message in the shared error message manager and passes the returned
   * key in the URL. It stores the stack trace in the session as a JavaScript string, then prints a
   * script block that carries the URL. Any exception here is swallowed, so a failure leaves the
   * output partly written.
   */
  public void designLogon(PrintWriter out, HttpServletRequest request, WFRCompileException e, Resources rs,
                          String prexfixoTitulo) {
    try {
      String param = "";

      if (e != null) {
        String key = WFRLoader.errorMessagesManager.put(e.getShowMessage(rs));
        param = a.a("") + key;
      }

      String url = a.a("") + Settings.PAGES_EXTENSION + a.a("") + sys.getCode() + param;

      request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(e, rs)));

      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a("") + url + a.a(""));
      out.println(a.a(""));
      out.println("");

    } catch (Exception ex) {
    }
  }

  public int getSessionTime() {
    return sessionTime;
  }

  public AccessType getAccess() {
    return access;
  }

  /**
   * Releases the connection only for a session without a logged-in user.
   */
  public void disconnectIfNotLogged() {
    if (user == null || user.length() == 0) {
      disconnect();
    }

  }

  /**
   * Sends the current row's column to the response. A binary column is copied in 1024-byte chunks
   * and the byte total is set as the content length once the copy ends. Any other column is read
   * as a file path under the files directory: an existing file is copied once into a second
   * location under the config directory and the client is redirected there. When no such file
   * exists, the client is redirected to the column value itself.
   */
  public void writeStream(ResultSet rs, String field, HttpServletResponse response, ServletContext servletContext) throws Exception {
    InputStream byteArrayInputStream = null;

    if (WFRData.isBinary(rs, field)) {

      byteArrayInputStream = rs.getBinaryStream(field);

      response.setContentType(a.a(""));
      if (byteArrayInputStream != null) {
        int size = 0;
        OutputStream out = response.getOutputStream();
        try {
          byte[] buffer = new byte[1024];
          int read = 0;

          while ((read = byteArrayInputStream.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            size += read;
          }
          response.setContentLength(size);
        } finally {
          byteArrayInputStream.close();
          out.close();
        }
      }
    } else {
      File file = new File(WFRConfig.filesDir() + File.separator + rs.getString(field));

      // Creates the parent folders even when the file turns out not to exist.
      new File(file.getParent()).mkdirs();

      if (file.exists()) {

        File saveFile = new File(WFRConfig.dir() + a.a("") + rs.getString(field));
        new File(saveFile.getParent()).mkdirs();

        if (!saveFile.exists()) {
          Functions.copyFileTo(file, saveFile);
        }

        response.sendRedirect(a.a("") + rs.getString(field));
      } else {
        response.sendRedirect(rs.getString(field));
      }
    }

  }

  /**
   * Same as the full overload with isPrint false, so changed fields are sent back after the rule
   * runs.
   */
  public void executeRule(ComponentInterface component, String rule, WFRFormData record, PrintWriter out,
                          HttpServletRequest request, HttpServletResponse response) throws Exception {
    executeRule(component, rule, record, out, request, response, false);
  }

  /**
   * Builds a search or navigation page. A component parameter of -1 means a multi-field search
   * panel; any other value searches on that single component. tipoBusca 1 runs searchResults with
   * the gathered names, values and operators, and any other value runs navigateResults. The
   * spreadsheet and no-header flags suppress the HTML wrapper.
   */
  public void designComSearch(int tipoBusca, int indice, HttpServletRequest request, HttpServletResponse response,
                              PrintWriter out) throws Exception {
    ArrayList names = new ArrayList();
    ArrayList values = new ArrayList();
    ArrayList operandos = new ArrayList();
    ArrayList fields = new ArrayList();
    String formCode = Functions.fromISOtoBASE(request.getParameter(a.a("")));
    String componente = request.getParameter(a.a(""));
    String nomCampos = request.getParameter(a.a(""));
    String voltar = Functions.fromISOtoBASE(request.getParameter(a.a("")));
    boolean planilhaExcel = (request.getParameter(a.a("")) != null && request.getParameter(a
            .a("")).equals("")) ? true : false;
    boolean semCabecalho = (request.getParameter(a.a("")) != null && request.getParameter(a
            .a("")).equals("")) ? true : false;
    int pagina = (request.getParameter(a.a("")) != null) ? Integer.parseInt(request
            .getParameter(a.a(""))) : -1;
    WFRForm form = sys.getForm(formCode, data.connection());

    // In web-module mode the form must be listed in the configured list or among the system's
    // external forms (by GUID). Otherwise access is refused.
    if (webModule && WFRConfig.config().getList(a.a(""),
            a.a("")).indexOf(formCode) == -1 && sys.getExternalForms().indexOf(form.getGuid()) == -1) {
      throw new WFRException(ExceptionMessage.ERROR_FORM_EXTERNAL_ACCESS_NOT_ALLOWED);
    }

    if (planilhaExcel) {
      response.setContentType(a.a("") + Settings.CHARSET);
    }

    // Both spreadsheet and no-header output get the extra headers, but only the spreadsheet flag
    // changes the content type.
    if (planilhaExcel || semCabecalho) {
      response.setHeader(a.a(""), a.a(""));
      response.setHeader(a.a(""), a.a(""));
      response.setDateHeader(a.a(""), 0);
    }

    if (nomCampos == null) {
      nomCampos = "";
    }

    // Nova busca?
    if (Integer.parseInt(componente) == -1) {
      // Campo quadro de pesquisas por múltiplos campos?
      ArrayList campos = (ArrayList) Functions.stringToList(nomCampos, a.a(""));
      ArrayList fieldCodes = (ArrayList) Functions.stringToList(Functions
              .fromISOtoBASE(request.getParameter(a.a(""))), a.a(""));
      campos.trimToSize();
      fieldCodes.trimToSize();

      // Recupera campos, operadores e valores
      for (int i = 0, j = 0; i < campos.size(); i++) {
        if (request.getParameter(a.a("")
                + j).length() > 0) {
          values.add(Functions.fromISOtoBASE(request.getParameter(a.a("")
                  + j)));
          names.add(campos.get(j));
          operandos.add(request.getParameter(a.a("") + j));
          fields.add(fieldCodes.get(j));
        }

        j++;
      }
    } else {// Nova busca por um único campo
      // A single-field search leaves fields empty, so the value conversion loop below does
      // nothing.
      names.add(nomCampos);
      values.add(Functions.fromISOtoBASE(request.getParameter(a.a(""))));
      operandos.add(request.getParameter(a.a("")));
    }

    // Corta buffer de parâmetros
    names.trimToSize();
    values.trimToSize();
    operandos.trimToSize();
    fields.trimToSize();

    if (!planilhaExcel && !semCabecalho) {
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + getSkin().getCss() + a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a
              (""));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a
              (""));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a
              (""));
      out.println(a.a("") + Settings.CHARSET + a.a(""));
      out.println(a.a(""));
      out.println("");

      out.println(a.a(""));
      out.println(a.a("") + getSkin().getDir() + a.a
              (""));
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
    }

    HTMLNavigationShow html = null;

    // Busca de um único campo?
    if (Integer.parseInt(componente) != -1) {
      ResultSet rs = data.getFormResultSet(formCode, request);

      WFRComponent comp = form.getComponent(componente);
      html = (HTMLNavigationShow) HTMLElementFactory.getInstance(this, data, comp, sys, rs, out);
      html.setHttpServletRequest(request);
    } else {// Busca por quadro de campos
      HTMLForm formHTML = createForm(formCode, out, request, response, "", false);
      html = formHTML.getSearch();
      ((HTMLFormSearch) html).setShowType(indice);

      // Replaces each raw value with what the first matching component stores: encrypted text for
      // encrypted components, otherwise the value converted by the field's data type. Fields with
      // no component keep the raw text.
      for (int j = 0; j < fields.size(); j++) {

        List coms = formHTML.getWFRForm().getComponentsByField2((String) fields.get(j));

        if (!coms.isEmpty()) {

          WFRComponent component = (WFRComponent) coms.get(0);

          String value = (String) values.get(j);

          if (component.isCrypt()) {

            values.set(j, Functions.encrypt(value));
          } else {
            values.set(j, component.getDataField().getDataType().getUpdateObjectValue(value));
          }
        }
      }
    }

    if (voltar == null) {
      voltar = a.a("");
    }

    // Moves to the requested page row only when it is positive and differs from the current row.
    if ((pagina > 0) && (html.getNavigationResultSet() != null) && (pagina != html.getNavigationResultSet()
            .getRow())) {
      html.getNavigationResultSet().absolute(pagina);
    }

    if (tipoBusca == 1) {
      html.searchResults(names, values, operandos, planilhaExcel, semCabecalho);
    } else {
      html.navigateResults(voltar, planilhaExcel, semCabecalho);
    }

    // The closing block is written only for the full HTML page when indice is 1. The extra script
    // part appears only for multi-field or non-positive component searches, and it outputs whether
    // the form has links.
    if (!planilhaExcel && !semCabecalho && indice == 1) {
      if (Integer.parseInt(componente) <= 0) {
        out.println("");

        out.println(a.a("") + (getData().getFormLink(formCode).size() != 0) + a.a(""));

        out.println(a.a(""));
        out.println("");
      }

      out.println(a.a(""));
      out.println(a.a(""));
    }
  }

  public void checkAccess(boolean checkUserLogged) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    checkAccess(checkUserLogged, ACCESS_TYPE_ALL);
  }

  /**
   * Called by the container when the object is stored in a session. It applies the configured
   * timeout (default 120 seconds) to the session and keeps the session ID.
   */
  public void valueBound(javax.servlet.http.HttpSessionBindingEvent oSessionEvent) {

    sessionTime = WFRConfig.config().getInt(a.a(""), a.a(""), 120);

    oSessionEvent.getSession().setMaxInactiveInterval(sessionTime);

    logger.info(getUser(), getSystem().getCode(), a.a("") + oSessionEvent.getSession()
            .getId() + a.a("") + oSessionEvent.getSession().getMaxInactiveInterval() + a
            .a(""));

    sessionID = oSessionEvent.getSession().getId();

  }

  /**
   * Same as the other criteria overload, but the query runs on the form's own connection, resolved
   * from the session connection.
   */
  public void designImageStream(String formName, String fieldName, String criteria, HttpServletResponse response,
                                HttpServletRequest request, ServletContext servletContext) throws Exception {
    WFRForm form = sys.getForm(formName, data.connection());
    ResultSet rs = null;

    try {
      rs = data.doMasterDetail((ResultSet) null, form.getSQL(), new Criteria(criteria), false, form.getConnection(data
              .connection()));

      writeStream(rs, fieldName, response, servletContext);
    } finally {
      DBConnection.close(rs);
    }
  }

  /**
   * Loads the user's grid definition into the skin using the current data connection.
   */
  public void updateGridUserInfo() {
    sys.getSkin().setGridDefinition(data, user);
  }

  public Map<String, Map<String, WFRFieldDefaultValue>> getDefaultValuesMap() {
    return defaultValuesMap;
  }

  /**
   * Each failure increments tries and rethrows. A WFRMustChangePassword keeps the user and
   * password set in this call; any other failure clears both, so the session reads as not logged
   * in. The reCAPTCHA check runs only when Functions reports it is defined for the current try
   * count.
   */
  public void logonSys(PrintWriter out, String user, String passwor, String sysCode, HttpServletRequest request,
                       HttpServletResponse response, boolean carregarFromQuery, boolean printDocument, boolean validaRoot)
          throws Exception {

    try {
      if (tries > maxTries) {
        throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, user, passwor);
      }

      if (Functions.isReCaptchaDefined(tries)) {
        Functions.checkLoginReCaptcha(request);
      }

      WFRData oldData = data;

      // The new WFRData replaces the field before the rest of the setup. The previous one is not
      // closed here; it is handed to the request as an attribute.
      data = sys.logon(user, passwor, sysCode, carregarFromQuery, request.getRemoteHost(), request.getRemoteAddr(), getAccess() ==
              AccessType.DEVELOPMENT, out, request, this);

      if (oldData != null) {
        request.setAttribute(a.a(""), oldData);

      }

      this.user = (data.getUser() != null) ? data.getUser().getLogin() : user;
      this.password = passwor;
      accessuser = data.getUser();

      isinternal = accessuser.isInternal();
      // Clearing the skin makes getSkin load the new user's skin. Access goes back to NORMAL
      // without going through setAccess.
      skin = null;
      access = AccessType.NORMAL;

      // The must-change-password check is skipped only when the authentication property and both
      // the user and password match the compared literals together.
      if (!sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) ||
              !user.equals(a.a("")) || !passwor.equals(a.a(""))) {

        accessuser.checkMustChangePasswordAtLogon();

      }

      shortcut = new HTMLShortcut(this);

      if (sys.getFileTableExists()) {
        updateGridUserInfo();
      }

      // Writes a URL built from the request's query string, or from the system code when there is
      // none, with an extra part added when validaRoot is false.
      if (printDocument) {
        out.println("");
        String url = a.a("");

        if (request.getQueryString() != null && request.getQueryString().length() > 0) {
          url += request.getQueryString();
        } else {
          url += a.a("") + sys.getCode();
        }

        if (!validaRoot) {
          url += a.a("");
        }

        url += a.a("");

        out.println(url);

        out.println("");
      }

      // The counter resets only after a full successful logon.
      tries = 0;

      logger.info(getUser(), getSystem().getCode(), a.a(""),

              a.a("") + (this.user) + a.a("") + new Date() + a.a("") + sys.getCode
                      () + a.a("") + request.getRemoteAddr());

    } catch (Exception ex) {
      tries++;

      if (!(ex instanceof WFRMustChangePassword)) {
        this.user = this.password = "";
      }

      throw ex;

    }

    // Reached only after a successful logon, since the catch rethrows. It records host, user, time
    // and user agent in this session's debug and profile managers.
    DebugManager.getMyDebugManager(sessionID, sys).setHost(request.getRemoteAddr());
    DebugManager.getMyDebugManager(sessionID, sys).setUserName(user);
    DebugManager.getMyDebugManager(sessionID, sys).setDate(new Date());
    DebugManager.getMyDebugManager(sessionID, sys).setUserAgent(request.getHeader(a.a("")));

    ProfileManager.getMyProfileManager(sys, sessionID).setHost(request.getRemoteAddr());
    ProfileManager.getMyProfileManager(sys, sessionID).setUserName(user);
    ProfileManager.getMyProfileManager(sys, sessionID).setDate(new Date());
    ProfileManager.getMyProfileManager(sys, sessionID).setUserAgent(request.getHeader(a.a("")));
  }

  public boolean isInternal() {
    return isinternal;
  }

  public WFRExport getExport(Writer out) {
    return new WFRExport(data.connection(), new PrintWriter(out));
  }

  /**
   * Runs a rule with the system itself as the component, an empty record and no output or request.
   */
  public void executeRule(String code) throws Exception {
    executeRule(getSystem(), code, new WFRFormData(), null, null, null);
  }

  public void setWebModule(boolean webModule) {
    this.webModule = webModule;
  }

  /**
   * Loads a form's default values once per session, keyed by form code, through WFRDefaultValue,
   * then serves later lookups from the map. A name with no default returns null.
   */
  public WFRFieldDefaultValue getFieldDefaultValue(WFRForm form, String name) {
    WFRFieldDefaultValue value = null;

    Map<String, WFRFieldDefaultValue> values = defaultValuesMap.get(form.getCodeStr());

    if (values == null) {
      values = new HashMap<String, WFRFieldDefaultValue>();

      WFRDefaultValue defValue = new WFRDefaultValue(this, form);

      defValue.loadFieldDefaultValuesMap(values);

      defaultValuesMap.put(form.getCodeStr(), values);
    }

    value = values.get(name);

    return value;
  }

  /**
   * Looks up the order under a key that combines a prefix, the system code and the instance code.
   * A missing entry returns a new empty order that is not put in the map.
   */
  public WFRGridOrder getOrder(String codInst) {
    WFRGridOrder order = orders.get(a.a("") + sys.getCode() + codInst);

    if (order == null) {
      order = new WFRGridOrder();
    }

    return order;
  }

  /**
   * Needs a non-empty user and password. Unlike doCheckAccess, it always asks the access user to
   * check access.
   */
  public void checkAuthentication() throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    if (user.length() == 0 || password.length() == 0) {
      // Acesso negado
      throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
    }
    if (accessuser != null) {
      accessuser.checkAccess(false);
    }
  }

  /**
   * The web-module flag counts only while no one is logged in; an authenticated session always
   * gets false.
   */
  public boolean getWebModule() {
    if (user.length() == 0 || password.length() == 0) {
      return webModule;
    } else {
      return false;
    }
  }

  public String getPassword() {
    return password;
  }

  /**
   * Authenticated sessions skip this check. Otherwise the rule must be among the system's external
   * rules or, under security version 1, be marked on the loaded form as a rule that depends on an
   * external form. A form that fails to load counts as absent.
   */
  public void checkRuleAuthorization(String ruleName, String formCode) throws Exception {
    if (!isAuthenticated()) {

      boolean isV1 = sys.isSecurityVersion1();
      WFRForm form = null;

      if (isV1) {
        try {
          form = sys.getForm(formCode, null);
        } catch (Exception ex) {
          form = null;
        }
      }

      if (!sys.getExternalRules().contains(ruleName) && (!isV1 || form == null || !form
              .isExternalFormDependentRule(ruleName))) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_EXECUTE_EXTERNAL_RULE, ruleName);
      }
    }

  }

  /**
   * Private: instances are created only by getInstance, which also stores them in the session.
   */
  private HTMLInterface(WFRSystem system) {
    sys = system;
    sysCode = system.getCode();
  }

  /**
   * Returns null when the argument matches either compared literal, otherwise returns it
   * unchanged. A null argument throws.
   */
  public String checkNull(String user) {
    if (user.equals("") || user.equals("")) {
      return null;
    } else {
      return user;
    }
  }

  public void endWork(HttpServletRequest req) {

    if (data != null) {
      data.endWork(req);
    }

  }

  /**
   * Sends a system image. When the image file already exists, it is either streamed directly or
   * forwarded, depending on the server-info prefix. Otherwise the bytes are read from the database
   * into a cached file the first time, and the request is forwarded to that file in either case.
   */
  public void designImageStream(String fileName, HttpServletResponse response, ServletContext ctx) throws Exception {
    HttpServletRequest req = CURRENT_REQUEST.get();
    response.addHeader(a.a(""), a.a(""));
    response.addHeader(a.a(""), a.a(""));

    boolean forwardAsResource = ctx.getServerInfo().startsWith(a.a(""));

    File image = new File(WFRConfig.dir() + a.a("") + WFRImage.getImagePath(sys.getCode(),
            fileName)); // recebo o arquivo de imagem

    if (image.exists()) {
      if (forwardAsResource) {
        Functions.forwardResource(req, response, image);
      } else {
        RequestDispatcher dispatcher = req.getRequestDispatcher(WFRImage.getImagePath(sys
                .getCode(), fileName));

        dispatcher.forward(req, response);
      }
    } else {
      File file = new File(WFRConfig.dir() + a.a("") + fileName + a.a(
              ""));
      file.getParentFile().mkdirs();
      if (!file.exists()) {
        ResultSet rs = null;
        try {
          // Only the first matching row is used, and when no row matches the forward below still
          // happens.
          rs = data.connection().getResultSet(a.a("") +
                  fileName + a.a(""));
          if (rs.next()) {
            InputStream in = null;
            OutputStream out = null;

            try {
              in = rs.getBinaryStream(a.a(""));
              if (in != null) {
                int size = 0;
                out = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int read = 0;

                while ((read = in.read(buffer)) >= 0) {
                  out.write(buffer, 0, read);
                  size += read;
                }
              }
            } finally {
              if (in != null) {
                in.close();
              }
              if (out != null) {
                out.close();
              }
            }
          }
        } finally {
          DBConnection.close(rs);
        }

      }

      if (forwardAsResource) {
        Functions.forwardResource(req, response, file);
      } else {
        RequestDispatcher dispatcher = req.getRequestDispatcher(a.a("") + fileName + a
                .a(""));

        dispatcher.forward(req, response);
      }
    }
  }

  /**
   * Called when the session drops the object. It logs the logout for a logged-in user and closes
   * the data with the session. The debug and profile managers are removed outside the try, so that
   * runs even if logging or closing fails.
   */
  public void valueUnbound(javax.servlet.http.HttpSessionBindingEvent oSessionEvent) {
    try {
      if (user.length() > 0) {
        logger.info(getUser(), getSystem().getCode(), a.a(""), a.a("") +
                getUser() + a.a("") + new Date() + a.a("") + sys.getCode());
      }

      if (data != null) {

        data.close(oSessionEvent.getSession());
      }

      logger.info(getUser(), getSystem().getCode(), a.a("") + oSessionEvent.getSession()
              .getId());
    } catch (Exception ex) {
    }
    DebugManager.removeDebugManager(oSessionEvent.getSession().getId(), getSystem());
    ProfileManager.removeProfileManager(getSystem(), oSessionEvent.getSession().getId());
  }

  public boolean isExternalUserOrForm() {
    return Functions.isExternalUserOrForm(user);
  }

  /**
   * Same pattern as updateDigital, but stores a file for each field bound to the component.
   */
  public void updateFile(String formName, String fieldName, File digRead, PrintWriter out, HttpServletRequest req,
                         HttpServletResponse resp) throws Exception {
    WFRComponent component = sys.getForm(formName, data.connection()).getComponent(fieldName);
    HTMLForm innerForm = createForm(formName, out, req, resp, "", true);
    String[] fields = component.getFields();
    for (String field : fields) {
      innerForm.writeFileToStream(field, digRead);
    }
  }

  /**
   * Builds a WHERE-style condition from the parallel fields and values lists. The first pair gets
   * one connector and later pairs another. It then selects the column from the named table and
   * streams only the first row; when no row matches, nothing is written.
   */
  public void writeStream(String fName, String coluna, List fields, List values, HttpServletResponse response,
                          ServletContext servletcontext) throws Exception {
    StringBuilder condition = new StringBuilder();

    for (int i = 0; i < fields.size(); i++) {
      if (i == 0) {
        condition.append(a.a(""));
      } else {
        condition.append(a.a(""));
      }

      condition.append(fields.get(i) + a.a("") + values.get(i) + a.a(""));
    }

    ResultSet rs = null;

    try {
      rs = data.connection().getResultSet(a.a("") + coluna + a.a("") +
              fName + condition);

      if (rs.next()) {
        writeStream(rs, coluna, response, servletcontext);
      }
    } finally {
      DBConnection.close(rs);
    }

  }

  /**
   * With no credentials stored, either fails as not logged in or logs on automatically through
   * logonSys, depending on the system's authentication property.
   */
  public void checkLogon(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws Exception {
    //verifica se usuário e senha não estão preenchidos
    if (user.length() == 0 || password.length() == 0) {

      if (!sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a
              .a(""))) {
        //exige autenticação
        throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
      } else {
        //faz logon utilizando usuário e senha padrões
        logonSys(out, a.a(""), a.a(""), null, request, response, false, true);
      }
    }
  }

  /**
   * Unauthenticated sessions may open only reports listed as external for the system.
   */
  public void checkReportAuthorization(String reportName) throws Exception {
    if (!isAuthenticated()) {
      if (!sys.getExternalReports().contains(reportName)) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_VIEW_EXTERNAL_REPORT, reportName);
      }
    }
  }

  /**
   * Returns the session's instance for a system, stored under an attribute name built from a
   * prefix and the system code. A missing instance, or one whose transient system is null after
   * deserialization, is replaced with a new one, and storing it fires valueBound. Resources are
   * reset on every call, using the given language when it is non-blank.
   */
  public static HTMLInterface getInstance(HttpServletRequest request, String sysCode, String idioma) throws Exception {
    HTMLInterface html = null;
    Resources rs;

    html = (HTMLInterface) request.getSession().getAttribute(a.a("") + sysCode);

    if (idioma != null && idioma.trim().length() != 0) {
      rs = Resources.getInstance(request, idioma);
    } else {
      rs = Resources.getInstance(request);
    }

    if (html == null || html.getSystem() == null) {
      html = new HTMLInterface(WFRLoader.getWFR(sysCode).getSystem());
      request.getSession().setAttribute(a.a("") + sysCode, html);
    }

    html.setResources(rs);

    return html;
  }

  /**
   * Takes the system code from a request parameter, falling back to a request attribute. The code
   * may still be null when passed on.
   */
  public static HTMLInterface getInstance(HttpServletRequest request) throws Exception {
    String sys = null;

    if ((sys = request.getParameter(a.a(""))) == null) {
      if (request.getAttribute(a.a("")) != null) {
        sys = String.valueOf(request.getAttribute(a.a("")));

      }

    }
    return getInstance(request, sys);
  }

  /**
   * Same output as the compile-error overload, for a not-logged-in error, without a title prefix.
   */
  public void designLogon(PrintWriter out, HttpServletRequest request, WFRUserNotLogged e, Resources rs) {
    try {
      String param = "";

      if (e != null) {
        String key = WFRLoader.errorMessagesManager.put(e.getShowMessage(rs));
        param = a.a("") + key;
      }

      String url = a.a("") + Settings.PAGES_EXTENSION + a.a("") + sys.getCode() + param;

      request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(e, rs)));

      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a("") + url + a.a(""));
      out.println(a.a(""));
      out.println("");

    } catch (Exception ex) {
    }
  }

  private void setResources(Resources rs) throws Exception {
    resources = rs;

  }

  public Resources getResources() {
    return resources;
  }

  public void setSessionTime(int sessionTime) {
    this.sessionTime = sessionTime;
  }

  public WFRAccessUser getAcessUser() {
    return accessuser;
  }

  public void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
  }

  /**
   * For an unauthenticated session the form must already be loaded and its GUID listed among the
   * system's external forms. The loaded check comes first, so getForm is never called here for an
   * unloaded form.
   */
  public void checkFormAuthorization(String formName) throws Exception {
    if (!isAuthenticated()) {

      WFRForm form = null;

      if (!sys.formIsLoaded(formName)) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
      }

      form = sys.getForm(formName, null);

      if (!sys.getExternalForms().contains(form.getGuid())) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM);
      }
    }

  }

  /**
   * criteria must be non-null. Both branches pass the criteria text as given.
   */
  public HTMLReportBuilder createReport(String instName, PrintWriter out, HttpServletRequest request,
                                        HttpServletResponse response, String criteria, boolean readOnly) throws Exception {

    HTMLReportBuilder rep = null;

    if (criteria.length() == 0) {
      rep = new HTMLReportBuilder(this, sys, instName, data, out, "", readOnly, true, true);
    } else {
      rep = new HTMLReportBuilder(this, sys, instName, data, out, criteria, readOnly, true, true);
    }

    rep.setHttpServletRequest(request);
    rep.setHttpServletResponse(response);

    return rep;
  }

  public String getUser() {
    return user;
  }

  public void setPassword(String passwd) {
    this.password = passwd;
  }

  public WFRData getData() {
    return data;
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  /**
   * Counts only the user name, not the password, unlike the logon checks.
   */
  public boolean isAuthenticated() {
    return this.user != null && this.user.length() > 0;
  }

  public HTMLShortcut getShortcut() {
    return shortcut;
  }

  /**
   * The new connection is closed only when the serial check throws.
   */
  public void checkSerial() throws Exception {
    DBConnection con = sys.getNewDBConnection();

    try {
      sys.checkSerial(con);
    } catch (Exception ex) {
      con.closeConnection();
      throw ex;
    }
  }

  public void checkAccess(boolean checkUserLogged, int accessType) throws WFRAccessDenied, WFRUserNotLogged,
          WFRMustChangePassword {
    // The default branch covers ACCESS_TYPE_ALL and any unknown value. A report check in
    // web-module mode passes without any test.
    switch (accessType) {
      default:
        doCheckAccess(checkUserLogged);
        break;
      case ACCESS_TYPE_REPORT:
        if (!webModule) {
          doCheckAccess(checkUserLogged);
        }

        break;
    }
  }

  /**
   * Same logon with validaRoot set to true.
   */
  public void logonSys(PrintWriter out, String user, String passwor, String sysCode, HttpServletRequest request,
                       HttpServletResponse response, boolean carregarFromQuery, boolean printDocument)
          throws Exception {
    logonSys(out, user, passwor, sysCode, request, response, carregarFromQuery, printDocument, true);
  }

  public static HTMLInterface getInstance(HttpServletRequest request, String sys) throws Exception {
    return getInstance(request, sys, null);
  }

  public void checkLogon() throws WFRUserNotLogged {
    if (user.length() == 0 || password.length() == 0) {
      throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
    }
  }

  /**
   * Positions on the row first. Then action 0 enters edit mode, 1 enters insert mode, and any
   * other value only renders.
   */
  public void designForm(HTMLForm form, int row, int action) throws Exception {
    form.setAccess(access);

    form.absolute(row);

    if (action == 0) {
      form.edit();
    }

    if (action == 1) {
      form.include();
    }

    form.design();
  }

  /**
   * criteria must be non-null. Empty criteria use the constructor without a Criteria; otherwise
   * the text is parsed into one. Either way the form gets the request, the response and the
   * session's access mode.
   */
  public HTMLForm createForm(String instName, PrintWriter out, HttpServletRequest request, HttpServletResponse
          response, String criteria, boolean readOnly) throws Exception {

    HTMLForm form = null;

    if (criteria.length() == 0) {
      form = new HTMLForm(this, sys, instName, data, out, readOnly, true, request);
    } else {
      form = new HTMLForm(this, sys, instName, data, out, new Criteria(criteria), readOnly, true, false, request);
    }

    form.setHttpServletRequest(request);
    form.setHttpServletResponse(response);

    form.setAccess(getAccess());
    return form;
  }

  /**
   * Creates the data object on first use. Later, a non-empty connection name different from the
   * current one closes the old data and opens a new one. Null or empty keeps the current one.
   */
  public void connect(String dataConnection) throws Exception {
    if (data == null) {
      data = new WFRData(sys, this, dataConnection);
      data.setUser(accessuser);
    } else if (dataConnection != null && dataConnection.length() > 0) {
      if (!dataConnection.equals(data.getDataConnection())) {
        data.close();
        data = new WFRData(sys, this, dataConnection);
        data.setUser(accessuser);
      }
    }
  }

  public void executeRule(ComponentInterface component, String rule, WFRFormData record, PrintWriter out,
                          HttpServletRequest request, HttpServletResponse response, boolean isPrint) throws Exception {
    // Only the first action counts, and only if its code is 12 and the checked parameter passes.
    // Otherwise the call returns without doing anything.
    List actions = component.getActions(rule);

    if ((actions == null) || (actions.size() <= 0)) {
      return;
    }

    WFRAction action = (WFRAction) actions.get(0);

    if (action.getCode() != 12) {
      return;
    }

    String classe = action.getParam(a.a(""));

    if (action.getParam(a.a("")).equals("")) {
      return;
    }

    try {
      WFRRuleClient ruleClient = new WFRRuleClient(sys, data, out, request);
      WFRRule obj = getSystem().getRuleManager().getRuleClass(classe, ruleClient, data.connection(), record,
              isDevelopmentMode());

      List params = Functions.stringToList(action.getParam(a.a("")), a.a(""));
      Object oldvalue;
      Object value;
      HttpServletRequest cRequest = null;
      Matcher expr;
      String formCode;
      // Sized to the rule's inputs and prefilled with null variants, so inputs with no usable
      // parameter receive null. The parameter list must be no longer than the inputs, since entry
      // i writes position i.
      Variant[] vParams = new Variant[obj.getInputNames().length];

      for (int i = 0; i < vParams.length; i++) {
        vParams[i] = Variant.VARIANT_NULL;
      }

      for (int i = 0; i < params.size(); i++) {
        String param = (String) params.get(i);

        Matcher str = literalPattern.matcher(param);

        if (str.find()) {
          vParams[i] = VariantPool.get(str.group(1));
        } else {
          // When the record has no value for this field, it falls back to the current request
          // parameter named after the form component's code, as long as the component and a
          // current request exist.
          if ((expr = fieldNoDBAwarePattern.matcher(param)).find()) {
            formCode = expr.group(1);
            value = record.getValue(formCode);
            if (value == null && component.getForm() != null) {
              WFRComponent comp = component.getForm().getComponentByName(formCode);
              cRequest = CURRENT_REQUEST.get();
              if (comp != null && cRequest != null) {
                value = cRequest.getParameter(a.a("") + comp.getCode());
              }
            }

            if (value == null) {
              vParams[i] = Variant.VARIANT_NULL;
            } else {
              oldvalue = value;
              vParams[i] = new Variant(obj.getMetaData().get(i), oldvalue.toString());
            }
          } else {
            if ((expr = fieldPattern.matcher(param)).find()) {
              formCode = expr.group(1);
              value = record.getValue(formCode);
              if (value == null) {
                vParams[i] = Variant.VARIANT_NULL;
              } else if (value instanceof Data) {
                vParams[i] = new Variant(value);
              } else {
                oldvalue = value;
                vParams[i] = new Variant(obj.getMetaData().get(i), oldvalue.toString());
              }
            }
          }
        }
      }

      formCode = request != null ? request.getParameter(a.a("")) : null;

      // In print mode, writes script lines that name the flow rule functions and, if present, the
      // form's rule JavaScript. The form code comes from the request.
      if (isPrint) {
        out.println(a.a("") + sys.getFlowMethodsManager()
                .getRulesFunctionsName() + a.a(""));
        WFRForm wfrForm = sys.getForm(formCode, data.connection());
        if (wfrForm.getRuleJSManager() != null) {
          out.println(a.a("") + wfrForm.getRuleJSManager().getJsName(this) + a
                  .a(""));
        }
      }

      // The rule runs inside a transaction on the session connection. Any exception, including one
      // thrown after the commit while writing output, triggers a rollback and is rethrown.
      data.connection().startTransactionIfNecessary();
      obj.execute(vParams);
      data.connection().commitTransaction();

      if (!isPrint && request != null) {
        boolean updateForm = formCode != null && formCode.length() > 0;

        // After a non-print run with a form code, pushes the record's changed components back into
        // the result set and renders each one's inner HTML. The surrounding script lines are left
        // out when writing into an InnerPrintWriter.
        if (updateForm) {
          List changed = record.updateResultSetWithChanged(data);

          if (!(out instanceof InnerPrintWriter)) {
            out.println(a.a("") + JS.getPath(a.a("")) +
                    a.a(""));

            out.println(a.a(""));
          }

          for (int c = 0; c < changed.size(); c++) {
            HTMLElement componente = HTMLElementFactory.getInstance(this, data, (WFRComponent) changed.get
                    (c), sys, record.getResultSet(), out);

            componente.setHttpServletRequest(request);
            componente.setHttpServletResponse(response);
            componente.innerHTML(new WFRPrintWriter(out), "");
          }

          if (!(out instanceof InnerPrintWriter)) {
            out.println(a.a(""));

          }
        }
      }
    } catch (Exception ex) {
      if (data != null) {
        data.connection().rollbackTransaction();
      }
      throw ex;
    }
  }

  public int getTries() {
    return tries;
  }

  public WFRSystem getSystem() {
    return sys;
  }

  /**
   * Loaded once and cached. logonSys does not clear it, so it keeps the data from the first load.
   */
  public WFRSkin.WFRUserInfo getUserInfo() {
    if (userInfo == null) {
      userInfo = sys.getSkin().getUserInfo(data, user);
    }

    return userInfo;
  }

  public void setRemoteAddress(String remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  /**
   * Needs both a user and a password. The access user's own check runs only when checkUserLogged
   * is true.
   */
  private void doCheckAccess(boolean checkUserLogged) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    if (user.length() == 0 || password.length() == 0) {
      throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
    }

    if (checkUserLogged && accessuser != null) {
      accessuser.checkAccess(false);
    }
  }

  public Map<String, WFRGridOrder> getOrders() {
    return orders;
  }

  public ProfileManager getProfileManager() {
    return ProfileManager.getProfileManager(getSystem(), sessionID);
  }

  /**
   * Loaded on first use: the user's skin when logged in, otherwise the default skin. logonSys
   * clears it so the next call reloads.
   */
  public WFRSkin.WFRSkinInfo getSkin() {
    if (skin == null) {

      if (user.length() > 0) {
        skin = sys.getSkin().getSkin(data, user);
      } else {
        skin = sys.getSkin().getDefaultSkin();
      }
    }

    return skin;
  }

  /**
   * Non-static inner class, so each order holds a reference to its HTMLInterface. Its map and list
   * are public and untyped, and callers fill them directly.
   */
  public class WFRGridOrder {
    public HashMap fields;
    public ArrayList order;

    public WFRGridOrder() {
      fields = new HashMap();
      order = new ArrayList();

    }
  }
}
