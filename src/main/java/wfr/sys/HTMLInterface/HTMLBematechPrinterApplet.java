/*
 * Gives the hosting web page access to native Bematech library functions and to one ActiveX
 * component, through public applet methods that return ints or strings. On init it reads applet
 * parameters and derives two directories. It prepares native files: it downloads a jar from the
 * code base if the jar is absent, copies entries out of it and runs registration commands. It then
 * creates the component and stores it in ocxBematech. Query methods call static Bematech functions
 * inside AccessController.doPrivileged and read back BemaString or BemaInteger holders, joining
 * multi-value results with listToJs. Command methods call the component through JACOB Dispatch and
 * return its int result, so they depend on init having run first.
 */
package wfr.sys.HTMLInterface;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import unnamed.a;

/**
 * State written once in init (systemDir, driverDir, ocxBematech) is read by every later call from
 * the page, so the public methods assume init has completed on this instance.
 */
public class HTMLBematechPrinterApplet extends Applet {
	private static final String COMPONENT_NAME_FI = "";
	private static final String COMPONENT_NAME_NO_FI = "";

	private static final String COMPONENT_NAME_CHEQUE = "";

	private static final long serialVersionUID = 1L;
    /**
     * Stays null until init creates a component. Every Dispatch-based method passes it straight to
     * JACOB without checking it. When both component parameters are true, init assigns it twice
     * and only the second component is kept.
     */
    protected ActiveXComponent ocxBematech = null;
    /**
     * Set in init to systemDir plus a suffix. installLib probes a marker file under it to decide
     * whether setup is still needed, and extractLib copies one jar entry into it.
     */
    protected String driverDir = ""; 	
    /**
     * Assigned from winSystemDir in init before installLib runs. extractLib copies most jar
     * entries here, and regsvr places it between a prefix and a suffix in each command it runs.
     */
    protected String systemDir = ""; 	

	// handed over to the privileged actions
	private static String cmd; 
	/**
	 * Static, so it is shared by all instances of the applet. Each public method that takes an
	 * argument stores it here immediately before calling doPrivileged, and the anonymous action
	 * reads it back inside run. doPrivileged runs that action on the calling thread before it
	 * returns.
	 */
	private static Object [] params; 
	
    /**
     * Becomes true at the end of the first installLib pass that does not throw. After that,
     * installLib(false) on this instance skips setup even if the marker file is still missing; a
     * forced call ignores the flag.
     */
    private boolean extracted = false;
	/**
	 * Makes sure a working directory exists and fetches the main jar into it only when the file is
	 * absent. It then copies 17 named jar entries out: 15 into systemDir, 1 into driverDir and 1
	 * into windowsDir(). A download error propagates to installLib. Errors for a single entry are
	 * caught inside extract, so the remaining entries are still attempted.
	 */
	private void extractLib() throws Exception{
		// mkdirs simply returns false when the directory already exists, so repeated runs pass
		// here quietly. It has to run before download writes the jar into that directory.
		new File (System.getProperty(a.a("")) + a.a("")).mkdirs();
		java.io.File mainLibFile = new java.io.File(System.getProperty(a.a("")) + a.a(""));
		System.out.print(mainLibFile.getAbsolutePath());
		System.out.println(a.a("") + mainLibFile.exists());
		// An existing jar file is reused as it is. installLib(true) also passes through this
		// check, so a forced reinstall extracts from the same local copy rather than downloading
		// again.
		if(!mainLibFile.exists()){
			// Resolved against getCodeBase(), so the jar is fetched relative to the location the
			// applet itself was loaded from.
			URL url = new URL(getCodeBase(), a.a(""));
			download(url.toString(), mainLibFile.getPath());
		}
		// An entry whose target file already exists is skipped inside extract, so rerunning this
		// list only fills in files that are missing.
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), driverDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		extract(mainLibFile, a.a(""), systemDir);
		// windowsDir() is evaluated at this call and reads an environment variable each time.
		// System.getenv returns null when that variable is not set.
		extract(mainLibFile, a.a(""), windowsDir());
		extract(mainLibFile, a.a(""), systemDir);
	}
	
	/**
	 * Probes the filesystem directly. Because its callers build paths by string concatenation, a
	 * null environment value becomes the text "null" at the start of the path, and the probe then
	 * returns false.
	 */
	private boolean exists(String filename){
		return (new File(filename)).exists();
	}
	
	/**
	 * Returns the raw environment value with no fallback, so callers receive null when the
	 * variable is unset.
	 */
	private String windowsDir(){
		return System.getenv(a.a(""));
	}
	
	/**
	 * Chooses between two directories built from environment variables. If the first candidate
	 * exists on disk it is returned; otherwise the second is returned without checking it. The
	 * local systemDir shadows the field, and only init copies the result into the field.
	 */
	private String winSystemDir(){
		String systemDir = "";
		// The probed expression and the returned expression are identical, so the directory that
		// is returned is exactly the one that was found to exist.
		if(exists(System.getenv(a.a("")) + a.a(""))){
			systemDir = System.getenv(a.a("")) + a.a("");
		} else {
			systemDir = System.getenv(a.a("")) + a.a("");
		}
		return systemDir;
	}
	
	/**
	 * Copies one jar entry to destDir/filename unless that file already exists, streaming it in
	 * 2048-byte blocks. Every exception, including a failed lookup of the entry, is printed and
	 * not rethrown. Despite the throws clause, callers therefore never see an error from this
	 * method.
	 */
	private void extract(File inputJar, String filename, String destDir) throws Exception {
	    try {
	    	File outputFile = new File(destDir, filename);
            System.out.print(outputFile.getAbsolutePath());
            System.out.println(a.a("") + inputJar.exists());
	    	// This check makes extraction repeatable: files that are already in place are left
	    	// untouched, even if the jar holds different content for them.
	    	if (!outputFile.exists()) {
		    	// The jar is opened anew for each call, so extractLib opens it once for every
		    	// target file that is missing.
		    	JarFile jar = new JarFile(inputJar);
		        ZipEntry entry = jar.getEntry(filename);
		        InputStream jarfileInputStream = new BufferedInputStream(jar.getInputStream(entry));
		    	BufferedOutputStream outputWriter = new BufferedOutputStream(new FileOutputStream(outputFile));
		    	int nBytes; 
	            byte[] buffer = new byte[2048];
	            // For a blocking stream and a non-empty buffer, read returns at least one byte or
	            // -1 at end of stream. The > 0 test therefore ends the loop exactly at end of
	            // stream.
	            while ((nBytes = jarfileInputStream.read(buffer)) > 0) {
	                outputWriter.write(buffer, 0, nBytes);
	            }
	            // Closing the output writes any buffered bytes to disk. The files must be complete
	            // before regsvr runs the registration commands that follow extraction.
	            outputWriter.flush();
	            outputWriter.close();
	            jarfileInputStream.close();
	        }
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
    }
	
    /**
     * Copies the whole resource at address into localFileName until read returns -1. Exceptions
     * are not caught here; they travel through extractLib to installLib, which logs them and
     * leaves extracted false.
     */
    private void download (String address, String localFileName) throws Exception {
        System.out.println(a.a("") + address);
        // FileOutputStream creates the file, or truncates it if it exists, before the URL is even
        // opened.
        OutputStream out = new FileOutputStream (new File(localFileName));
        URL url = new URL (address);
        InputStream in = url.openStream ();
        byte[] buffer = new byte[32];
        int numRead;
        // Each read fills at most 32 bytes, so a 100-byte response takes at least four reads (32,
        // 32, 32, 4) before -1 ends the loop.
        while ((numRead = in.read(buffer)) != -1){
            out.write(buffer, 0, numRead);
        }
        out.flush();
        out.close();
        in.close();
    }
    
    /**
     * Runs six external commands, each built as a prefix plus systemDir plus a suffix, and waits
     * for each one before starting the next. The first command has its own try, so if it fails the
     * rest still run. The other five share one try, so the first of them that throws skips those
     * after it. Exit codes are not inspected.
     */
    private void regsvr() {
    	System.out.println(a.a(""));
    	Process process;
    	try {
    		process = Runtime.getRuntime().exec(a.a("") + systemDir + a.a(""));
			// waitFor blocks the applet thread until the process exits. This keeps init from
			// creating the component before registration has finished.
			process.waitFor();
		} catch (Exception e) {
			System.out.println(a.a("") + e.getMessage());
		}
        // Everything from here on shares one handler: an exception from any exec or waitFor below
        // abandons the commands that follow it.
        try {
			System.out.println(a.a(""));
			process = Runtime.getRuntime().exec(a.a("") + systemDir + a.a(""));
	        process.waitFor();
			System.out.println(a.a(""));
	        process = Runtime.getRuntime().exec(a.a("") + systemDir + a.a(""));
	        process.waitFor();
	        process = Runtime.getRuntime().exec(a.a("") + systemDir + a.a(""));
	        process.waitFor();
	        process = Runtime.getRuntime().exec(a.a("") + systemDir + a.a(""));
	        process.waitFor();
	        System.out.println(a.a(""));
	        process = Runtime.getRuntime().exec(a.a("") + systemDir + a.a(""));
	        process.waitFor();
		} catch (Exception e) {
			System.out.println(a.a("") + e.getMessage());
		}
    }
    
    /**
     * Runs extractLib and then regsvr when force is true, or when this instance has not set
     * extracted and the marker under driverDir is absent. Example: on a first init with no marker
     * file, extracted is false and the probe fails, so setup runs. A forced retry after a failed
     * component creation runs setup again regardless of either.
     */
    private void installLib(boolean force){
    	try {
	    	// regsvr runs only if extractLib returns normally. If download throws, registration is
	    	// skipped and the handler below logs the message.
	    	if(force || (!extracted && !exists(driverDir + a.a("")))){
	    		extractLib();
		        regsvr();
	    	}
	    	// Reached whether or not setup ran, so the marker-file probe is skipped on later
	    	// non-forced calls from this instance.
	    	extracted = true;
		} catch(Exception e){
			System.out.println(a.a("") + e.getMessage());
		}
    }

    /**
     * Setup is deferred to init because getCodeBase and getParameter need the applet stub, which
     * the browser attaches only after construction.
     */
    public HTMLBematechPrinterApplet() {
    }
    
    /**
     * Reads two boolean parameters, derives systemDir and driverDir, runs installLib(false),
     * initializes COM for this thread and then creates the component. The order matters:
     * registration must precede component creation, and InitSTA must precede any ActiveXComponent
     * on this thread.
     */
    @Override
    public void init() {
    	System.out.println(a.a(""));
    	// Boolean.parseBoolean returns false for null or for any text other than "true" (ignoring
    	// case), so a missing parameter means false.
    	boolean useChequeComponent = Boolean.parseBoolean(getParameter(a.a("")));
    	boolean useNoFiscalComponent = Boolean.parseBoolean(getParameter(a.a("")));
    	// systemDir has to be assigned first because driverDir is derived from it, and installLib
    	// reads both.
    	this.systemDir = winSystemDir();
    	this.driverDir = systemDir + a.a(""); 
    	
    	// The non-forced form is skipped when the marker file already exists, so ordinary reloads
    	// do not extract or register again.
    	installLib(false);
    	
        // Puts the current thread into a COM single-threaded apartment, which JACOB needs before a
        // component is created on this thread.
        ComThread.InitSTA();
       
        // With the cheque flag only, the cheque component is kept. With the non-fiscal flag true,
        // the non-fiscal component is created, and it replaces the cheque one if both flags are
        // true. With neither flag, the default component is created.
        if(useChequeComponent){
        	try { 
        		System.out.println(a.a(""));
		        ocxBematech = new ActiveXComponent(""); 
        	} catch(Exception e) { 
        		// A forced reinstall re-extracts any missing files and reruns registration, then
        		// creation is retried exactly once. An exception from the retry is not caught and
        		// escapes init.
        		installLib(true);
        		ocxBematech = new ActiveXComponent(""); 
        	}
        }
        
        // This branch runs independently of the cheque branch above, which is why both components
        // can be created in one init.
        if(useNoFiscalComponent){
        	try { 
        		System.out.println(a.a(""));
		        ocxBematech = new ActiveXComponent(""); 
        	} catch(Exception e) { 
        		installLib(true);
        		ocxBematech = new ActiveXComponent(""); 
        	}
        } else if (!useChequeComponent) {
        	// Reached only when both flags are false, so the component is never left null when
        	// parameters are simply omitted, as long as creation succeeds.
        	try { 
        		System.out.println(a.a(""));
        		ocxBematech = new ActiveXComponent(""); 
        	} catch(Exception e) { 
        		installLib(true);
        		ocxBematech = new ActiveXComponent("");
        	}
        }
    }
    
    /**
     * Browsers call start after init and again each time the applet is restarted, so a true
     * autotest parameter runs the test sequence on every start.
     */
    @Override
    public void start() {
    	// Parsed on each start rather than cached, so it uses whatever value getParameter returns
    	// at that moment.
    	boolean autotest = Boolean.parseBoolean(getParameter(a.a("")));
    	if(autotest){
    		autoTest();
    	}
    }
    
    /**
     * Escapes a string one character at a time. Backslash, single quote and double quote each get
     * their own replacement. A newline gets one of two replacements, chosen by multiline_string.
     * Carriage returns are dropped and every other character is copied unchanged. Two replaceAll
     * passes then rewrite the whole result. Example: "a\r\nb" with multiline_string false becomes
     * 'a', then nothing for \r, then the single-line newline replacement, then 'b'.
     */
    private String stringToJs(String s, boolean multiline_string){
        if(s != null){
            // The initial capacity equals the input length. Escaped output can be longer, and the
            // buffer grows as needed.
            StringBuffer sb = new StringBuffer(s.length());
            for(int i = 0, c = s.length(); i < c; i++){                
                char ch = s.charAt(i);
                // Backslash is tested first, so a backslash that comes from the input is escaped
                // once and is never confused with escapes produced for the later characters.
                if(ch == '\\') sb.append(a.a(""));
                else if(ch == '\'') sb.append(a.a(""));
                else if(ch == '"') sb.append(a.a(""));
                else if(ch == '\n'){
                    // multiline_string decides how a newline is encoded. listToJs always passes
                    // false, so list elements always use the single-line form.
                    if(!multiline_string) sb.append(a.a(""));
                    else sb.append(a.a(""));
                }
                else if(ch != '\r') sb.append(ch);                
            }
            // replaceAll treats its first argument as a regular expression, and in its replacement
            // backslash and dollar are special. These passes run on text the loop has already
            // escaped, so changing their order relative to the loop changes the output.
            return sb.toString().replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""));
        }
        // A null input yields an empty string rather than an exception, so callers can pass
        // getBuffer results straight in.
        return "";
    }
    
    /**
     * Concatenates stringToJs of each element's toString, placing a separator between neighbouring
     * elements and none after the last. Three elements give e0, sep, e1, sep, e2, which is two
     * separators. An empty list returns an empty string, and a null element throws at toString.
     */
    private String listToJs(List<?> list){
        String r = "";
        int n;
        // The size is read once into n, and both the loop bound and the last-element test use that
        // value.
        if((n = list.size()) > 0){
            r = "";
            for(int i = 0; i < n; i++){
                r += stringToJs(list.get(i).toString(), false);
                // i != n - 1 leaves out the separator after the final element; for n = 1 no
                // separator is added at all.
                if(i != n - 1) r += a.a("");
            }
            r += "";
        }
        return r;
    }
    

	/**
	 * Every BemaString query below follows this shape: a fresh holder is passed to a static
	 * Bematech call and getBuffer is read afterwards. doPrivileged makes permission checks stop at
	 * this applet's own frames, so calls that arrive from page script run with the applet's
	 * permissions.
	 */
	public String ultimoItemVendido() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString = new BemaString();
				// A new holder is created for each call, so no value carries over from an earlier
				// query.
				Bematech.UltimoItemVendido(bemaString);
				return bemaString.getBuffer();
			}
		});
	}

	/**
	 * The holder is local to run, so concurrent calls on different threads do not share a buffer
	 * here.
	 */
	public String reducoesRestantesMFD() {
    	return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString = new BemaString();
				Bematech.ReducoesRestantesMFD(bemaString);
				return bemaString.getBuffer();
			}
		});
	}

	/**
	 * The result is whatever text the holder holds after the call; no parsing or trimming is done
	 * in Java.
	 */
	public String totalLivreMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString = new BemaString();
				Bematech.TotalLivreMFD(bemaString);
				return bemaString.getBuffer();
			}
		});
	}

	public String percentualLivreMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString = new BemaString();
				Bematech.PercentualLivreMFD(bemaString);
				return bemaString.getBuffer();
			}
		});
	}

	public String tempoOperacionalMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString = new BemaString();
				Bematech.TempoOperacionalMFD(bemaString);
				return bemaString.getBuffer();
			}
		});
	}

	public String tempoRestanteComprovanteMFD() {
        return AccessController.doPrivileged(new PrivilegedAction<String>(){
            @Override
            public String run() {
            	BemaString bemaString = new BemaString();
            	Bematech.TempoRestanteComprovanteMFD(bemaString);
            	return bemaString.getBuffer();
            }
        });
	}

	/**
	 * Three holders are filled by one call and read in argument order. listToJs joins them, so the
	 * caller splits on the separator and gets the values back in the same order.
	 */
	public String marcaModeloTipoImpressoraMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				BemaString bemaString2 = new BemaString();
				BemaString bemaString3 = new BemaString();
				Bematech.MarcaModeloTipoImpressoraMFD(bemaString1, bemaString2, bemaString3);
				List<String>list = new ArrayList<String>();
				list.add(bemaString1.getBuffer());
				list.add(bemaString2.getBuffer());
				list.add(bemaString3.getBuffer());
				return listToJs(list);
			}
		});
	}

	/**
	 * Uses the same single-holder form as the queries above; only the Bematech function differs.
	 */
	public String versaoFirmwareMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				Bematech.VersaoFirmwareMFD(bemaString1);
				return bemaString1.getBuffer();
			}
		});
	}

	public String numeroSerieMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				Bematech.NumeroSerieMFD(bemaString1);
				return bemaString1.getBuffer();
			}
		});
	}

	public String numeroSerieMemoriaMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				Bematech.NumeroSerieMemoriaMFD(bemaString1);
				return bemaString1.getBuffer();
			}
		});
	}

	/**
	 * run returns a boxed Integer, and the outer method auto-unboxes it to its int return type.
	 */
	public int statusEstendidoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger bemaInteger1 = new BemaInteger();
				Bematech.StatusEstendidoMFD(bemaInteger1);
				return bemaInteger1.getNumber();
			}
		});
	}

	/**
	 * Returns the holder's text directly, without listToJs, because there is only one value.
	 */
	public String CNPJMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				Bematech.CNPJMFD(bemaString1);
				return bemaString1.getBuffer();
			}
		});
	}

	public String inscricaoMunicipalMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				Bematech.InscricaoMunicipalMFD(bemaString1);
				return bemaString1.getBuffer();
			}
		});
	}

	public String inscricaoEstadualMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString bemaString1 = new BemaString();
				Bematech.InscricaoEstadualMFD(bemaString1);
				return bemaString1.getBuffer();
			}
		});
	}
	
	/**
	 * One call fills two holders. listToJs joins them as data first, then hora.
	 */
	public String dataHoraImpressora() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString data = new BemaString();
		        BemaString hora = new BemaString();
		        Bematech.DataHoraImpressora(data, hora);
				List<String> list = new ArrayList<String>();
				list.add(data.getBuffer());
				list.add(hora.getBuffer());
				return listToJs(list);
			}
		});
	}

	/**
	 * Returns the text as received; any numeric meaning is left to the page.
	 */
	public String contadorFitaDetalheMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString number = new BemaString();
				Bematech.ContadorFitaDetalheMFD(number);
				return number.getBuffer();
			}
		});
	}

	/**
	 * Single string result; it goes through no escaping, unlike the values passed through
	 * listToJs.
	 */
	public String verificaRecebimentoNaoFiscalMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString totalRecebimentoNaoFiscal = new BemaString();
				Bematech.VerificaRecebimentoNaoFiscalMFD(totalRecebimentoNaoFiscal);
				return totalRecebimentoNaoFiscal.getBuffer();
			}
		});
	}

	public String verificaRelatorioGerencialMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString totalRelatorioGerencial = new BemaString();
				Bematech.VerificaRelatorioGerencialMFD(totalRelatorioGerencial);
				return totalRelatorioGerencial.getBuffer();
			}
		});
	}

	/**
	 * Same holder-then-getBuffer sequence, run inside the privileged block.
	 */
	public String grandeTotalUltimaReducaoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString grandeTotalUltimaReducaoMFD = new BemaString();
				Bematech.GrandeTotalUltimaReducaoMFD(grandeTotalUltimaReducaoMFD);
				return grandeTotalUltimaReducaoMFD.getBuffer();
			}
		});
	}

	public String contadorComprovantesCreditoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadorComprovantesCredito = new BemaString();
				Bematech.ContadorComprovantesCreditoMFD(contadorComprovantesCredito);
				return contadorComprovantesCredito.getBuffer();
			}
		});
	}

	/**
	 * The local variable shares its method's name; it refers only to the holder.
	 */
	public String subTotalComprovanteNaoFiscalMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString subTotalComprovanteNaoFiscalMFD = new BemaString();
				Bematech.SubTotalComprovanteNaoFiscalMFD(subTotalComprovanteNaoFiscalMFD);
				return subTotalComprovanteNaoFiscalMFD.getBuffer();
			}
		});
	}

	/**
	 * Four integers, in the order ack, st1, st2, st3, are turned into text through
	 * Integer.toString in listToJs. For example, 6, 0, 0, 0 becomes "6", sep, "0", sep, "0", sep,
	 * "0".
	 */
	public String retornoImpressoraMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaInteger ack = new BemaInteger();
				BemaInteger st1 = new BemaInteger();
				BemaInteger st2 = new BemaInteger();
				BemaInteger st3 = new BemaInteger();
				Bematech.RetornoImpressoraMFD(ack, st1, st2, st3);
				List<Integer> list = new ArrayList<Integer>();
				list.add(ack.getNumber());
				list.add(st1.getNumber());
				list.add(st2.getNumber());
				list.add(st3.getNumber());
				return listToJs(list);
			}
		});
	}

	public String tamanhoTotalMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString tamanhoTotalMFD = new BemaString();
				Bematech.TamanhoTotalMFD(tamanhoTotalMFD);
				return tamanhoTotalMFD.getBuffer();
			}
		});
	}

	/**
	 * The integer comes from a BemaInteger holder and is unboxed on return, like
	 * statusEstendidoMFD.
	 */
	public int verificaFlagCorteMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger flagCorte = new BemaInteger();
				Bematech.VerificaFlagCorteMFD(flagCorte);
				return flagCorte.getNumber();
			}
		});
	}

	public String dataMovimentoUltimaReducaoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString dataMovimento = new BemaString();
				Bematech.DataMovimentoUltimaReducaoMFD(dataMovimento);
				return dataMovimento.getBuffer();
			}
		});
	}

	public String dataHoraUltimoDocumentoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString dataHora = new BemaString();
				Bematech.DataHoraUltimoDocumentoMFD(dataHora);
				return dataHora.getBuffer();
			}
		});
	}

	public String contadorCupomFiscalMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadorCupomFiscal = new BemaString();
				Bematech.ContadorCupomFiscalMFD(contadorCupomFiscal);
				return contadorCupomFiscal.getBuffer();
			}
		});
	}

	/**
	 * The name begins with a capital letter, unlike most methods here; the page has to call it
	 * exactly as written.
	 */
	public String LeituraChequeMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString leituraChequeMFD = new BemaString();
				Bematech.LeituraChequeMFD(leituraChequeMFD);
				return leituraChequeMFD.getBuffer();
			}
		});
	}

	public String verificaCancelamentoCupom2HorasMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaCancelamentoCupom2HorasMFD = new BemaString();
				Bematech.VerificaCancelamentoCupom2HorasMFD(verificaCancelamentoCupom2HorasMFD);
				return verificaCancelamentoCupom2HorasMFD.getBuffer();
			}
		});
	}

	/**
	 * Single-holder query; the native call sits inside the privileged block like the others.
	 */
	public String totalIcmsCupom() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString totalIcms = new BemaString();
				Bematech.TotalIcmsCupom(totalIcms);
				return totalIcms.getBuffer();
			}
		});
	}

	/**
	 * Two integer outputs are joined by listToJs, flags1 first and then flags2.
	 */
	public String flagsVinculacaoIss() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaInteger flags1 = new BemaInteger();
				BemaInteger flags2 = new BemaInteger();
				Bematech.FlagsVinculacaoIss(flags1, flags2);
				List<Integer> list = new ArrayList<Integer>();
				list.add(flags1.getNumber());
				list.add(flags2.getNumber());
				return listToJs(list);
			}
		});
	}

	public String verificaSensorPoucoPapelMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString sensorPoucoPapel = new BemaString();
				Bematech.VerificaSensorPoucoPapelMFD(sensorPoucoPapel);
				return sensorPoucoPapel.getBuffer();
			}
		});
	}

	/**
	 * Integer result, converted from the holder the same way as verificaFlagCorteMFD.
	 */
	public int monitoramentoPapel() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger monitoramentoPapel = new BemaInteger();
				Bematech.MonitoramentoPapel(monitoramentoPapel);
				return monitoramentoPapel.getNumber();
			}
		});
	}

	public String verificaFormasPagamentoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaFormasPagamentoMFD = new BemaString();
				Bematech.VerificaFormasPagamentoMFD(verificaFormasPagamentoMFD);
				return verificaFormasPagamentoMFD.getBuffer();
			}
		});
	}

	public String verificaTotalizadoresNaoFiscaisMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaTotalizadoresNaoFiscaisMFD = new BemaString();
				Bematech.VerificaTotalizadoresNaoFiscaisMFD(verificaTotalizadoresNaoFiscaisMFD);
				return verificaTotalizadoresNaoFiscaisMFD.getBuffer();
			}
		});
	}

	/**
	 * The argument travels to the action through the static params field, which is set just before
	 * doPrivileged. run casts it to String, so a non-String argument raises ClassCastException,
	 * and doPrivileged passes that on unchanged.
	 */
	public String valorFormaPagamentoMFD(Object object) {
		params = new Object[] {object};
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString valorFormaPagamentoMFD = new BemaString();
				// The input string comes first and the output holder second, in the order the
				// Bematech call expects here.
				Bematech.ValorFormaPagamentoMFD((String) params[0], valorFormaPagamentoMFD);
				return valorFormaPagamentoMFD.getBuffer();
			}
		});
	}

	/**
	 * Single-holder query with no input.
	 */
	public String dadosUltimaReducaoMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
            public String run() {
            	BemaString dadosUltimaReducaoMFD = new BemaString();
            	Bematech.DadosUltimaReducaoMFD(dadosUltimaReducaoMFD);
            	return dadosUltimaReducaoMFD.getBuffer();
            }
        });
	}

	public String contadoresTotalizadoresNaoFiscaisMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadoresTotalizadoresNaoFiscaisMFD = new BemaString();
				Bematech.ContadoresTotalizadoresNaoFiscaisMFD(contadoresTotalizadoresNaoFiscaisMFD);
				return contadoresTotalizadoresNaoFiscaisMFD.getBuffer();
			}
		});
	}

	/**
	 * Same hand-over through params as valorFormaPagamentoMFD. Any params value left by an earlier
	 * call is overwritten here before use.
	 */
	public String valorTotalizadorNaoFiscalMFD(Object object) {
		params = new Object[] {object};
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString valorTotalizadorNaoFiscalMFD = new BemaString();
				Bematech.ValorTotalizadorNaoFiscalMFD((String) params[0], valorTotalizadorNaoFiscalMFD);
				return valorTotalizadorNaoFiscalMFD.getBuffer();
			}
		});
	}

	public String contadorOperacoesNaoFiscaisCanceladasMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadorOperacoesNaoFiscaisCanceladasMFD = new BemaString();
				Bematech.ContadorOperacoesNaoFiscaisCanceladasMFD(contadorOperacoesNaoFiscaisCanceladasMFD);
				return contadorOperacoesNaoFiscaisCanceladasMFD.getBuffer();
			}
		});
	}

	public String contadorRelatoriosGerenciaisMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadorRelatoriosGerenciaisMFD = new BemaString();
				Bematech.ContadorRelatoriosGerenciaisMFD(contadorRelatoriosGerenciaisMFD);
				return contadorRelatoriosGerenciaisMFD.getBuffer();
			}
		});
	}

	public String comprovantesNaoFiscaisNaoEmitidosMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString comprovantesNaoFiscaisNaoEmitidosMFD = new BemaString();
				Bematech.ComprovantesNaoFiscaisNaoEmitidosMFD(comprovantesNaoFiscaisNaoEmitidosMFD);
				return comprovantesNaoFiscaisNaoEmitidosMFD.getBuffer();
			}
		});
	}

	public String minutosEmitindoDocumentosFiscaisMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString minutosEmitindoDocumentosFiscaisMFD = new BemaString();
				Bematech.MinutosEmitindoDocumentosFiscaisMFD(minutosEmitindoDocumentosFiscaisMFD);
				return minutosEmitindoDocumentosFiscaisMFD.getBuffer();
			}
		});
	}

	/**
	 * Integer query; run boxes the holder's number and the caller receives it as int.
	 */
	public int verificaTipoImpressora() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger tipoImpressora = new BemaInteger();
				Bematech.VerificaTipoImpressora(tipoImpressora);
				return tipoImpressora.getNumber();
			}
		});
	}

	public int verificaReducaoZAutomatica() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger reducaoZAutomatica = new BemaInteger();
				Bematech.VerificaReducaoZAutomatica(reducaoZAutomatica);
				return reducaoZAutomatica.getNumber();
			}
		});
	}

	/**
	 * Same integer-holder pattern; it needs no component, so it works even when component creation
	 * failed.
	 */
	public int verificaStatusCheque() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger statusCheque = new BemaInteger();
				Bematech.VerificaStatusCheque(statusCheque);
				return statusCheque.getNumber();
			}
		});
	}

	/**
	 * Goes through the Bematech library rather than the component, as do all the doPrivileged
	 * methods.
	 */
	public String numeroSerie() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroSerie = new BemaString();
				Bematech.NumeroSerie(numeroSerie);
				return numeroSerie.getBuffer();
			}
		});
	}

	/**
	 * Unlike the Bematech queries, the Dispatch methods call ocxBematech directly without
	 * doPrivileged. Dispatch.call invokes the named COM method, and toInt converts the returned
	 * Variant.
	 */
	public int Status_Porta() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * Wrapping the string in a Variant makes COM receive it as a string argument.
	 */
	public int programaCaracterAutenticacao(String authCharacter) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(authCharacter)).toInt();
	}

	/**
	 * Library query again; its result does not depend on which component init created.
	 */
	public String verificaTotalizadoresParciaisMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaTotalizadoresParciaisMFD = new BemaString();
				Bematech.VerificaTotalizadoresParciaisMFD(verificaTotalizadoresParciaisMFD);
				return verificaTotalizadoresParciaisMFD.getBuffer();
			}
		});
	}

	public String acrescimos() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString acrescimos = new BemaString();
				Bematech.Acrescimos(acrescimos);
				return acrescimos.getBuffer();
			}
		});
	}

	public String cancelamentos() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString cancelamentos = new BemaString();
				Bematech.Cancelamentos(cancelamentos);
				return cancelamentos.getBuffer();
			}
		});
	}

	public String descontos() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString descontos = new BemaString();
				Bematech.Descontos(descontos);
				return descontos.getBuffer();
			}
		});
	}

	public String verificaIndiceAliquotasIss() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString indiceAliquotasIss = new BemaString();
				Bematech.VerificaIndiceAliquotasIss(indiceAliquotasIss);
				return indiceAliquotasIss.getBuffer();
			}
		});
	}

	public String modeloImpressora() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString modeloImpressora = new BemaString();
				Bematech.ModeloImpressora(modeloImpressora);
				return modeloImpressora.getBuffer();
			}
		});
	}

	public String grandeTotal() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString grandeTotal = new BemaString();
				Bematech.GrandeTotal(grandeTotal);
				return grandeTotal.getBuffer();
			}
		});
	}

	/**
	 * The argument is stored in params and cast back to String inside run before the call; a null
	 * argument passes through the cast as null.
	 */
	public String valorFormaPagamento(Object object) {
		params = new Object[] {object};
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				String formaPagamento = (String)params[0];
				BemaString valorFormaPagamento = new BemaString();
				Bematech.ValorFormaPagamento(formaPagamento, valorFormaPagamento);
				return valorFormaPagamento.getBuffer();
			}
		});
	}

	public String verificaFormasPagamento() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaFormasPagamento = new BemaString();
				Bematech.VerificaFormasPagamento(verificaFormasPagamento);
				return verificaFormasPagamento.getBuffer();
			}
		});
	}

	public String verificaTotalizadoresParciais() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaTotalizadoresParciais = new BemaString();
				Bematech.VerificaTotalizadoresParciais(verificaTotalizadoresParciais);
				return verificaTotalizadoresParciais.getBuffer();
			}
		});
	}

	public String verificaTotalizadoresNaoFiscais() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString totalizadoresNaoFiscais = new BemaString();
				Bematech.VerificaTotalizadoresNaoFiscais(totalizadoresNaoFiscais);
				return totalizadoresNaoFiscais.getBuffer();
			}
		});
	}

	/**
	 * Same shared-field hand-over as valorFormaPagamento; the local copy keeps the cast in one
	 * place.
	 */
	public String valorTotalizadorNaoFiscal(Object object) {
		params = new Object[] {object};
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				String totalizadorNaoFiscal = (String)params[0];
				BemaString valorTotalizadorNaoFiscal = new BemaString();
				Bematech.ValorTotalizadorNaoFiscal(totalizadorNaoFiscal, valorTotalizadorNaoFiscal);
				return valorTotalizadorNaoFiscal.getBuffer();
			}
		});
	}

	/**
	 * Variant(0, true) creates a by-reference integer, so the COM method can write into it.
	 * getIntRef then reads that written value, and the call's own return value is ignored.
	 */
	public int verificaEstadoGaveta() {
		Variant estado = new Variant(0, true);
		Dispatch.call(ocxBematech, a.a(""), estado);
		return estado.getIntRef();
	}

	/**
	 * No arguments; the COM return value is converted with toInt.
	 */
	public int fechamentoDoDia() {
		return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int leituraX() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int leituraXSerial() {
    return Dispatch.call(ocxBematech, a.a("")).toInt();
}

	public int relatorioTipo60Mestre() {
    return Dispatch.call(ocxBematech, a.a("")).toInt();
}

	public int relatorioTipo60Analitico() {
    return Dispatch.call(ocxBematech, a.a("")).toInt();
}

	public int registrosTipo60() {
    return Dispatch.call(ocxBematech, a.a("")).toInt();
}

	/**
	 * One string argument wrapped in a Variant.
	 */
	public int abreCupom(String cNPJCPF) {
		return Dispatch.call(ocxBematech, a.a(""), new Variant(cNPJCPF)).toInt();
	}
    
	// the int argument is passed last
	public int vendeItem(String produto, String aliquota, String tipoQuantidade, String quantidade, String tipoDesconto, int valor, String tiposAcrescimo, String acrescimo, String codigo){
		return Dispatch.callN(ocxBematech, a.a(""), new Object[]{
				new Variant(produto),
				new Variant(aliquota),
				new Variant(tipoQuantidade),
				new Variant(quantidade),
				new Variant(tipoDesconto),
				new Variant(valor),
				new Variant(tiposAcrescimo),
				new Variant(acrescimo),
				new Variant(codigo)
			}).toInt();
	}
    
	/**
	 * Same order as vendeItem, except valor is a String here, so its Variant carries text instead
	 * of an integer.
	 */
	public int vendeItemDepartamento(String produto, String aliquota, String tipoQuantidade, String quantidade, String tipoDesconto, String valor, String tiposAcrescimo, String acrescimo, String codigo){
		return  Dispatch.callN(ocxBematech, a.a(""), new Object[] {
				new Variant(produto),
				new Variant(aliquota),
				new Variant(tipoQuantidade),
				new Variant(quantidade),
				new Variant(tipoDesconto),
				new Variant(valor),
				new Variant(tiposAcrescimo),
				new Variant(acrescimo),
				new Variant(codigo)
			}).toInt();
	}
    
	/**
	 * Three strings are passed positionally; Dispatch.call matches them by order, not by name.
	 */
	public int iniciaFechamentoCupom(String acrescimoDesconto, String tipoAcrescimoDesconto, String valorAcrescimoDesconto) {
    	return  Dispatch.call(ocxBematech, a.a(""), new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valorAcrescimoDesconto)).toInt();
	}
    
	public int efetuaFormaPagamento(String descricaoFormaPagamento, String valorFormaPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(descricaoFormaPagamento), new Variant(valorFormaPagamento)).toInt();
	}
    
	/**
	 * The form comes first and the amount second.
	 */
	public int efetuaFormaPagamentoIndiceDescricaoForma(String formaPagamento, String valorPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(formaPagamento), new Variant(valorPagamento)).toInt();
    }
    
	/**
	 * The amount comes first and the form second, the reverse of
	 * efetuaFormaPagamentoIndiceDescricaoForma; the arguments are forwarded as given.
	 */
	public int efetuaFormaPagamentoIndice(String valorPagamento, String formaPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(valorPagamento), new Variant(formaPagamento)).toInt();
    }

	public int efetuaFormaPagamentoDescricaoForma(String formaPagamento, String valorPagamento, String descricao) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(formaPagamento), new Variant(valorPagamento), new Variant(descricao)).toInt();
    }
    
	/**
	 * The three strings are forwarded in the same order.
	 */
	public int estornoFormasPagamento(String forma1, String forma2, String forma3){
		return  Dispatch.call(ocxBematech, a.a(""), new Variant(forma1), new Variant(forma2), new Variant(forma3)).toInt();
	}
    
	public int terminaFechamentoCupom(String mensagemRodape) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(mensagemRodape)).toInt();
	}

	public int aumentaDescricaoItem(String descricaoItem) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(descricaoItem)).toInt();
	}

	public int cancelaItemAnterior() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int cancelaItemGenerico(String numItem) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(numItem)).toInt();
	}

	/**
	 * Eight arguments still fit a fixed-arity Dispatch.call, just as case 8 of executeCommand
	 * does.
	 */
	public int cancelaVenda(String totalAcrescDesc, String tipo, String motivo, String tipoAcao, String posVenda, String automatica,
			String tipoCancelamento, String idAdicional) {
    	return Dispatch.call(ocxBematech, a.a(""),
    			new Variant(totalAcrescDesc),
    			new Variant(tipo),
    			new Variant(motivo),
    			new Variant(tipoAcao),
    			new Variant(posVenda),
    			new Variant(automatica),
    			new Variant(tipoCancelamento),
    			new Variant(idAdicional)).toInt();
	}
    
	/**
	 * Library query; unlike dadosUltimaReducaoMFD it calls DadosUltimaReducao.
	 */
	public String dadosUltimaReducao() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString dadosUltimaReducao = new BemaString();
				Bematech.DadosUltimaReducao(dadosUltimaReducao);
				return dadosUltimaReducao.getBuffer();
			}
		});
	}
    
    /**
     * Two holders joined as primeiroCoo and then ultimoCoo.
     */
    public String inicioFimCOOsMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString primeiroCoo = new BemaString();
		        BemaString ultimoCoo = new BemaString();
		        Bematech.InicioFimCOOsMFD(primeiroCoo, ultimoCoo);
				List<String> list = new ArrayList<String>();
				list.add(primeiroCoo.getBuffer());
				list.add(ultimoCoo.getBuffer());
				return listToJs(list);
			}
		});
	}
    
	/**
	 * Same pair layout as inicioFimCOOsMFD, first value before last.
	 */
	public String inicioFimGTsMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString primeiroGT = new BemaString();
		        BemaString ultimoGT = new BemaString();
		        Bematech.InicioFimGTsMFD(primeiroGT, ultimoGT);
				List<String> list = new ArrayList<String>();
				list.add(primeiroGT.getBuffer());
				list.add(ultimoGT.getBuffer());
				return listToJs(list);
			}
		});
	}
    
	/**
	 * cgc comes first and ie second in the joined result.
	 */
	public String CGCIE() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString cgc = new BemaString();
		        BemaString ie = new BemaString();
		        Bematech.CGC_IE(cgc, ie);
				List<String> list = new ArrayList<String>();
				list.add(cgc.getBuffer());
				list.add(ie.getBuffer());
				return listToJs(list);
			}
		});
	}
    
	public String simboloMoeda() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString simboloMoeda = new BemaString();
				Bematech.SimboloMoeda(simboloMoeda);
				return simboloMoeda.getBuffer();
			}
		});
	}
    
	public String numeroLoja() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroLoja = new BemaString();
				Bematech.NumeroLoja(numeroLoja);
				return numeroLoja.getBuffer();
			}
		});
	}
    
	/**
	 * Single holder, returned as is.
	 */
	public String UFProprietarioMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString uFProprietario = new BemaString();
				Bematech.UFProprietarioMFD(uFProprietario);
				return uFProprietario.getBuffer();
			}
		});
	}
    
    public String clicheProprietario() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString clicheProprietario = new BemaString();
				Bematech.ClicheProprietario(clicheProprietario);
				return clicheProprietario.getBuffer();
			}
		});
	}
    
	public String numeroOperacoesNaoFiscais() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroOperacoesNaoFiscais = new BemaString();
				Bematech.NumeroOperacoesNaoFiscais(numeroOperacoesNaoFiscais);
				return numeroOperacoesNaoFiscais.getBuffer();
			}
		});
	}
    
	public String contadoresTotalizadoresNaoFiscais() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadoresTotalizadoresNaoFiscais = new BemaString();
				Bematech.ContadoresTotalizadoresNaoFiscais(contadoresTotalizadoresNaoFiscais);
				return contadoresTotalizadoresNaoFiscais.getBuffer();
			}
		});
	}
    
	public String numeroCuponsCancelados() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroCuponsCancelados = new BemaString();
				Bematech.NumeroCuponsCancelados(numeroCuponsCancelados);
				return numeroCuponsCancelados.getBuffer();
			}
		});
	}

	/**
	 * The local name starts with a capital letter but is an ordinary variable.
	 */
	public String numeroCupom() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString NumeroCupom = new BemaString();
				Bematech.NumeroCupom(NumeroCupom);
				return NumeroCupom.getBuffer();
			}
		});
	}

	public String subTotal() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString subTotal = new BemaString();
				Bematech.SubTotal(subTotal);
				return subTotal.getBuffer();
			}
		});
	}

	public String vendaBruta() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString vendaBruta = new BemaString();
				Bematech.VendaBruta(vendaBruta);
				return vendaBruta.getBuffer();
			}
		});
	}

	public String retornoAliquotas() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString aliquotas = new BemaString();
				Bematech.RetornoAliquotas(aliquotas);
				return aliquotas.getBuffer();
			}
		});
	}

	public String contadorBilhetePassagem() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString contadorBilhetePassagem = new BemaString();
				Bematech.ContadorBilhetePassagem(contadorBilhetePassagem);
				return contadorBilhetePassagem.getBuffer();
			}
		});
	}

	/**
	 * Called with no arguments; only the converted return code comes back.
	 */
	public int acionaGaveta() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public String verificaModoOperacao() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString verificaModoOperacao = new BemaString();
				Bematech.VerificaModoOperacao(verificaModoOperacao);
				return verificaModoOperacao.getBuffer();
			}
		});
	}

	public String verificaEpromConectada() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString epromConectada = new BemaString();
				Bematech.VerificaEpromConectada(epromConectada);
				return epromConectada.getBuffer();
			}
		});
	}

	/**
	 * Integer holder, unboxed on return.
	 */
	public int flagsFiscais() {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
			@Override
			public Integer run() {
				BemaInteger flagsFiscais = new BemaInteger();
				Bematech.FlagsFiscais(flagsFiscais);
				return flagsFiscais.getNumber();
			}
		});
	}

	public String versaoFirmware() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString versaoFirmware = new BemaString();
				Bematech.VersaoFirmware(versaoFirmware);
				return versaoFirmware.getBuffer();
			}
		});
	}

	public String minutosLigada() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString minutosLigada = new BemaString();
				Bematech.MinutosLigada(minutosLigada);
				return minutosLigada.getBuffer();
			}
		});
	}

	public String minutosImprimindo() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString minutosImprimindo = new BemaString();
				Bematech.MinutosImprimindo(minutosImprimindo);
				return minutosImprimindo.getBuffer();
			}
		});
	}

	public String numeroCaixa() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroCaixa = new BemaString();
				Bematech.NumeroCaixa(numeroCaixa);
				return numeroCaixa.getBuffer();
			}
		});
	}

	public String numeroIntervencoes() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroIntervencoes = new BemaString();
				Bematech.NumeroIntervencoes(numeroIntervencoes);
				return numeroIntervencoes.getBuffer();
			}
		});
	}

	public String numeroSubstituicoesProprietario() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroSubstituicoesProprietario = new BemaString();
				Bematech.NumeroSubstituicoesProprietario(numeroSubstituicoesProprietario);
				return numeroSubstituicoesProprietario.getBuffer();
			}
		});
	}

	public String numeroReducoes() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroReducoes = new BemaString();
				Bematech.NumeroReducoes(numeroReducoes);
				return numeroReducoes.getBuffer();
			}
		});
	}

	public String dataMovimento() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString dataMovimento = new BemaString();
				Bematech.DataMovimento(dataMovimento);
				return dataMovimento.getBuffer();
			}
		});
	}

	public String dataHoraReducao() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString data = new BemaString();
		        BemaString hora = new BemaString();
		        Bematech.DataHoraReducao(data, hora);
				List<String> list = new ArrayList<String>();
				list.add(data.getBuffer());
				list.add(hora.getBuffer());
				return listToJs(list);
			}
		});
	}

	/**
	 * Three integers (ack, st1, st2), one fewer than retornoImpressoraMFD, so the joined text has
	 * two separators.
	 */
	public String retornoImpressora() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaInteger ack = new BemaInteger();
				BemaInteger st1 = new BemaInteger();
				BemaInteger st2 = new BemaInteger();
				Bematech.RetornoImpressora(ack, st1, st2);
				List<Integer> list = new ArrayList<Integer>();
				list.add(ack.getNumber());
				list.add(st1.getNumber());
				list.add(st2.getNumber());
				return listToJs(list);
			}
		});
	}

	/**
	 * Same three-integer layout as retornoImpressora.
	 */
	public String verificaEstadoImpressora() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaInteger ack = new BemaInteger();
				BemaInteger st1 = new BemaInteger();
				BemaInteger st2 = new BemaInteger();
				Bematech.VerificaEstadoImpressora(ack, st1, st2);
				List<Integer> list = new ArrayList<Integer>();
				list.add(ack.getNumber());
				list.add(st1.getNumber());
				list.add(st2.getNumber());
				return listToJs(list);
			}
		});
	}

	/**
	 * No arguments; the result is converted with toInt.
	 */
	public int programaHorarioVerao() {
		return Dispatch.call(ocxBematech, a.a("")).toInt();
	}
    
	/**
	 * Four integers joined in order ack, st1, st2, st3, matching retornoImpressoraMFD.
	 */
	public String verificaEstadoImpressoraMFD() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaInteger ack = new BemaInteger();
		        BemaInteger st1 = new BemaInteger();
		        BemaInteger st2 = new BemaInteger();
		        BemaInteger st3 = new BemaInteger();
		        Bematech.VerificaEstadoImpressoraMFD(ack, st1, st2, st3);
				List<Integer> list = new ArrayList<Integer>();
				list.add(ack.getNumber());
				list.add(st1.getNumber());
				list.add(st2.getNumber());
				list.add(st3.getNumber());
				return listToJs(list);
			}
		});
    }
    
	public String numeroSerieCriptografado() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				BemaString numeroSerieCriptografado = new BemaString();
				Bematech.NumeroSerieCriptografado(numeroSerieCriptografado);
				return numeroSerieCriptografado.getBuffer();
			}
		});
	}
    
	/**
	 * The input comes through params as in valorFormaPagamento; the result is the filled holder's
	 * text.
	 */
	public String numeroSerieDescriptografado(Object object) {
		params = new Object[] {object};
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
				String numeroSerieCriptografado = (String)params[0];
				BemaString numeroSerieDescriptografado = new BemaString();
				Bematech.NumeroSerieDescriptografado(numeroSerieCriptografado, numeroSerieDescriptografado);
				return numeroSerieDescriptografado.getBuffer();
			}
		});
	}

	/**
	 * The COM return value is discarded, so callers get no status from this method.
	 */
	public void fechaPorta() {
		Dispatch.call(ocxBematech, a.a(""));
	}

	public int le_Status() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int le_Status_Gaveta() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int verificaImpressoraLigada() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public String verificaRecebimentoNaoFiscal() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString totalRecebimentoNaoFiscal = new BemaString();
		        Bematech.VerificaRecebimentoNaoFiscal(totalRecebimentoNaoFiscal);
				return totalRecebimentoNaoFiscal.getBuffer();
			}
		});
	}

	/**
	 * The port name is passed as a string Variant.
	 */
	public int iniciaPorta(String porta) {
    	return Dispatch.call(ocxBematech, a.a(""),new Variant(porta)).toInt();
	}

	public int programaTruncamento() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int programaArredondamento() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * The int parameter becomes an integer Variant, not text.
	 */
	public int programaPresenterRetratil(int tempoRetracao) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(tempoRetracao)).toInt();
	}

	public String verificaTruncamento() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString verificaTruncamento = new BemaString();
		        Bematech.VerificaTruncamento(verificaTruncamento);
				return verificaTruncamento.getBuffer();
			}
		});
	}

	public String verificaAliquotasIss() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString verificaAliquotasISS = new BemaString();
		        Bematech.VerificaAliquotasISS(verificaAliquotasISS);
				return verificaAliquotasISS.getBuffer();
			}
		});
	}

	public String valorPagoUltimoCupom() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString valorPagoUltimoCupom = new BemaString();
		        Bematech.ValorPagoUltimoCupom(valorPagoUltimoCupom);
				return valorPagoUltimoCupom.getBuffer();
			}
		});
	}

	public String verificaDepartamentos() {
		return AccessController.doPrivileged(new PrivilegedAction<String>(){
			@Override
			public String run() {
		    	BemaString verificaDepartamentos = new BemaString();
		        Bematech.VerificaDepartamentos(verificaDepartamentos);
				return verificaDepartamentos.getBuffer();
			}
		});
	}

	public int relatorioMesasAbertasSerial() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int cardapioPelaSerial() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * Both dates are strings, forwarded unchanged in start-then-end order.
	 */
	public int leituraMemoriaFiscalSerialData(String dataInicial, String dataFinal) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(dataInicial), new Variant(dataFinal)).toInt();
	}

	public int leituraMemoriaFiscalSerialReducao(String arg1, String arg2) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2)).toInt();
	}

	public int leituraMemoriaFiscalData(String arg1, String arg2) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2)).toInt();
	}

	public int leituraMemoriaFiscalReducao(String arg1, String arg2) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2)).toInt();
	}

	public int relatorioGerencial(String arg1) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1)).toInt();
	}

	public int relatorioGerencialTEF(String IndiceTexto) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(IndiceTexto)).toInt();
	}

	public int relatorioMesasAbertas(String tipo) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(tipo)).toInt();
	}

	public int transferenciaMesa(String origem, String destino) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(origem), new Variant(destino)).toInt();
	}

	public int transferenciaItem(String arg1, String arg2, String arg3, String arg4, String arg5) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5)).toInt();
	}

	/**
	 * Mixed argument types: text as a string Variant and the pause as an integer Variant.
	 */
	public int autenticaDoc(String texto, int tempoPausa) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(texto), new Variant(tempoPausa)).toInt();
	}

	public int conferenciaMesa(String cPNJ_CPF, String endereco, String numero, String complemento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(cPNJ_CPF), new Variant(endereco), new Variant(numero), new Variant(complemento)).toInt();
	}

	public int abreConferenciaMesa(String indiceMesa) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(indiceMesa)).toInt();
	}

	public int fechaConferenciaMesa(String arg1, String arg2, String arg3) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3)).toInt();
	}

	public int abreCupomRestaurante(String mesa, String cpfCnpj) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(mesa), new Variant(cpfCnpj)).toInt();
	}

	public int registroVendaSerial(String mesa) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(mesa)).toInt();
	}

	/**
	 * Eight strings, the most a fixed-arity call takes here.
	 */
	public int registraVenda(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5), new Variant(arg6), new Variant(arg7), new Variant(arg8)).toInt();
	}

	public int fechaCupomRestaurante(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5), new Variant(arg6)).toInt();
	}

	public int fechaCupomResumidoRestaurante(String formaPagamento, String mensagem) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(formaPagamento), new Variant(mensagem)).toInt();
	}

	/**
	 * Seven positional strings.
	 */
	public int fechaCupomContaDividida(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5), new Variant(arg6), new Variant(arg7)).toInt();
	}

	public int contaDividida(String arg1, String arg2, String arg3) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3)).toInt();
	}

	public int imprimeCardapio() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int fechaCupom(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5), new Variant(arg6)).toInt();
	}

	public int fechaCupomResumido(String formaPagamento, String mensagem) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(formaPagamento), new Variant(mensagem)).toInt();
	}

	public int iniciaModoTEF() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int usaUnidadeMedida(String medida) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(medida)).toInt();
	}

	/**
	 * The department number is passed as an integer and the description as text.
	 */
	public int nomeiaDepartamento(int departamento, String descricao) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(departamento), new Variant(descricao)).toInt();
	}

	public int imprimeDepartamentos() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int incluiCidadeFavorecido(String arg1, String arg2) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2)).toInt();
	}

	public int cancelaImpressaoCheque() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * A Java boolean becomes a boolean Variant.
	 */
	public int habilitaEsperaImpressao(boolean aguarda) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(aguarda)).toInt();
	}

	public int finalizaModoTEF() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * numeroBytes is passed exactly as given; it is not computed from the string here.
	 */
	public int comandoTX(String Buffer, int numeroBytes) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(Buffer), new Variant(numeroBytes)).toInt();
	}

	public int BematechTX(String comando) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(comando)).toInt();
	}

	public int autenticacao() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * Runs only the cheque sequence and always returns true, whatever the command results were.
	 * autoTestVenda runs only when it is called directly.
	 */
	public boolean autoTest() {
		autoTestCheque();
		return true;
	}

	/**
	 * Prints the results of three commands: the command plus 1, plus 9 and plus 6 arguments. Each
	 * goes through an overload to executeCommand2, so every printed value is either the COM return
	 * code or -1 after an exception.
	 */
	public boolean autoTestVenda() {
		System.out.println(executeCommand(a.a(""), a.a("")));
		System.out.println(executeCommand(a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("")));
		System.out.println(executeCommand(a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("")));
		return true;
	}

	/**
	 * Prints the results of commands with 1, 6 and 0 arguments after a heading line. Each result
	 * is printed, not checked.
	 */
	public boolean autoTestCheque() {
		System.out.println(a.a(""));
		System.out.println(executeCommand(a.a(""), a.a("")));
		System.out.println(executeCommand(a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("")));
		System.out.println(executeCommand(a.a("")));
		return true;
	}

	/**
	 * void: the COM return value is ignored, and the booleans become boolean Variants.
	 */
	public void formataTX(String texto, int tipoLetra, boolean italico, boolean sublinhado, boolean expandido, boolean enfatizado) {
		Dispatch.call(ocxBematech, a.a(""), new Variant(texto), new Variant(tipoLetra), new Variant(italico), new Variant(sublinhado), new Variant(expandido), new Variant(enfatizado));
	}

	public int fechaRelatorioGerencial() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int fechaRelatorioXouZ() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int cancelaCupom() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int usaComprovanteNaoFiscalVinculado(String formasPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(formasPagamento)).toInt();
	}

	public int usaComprovanteNaoFiscalVinculadoTEF(String arg1) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1)).toInt();
	}

	public int abreComprovanteNaoFiscalVinculado(String formaPagamento, String valor, String numeroCupom) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(formaPagamento), new Variant(valor), new Variant(numeroCupom)).toInt();
	}

	public int fechaComprovanteNaoFiscalVinculado() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * Date and time are passed as strings in that order.
	 */
	public int reducaoZ(String data, String hora) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(data), new Variant(hora)).toInt();
	}

	public int sangria(String valor) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(valor)).toInt();
	}

	public int suprimento(String valor, String formaPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(valor), new Variant(formaPagamento)).toInt();
	}

	public int aberturaDoDia(String valor, String formaPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(valor), new Variant(formaPagamento)).toInt();
	}

	public int recebimentoNaoFiscal(String totalizadorNaoFiscal, String valor, String formaPagamento) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(totalizadorNaoFiscal), new Variant(valor), new Variant(formaPagamento)).toInt();
	}

	/**
	 * The int is passed as an integer Variant, ahead of the description.
	 */
	public int nomeiaTotalizadorNaoSujeitoIcms(int totalNaoSujeitoICMS, String descricao) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(totalNaoSujeitoICMS), new Variant(descricao)).toInt();
	}

	public int programaAliquota(String aliquota, int vinculo) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(aliquota), new Variant(vinculo)).toInt();
	}

	public int alteraSimboloMoeda(String simbolo) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(simbolo)).toInt();
	}

	public int programaMoedaSingula(String moeda) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(moeda)).toInt();
	}

	public int programaMoedaPlural(String moeda) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(moeda)).toInt();
	}

	public int espacoEntreLinhas(int pontos) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(pontos)).toInt();
	}

	public int linhasEntreCupons(int linhas) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(linhas)).toInt();
	}

	public int caracterGrafico(String caracter, int tamanho) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(caracter), new Variant(tamanho)).toInt();
	}

	public int infoBalanca(String arg1, String arg2, String arg3, String arg4, String arg5) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5)).toInt();
	}

	/**
	 * Ten arguments take the callN array form, like vendeItem.
	 */
	public int impressaoCarne(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8,
			String arg9, String arg10) {
    	return Dispatch.callN(ocxBematech, a.a(""), new Object[] {
    			new Variant(arg1), new Variant(arg2), new Variant(arg3), new Variant(arg4), new Variant(arg5),
    			new Variant(arg6), new Variant(arg7), new Variant(arg8), new Variant(arg9), new Variant(arg10) }).toInt();
	}

	/**
	 * Twelve arguments use callN directly. The array-based executeCommand would not accept this
	 * many, because its switch stops at 11.
	 */
	public int abreBilhetePassagem(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7,
			String arg8, String arg9, String arg10, String arg11, String arg12) {
    	return Dispatch.callN(ocxBematech, "", new Object[] {
    			new Variant(arg1),
    			new Variant(arg2),
    			new Variant(arg3),
    			new Variant(arg4),
    			new Variant(arg5),
    			new Variant(arg6),
    			new Variant(arg7),
    			new Variant(arg8),
    			new Variant(arg9),
    			new Variant(arg10),
    			new Variant(arg11),
    			new Variant(arg12)
    			}).toInt();
	}

	public int dadosSintegra() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int mapaResumo() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int resetaImpressora() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int verificaPapelPresenter() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * The boolean chooses between the two cut modes the COM method accepts and is passed as a
	 * boolean Variant.
	 */
	public int acionaGuilhotina(boolean corteTotal) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(corteTotal)).toInt();
	}

	public int AjustaLarguraPapel(int largura) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(largura)).toInt();
	}

	public String diagnose() {
		return "";
	}

	/**
	 * Passes the array straight to Dispatch.callN for any length, zero included, leaving each
	 * element's conversion to JACOB. Any exception is printed and becomes -1, so a result of -1
	 * can mean either a thrown error or a component that itself returned -1.
	 */
	public int executeCommand2(String command, Object[] params) {
        cmd = command; 
        HTMLBematechPrinterApplet.params = params;
        // doPrivileged runs the action on this thread before returning, so the cmd and params read
        // inside are the values stored just above.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
            @Override
            public Integer run() {
                String command = cmd; 
                Object[] params = HTMLBematechPrinterApplet.params;
                try {
                    // The zero-argument overload reaches here with an empty array, which callN
                    // accepts.
                    return Dispatch.callN(ocxBematech, command, params).toInt();
                } catch(Exception e) {
                    System.out.println(e.getMessage());
                    return -1;
                }
            }
        }).intValue();
    }

	/**
	 * Chooses the call form by params.length. Lengths 0 to 8 use fixed-arity Dispatch.call with
	 * each element wrapped in a new Variant, 9 to 11 use callN with the raw array, and any other
	 * length prints a message and returns -1 without calling. Example: a 5-element array takes
	 * case 5, while 12 elements fall to default. A Java caller passing an Object[] as the second
	 * argument selects this method, since the array type is more specific than Object.
	 */
	public int executeCommand(String command, Object[] params) {
        cmd = command; 
        HTMLBematechPrinterApplet.params = params;
        return AccessController.doPrivileged(new PrivilegedAction<Integer>(){
            @Override
            public Integer run() {
                String command = cmd; 
                Object[] params = HTMLBematechPrinterApplet.params;
                try {
                    // Stays -1 when the default branch runs.
                    int ret = -1;
					// A null array throws NullPointerException here, and the catch below turns it
					// into -1.
					switch(params.length){
                    case 0: 
                        ret = Dispatch.call(ocxBematech, command).toInt();
                        break;
                    case 1: 
                        ret = Dispatch.call(ocxBematech, command,
                        		new Variant(params[0])
                        	).toInt();
                        break;
                    case 2: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1])
                            ).toInt();
                        break;
                    case 3: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1]),
                            	new Variant(params[2])
                            ).toInt();
                        break;
                    case 4: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1]),
                            	new Variant(params[2]),
                            	new Variant(params[3])
                            ).toInt();
                        break;
                    case 5: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1]),
                            	new Variant(params[2]),
                            	new Variant(params[3]),
                            	new Variant(params[4])
                            ).toInt();
                        break;
                    case 6: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1]),
                            	new Variant(params[2]),
                            	new Variant(params[3]),
                            	new Variant(params[4]),
                            	new Variant(params[5])
                            ).toInt();
                        break;
                    case 7: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1]),
                            	new Variant(params[2]),
                            	new Variant(params[3]),
                            	new Variant(params[4]),
                            	new Variant(params[5]),
                            	new Variant(params[6])
                            ).toInt();
                        break;
                    case 8: 
                        ret = Dispatch.call(ocxBematech, command,
                            	new Variant(params[0]),
                            	new Variant(params[1]),
                            	new Variant(params[2]),
                            	new Variant(params[3]),
                            	new Variant(params[4]),
                            	new Variant(params[5]),
                            	new Variant(params[6]),
                            	new Variant(params[7])
                            ).toInt();
                        break;
                    // Cases 9, 10 and 11 fall through to one callN, which receives the elements as
                    // they are instead of wrapped in Variants.
                    case 9: 
                    case 10:
                    case 11:
                        ret = Dispatch.callN(ocxBematech, command, params).toInt();
                        break;
                    // Any length of 12 or more lands here.
                    default:
                    	System.out.println(a.a("") + params.length);
                        break;
                    }
                    return ret;
                } catch(Exception e) {
                    System.out.println(e.getMessage());
                    return -1;
                }
            }
        }).intValue();
    }
	
	/**
	 * Every fixed-count overload routes to executeCommand2, not to the switch-based form, so they
	 * all use callN with a freshly built array.
	 */
	public int executeCommand(String command) {
		return executeCommand2(command, new Object [] {});
	}

	/**
	 * The single argument goes into a one-element array, in the order given.
	 */
	public int executeCommand(String command, Object param1) {
		return executeCommand2(command, new Object [] {param1});
	}

	public int executeCommand(String command, Object param1, Object param2) {
		return executeCommand2(command, new Object [] {param1, param2});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3) {
		return executeCommand2(command, new Object [] {param1, param2, param3});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6, param7});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6, param7, param8});
	}

	/**
	 * Nine arguments: callN is used whatever the count.
	 */
	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8, Object param9) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6, param7, param8, param9});
	}
	
	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8, Object param9, Object param10) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6, param7, param8, param9, param10});
	}

	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8, Object param9, Object param10, Object param11) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11});
	}

	/**
	 * Twelve arguments work here because executeCommand2 has no length limit.
	 */
	public int executeCommand(String command, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8, Object param9, Object param10, Object param11, Object param12) {
		return executeCommand2(command, new Object [] {param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12});
	}
    
	public int imprimeCopiaCheque() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}
    
	public int documentInserted() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}
    
	public int forcaImpactoAgulhas(int tempoForca) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(tempoForca)).toInt();
	}
    
	/**
	 * Six strings are passed in declaration order.
	 */
	public int imprimeCheque(String valor, String valorExtenso, String favorecidoCPFCNPJ, String cPFCNPJ, String cidade, String dataFormatada) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(valor), new Variant(valorExtenso), new Variant(favorecidoCPFCNPJ), new Variant(cPFCNPJ), new Variant(cidade), new Variant(dataFormatada)).toInt();
	}

	public int imprimeConfiguracoesImpressora() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * A single integer Variant.
	 */
	public int configuraModeloImpressora(int arg) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arg)).toInt();
	}

	public int ImprimeCodigoBarrasUPCA(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasUPCE(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasEAN13(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasEAN8(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasCODE39(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasITF(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasCODABAR(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasCODE93(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasCODE128(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasMSI(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasISBN(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	public int ImprimeCodigoBarrasPLESSEY(String code) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(code)).toInt();
	}

	/**
	 * Four integers followed by the data string, forwarded positionally.
	 */
	public int ImprimeCodigoBarrasPDF417(int colunas, int Larg_Mod, int Setor, int Nivel_Corr, String dados) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(colunas), new Variant(Larg_Mod), new Variant(Setor), new Variant(Nivel_Corr), new Variant(dados)).toInt();
	}

	/**
	 * Five integers, passed in the order declared.
	 */
	public int ConfiguraCodigoBarras(int altura, int largura, int posicaoHRI, int fonte, int margemEsquerda) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(altura), new Variant(largura), new Variant(posicaoHRI), new Variant(fonte), new Variant(margemEsquerda)).toInt();
	}

	/**
	 * The file name as text and the width as an integer.
	 */
	public int ImprimeBitmap(String arquivo, int largura) {
    	return Dispatch.call(ocxBematech, a.a(""), new Variant(arquivo), new Variant(largura)).toInt();
	}

	public int fechaPortaSerial() {
	    return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	public int abrePortaSerial() {
    	return Dispatch.call(ocxBematech, a.a("")).toInt();
	}

	/**
	 * The file name followed by three integers.
	 */
	public int ImprimeBmpEspecial(String arquivoBmp, int flag, int intensidade, int tipo) {
		return Dispatch.call(ocxBematech, a.a(""), new Variant(arquivoBmp), new Variant(flag), new Variant(intensidade), new Variant(tipo)).toInt();
	}

	public int SelectDithering(int metodo) {
		return Dispatch.call(ocxBematech, a.a(""), new Variant(metodo)).toInt();
	}

	public int configuraTamanhoExtrato(int tipoDePapel) {
		return Dispatch.call(ocxBematech, a.a(""), new Variant(tipoDePapel)).toInt();
	}

	public int habilitaExtratoLongo(boolean detalhamento) {
		return Dispatch.call(ocxBematech, a.a(""), new Variant(detalhamento)).toInt();
	}

	/**
	 * The boolean is passed as a boolean Variant; only the converted return code comes back.
	 */
	public int habilitaPresenterRetratil(boolean arg) {
		return Dispatch.call(ocxBematech, a.a(""), new Variant(arg)).toInt();
	}

}
