package wfr.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRRuleStopException;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRLoader;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Classe responsavel pelas requisições ao servidor.
 */
public class Controller extends HttpServlet {
	
	private static final long serialVersionUID = 3956319911221254389L;
	private static final Logger logger = Logger.getLogger(Controller.class);
	
	private static final String CONTENT_TYPE = StringDecoder.decode("R3dmZ2NvPmZs1XFf") + Settings.CHARSET;
	private static boolean first = true;
	
	@Override
	protected void doTrace(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		if (Functions.stringToBoolean(WFRConfig.config().get(StringDecoder.decode("VyVjKHJxA2MhPwwr"), StringDecoder.decode("MgQ4cWluNQs="))))
			throw new ServletException(Resources.getInstance(req).getString(ExceptionMessage.ERROR_TRACE_REQUEST_NOT_ALLOWED));
		else super.doTrace(req, res);
	}

	public static void handleException(HttpServletRequest request, HttpServletResponse response, Action action, Throwable e) {
		Resources res = Resources.getInstance(request);
		PrintWriter out = null;
		
		if (action != null && action.getOut() != null) 
			out = action.getOut();
		else { 
			try { 
				out = response.getWriter(); 
			} catch (Exception ex) {
				logger.error("", "", ex);
			}
		}

		String id = request.getParameter(StringDecoder.decode("Rg=="));
		String newMessage, formId = null;
		
		try {			
			if (e instanceof SQLException && action != null && action.getSystem() != null) {
				e = checkSQLException((SQLException)e, action.getSystem());
			}
			
			throw e;
			
		} catch (WFRMustChangePassword wfrE) {
				
			newMessage = WFRLoader.errorMessagesManager.put(wfrE.getShowMessage(res));
			
			if (action != null && action.getSystem().getAdvancedProperty(StringDecoder.decode("JW5KCilvOgdrPVVZMgU=")).length() > 0)	
				formId = action.getSystem().getAdvancedProperty(StringDecoder.decode("MyExagNrNnE8P3s="));
				
				out.println(StringDecoder.decode("WC0oaEscX1tAQGhfIyppUEEfQVo=") + JS.getPath(StringDecoder.decode("Rm9mNTpgHWY8IyoDEQ==")) + StringDecoder.decode("WlVPWw=="));
				out.println("");
				out.println(StringDecoder.decode("VDFrOCFcIFRzQVtsNwg0JEA="));

				if (formId == null) out.println(StringDecoder.decode("W0gNTDtAFTUhHQ==") + Functions.stringToJs(id) + StringDecoder.decode("f0FDHRU=") + newMessage + StringDecoder.decode("HUAQMSggUUBSWg=="));
				else try {
					WFRForm form = action.getSystem().getForm(formId, action.getHtmlInterface().getData().connection());
					out.println(HTMLForm.getFormOpenCommand(form, ""));
				} catch (Exception ex) {
					logger.error(action.getHtmlInterface().getUser(), action.getSystem().getCode(), ex);
				}
				
				out.println(StringDecoder.decode("b0AQC1IwNQ=="));
				out.println("");

				if (action != null) {
					HTMLInterface htmlInt = action.htmlInterface;
					logger.error(htmlInt.getUser(), htmlInt.getSystem().getCode(), wfrE);
				}
		
		} catch (WFRSystemExpired wfrE) {
			
			newMessage = WFRLoader.errorMessagesManager.put(wfrE.getShowMessage(res));
			out.println("");
			out.println(StringDecoder.decode("VDFrOApiMGY8IyoDEQ=="));
			out.println(StringDecoder.decode("W0hSH3swLl1sPS/ft/zHrvDCqZlZIiB4IB0TbiQg4bP+UlM=") + Settings.PAGES_EXTENSION + StringDecoder.decode("N2wnLg8BsN7/lP7vvq78pv/2r6r4tsfdKi9SJQI7OGY6ccG44PnyqfDC+bGw9r4hBBIiL0oa27bjrP30q+7urw==") + Functions.stringToJs(id) + StringDecoder.decode("f0FDHRUBDBUZAQwbABcBGx8KEQMNJlQ6GNyc1N2G09OG0tjZ1Nc=") + newMessage + StringDecoder.decode("HUBsMSVEKjB4HWI6CTFlK3M6UQZUJAgnMAsRYTRtKxEJKzYIH24ibQM=") + Functions.stringToJs(wfrE.getEntityName()) + StringDecoder.decode("X1VY"));
			out.println(StringDecoder.decode("b0AQC1IwNQ=="));
			out.println("");

			if (action != null) {
				HTMLInterface htmlIntf = action.htmlInterface;
				logger.error(htmlIntf == null ? "" : htmlIntf.getUser(), id,  wfrE.getMessage() == null ? StringDecoder.decode("Rh1NCW9ASR4E") : wfrE.getMessage(), wfrE);
			}
				
		} catch (WFRUserNotLogged wfrE) {
			if (action != null)
				action.htmlInterface.designLogon(out, request, wfrE, res);
				
		} catch (WFRRuleStopException wfrE) {
			if (action != null) {
				HTMLInterface htmlIntf = action.htmlInterface;
				logger.error(htmlIntf.getUser(), htmlIntf.getSystem().getCode(), wfrE);
			}

		} catch (WFRCompileException wfrE) {
			if (action != null) {
				HTMLInterface htmlIntf = action.htmlInterface;
				logger.error(htmlIntf.getUser(), htmlIntf.getSystem().getCode(), wfrE);
				
				if (!htmlIntf.isAuthenticated()) htmlIntf.designLogon(out, request, wfrE, res, htmlIntf.getUser());
					
			} else {
				String trace = Functions.stringToJs(Functions.getStackTrace(wfrE, res));
				out.println(StringDecoder.decode("WC0oaEscX1tAQGhfIyppUEEfQVo=") + JS.getPath(StringDecoder.decode("Rm9mNTpgHWY8IyoDEQ==")) + StringDecoder.decode("WlVPWw=="));
				out.println("");
				out.println(StringDecoder.decode("VDFrOApiMGY8IyoDEQ=="));
				out.println(StringDecoder.decode("Sg91")+ Functions.stringToJs(wfrE.getShowMessage(res)) + StringDecoder.decode("HUBLMDFjQg==")+ trace + StringDecoder.decode("WkZFX1VY"));
				out.println(StringDecoder.decode("b0AQC1IwNQ=="));
				out.println("");
			}

		} catch (Throwable throwable) {
			WFRForm tempForm = null;
						
			ApplicationResources appRes = null;
			if (action != null) {
				appRes = action.htmlInterface.getSystem().getApplicationResources();
				try {
					tempForm = action.htmlInterface.getSystem().getForm(action.getForm(), action.getData().connection());
				} catch (Exception ex) {}
				
				Functions.formatFinalException(throwable, out, response, res, tempForm, appRes);
				
			} else Functions.formatFinalException(throwable, out, response, res, null, appRes);
			
			if (action != null) {
				HTMLInterface htmlIntf = action.htmlInterface;
				logger.error(htmlIntf == null ? "" : htmlIntf.getUser(), id,  throwable.getMessage() == null ? StringDecoder.decode("Rh1NCW9ASR4E") : throwable.getMessage(), throwable);
			}
		}
	}

	private static SQLException checkSQLException(SQLException sqlE, WFRSystem system) {
		String text = system.getAdvancedProperty(StringDecoder.decode("IC44WTBJEgg8ZA=="));
		return text.trim().length() > 0 ? new SQLException(text) : sqlE;
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setContentType(CONTENT_TYPE);
		WFRConfig.setContext(getServletContext(), req);
		
		if (first) {
			if (WFRConfig.config().getInt(StringDecoder.decode("UCRZB2M2HH4RFwpv"), StringDecoder.decode("NiAnfSA9HHg=")) != -1)
				 res.setBufferSize(WFRConfig.config().getInt(StringDecoder.decode("UCRZB2M2HH4RFwpv"), StringDecoder.decode("NiAnfSA9HHg=")));
			
			first = false;
		}
		
		Action action = null;
		
		try {
			String form = req.getParameter(StringDecoder.decode("Rm9mNTpgHWY8IyoDEQ=="));
			if (form == null || form.length() == 0) form = req.getServletPath().substring(1).replace(StringDecoder.decode("TH1AbDEoIjA="), "").replace(StringDecoder.decode("TH1AbDEoIjA="), "");
			action = ActionFactory.getAction(req, res, getServletContext(), form);
			action.doAction();
				
		} catch (Throwable e) {
			Throwable throwable = e;
			if (Functions.isDotNetPlatform() && throwable instanceof ThreadDeath);
			else {
					if (throwable instanceof InvocationTargetException && throwable.getCause() != null && throwable.getCause() instanceof Exception) 
						throwable = throwable.getCause(); 

					handleException(req, res, action, throwable);
				}
			}
	}

	@Override
	protected void doOptions(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (Functions.stringToBoolean(WFRConfig.config().get(StringDecoder.decode("VyVjKHJxA2MhPwwr"), StringDecoder.decode("OwwoJXR1ASkUDQ=="))))
			throw new ServletException(Resources.getInstance(req).getString(ExceptionMessage.ERROR_OPTIONS_REQUEST_NOT_ALLOWED));
		else super.doOptions(req, res);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}
}
