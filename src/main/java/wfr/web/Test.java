/*
 * Servlet whose GET reply streams two script blocks, each built from three a.a strings, with a
 * five-second pause between them; init and destroy do nothing.
 */
package wfr.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.util.Logger;

public class Test extends HttpServlet {
  
	private static Logger logger = Logger.getLogger(Test.class);

	private static final long serialVersionUID = -8591889785578564593L;
    private static final String CONTENT_TYPE = "text/html";
    public void init() throws ServletException {
    }
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        PrintWriter pw = response.getWriter();
        // Writes 499 spaces, since i runs from 1 to 499, before any script text.
        for (int i = 1 ;  i < 500 ; i++) {
        	pw.print(' ');
        }
        pw.println("<script type=\"text/javascript\" language=\"JavaScript1.2\">");
        pw.println(a.a(""));
        pw.println(a.a(""));
        pw.println(a.a(""));
        pw.println("</script>");
        // Flushing here sends the padding and the first script block to the client before the
        // thread sleeps.
        pw.flush();
        try {
        	// If the five-second wait is interrupted, the error is logged and the second block is
        	// still written.
        	Thread.sleep(5000);
        } catch (Exception e) {
        	logger.error("SYSTEM","",e);
        }
        pw.println("<script type=\"text/javascript\" language=\"JavaScript1.2\">");
        pw.println(a.a(""));
        pw.println(a.a(""));
        pw.println(a.a(""));
        pw.println("</script>");
        pw.close();
    }
    public void destroy() {
    }    
}
