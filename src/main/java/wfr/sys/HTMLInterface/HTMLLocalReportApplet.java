/*
 * Makes sure a downloaded library archive is unpacked into a per-user folder under a directory
 * named by a system property, then starts an external program from that folder and waits for it to
 * finish. init calls jbInit, which sets the folder and runs extractLib. extractLib downloads the
 * archive from the applet's code base and unpacks it, then a script is evaluated in the hosting
 * page. Finally the program is launched with arguments taken from applet parameters. The folder
 * field must be set before extraction or launch, since both build paths from it.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import netscape.javascript.JSObject;

import unnamed.a;

public class HTMLLocalReportApplet extends Applet
{
    BorderLayout borderLayout1 = new BorderLayout();
    
    /**
     * When true, getParameter(key, def) reads JVM system properties instead of applet parameters.
     */
    boolean isStandalone = false;
    /**
     * Set after the first jbInit run, so a later init on the same instance skips extractLib.
     */
    private boolean extracted = false;

    private static final long serialVersionUID = 4749598366509206387L;
    /**
     * Per-user subfolder name, built in jbInit from a prefix plus the user parameter.
     */
    private String folder = "";
    
    /**
     * Returns a path built from one environment variable plus a suffix when that path exists;
     * otherwise it builds the path from a second environment variable.
     */
    private String winSystemDir(){
    	String dir = "";
    	if (exists(System.getenv(a.a("")) + a.a("")))
          dir = System.getenv(a.a("")) + a.a("");
        else
          dir = System.getenv(a.a("")) + a.a("");
    	return dir;
    }
    
    /**
     * The archive file itself serves as the marker. If it is already present, nothing is
     * downloaded or unpacked again, even when some of the unpacked files are gone.
     */
    private void extractLib() throws Exception {

    	File libDir = new File(System.getProperty(a.a("")) 
    			               + a.a("") + folder);
    	// mkdirs returns false when the folder already exists; the result is ignored, so an
    	// existing folder is reused.
    	libDir.mkdirs();
    	
    	File libFile = new File(System.getProperty(a.a("")) 
    			                + a.a("") + folder 
    			                + a.a(""));
    	System.out.print(libFile.getAbsolutePath());
    	System.out.println(a.a("") + libFile.exists());
    	
    	if (!libFile.exists()) {
    	  URL url = new URL(getCodeBase(), a.a(""));
    	  download(url.toString(), libFile.getPath());
    	  extract(libFile, libDir.getPath());
    	}
    }
    
    /**
     * Copies every non-directory entry of the archive into destDir under its entry name, leaving
     * files that already exist untouched.
     */
    private void extract(File jarFileName, String destDir) throws Exception {
        Enumeration entries;
        JarFile file = new JarFile(jarFileName);
        entries = file.entries();
        while (entries.hasMoreElements()) {
            // a failing entry is reported and the remaining entries are still extracted
            try {
                JarEntry entry = (JarEntry) entries.nextElement();
                
                if (!entry.isDirectory()) {
                  File f = new File(destDir, entry.getName());
                  System.out.print(f.getAbsolutePath());
                  System.out.println(a.a("") + f.exists());
                  
                  if (!f.exists()) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                      byte[] buffer = new byte[2048];
                      
                      in = new BufferedInputStream(file.getInputStream(entry));
                      out = new BufferedOutputStream(new FileOutputStream(f));
                      
                      int len = 0;
                      // read returns -1 at end of stream, so the loop stops on any result that is
                      // not positive.
                      while ((len=in.read(buffer)) > 0) {
                          out.write(buffer, 0, len);
                      }
                      
                      out.flush();
                    } finally { 
                      if (in!=null)  in.close();
                      if (out!=null) out.close();
                    }
                  }
                }
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    @Override
    public void init() {
        // Failures are only printed, so the applet stays loaded even when extraction or launch
        // fails.
        try {
      	  jbInit();
      } 
      catch (Exception e) {
      	e.printStackTrace();
      	System.out.println(a.a("") + e.getMessage());
      }
    }
    /**
     * Every element is followed by the separator, including the last one, so two elements give
     * "x", separator, "y", separator.
     */
    private String join(String[] array) {
      String list = "";
      for (int i = 0; i < array.length; i++) {
        list += array[i] + a.a("");
      }
      return list;
    }
    
    public String getParameter(String key, String def) {
        // Outside standalone mode, def is returned only when the applet parameter is missing.
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }
    
    private boolean exists(String path) {
    	return new File(path).exists();
	}
    public HTMLLocalReportApplet() {
    }
    //Component initialization
    private void jbInit() throws Exception  {
      String user = getParameter(a.a(""), a.a(""));

      folder = a.a("") + user;
      // folder must be assigned before this call, because extractLib builds both of its paths from
      // it.
      if (!extracted) extractLib();
      extracted = true;

      JSObject win = null;
      // getWindow throws when there is no scriptable page; the error is caught so the program is
      // still launched.
      try {
  	  	win = JSObject.getWindow(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (win != null) {
        win.eval(a.a(""));
      }
      
      try {
        // The executable path is the system-property directory, the per-user folder and a file
        // name from a parameter, which is the same location extractLib unpacks into.
        String pathStr = System.getProperty(a.a("")) 
                      + a.a("") + folder
                      + a.a("") + getParameter(a.a(""),a.a(""));
                                                      
    	// The first element is the program and the rest are passed as its arguments unchanged,
    	// including the empty third one. Concatenating a missing parameter yields the text "null".
    	String[] param = new String[] {
    	    pathStr,
    		getParameter(a.a("")),
    		"",
    		a.a("") + getParameter(a.a("")),
    		a.a("") + getParameter(a.a("")),
    		a.a("") + getParameter(a.a("")),
    		a.a("") + getParameter(a.a("")),
    		a.a("") + getParameter(a.a("")),
    		a.a("")
    	};
    	System.out.println(join(param));
        // waitFor blocks jbInit, and therefore init, until the external process exits.
        Runtime.getRuntime().exec(param).waitFor();
      } catch (Exception e){
    	e.printStackTrace();
    	System.out.println(a.a("") + e.getMessage());
      }
    }
    /**
     * Copies one named entry to destDir, overwriting any existing file. It returns true only when
     * the copy completes, and any exception is printed and yields false.
     */
    private boolean extract(File jarFileName, String entryName, String destDir) throws Exception {
        boolean flg=false;
        File file = new File(destDir,entryName);
        System.out.print(file.getAbsolutePath());
        System.out.println(a.a("") + file.exists());
        try {
            JarFile      jar   = new JarFile(jarFileName);
            ZipEntry     entry = jar.getEntry(entryName);

            InputStream in = null;
            OutputStream out = null;
            
          try {
            byte[] buffer = new byte[2048];

            in = new BufferedInputStream(jar.getInputStream(entry));
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len = 0;
            while ((len=in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            out.flush();
          } finally { 
            if (in!=null) in.close();
            if (out!=null) out.close();
          }
          flg=true;
        } catch (Exception e) {
    	    e.printStackTrace();
        }
        return flg;
    }

    //Get Applet information
    @Override
    public String getAppletInfo() {
        return a.a("");
    }
    //Get parameter info
    @Override
    public String[][] getParameterInfo() {
        // Null means the applet publishes no parameter descriptions.
        return null;
    }
    
    /**
     * Streams the URL's content into the local file in 32-byte chunks. Exceptions propagate to
     * extractLib and from there to init.
     */
    private void download(String remote, String local) throws Exception {

      System.out.println(a.a("") + remote);
    	
      OutputStream output = null;
      try {
        output = new FileOutputStream(new File(local));

        InputStream input = new URL(remote).openStream();
        byte[] buffer = new byte[32];
        int n = -1;
        while ((n = input.read(buffer)) != -1) {
          output.write(buffer, 0, n);
        }
        output.flush();

        input.close();
      } finally { 
        if (output!=null) output.close();
      }
    }
    
}
