/*
 * Serves a file's bytes in response to GET, taking the file from one of two sources. When a path
 * parameter is present, the file is resolved under WFRConfig.dir(). Its canonical, lower-cased
 * path must start with one of several prefixes built from the base directory, and a configuration
 * entry can shut off two of those subtrees. Otherwise the path comes from HTMLDownload.getRequest
 * and the name from a further parameter. Headers are then chosen and the file is copied to the
 * response in 1024-byte chunks.
 */
package wfr.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/** download files */

public class Download extends HttpServlet {

  private static final long serialVersionUID = 8948337422938815258L;

  /**
   * Used only for files outside the base-directory branch whose path ends with one of two fixed
   * suffixes; those responses get no name or length header.
   */
  private static final String CONTENT_TYPE = "";
  
  /* * logger for the specific Class */
  
  private static Logger logger = Logger.getLogger(Download.class);

  /* Initialize global variables */
  
  public void init() throws ServletException {
  }

  /* Clean up resources */
  
  public void destroy() {
  }
  
  /** Handle GET method
   * 
   * @param httpServletRequest
   * 
   * @param httpServletResponse
   * 
   * @throws ServletException
   * 
   * @throws IOException 
   */

  public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
    Resources rsc = Resources.getInstance(httpServletRequest);
    String filepath = "";
    File file = null;
    String filename = null;
    boolean isDirConfEnabled = false;
    boolean isBaseDirFile = false;
    
    // The base-directory branch runs only when the converted parameter is non-null and not blank
    // after trimming.
    if ((filepath = Functions.fromISOtoBASE(httpServletRequest.getParameter(a.a(""))))
            != null && !filepath.trim().equals("")) {
      String baseFile = WFRConfig.dir();
      // The raw request path is appended to the base, so it may still hold relative segments here;
      // the name is taken before canonicalizing and keeps its original case.
      file = new File(baseFile + a.a("")
              + filepath);
      filename = file.getName();
      
      // Canonicalizing resolves relative segments and links; the lower-casing and replacement are
      // applied to the base too, so the prefix tests below compare both sides in one form.
      filepath = file.getCanonicalPath().toLowerCase().replace(a.a(""), 
              a.a(""));
      
      baseFile = new File(baseFile).getCanonicalPath().toLowerCase().replace(a.a(""), 
              a.a(""));
      baseFile += a.a("");

      // True when the path lies in either of two subtrees of the base; such files are permitted
      // below regardless of the other prefixes.
      isDirConfEnabled = filepath.startsWith(baseFile + a.a(""))
              || filepath.startsWith(baseFile + a.a(""));

      if (isDirConfEnabled) {
        // For those subtrees, a configuration value matching a fixed string yields 403 and nothing
        // is streamed.
        if (WFRConfig.config().get(a.a(""), a.a("")).
                equals("")) {
          httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }
      }
      
      // A path under none of the three prefixes and not in the configured subtrees gets a
      // localized message in the body rather than an error status.
      if (!filepath.startsWith(baseFile + a.a(""))
              && !filepath.startsWith(baseFile + a.a(""))
              && !filepath.startsWith(baseFile + a.a(""))
              && !isDirConfEnabled ) {
        httpServletResponse.getWriter().write(rsc.getString(ExceptionMessage.INFO_FILE_IN_DIRECTORY_NOT_PERMITTED));
        return;
      }

      // Makes base-directory files always take the header branch below, skipping the suffix test.
      isBaseDirFile = true;
      
    } else {
      filepath = HTMLDownload.getRequest(httpServletRequest.getParameter(a.a("")));
      file = new File(filepath);
      filename = Functions.fromISOtoBASE(httpServletRequest.getParameter(a.a("")));
    }
    
    // The suffix test applies only to paths from HTMLDownload.getRequest.
    if (!isBaseDirFile && (filepath.endsWith(a.a("")) || filepath.endsWith(a.a("")))) {
      httpServletResponse.setContentType(CONTENT_TYPE);
    } else {
      httpServletResponse.setContentType(a.a(""));

      // Name header source: the file's own name when a parameter equals a fixed value, else the
      // raw parameter when no filename was resolved, else the resolved filename.
      if (httpServletRequest.getParameter(a.a("")) != null && httpServletRequest.getParameter(a.a("")).equals("")) {
        httpServletResponse.setHeader(a.a(""),
                a.a("") + file.getName() + a.a(""));
      } else if (filename == null) {
        httpServletResponse.setHeader(a.a(""),
                a.a("") + httpServletRequest.getParameter(a.a("")) + a.a(""));
      } else {
        httpServletResponse.setHeader(a.a(""),
                a.a("") + filename + a.a(""));
      }

      // File.length() is 0 for a missing file, so the header is set even when opening fails below.
      httpServletResponse.setHeader(a.a(""), String.valueOf(file.length()));

    }

    InputStream inputStream = null;
    ServletOutputStream servletOutputStream = null;
    byte buffer[] = new byte[1024];
    int readBytes = 0;

    try {
      inputStream = new FileInputStream(file);

      servletOutputStream = httpServletResponse.getOutputStream();

      // read returns -1 only at end of stream, so a 0-byte read just writes nothing and the loop
      // goes on.
      while ((readBytes = inputStream.read(buffer)) >= 0) {
        servletOutputStream.write(buffer, 0, readBytes);
      }
      
      servletOutputStream.flush();
      
    } catch (IOException ex) {
      // Failures, including a missing file, are only logged; headers already set stay on the
      // response.
      logger.error("", "", ex);
    } finally {
      // Only the input stream is closed here; the servlet output stream is left to the container.
      if (inputStream != null) {
        inputStream.close();
      }
    }

  }

}
