package wfr.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * Classe que ira gerenciar o contexto da aplicação.
 */
public class ContextFilter implements Filter {

	private static final Logger logger = Logger.getLogger(ContextFilter.class);
	private static boolean contextLoaded = false;
	
	public void destroy() {}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		String id = request.getParameter(StringDecoder.decode("Rg=="));
		
		HTMLInterface.CURRENT_REQUEST.set(httpRequest);
		HTMLInterface.CURRENT_RESPONSE.set(httpResponse);
		
		if (Functions.stringToBoolean(WFRConfig.config().get(StringDecoder.decode("FzVJI2gh"), StringDecoder.decode("FzVJI2h2HyR8OmpL")))) {
			try {
				System.out.println(Functions.getURLTotal(httpRequest));
			} catch (Exception e) {
				logger.error(e);
			}
		}
		
		HTMLInterface htmlInterface = null;
		
		try {
			
			if (!contextLoaded) {
				
				WFRConfig.setContext(httpRequest.getSession().getServletContext(), httpRequest);
				String languageISOUser = Functions.getCookie(httpRequest, "");
				
				if (languageISOUser == null || languageISOUser.trim().length() == 0)
					languageISOUser = WFRConfig.config().get(StringDecoder.decode("IzVUAw=="), StringDecoder.decode("JWZjOXJ1"));
				
				Resources.getInstance(httpRequest, languageISOUser);
				contextLoaded = true;
				
			} else {
				
				Resources.getInstance(httpRequest);
			}
			
			if (id != null && id.length() > 0 && (htmlInterface = (HTMLInterface)httpRequest.getSession().getAttribute(StringDecoder.decode("IzVUAwVkOQ==") + id)) != null) {
				
				httpRequest.setAttribute(StringDecoder.decode("IzVUAxNo"), htmlInterface);
				htmlInterface.beginWork(httpRequest);
			}
			
			if (WFRConfig.config().get(StringDecoder.decode("K3Y2HFstLRZrMD0IDQ=="), StringDecoder.decode("Rz5aLQ==")).equals("")) {
				if (httpRequest.getServletPath().matches(StringDecoder.decode("LDZmcmtFQyY8IzQO"))) {
					httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
				} else {
					chain.doFilter(request, response);
				}
			} else {
				chain.doFilter(request, response);
			}
		} finally {
			if (htmlInterface != null) 
				try {
					htmlInterface.endWork(httpRequest);
				} catch (Exception e) {
					logger.error(e);
				}
			
			if (httpRequest.getAttribute(StringDecoder.decode("IzVN")) != null)
				((WFRData)httpRequest.getAttribute(StringDecoder.decode("IzVN"))).close();
		}
	}

	public void init(FilterConfig config) throws ServletException {}
}
