/*
 * Response wrapper that sends output through a GZIPResponseStream built on the wrapped response.
 * The stream is created lazily, and the writer wraps it with Settings.CHARSET. finishResponse must
 * be called after the chain so that closing the writer or stream emits the compressed bytes.
 * Content length calls are ignored, and once a 403 error is recorded getWriter returns the
 * uncompressed writer.
 */
package wfr.web;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import wfr.util.Settings;

/** GZIP HTTP response */

public class GZIPResponseWrapper extends HttpServletResponseWrapper {
  
  protected HttpServletResponse origResponse = null;

  protected ServletOutputStream stream = null;

  protected PrintWriter writer = null;
  
  /**
   * Holds the status from sendError(int, String); the single-argument overload leaves it
   * unchanged.
   */
  protected int error = 0;

  public GZIPResponseWrapper(HttpServletResponse httpServletResponse) {
    super(httpServletResponse);
    origResponse = httpServletResponse;
  }

  /**
   * 
   * @return
   * 
   * @throws IOException
   */

  public ServletOutputStream createOutputStream() throws IOException {
    return (new GZIPResponseStream(origResponse));
  }
  
  /**
   * 
   * @param i
   */
  
  public void setContentLength(int i) {
    // Do not set content length, since with compression that is invalid
  }
  
  /**
   * 
   * @param i
   * 
   * @param s
   * 
   * @throws IOException
   */

  @Override
  public void sendError(int i, String s) throws IOException {
    super.sendError(i, s);
    error = i;
  }
  
  /**
   * 
   * @return
   * 
   * @throws IOException
   */

  public ServletOutputStream getOutputStream() throws IOException {
    if (stream == null) {
      stream = createOutputStream();
    }
    
    return (stream);
  }
  
  /**
   * 
   * @throws IOException
   */

  public void flushBuffer() throws IOException {
    if (stream != null) {
      stream.flush();
    }
  }
  
  /**
   * 
   * @return
   * 
   * @throws IOException
   */

  @Override
  public PrintWriter getWriter() throws IOException {
    // After a recorded 403 the underlying writer is returned, so error text is not compressed.
    if (error == HttpServletResponse.SC_FORBIDDEN) {
      return super.getWriter();
    } else if (writer != null) {
      return (writer);
    }
    
    // A fresh stream replaces one from an earlier getOutputStream call, so the writer and stream
    // stay paired.
    stream = createOutputStream();
    writer = createWriter();
    
    return (writer);
  }
  
  public void finishResponse() {
    try {
      if (writer != null) {
        writer.close();
      } else if (stream != null) {
        // Closing the writer also closes its stream; IOException is swallowed, so callers see no
        // failure.
        stream.close();
      }
    } catch (IOException e) {
    
    }
  }
  
  /**
   * 
   * @return
   * 
   * @throws IOException
   */

  public PrintWriter createWriter() throws IOException {
    return (new PrintWriter(new OutputStreamWriter(stream, Settings.CHARSET)));
  }

}
