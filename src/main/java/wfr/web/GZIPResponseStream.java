package wfr.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

/** returns updated HTTP response */

public class GZIPResponseStream extends ServletOutputStream {
  protected HttpServletResponse response = null;
  protected ByteArrayOutputStream baos = null;
  protected GZIPOutputStream gzipstream = null;
  protected ServletOutputStream output = null;
  protected boolean closed = false;
  
  /** Flushes this stream */
  
  public void flush() throws IOException {
    if (closed) {
      throw new IOException(a.a(""));
    }
    
    gzipstream.flush();
  }
  
  public void reset() {
    // just do not do anything this is not supported
  }
  
  /**
   * 
   * @throws IOException
   */
  
  public void close() throws IOException {
    if (closed) {
      throw new IOException(a.a(""));
    }
    
    /* Force the compressor to flush its buffer. */
    gzipstream.finish();
    
    byte[] bytes = baos.toByteArray();
    
    response.addHeader(a.a(""), Integer
            .toString(bytes.length));
    
    response.addHeader(a.a(""), a.a(""));
    
    /* Dump compressed data to original stream and close */
    output.write(bytes);
    output.flush();
    output.close();
    
    closed = true;
  }
  
  /**
   * 
   * @param httpServletResponse
   * 
   * @throws IOException
   */

  public GZIPResponseStream(HttpServletResponse httpServletResponse) throws IOException {
    super();
    
    closed = false;
    response = httpServletResponse;
    output = httpServletResponse.getOutputStream();
    
    baos = new ByteArrayOutputStream();

    gzipstream = new GZIPOutputStream(baos);
  }
  
  /**
   * 
   * @return
   */

  public boolean closed() {
    return (this.closed);
  }
  
  /**
   * 
   * @param b
   * 
   * @throws IOException
   */

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }
  
  /**
   * 
   * @param b
   * 
   * @throws IOException
   */

  public void write(int b) throws IOException {
    if (closed) {
      throw new IOException(a.a(""));
    }
    
    gzipstream.write((byte) b);
  }
  
  /**
   * 
   * @param b
   * 
   * @param off
   * 
   * @param len
   * 
   * @throws IOException
   */

  public void write(byte b[], int off, int len) throws IOException {
    if (closed) {
      throw new IOException(a.a(""));
    }
    
    gzipstream.write(b, off, len);
  }
}
