/*
 * Filter that answers every request it receives with 403 and a localized message.
 */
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

import wfr.exceptions.ExceptionMessage;
import wfr.util.Resources;

/** handle forbidden access to files in specific directories */

public class ForbiddenAccessFilter implements Filter {

  public void doFilter(ServletRequest httpServletRequest, ServletResponse httpServletResponse, FilterChain filterChain) throws IOException,
          ServletException {
    HttpServletResponse hsr = (HttpServletResponse) httpServletResponse;
    
    Resources rsc = Resources.getInstance((HttpServletRequest)httpServletRequest);
    // filterChain is never called, so the request reaches no later filter or servlet.
    hsr.sendError(HttpServletResponse.SC_FORBIDDEN, rsc.getString(ExceptionMessage.INFO_FORBIDDEN_ACCESS));
  }

  public void init(FilterConfig filterConfig) throws ServletException {
  }

  public void destroy() {
  }
}
