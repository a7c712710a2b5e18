/*
 * Filter that adds each init parameter as a response header, then maps the decoded request path
 * below a subdirectory of WFRConfig.dir(), creates its parent directories when they stay under
 * that base, and passes the request on.
 */
package wfr.web;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.util.WFRConfig;

public class FilterTest implements Filter {

  /**
   * Set in init and cleared in destroy, so doFilter needs init to have run first.
   */
  private FilterConfig fc;

  public void init(FilterConfig fc) {
    this.fc = fc;
  }

  public void destroy() {
    fc = null;
  }

  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException,
          ServletException {
    HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
    HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;

    Enumeration e = fc.getInitParameterNames();

    while (e.hasMoreElements()) {
      String initParamKey = (String) e.nextElement();
      String param = fc.getInitParameter(initParamKey);

      // addHeader appends, so a header already present gains another value instead of being
      // replaced.
      httpServletResponse.addHeader(initParamKey, param);

    }

    StringBuffer urlsb = httpServletRequest.getRequestURL();
    // Percent-escapes are decoded as UTF-8 before parsing; getPath then omits the query string.
    URL url = new URL(URLDecoder.decode(urlsb.toString(), "UTF-8"));

    String baseFile = WFRConfig.dir() + File.separatorChar + a.a("");

    File file = new File(
            baseFile + File.separatorChar + url.getPath());

    File parentFile = new File(file.getParent());
    // Normalizing removes dot segments before the prefix test; e.g. "/a/b.js" creates base/a.
    if (parentFile.toPath().normalize().startsWith(new File(baseFile).toPath().normalize()))
      parentFile.mkdirs();
    
    filterChain.doFilter(servletRequest, httpServletResponse);
  }
}
