/*
 * Base class for request handlers, with one instance built per HTTP request. The constructor binds
 * the request, response and session, and takes the HTMLInterface cached in the session under a key
 * made from the system parameter, or builds a new one. doAction then runs a fixed sequence: the
 * beforeExecute hook, opening the output, cache headers, the authentication, authorization and
 * manager checks, the subclass's execute, an optional elapsed-time line and the afterExecute hook.
 * The protected flags are read in _beforeExecute, so they must be set before doAction, or in
 * beforeExecute, to take effect. Request parameters are read through getParameter, which applies
 * charset conversion and never returns null.
 */
package wfr.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * Classe que encapsula as informações referentes
 * a uma ação, encontrada em uma determinada URI
 * Deve-se implementar o método execute() que é chamado
 * a partir de doAction()
 *
 */
public abstract class Action implements Serializable {



	private static final long serialVersionUID = -5230064406637868652L;

	/**
	 * OUTPUT_STREAM and POST_METHOD share the value 1, but they belong to different fields:
	 * outputType chooses whether defineOutput opens out or outputStream, and methodType records
	 * the HTTP method.
	 */
	public static final int PRINT_WRITER = 0;
	public static final int OUTPUT_STREAM = 1;
	public static final int POST_METHOD = 1;
	public static final int GET_METHOD = 2;

	protected boolean isCacheable = true;
	protected boolean requiresAuthentication = false;
	protected boolean isInnerPrintWriter = false;
	protected boolean requiresManagerUser = false;

	/**
	 * Define se o tempo de carregamento
	 * é escrito na saída da ação
	 * */
	protected boolean showLoadTime = true;
	protected boolean allowsExternalAccess = false;
	protected boolean checkFormAuthorization = false;
	protected boolean checkRuleAuthorization = false;
	protected boolean checkReportAuthorization = false;

	protected ServletContext servletContext;
	protected WFRSystem system;
	protected HttpSession session;
	/**
	 * Starts as GET. The constructor switches it to POST when the request method matches, and
	 * searchURLMethodType can override it from a parameter.
	 */
	protected int methodType = GET_METHOD;
	protected int outputType = PRINT_WRITER;

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected Resources resources;
	protected String dataConnection;
	protected WFRData data;
	protected OutputStream outputStream;
	protected String form;
	protected PrintWriter out;
	protected HTMLInterface htmlInterface;

	protected void sendRedirect(String uri) throws IOException {
		this.response.sendRedirect(uri);
	}

	protected void afterExecute() throws Exception{}

	protected void forward(String uri) throws ServletException, IOException{
		request.getRequestDispatcher(uri).forward(request, response);
	}

	protected boolean isPostMethod(){
		return (methodType == POST_METHOD);
	}

	/**
	 * Also returns true when a request parameter parses as true with Boolean.parseBoolean, so a
	 * POST request can count as GET as well.
	 */
	protected boolean isGetMethod(){
		boolean isGet = false;
		if (getParameter(a.a("")) != null){
			isGet = Boolean.parseBoolean(getParameter(a.a("")));
		}
		return (methodType == GET_METHOD || isGet);
	}

	/**
	 * The output is opened first because checkAuthorization passes out to logonSys and
	 * executeRule. Cache headers are set before execute writes anything, while the response is
	 * still uncommitted.
	 */
	private void _beforeExecute() throws Exception{
		defineOutput();
		defineCache();
		checkAuthentication();
		checkAuthorization();
		checkManagerUser();
	}

	public boolean isCheckReportAuthorization() {
		return checkReportAuthorization;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setOut(PrintWriter out){
		this.out = out;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	/**
	 * Writes a fixed block of lines to out, adding one extra line just before the last one when
	 * closeWindow is true.
	 */
	protected void reloadParentOpener(PrintWriter out, boolean closeWindow){
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		if (closeWindow){
			out.println(a.a(""));
		}
		out.println(a.a(""));
		out.println("");
	}
	/**
	 * Same as the two-argument form with closeWindow set to true.
	 */
	protected void reloadParentOpener(PrintWriter out){
		reloadParentOpener(out, true);
	}
	protected void reloadParent(PrintWriter out){
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	public PrintWriter getOut() {
		return out;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setData(WFRData data) {
		this.data = data;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public boolean isCheckFormAuthorization() {
		return checkFormAuthorization;
	}

	public void setCheckFormAuthorization(boolean checkFormAuthorization) {
		this.checkFormAuthorization = checkFormAuthorization;
	}

	public int getOutputType() {
		return outputType;
	}

	public boolean isCheckRuleAuthorization() {
		return checkRuleAuthorization;
	}

	public void setAllowsExternalAccess(boolean allowsExternalAccess) {
		this.allowsExternalAccess = allowsExternalAccess;
	}

	public HttpSession getSession() {
		return session;
	}

	public WFRSystem getSystem() {
		return system;
	}

	public int getMethodType() {
		return methodType;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public WFRData getData() {
		return data;
	}

	public String getForm() {
		return form;
	}

	public void setShowLoadTime(boolean showLoadTime) {
		this.showLoadTime = showLoadTime;
	}

	public boolean isShowLoadTime() {
		return showLoadTime;
	}

	public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
		this.checkRuleAuthorization = checkRuleAuthorization;
	}





	public void setCheckReportAuthorization(boolean checkReportAuthorization) {
		this.checkReportAuthorization = checkReportAuthorization;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}

	public void setHtmlInterface(HTMLInterface htmlInterface) {
		this.htmlInterface = htmlInterface;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void setCacheable(boolean isCacheable) {
		this.isCacheable = isCacheable;
	}

	public boolean isCacheable() {
		return isCacheable;
	}

	/**
	 * Define se a saída da ação
	 * utiliza o {@link InnerPrintWriter}
	 * */
	public void setInnerPrintWriter(boolean isInnerPrintWriter) {
		this.isInnerPrintWriter = isInnerPrintWriter;
	}

	public boolean isInnerPrintWriter() {
		return isInnerPrintWriter;
	}

	public void setRequiresManagerUser(boolean requiresManagerUser) {
		this.requiresManagerUser = requiresManagerUser;
	}

	public boolean isRequiresManagerUser() {
		return requiresManagerUser;
	}

	/**
	 * Executa a ação.
	 **/
	public void doAction() throws Exception{
		// beforeExecute runs ahead of the built-in checks, so a subclass can change flags such as
		// requiresAuthentication or outputType there and have them honoured. Timing starts only
		// after the checks, so the figure covers execute alone.
		beforeExecute();
		this._beforeExecute();
		long t = 0;
		if (showLoadTime){t = System.currentTimeMillis();}
		execute();
		// Written only when a PrintWriter exists. With OUTPUT_STREAM output, out stays null unless
		// setOut was called, so nothing is written.
		if (showLoadTime && getOut() != null){getOut().write(a.a("") + (System.currentTimeMillis() - t) + a.a(""));}
		afterExecute();
	}

	/**
	 * Cria a ação associada à URI.
	 **/
	public Action(HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws Exception {
		// Passes true for createIfAbsent, so a missing interface is built instead of raising an
		// exception.
		this(request, response, servletContext, true);
	}
	
	/**
	 * Cria a ação associada à URI
	 * Se createIfAbsent for falso, gera exceção caso o {@link HTMLInterface} não esteja pré-carregado
	 * na sessão. Utiliza com cautela
	 **/
	public Action(HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext, boolean createIfAbsent) throws Exception {
		this.request = request;
		this.response = response;
		this.session = request.getSession();
		this.servletContext = servletContext;
		this.form = getParameter(a.a(""));
		this.dataConnection = getParameter(a.a(""));
		String systemName = getParameter(a.a(""));
		// The key is a prefix plus the system parameter. getParameter returns an empty string when
		// the parameter is absent, so such a request looks up the prefix alone.
		this.htmlInterface = (HTMLInterface)request.getSession().getAttribute(a.a("") + systemName); //Recupera o htmlInterface se possivel;

		// A cached interface that has no system counts as missing. A newly built one records the
		// client's remote address and host.
		if(this.htmlInterface == null || this.htmlInterface.getSystem() == null){
			if (!createIfAbsent){
				throw new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED);
			}
			this.htmlInterface = HTMLInterface.getInstance(request);
			this.htmlInterface.setRemoteAddress(request.getRemoteAddr());
			this.htmlInterface.setRemoteHost(request.getRemoteHost());
		}

		// Removing the cached entry makes the next request with createIfAbsent true find nothing
		// under the key and build a fresh interface.
		if (this.htmlInterface.getSystem().isClosed()){
			request.getSession().removeAttribute(a.a("") + systemName);
			throw new WFRException(ExceptionMessage.INFO_SYSTEM_RELOADED_TRY_AGAIN);
		}
    // Request attributes travel with a dispatcher forward, so pages reached through forward can
    // reach the interface here.
    request.setAttribute(a.a(""), this.htmlInterface);
    this.system = this.htmlInterface.getSystem();
    this.data = this.htmlInterface.getData();
    this.resources = this.htmlInterface.getResources();
    if (request.getMethod().equals(a.a(""))){methodType = POST_METHOD;}
  }

  /**
   * Conversion with fromISOtoBASE is skipped only when Settings.CHARSET matches the compared name
   * and the flag parameter is true. In every other case the value is converted. A null result is
   * returned as an empty string.
   */
  protected String getParameter(String name) {
    String param = this.request.getParameter(name);
    boolean utf8Param = Functions.stringToBoolean(this.request.getParameter(a.a("")));
    if (Settings.CHARSET.equalsIgnoreCase("")){
      if (!utf8Param){param = Functions.fromISOtoBASE(param);}
    }else{
      param = Functions.fromISOtoBASE(param);
    }
    return param!=null?param:"";
  }

  protected String getTrimParameter(String name) {
    return getParameter(name).trim();
  }

  protected boolean getBooleanParameter(String name) {
    return Functions.stringToBoolean(getParameter(name));
  }

  /**
   * The value is trimmed before parsing, so " 42 " gives 42. A blank or missing value gives 0, and
   * text that is not a number throws NumberFormatException. The float and double readers below
   * follow the same rules.
   */
  protected int getIntegerParameter(String name) {
    String param = getParameter(name);
    return ((param != null) && (param.trim().length() != 0) ? Integer.parseInt(param.trim()) : 0);
  }

  protected float getFloatParameter(String name) {
    String param = getParameter(name);
    return ((param != null) && (param.trim().length() != 0) ? Float.parseFloat(param.trim()) : 0);
  }

  protected double getDoubleParameter(String name) {
    String param = getParameter(name);
    return ((param != null) && (param.trim().length() != 0) ? Double.parseDouble(param.trim()) : 0);
  }


  /**
   * Throws whenever the user is not a manager, whatever the flags say; checkManagerUser below
   * calls it only when requiresManagerUser is set.
   */
  protected void checkManager() throws WFRAccessDenied{
    if (!this.htmlInterface.isManager()){
      throw new WFRAccessDenied(ExceptionMessage.ERROR_LOG_LIKE_MANAGER);
    }
  }

  protected void checkManagerUser() throws WFRAccessDenied{
    if (requiresManagerUser){
      checkManager();
    }
  }

  protected void beforeExecute() throws Exception{}

  /**
   * Verifica se na URI há um parâmetro com o tipo do método
   * e atribui-o à variável methodType
   * */
  protected void searchURLMethodType(){
    // Only 1 or 2 are accepted. Any other number, such as 3, or text that is not numeric leaves
    // methodType unchanged.
    String strMethodType = getParameter(a.a(""));
    if (Functions.isNumeric(strMethodType)){
      int intMethodType = Integer.parseInt(strMethodType.trim());
      if (intMethodType == Action.GET_METHOD || intMethodType == Action.POST_METHOD){
        this.methodType = intMethodType;
      }
    }
  }

  /**
   * Cacheable responses get no extra headers. Otherwise two headers are set and a date header is
   * set to time 0.
   */
  protected void defineCache(){
    if (!isCacheable){
      response.setHeader(a.a(""), a.a(""));
      response.setHeader(a.a(""), a.a(""));
      response.setDateHeader(a.a(""), 0);
    }
  }

  /**
   * Relaciona o tipo de saída da ação
   * @throws Exception 
   * */
  protected void defineOutput() throws Exception{
    // Only one of the two is opened, because the servlet API throws IllegalStateException when
    // both getWriter and getOutputStream are called on one response. An unknown outputType opens
    // neither.
    switch (outputType){
      case Action.PRINT_WRITER:
        if (isInnerPrintWriter){
          out = new InnerPrintWriter(response.getWriter());
        }else{
        	out = response.getWriter();
        }
      break;
      case Action.OUTPUT_STREAM:
        outputStream = response.getOutputStream();
      break;
      default:
      break;
    }
  }

  /**
   * Changes the session timeout only when it differs from the interface's setting, connects with
   * the dataConnection parameter and marks the request with a true attribute.
   */
  protected void allowsAnonymousAccess() throws Exception{
    if(session.getMaxInactiveInterval() != this.htmlInterface.getSessionTime()){
      session.setMaxInactiveInterval(this.htmlInterface.getSessionTime());
    }

    this.htmlInterface.connect(dataConnection);

    this.request.setAttribute(a.a(""), true);
  }

  public boolean isAllowsExternalAccess() {
    return allowsExternalAccess;
  }

  /**
   * Verifica o acesso quando a ação requer autenticação
   * @throws Exception
   */
  protected void checkAuthentication() throws Exception{
      if (requiresAuthentication){
        htmlInterface.checkAccess(true);
      }
  }

  /**
   * Verifica se a ação pode ser carregada fazendo uma série de análises
   * @throws Exception
   */
  protected void checkAuthorization() throws Exception{

    try{
      // Runs when that parameter is absent or empty and the user is not authenticated. It logs on
      // with two request parameters and dataConnection, then runs a rule with empty form data. A
      // WFRUserNotLogged thrown in this block is rethrown as a WFRException.
      if ("".equals(getParameter(a.a(""))) && !this.htmlInterface.isAuthenticated()){
        this.htmlInterface.logonSys(this.out,
            getParameter(a.a("")),
            getParameter(a.a("")),
            dataConnection,
            this.request,
            this.response,
            true,
            false);

        this.htmlInterface.executeRule(this.htmlInterface.getSystem(),
            a.a(""), new WFRFormData(), out, this.request, this.response,
            true
        );
      }
    }catch (WFRUserNotLogged exc){
      throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
    }

    // When no data is loaded and the system's authentication property matches the compared value,
    // logs on with fixed arguments and a null connection.
    if ((this.htmlInterface.getData() == null) && system.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))){
      this.htmlInterface.logonSys(
        this.out,
        a.a(""),
        a.a(""),
        null,
        this.request,
        this.response,
        false,
        false);
    }
    if (checkFormAuthorization){
      // Text from the first underscore on is dropped before the check, so "orders_2" is checked as
      // "orders".
      String effectiveFormName = form;
      int indexFormSuffix = effectiveFormName.indexOf('_');
      if (indexFormSuffix != -1){
        effectiveFormName = effectiveFormName.substring(0, indexFormSuffix);
      }
      this.htmlInterface.checkFormAuthorization(effectiveFormName);
    }
    if (checkRuleAuthorization){
      // The rule name comes from the first of three parameters that is not empty. If all three are
      // empty, an empty name is checked.
      String rule = this.getParameter(a.a(""));
      if (rule.length() == 0){rule = this.getParameter(a.a(""));} 
      if (rule.length() == 0){rule = this.getParameter(a.a(""));} 
      this.htmlInterface.checkRuleAuthorization(rule,form);
    }
    if (checkReportAuthorization){
      this.htmlInterface.checkReportAuthorization(getParameter(a.a("")));
    }
    // Anonymous access is set up only for users who are not yet authenticated, and only when
    // allowsExternalAccess is set.
    if (allowsExternalAccess){
      if (!this.htmlInterface.isAuthenticated()){
        this.allowsAnonymousAccess();
      }
    }
      // Re-read here because the constructor captured data before any of the logons above ran.
      data = htmlInterface.getData();
  }

  /**
   * Called by doAction only after all the checks pass. It should write to out or outputStream
   * according to outputType, since only that one has been opened.
   */
  protected abstract void execute()  throws Exception;
}
