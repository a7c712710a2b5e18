/*
 * Implements HttpServletRequest with no container behind it: methods returning objects give null,
 * numeric ones give 0, boolean ones give false, and the mutators do nothing. The only live state
 * is one WebrunSessionWrapper made in the constructor and returned by getSession(). Code that
 * needs a session id can therefore run outside a real request, and each wrapper instance keeps the
 * same GUID-based id for its whole life.
 */
package wfr.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stub request that only provides a session; every other method returns an empty value.
 */
public class WebrunRequestWrapper implements HttpServletRequest {

	/**
	 * Created once in the constructor and never replaced; every getSession() call returns this
	 * same object, so its id is stable per wrapper.
	 */
	private WebrunSessionWrapper session;

	public WebrunRequestWrapper()  {
		session = new WebrunSessionWrapper();
	}
	
	@Override
	public Object getAttribute(String arg0) {
		// Always null, even for a name just passed to setAttribute, because setAttribute discards
		// its arguments.
		return null;
	}

	@Override
	public Enumeration getAttributeNames() {
		return null;
	}

	@Override
	public String getCharacterEncoding() {
		return null;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Null rather than an empty stream; callers reading a body must check for null before
		// using it.
		return null;
	}

	@Override
	public Locale getLocale() {
		// Null, so callers that need a locale must supply their own default.
		return null;
	}

	@Override
	public Enumeration getLocales() {
		return null;
	}

	/**
	 * Do nothing.
	 */
	@Override
	public String getParameter(String arg0) {
		// Every parameter name yields null; callers must check for null before calling methods
		// such as trim on the result.
		return null;
	}

	@Override
	public Map getParameterMap() {
		return null;
	}

	@Override
	public Enumeration getParameterNames() {
		return null;
	}

	@Override
	public String[] getParameterValues(String arg0) {
		return null;
	}

	@Override
	public String getProtocol() {
		return null;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return null;
	}

	@Override
	public String getRealPath(String arg0) {
		return null;
	}

	@Override
	public String getRemoteAddr() {
		return null;
	}

	@Override
	public String getRemoteHost() {
		return null;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String arg0) {
		// Null for any path, so a forward or include cannot be made through this request.
		return null;
	}

	@Override
	public String getScheme() {
		return null;
	}

	@Override
	public String getServerName() {
		return null;
	}

	@Override
	public int getServerPort() {
		return 0;
	}

	@Override
	public boolean isSecure() {
		return false;
	}
	
	/**
	 * Webrun does not implements this method
	 * Do nothing.
	 * @param arg0 Ignore
	 */
	@Override
	public void removeAttribute(String arg0) {
	}

	/**
	 * Do nothing.
	 */
	@Override
	public void setAttribute(String arg0, Object arg1) {
	}

	/**
	 * Do nothing.
	 */
	@Override
	public void setCharacterEncoding(String arg0) throws UnsupportedEncodingException {
	}

	@Override
	public String getAuthType() {
		return null;
	}

	@Override
	public String getContextPath() {
		return null;
	}

	@Override
	public Cookie[] getCookies() {
		return null;
	}

	@Override
	public long getDateHeader(String arg0) {
		return 0;
	}

	@Override
	public String getHeader(String arg0) {
		return null;
	}

	@Override
	public Enumeration getHeaderNames() {
		return null;
	}

	@Override
	public Enumeration getHeaders(String arg0) {
		return null;
	}

	@Override
	public int getIntHeader(String arg0) {
		return 0;
	}

	@Override
	public String getMethod() {
		return null;
	}

	@Override
	public String getPathInfo() {
		return null;
	}

	@Override
	public String getPathTranslated() {
		return null;
	}

	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public String getRemoteUser() {
		return null;
	}

	@Override
	public String getRequestURI() {
		return null;
	}

	@Override
	public StringBuffer getRequestURL() {
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		return null;
	}

	@Override
	public String getServletPath() {
		return null;
	}

	/**
	 * Returns the wrapper session.
	 */
	@Override
	public HttpSession getSession() {
		return this.session;
	}

	@Override
	public HttpSession getSession(boolean arg0) {
		// Null whatever the flag, unlike getSession(); code holding this wrapper must call the
		// no-argument form to reach the session.
		return null;
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		// False even though getSession() returns a session, because no client ever requested a
		// session id.
		return false;
	}

	/**
	 * Do nothing.
	 * 
	 * @param arg0 Ignore
	 */
	@Override
	public boolean isUserInRole(String arg0) {
		return false;
	}


	@Override
	public int getLocalPort() {
		// Ports read as 0 here, as they do in getServerPort and getRemotePort.
		return 0;
	}

	@Override
	public String getLocalAddr() {
		return null;
	}

	@Override
	public int getRemotePort() {
		return 0;
	}

	@Override
	public String getLocalName() {
		return null;
	}

}
