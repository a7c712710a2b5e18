/*
 * Lets page script drive a receipt printer on Windows through the public methods of an applet.
 * init reads the fiscal parameter and finds the Windows system directory. It installs the native
 * files if needed, unpacking a jar fetched from the code base and registering its controls. It
 * then opens a single-threaded COM apartment and creates one of two ActiveX components as
 * ocxBematech. Command methods make late-bound Dispatch calls on that component and return its
 * integer code, while query methods call static Bematech functions with BemaString or BemaInteger
 * holders inside doPrivileged. Arguments for privileged actions are staged in the static cmd and
 * params fields.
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

public class HTMLBematechPrinterApplet
	extends Applet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Target of every Dispatch call in the class. It stays null until init manages to create a
	 * component, so all those methods depend on init having run first.
	 */
	protected ActiveXComponent ocxBematech = null;
	
	/**
	 * Built in init as systemDir plus \Drivers and empty before that. installLib tests for
	 * bemaIO.sys here, and extractLib writes that one file into it.
	 */
	protected String driverDir = "";

	/**
	 * Set by winSystemDir in init. It receives every extracted file except bemaIO.sys and is the
	 * folder whose paths regsvr hands to regedit and regsvr32.
	 */
	protected String systemDir = "";

	/**
	 * ProgID that init instantiates unless the fiscal parameter reads true.
	 */
	private static final String COMPONENT_NAME_NO_FI = "BemaPrinterXControl1.BemaPrinter";

	/**
	 * ProgID that init instantiates when the fiscal parameter reads true.
	 */
	private static final String COMPONENT_NAME_FI = "BemaFiscalWeb.BemaFiscalWeb";

	/**
	 * Runs once when the applet loads and leaves ocxBematech ready for the command methods. If the
	 * component can't be created even after one forced reinstall, the exception escapes init and
	 * ocxBematech stays null.
	 */
	@Override
	public void init()
	{
		System.out.println("Inicializando Applet de impressora");

		// parseBoolean gives false for a missing parameter (null) and for anything other than a
		// case-insensitive "true". So "TRUE" selects the fiscal component, but "1" or "yes" select
		// the non-fiscal one.
		boolean fiscalPrinter = Boolean.parseBoolean(getParameter("fiscal"));

		// Both directories are set before installLib, because its file check and the extraction
		// targets read them.
		systemDir = winSystemDir();
		driverDir = systemDir + "\\Drivers";

		// Unforced pass: extraction and registration run only when no earlier pass completed and
		// bemaIO.sys is missing from driverDir.
		installLib(false);

		// Initialises COM on this thread as a single-threaded apartment before the component is
		// created. It comes after installLib, which extracts jacob.dll into systemDir when needed.
		ComThread.InitSTA();

		if (fiscalPrinter)
		{
			try
			{
				System.out.println("Obtendo configurações da impressora fiscal");

				// On any exception the catch forces installLib(true), which re-runs extraction and
				// registration even if bemaIO.sys exists, and then tries once more. An exception
				// from the retry is not caught.
				ocxBematech = new ActiveXComponent(COMPONENT_NAME_FI);
			}
			catch (Exception e)
			{
				installLib(true);
				ocxBematech = new ActiveXComponent(COMPONENT_NAME_FI);
			}

		}
		else
		{
			try
			{
				System.out.println("Obtendo configurações da impressora não fiscal");

				// Same one-retry scheme as the fiscal branch, for the non-fiscal ProgID.
				ocxBematech = new ActiveXComponent(COMPONENT_NAME_NO_FI);
			}
			catch (Exception e)
			{
				installLib(true);
				ocxBematech = new ActiveXComponent(COMPONENT_NAME_NO_FI);
			}
		}
	}

	/**
	 * Does nothing; all setup is done in init.
	 */
	@Override
	public void start()
	{}

	/**
	 * Runs a fixed script of fiscal and non-fiscal commands against the connected printer and
	 * prints each numeric result. Results are never checked, so it returns true whenever it
	 * finishes. A direct Dispatch wrapper that throws ends it with that exception instead.
	 */
	public boolean autoTest()
	{
		// The three-step sale from autoTestVenda runs before anything else.
		autoTestVenda();

		System.out.println(programaAliquota("1200", 1));
		System.out.println(abrePortaSerial());
		System.out.println(iniciaFechamentoCupom("A", "%", "10"));
		System.out.println(executeCommand("AbreCupom", "123.456.789-09"));
		System.out.println(leituraX());
		// The same VendeItem goes out twice. Once through executeCommand, which sends plain
		// objects via callN, and once through vendeItem, which builds explicit Variants and sends
		// the decimal count as an int.
		System.out.println(executeCommand("VendeItem", "123", "Caneta", "FF", "I", "10", "2", "0,25", "%", "0000"));
		System.out.println(vendeItem("123", "Caneta", "1200", "I", "10", 2, "0,25", "%", "0000"));
		System.out.println(abreCupom("987.654.321-00"));
		System.out.println(fechaCupom("Dinheiro", "A", "$", "0000", "35,00", "Teste Exemplo"));
		System.out.println(terminaFechamentoCupom("flw"));
		System.out.println(abreCupomRestaurante("111", "987.654.321-00"));
		System.out.println(retornoAliquotas());
		System.out.println(vendeItemDepartamento("123", "Caneta", "1200", "0,250", "10,000", "0", "0", "03", "UN"));
		// These four return codes are dropped: a port is opened on LPT1, the model is set, one
		// line of text is sent and the port is closed.
		executeCommand("IniciaPorta", "LPT1");
		executeCommand("ConfiguraModeloImpressora", 1);
		executeCommand("BematechTX", "Teste de Impressão.\n");
		executeCommand("FechaPorta");
		return true;
	}

	/**
	 * Opens a coupon, sells one item and closes the coupon, each step through executeCommand with
	 * its code printed. Because executeCommand2 turns every exception into -1, nothing here throws
	 * and the method always returns true.
	 */
	public boolean autoTestVenda()
	{
		System.out.println(executeCommand("AbreCupom", "123.456.789-09"));
		System.out.println(executeCommand("VendeItem", "123", "Caneta", "FF", "I", "10", "2", "0,25", "%", "0000"));
		System.out.println(executeCommand("fechaCupom", "Dinheiro", "A", "$", "0000", "35,00", "Teste Exemplo"));

		return true;
	}

	//TODO Prover método para gerar string de diagnóstico
	public String diagnose()
	{
		String r = "";
		return r;
	}

	/**
	 * Becomes true after the first installLib pass that completes without an exception. From then
	 * on, unforced passes skip the bemaIO.sys check entirely, while forced passes ignore the flag.
	 */
	private boolean extracted = false;
	/**
	 * Static staging slots shared by every instance and every thread. A method writes the command
	 * name and arguments here just before AccessController.doPrivileged, and the anonymous action
	 * reads them back. The one-argument query methods reuse params the same way, so each call
	 * overwrites what the previous one left.
	 */
	private static String cmd;
	private static Object[] params;

	/**
	 * Extracts and registers the native files when forced, or when no earlier pass completed and
	 * bemaIO.sys is absent. Any exception is printed and swallowed, so the caller carries on and
	 * extracted keeps its old value.
	 */
	private void installLib(boolean forced)
	{
		try
		{
			// Example: a first unforced call with bemaIO.sys already in driverDir skips both steps
			// and just sets extracted. The retry path in init passes forced=true and runs both
			// steps.
			if (forced || (!extracted && !exists(driverDir + "\\bemaIO.sys")))
			{
				// Order matters here: regsvr registers files in systemDir that extractLib has just
				// written.
				extractLib();
				regsvr();
			}

			extracted = true;
		} catch (Exception e)
		{
			System.out.println("Erro: " + e.getMessage());
		}
	}

	/**
	 * Works for files and directories alike. winSystemDir uses it on a folder, and installLib uses
	 * it on a file.
	 */
	private boolean exists(String dir)
	{
		File f = new File(dir);
		return f.exists();
	}

	/**
	 * Streams the resource at url into dest through a 32-byte buffer, creating or truncating dest
	 * first. read returns -1 only at end of stream. Writing just i bytes keeps a short final read
	 * from adding leftover bytes from the previous chunk.
	 */
	private void download(String url, String dest) throws Exception
	{
		System.out.println("Download: " + url);
		OutputStream out = new FileOutputStream(new File(dest));
		URL u = new URL(url);
		InputStream ip = u.openStream();
		byte[] b = new byte[32];
		int i = -1;
		while ((i = ip.read(b)) != -1)
		{
			out.write(b, 0, i);
		}

		out.flush();
		out.close();
		ip.close();
	}

	/**
	 * Keeps a cached copy of BematechWin32.jar under Bematech in the user's home, downloading it
	 * only when that file is missing, then unpacks fourteen named entries. extract skips any
	 * target that already exists, so even a forced reinstall leaves existing files as they are.
	 */
	private void extractLib() throws Exception
	{
		File dir = new File(System.getProperty("user.home") + "\\Bematech");
		dir.mkdirs();
		File nativeLib = new File(System.getProperty("user.home") + "\\Bematech\\BematechWin32.jar");
		System.out.print(nativeLib.getAbsolutePath());
		System.out.println(" : " + nativeLib.exists());

		if (!nativeLib.exists())
		{

			// Resolved against getCodeBase, the URL of the directory the applet was loaded from,
			// so the jar is fetched from beside the applet's own files.
			URL u = new URL(getCodeBase(), "BematechWin32.jar");
			download(u.toString(), nativeLib.getPath());
		}
		// Only bemaIO.sys goes to driverDir; the rest, including the .REG file and the controls
		// regsvr later registers, go to systemDir. Each extraction succeeds or fails on its own,
		// because extract catches its own exceptions.
		extract(nativeLib, "jacob.dll", systemDir);
		extract(nativeLib, "bemaIO.sys", driverDir);
		extract(nativeLib, "MP2032.dll", systemDir);
		extract(nativeLib, "BemaMP32.ocx", systemDir);
		extract(nativeLib, "bemaIO.REG", systemDir);
		extract(nativeLib, "BemaFI32.ini", systemDir);
		extract(nativeLib, "BemaFI32.dll", systemDir);
		extract(nativeLib, "BemaMFD.dll", systemDir);
		extract(nativeLib, "BemaMFD2.dll", systemDir);
		extract(nativeLib, "AX6R32.dll", systemDir);
		extract(nativeLib, "BemaFisc.ocx", systemDir);
		extract(nativeLib, "DAO2535.TLB", systemDir);
		extract(nativeLib, "DAO350.dll", systemDir);
		extract(nativeLib, "MSJET35.dll", systemDir);
	}

	/**
	 * Chooses %SystemRoot%\system32 when that folder exists and %SystemRoot%\system otherwise,
	 * reading the environment variable afresh for each use.
	 */
	private String winSystemDir()
	{
		String dir = "";
		if (exists(System.getenv("SystemRoot") + "\\system32"))
		{
			dir = System.getenv("SystemRoot") + "\\system32";
		}
		else
		{
			dir = System.getenv("SystemRoot") + "\\system";
		}
		return dir;
	}

	/**
	 * Copies one jar entry to dest\name in 2048-byte chunks, but only if that target file does not
	 * exist yet. All exceptions are printed and swallowed despite the throws clause, so extractLib
	 * moves on to the next entry. A name absent from the jar gives a null entry, and the failure
	 * that follows also ends up in this catch.
	 */
	private void extract(File f, String name, String dest) throws Exception
	{
		try
		{
			final int BUFFER = 2048;

			// File(dest, name) joins the folder and the entry name with the platform separator, so
			// entry names are used as plain file names.
			File efile = new File(dest, name);
			System.out.print(efile.getAbsolutePath());
			System.out.println(" : " + f.exists());

			if (!efile.exists())
			{
				JarFile jar = new JarFile(f);

				ZipEntry entry = jar.getEntry(name);

				InputStream in = new BufferedInputStream(jar.getInputStream(entry));

				OutputStream out = new BufferedOutputStream(new FileOutputStream(efile));

				byte[] buffer = new byte[BUFFER];

				while (true)
				{
					int nBytes = in.read(buffer);

					// read on a non-empty buffer returns at least one byte or -1, so this test
					// only fires at end of stream.
					if (nBytes <= 0)
						break;

					out.write(buffer, 0, nBytes);
				}

				out.flush();
				out.close();
				in.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Imports bemaIO.REG silently with regedit, then registers the two .ocx controls and the
	 * DAO350 and MSJET35 DLLs with regsvr32. It waits for each process to finish before starting
	 * the next. The two .ocx registrations lack /s, so regsvr32 shows its result dialog and
	 * waitFor returns only after the dialog is dismissed.
	 */
	private void regsvr()
	{

		System.out.println("Registrando o Driver");
		// Separate try blocks mean a failed .REG import still lets the regsvr32 steps run.
		try
		{
			Process reg = Runtime.getRuntime().exec("regedit.exe /s \"" + systemDir + "\\bemaIO.REG\"");
			reg.waitFor();
		} catch (Exception e)
		{
			System.out.println("Erro ao tentar registrar o Driver: \n" + e.getMessage());
		}
		System.out.println("Registrando BemaMP32.ocx e BemaFisc.ocx");
		Process p;
		try
		{

			// Within this block any failure stops the remaining registrations. Exit codes of the
			// processes are not read.
			p = Runtime.getRuntime().exec("regsvr32.exe \"" + systemDir + "\\BemaMP32.ocx\"");
			p.waitFor();
			p = Runtime.getRuntime().exec("regsvr32.exe \"" + systemDir + "\\BemaFisc.ocx\"");
			p.waitFor();
			p = Runtime.getRuntime().exec("regsvr32.exe /s \"" + systemDir + "\\DAO350.dll\"");
			p.waitFor();
			p = Runtime.getRuntime().exec("regsvr32.exe /s \"" + systemDir + "\\MSJET35.dll\"");
			p.waitFor();
		} catch (Exception e)
		{
			System.out.println("Erro ao tentar registrar os drivers da impressora bematech: \n" + e.getMessage());
		}
	}

	/**
	 * Fixed-arity overloads, from zero to twelve arguments, each pack their arguments into an
	 * array in order and hand it to executeCommand2. That method returns the control's integer
	 * result or -1. Example: executeCommand("FechaPorta") sends an empty array through callN.
	 */
	public int executeCommand(final String command)
	{
		return executeCommand2(command, new Object[]
		{});
	}

	public int executeCommand(final String command, final Object param1)
	{
		return executeCommand2(command, new Object[]
		{ param1 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6,
			final Object param7)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6, param7 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6,
			final Object param7, final Object param8)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6, param7, param8 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6,
			final Object param7, final Object param8, final Object param9)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6, param7, param8, param9 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6,
			final Object param7, final Object param8, final Object param9, final Object param10)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6, param7, param8, param9, param10 });
	}

	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6,
			final Object param7, final Object param8, final Object param9, final Object param10, final Object param11)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11 });
	}

	/**
	 * Twelve is the largest fixed arity. A caller passing an Object[] reaches the array overload
	 * below instead, which accepts only up to eleven elements.
	 */
	public int executeCommand(final String command, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5, final Object param6,
			final Object param7, final Object param8, final Object param9, final Object param10, final Object param11, final Object param12)
	{
		return executeCommand2(command, new Object[]
		{ param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12 });
	}

	/**
	 * Chooses the JACOB call by element count. From 0 to 8 elements are wrapped in Variants and
	 * passed to Dispatch.call, 9 to 11 go to Dispatch.callN as the raw array, and any other count
	 * prints a message and returns -1 without touching the control. Example: a 12-element array
	 * hits default and returns -1. A null array fails on length inside the try and also returns
	 * -1.
	 */
	public int executeCommand(final String command, final Object[] params)
	{
		// The name and the array are staged in the static fields and read back inside the action.
		HTMLBematechPrinterApplet.cmd = command;
		HTMLBematechPrinterApplet.params = params;

		// doPrivileged lets the COM call run with the applet's own permissions even when the call
		// chain started in less-privileged page script.
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				String cmd = HTMLBematechPrinterApplet.cmd;
				Object[] pars = HTMLBematechPrinterApplet.params;

				try
				{
					switch (HTMLBematechPrinterApplet.params.length)
					{
					case 0:
						return Dispatch.call(ocxBematech, cmd).toInt();
					case 1:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0])).toInt();
					case 2:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1])).toInt();
					case 3:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1]), new Variant(pars[2])).toInt();
					case 4:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1]), new Variant(pars[2]), new Variant(pars[3])).toInt();
					case 5:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1]), new Variant(pars[2]), new Variant(pars[3]), new Variant(pars[4])).toInt();
					case 6:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1]), new Variant(pars[2]), new Variant(pars[3]), new Variant(pars[4]),
								new Variant(pars[5]))
								.toInt();
					case 7:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1]), new Variant(pars[2]), new Variant(pars[3]), new Variant(pars[4]),
								new Variant(pars[5]), new Variant(pars[6])).toInt();
					case 8:
						return Dispatch.call(ocxBematech, cmd, new Variant(pars[0]), new Variant(pars[1]), new Variant(pars[2]), new Variant(pars[3]), new Variant(pars[4]),
								new Variant(pars[5]), new Variant(pars[6]), new Variant(pars[7])).toInt();
					case 9:
					case 10:
					case 11:
						// Above eight arguments the array goes to callN unwrapped, leaving the
						// conversion of the plain objects to JACOB.
						return Dispatch.callN(ocxBematech, cmd, pars).toInt();
					default:
						System.out.println("Quantidade de parâmetros incorreta: " + HTMLBematechPrinterApplet.params.length);
						return -1;
					}
				} catch (Exception e)
				{
					System.out.println(e.getMessage());
					return -1;
				}
			}
		});
	}

	/**
	 * Sends any number of arguments to Dispatch.callN in one privileged call, with no count limit,
	 * and returns the integer result. Every fixed-arity executeCommand overload ends up here.
	 */
	public int executeCommand2(final String command, final Object[] params)
	{
		HTMLBematechPrinterApplet.cmd = command;
		HTMLBematechPrinterApplet.params = params;

		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				String cmd = HTMLBematechPrinterApplet.cmd;
				Object[] pars = HTMLBematechPrinterApplet.params;

				try
				{
					// Any exception from the call or from toInt is printed and turned into -1.
					return Dispatch.callN(ocxBematech, cmd, pars).toInt();
				} catch (Exception e)
				{
					System.out.println(e.getMessage());
					return -1;
				}
			}
		});
	}

//Impressora Fiscal

	public String retornoImpressora()
	{
		// Pattern for the query methods that follow: create empty BemaInteger or BemaString
		// holders, let the static Bematech function fill them, and read them back inside
		// doPrivileged. These calls go through the Bematech class rather than ocxBematech, so they
		// don't depend on which component init created. Example: three integer holders filled with
		// 6, 0 and 0 make listToJs return the text [6,0,0].
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaInteger ACK = new BemaInteger();
				BemaInteger ST1 = new BemaInteger();
				BemaInteger ST2 = new BemaInteger();

				Bematech.RetornoImpressora(ACK, ST1, ST2);

				List<Integer> returnList = new ArrayList<>();
				returnList.add(ACK.getNumber());
				returnList.add(ST1.getNumber());
				returnList.add(ST2.getNumber());

				return listToJs(returnList);
			}
		});
	}

	//return valorAcrescimo
	public String acrescimos()
	{
		// The single holder's buffer is returned as is, with no quoting or escaping. Only the
		// queries that return several values go through listToJs.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString valorAcrescimo = new BemaString();

				Bematech.Acrescimos(valorAcrescimo);

				return valorAcrescimo.getBuffer();
			}
		});
	}

	// return valorDesconto
	public String cancelamentos()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString valorDesconto = new BemaString();

				Bematech.Cancelamentos(valorDesconto);

				return valorDesconto.getBuffer();
			}
		});
	}

	// return CGC, InscricaoEstadual
	public String CGCIE()
	{
		// Two string holders come back as a quoted, escaped array. Example: buffers 12 and 34 give
		// ["12","34"], with the CGC value first.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString CGC = new BemaString();
				BemaString inscricaoEstadual = new BemaString();

				Bematech.CGC_IE(CGC, inscricaoEstadual);

				List<String> returnList = new ArrayList<>();
				returnList.add(CGC.getBuffer());
				returnList.add(inscricaoEstadual.getBuffer());

				return listToJs(returnList);
			}
		});
	}

	// return Buffer
	public String clicheProprietario()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString clicheProprietario = new BemaString();

				Bematech.ClicheProprietario(clicheProprietario);

				return clicheProprietario.getBuffer();
			}
		});
	}

	// return contadores
	public String contadoresTotalizadoresNaoFiscais()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString contadores = new BemaString();

				Bematech.ContadoresTotalizadoresNaoFiscais(contadores);

				return contadores.getBuffer();
			}
		});
	}

	// return dadosReducao
	public String dadosUltimaReducao()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString dadosReducao = new BemaString();

				Bematech.DadosUltimaReducao(dadosReducao);

				return dadosReducao.getBuffer();
			}
		});
	}

	// return data, hora
	public String dataHoraImpressora()
	{
		// The date and the time arrive in separate holders and are returned as a two-element
		// string array, date first.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString data = new BemaString();
				BemaString hora = new BemaString();

				Bematech.DataHoraImpressora(data, hora);

				List<String> returnList = new ArrayList<>();
				returnList.add(data.getBuffer());
				returnList.add(hora.getBuffer());

				return listToJs(returnList);

			}
		});
	}

	// return dataReducao, horaReducao
	public String dataHoraReducao()
	{
		// Same two-element string shape as dataHoraImpressora, filled by a different Bematech
		// function.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString dataReducao = new BemaString();
				BemaString horaReducao = new BemaString();

				Bematech.DataHoraReducao(dataReducao, horaReducao);

				List<String> returnList = new ArrayList<>();
				returnList.add(dataReducao.getBuffer());
				returnList.add(horaReducao.getBuffer());

				return listToJs(returnList);
			}
		});

	}

	// return dataMovimento
	public String dataMovimento()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString dataMovimento = new BemaString();

				Bematech.DataMovimento(dataMovimento);

				return dataMovimento.getBuffer();
			}
		});
	}

	// return descontos
	public String descontos()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString descontos = new BemaString();

				Bematech.Descontos(descontos);

				return descontos.getBuffer();
			}
		});
	}

	/**
	 * An integer holder is returned through getNumber and unboxing as a plain int, without
	 * listToJs.
	 */
	public int flagsFiscais()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger flagFiscal = new BemaInteger();

				Bematech.FlagsFiscais(flagFiscal);

				return flagFiscal.getNumber();
			}
		});
	}

	// return flagAliquota1, flagAliquota2
	public String flagsVinculacaoIss()
	{
		// Two integer flags come back unquoted. Example: holders 1 and 0 give [1,0].
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaInteger flagAliquota1 = new BemaInteger();
				BemaInteger flagAliquota2 = new BemaInteger();

				Bematech.FlagsVinculacaoIss(flagAliquota1, flagAliquota2);

				List<Integer> returnList = new ArrayList<>();
				returnList.add(flagAliquota1.getNumber());
				returnList.add(flagAliquota2.getNumber());

				return listToJs(returnList);
			}
		});
	}

	public String grandeTotal()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString grandeTotalImpressora = new BemaString();

				Bematech.GrandeTotal(grandeTotalImpressora);

				return grandeTotalImpressora.getBuffer();
			}
		});
	}

	// return minutosImprimindo
	public String minutosImprimindo()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString minutosImprimindo = new BemaString();

				Bematech.MinutosImprimindo(minutosImprimindo);

				return minutosImprimindo.getBuffer();
			}
		});
	}

	public String minutosLigada()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString minutosLigada = new BemaString();

				Bematech.MinutosLigada(minutosLigada);

				return minutosLigada.getBuffer();
			}
		});
	}

	public String modeloImpressora()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString modeloImpressora = new BemaString();

				Bematech.ModeloImpressora(modeloImpressora);

				return modeloImpressora.getBuffer();
			}
		});
	}

	public int monitoramentoPapel()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger linhasImpressas = new BemaInteger();

				Bematech.MonitoramentoPapel(linhasImpressas);

				return linhasImpressas.getNumber();
			}
		});
	}

	public String numeroCaixa()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroCaixa = new BemaString();

				Bematech.NumeroCaixa(numeroCaixa);

				return numeroCaixa.getBuffer();
			}
		});
	}

	public String numeroCupom()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroCupom = new BemaString();

				Bematech.NumeroCupom(numeroCupom);

				return numeroCupom.getBuffer();
			}
		});
	}

	public String numeroCuponsCancelados()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroCuponsCancelados = new BemaString();

				Bematech.NumeroCuponsCancelados(numeroCuponsCancelados);

				return numeroCuponsCancelados.getBuffer();
			}
		});
	}

	public String numeroIntervencoes()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString intervencoes = new BemaString();

				Bematech.NumeroIntervencoes(intervencoes);

				return intervencoes.getBuffer();
			}
		});
	}

	public String numeroLoja()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroLoja = new BemaString();

				Bematech.NumeroLoja(numeroLoja);

				return numeroLoja.getBuffer();
			}
		});
	}

	public String numeroOperacoesNaoFiscais()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroOperacoes = new BemaString();

				Bematech.NumeroOperacoesNaoFiscais(numeroOperacoes);

				return numeroOperacoes.getBuffer();
			}
		});
	}

	public String numeroReducoes()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroReducoes = new BemaString();

				Bematech.NumeroReducoes(numeroReducoes);

				return numeroReducoes.getBuffer();
			}
		});
	}

	public String numeroSerie()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroSerie = new BemaString();

				Bematech.NumeroSerie(numeroSerie);

				return numeroSerie.getBuffer();
			}
		});
	}

	public String numeroSerieCriptografado()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroSerieCriptografado = new BemaString();

				Bematech.NumeroSerieCriptografado(numeroSerieCriptografado);

				return numeroSerieCriptografado.getBuffer();
			}
		});

	}

	/**
	 * Stages the argument in the static params and casts it back to String inside the action. A
	 * non-String argument throws ClassCastException, which passes out of doPrivileged to the
	 * caller. The input goes to Bematech as a plain String; only the output uses a holder.
	 */
	public String numeroSerieDescriptografado(Object numeroSerieCriptografado)
	{
		params = new Object[] { numeroSerieCriptografado };

		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				String numeroSerieCriptografado = (String) params[0];
				BemaString numeroSerieDescriptografado = new BemaString();

				Bematech.NumeroSerieDescriptografado(numeroSerieCriptografado, numeroSerieDescriptografado);

				return numeroSerieDescriptografado.getBuffer();
			}
		});

	}

	public String numeroSubstituicoesProprietario()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroSubstituicoes = new BemaString();

				Bematech.NumeroSubstituicoesProprietario(numeroSubstituicoes);

				return numeroSubstituicoes.getBuffer();
			}
		});

	}

	public String retornoAliquotas()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString aliquotas = new BemaString();

				Bematech.RetornoAliquotas(aliquotas);

				return aliquotas.getBuffer();
			}
		});

	}

	public String simboloMoeda()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString simboloMoeda = new BemaString();

				Bematech.SimboloMoeda(simboloMoeda);

				return simboloMoeda.getBuffer();
			}
		});
	}

	// return subTotal
	public String subTotal()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString subTotal = new BemaString();

				Bematech.SubTotal(subTotal);

				return subTotal.getBuffer();
			}
		});
	}

	public String totalIcmsCupom()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString TotalICMS = new BemaString();

				Bematech.TotalIcmsCupom(TotalICMS);

				return TotalICMS.getBuffer();
			}
		});
	}

	public String ultimoItemVendido()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString ultimoItemVendido = new BemaString();

				Bematech.UltimoItemVendido(ultimoItemVendido);

				return ultimoItemVendido.getBuffer();
			}
		});
	}

	/**
	 * Same staging as numeroSerieDescriptografado. The argument overwrites whatever params held
	 * from the previous call before the action reads it.
	 */
	public String valorFormaPagamento(Object formaPagamento)
	{
		params = new Object[] { formaPagamento };

		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				String formaPagamento = (String) params[0];
				BemaString TotalICMS = new BemaString();

				Bematech.ValorFormaPagamento(formaPagamento, TotalICMS);

				return TotalICMS.getBuffer();
			}
		});
	}

	public String valorPagoUltimoCupom()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString valorUltimoCupom = new BemaString();

				Bematech.ValorPagoUltimoCupom(valorUltimoCupom);

				return valorUltimoCupom.getBuffer();
			}
		});
	}

	/**
	 * Stages its one argument in params like the other single-input queries and returns the
	 * holder's buffer unescaped.
	 */
	public String valorTotalizadorNaoFiscal(Object totalizador)
	{
		params = new Object[] { totalizador };

		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				String totalizador = (String) params[0];
				BemaString valorTotalizador = new BemaString();

				Bematech.ValorTotalizadorNaoFiscal(totalizador, valorTotalizador);

				return valorTotalizador.getBuffer();
			}
		});
	}

	public String vendaBruta()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString vendaBrutaDia = new BemaString();

				Bematech.VendaBruta(vendaBrutaDia);

				return vendaBrutaDia.getBuffer();
			}
		});
	}

	public String verificaAliquotasIss()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString aliquotasISS = new BemaString();

				Bematech.VerificaAliquotasISS(aliquotasISS);

				return aliquotasISS.getBuffer();
			}
		});

	}

	public String verificaDepartamentos()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString departamentos = new BemaString();

				Bematech.VerificaDepartamentos(departamentos);

				return departamentos.getBuffer();
			}
		});

	}

	// return flagEprom
	public String verificaEpromConectada()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString flagEprom = new BemaString();

				Bematech.VerificaEpromConectada(flagEprom);

				return flagEprom.getBuffer();
			}
		});

	}

	// return ACK, ST1, ST2
	public String verificaEstadoImpressora()
	{
		// Same three-integer array shape as retornoImpressora, built from a separate Bematech
		// function.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaInteger ACK = new BemaInteger();
				BemaInteger ST1 = new BemaInteger();
				BemaInteger ST2 = new BemaInteger();

				Bematech.VerificaEstadoImpressora(ACK, ST1, ST2);

				List<Integer> returnList = new ArrayList<>();
				returnList.add(ACK.getNumber());
				returnList.add(ST1.getNumber());
				returnList.add(ST2.getNumber());

				return listToJs(returnList);
			}
		});

	}

	public String verificaFormasPagamento()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString formasPagamento = new BemaString();

				Bematech.VerificaFormasPagamento(formasPagamento);

				return formasPagamento.getBuffer();
			}
		});

	}

	public String verificaIndiceAliquotasIss()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString indiceAliquotas = new BemaString();

				Bematech.VerificaIndiceAliquotasIss(indiceAliquotas);

				return indiceAliquotas.getBuffer();
			}
		});

	}

	public String verificaModoOperacao()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString modoOperacao = new BemaString();

				Bematech.VerificaModoOperacao(modoOperacao);

				return modoOperacao.getBuffer();
			}
		});

	}

	public String verificaRecebimentoNaoFiscal()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString recebimentos = new BemaString();

				Bematech.VerificaRecebimentoNaoFiscal(recebimentos);

				return recebimentos.getBuffer();
			}
		});

	}

	public int verificaReducaoZAutomatica()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger flagReducaoZ = new BemaInteger();

				Bematech.VerificaReducaoZAutomatica(flagReducaoZ);

				return flagReducaoZ.getNumber();
			}
		});
	}

	public int verificaTipoImpressora()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger tipoImpressora = new BemaInteger();

				Bematech.VerificaTipoImpressora(tipoImpressora);

				return tipoImpressora.getNumber();
			}
		});
	}

	public String verificaTotalizadoresNaoFiscais()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString totalizadores = new BemaString();

				Bematech.VerificaTotalizadoresNaoFiscais(totalizadores);

				return totalizadores.getBuffer();
			}
		});

	}

	public String verificaTotalizadoresParciais()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString totalizadoresParciais = new BemaString();

				Bematech.VerificaTotalizadoresParciais(totalizadoresParciais);

				return totalizadoresParciais.getBuffer();
			}
		});

	}

	// return flagTruncamento
	public String verificaTruncamento()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString flagTruncamento = new BemaString();

				Bematech.VerificaTruncamento(flagTruncamento);

				return flagTruncamento.getBuffer();
			}
		});
	}

	public String versaoFirmware()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString versaoFirmware = new BemaString();

				Bematech.VersaoFirmware(versaoFirmware);

				return versaoFirmware.getBuffer();
			}
		});
	}

	public int verificaStatusCheque()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger statusCheque = new BemaInteger();

				Bematech.VerificaStatusCheque(statusCheque);

				return statusCheque.getNumber();
			}
		});
	}

	//impressora MFD

	public String contadorBilhetePassagem()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroBilhetes = new BemaString();

				Bematech.ContadorBilhetePassagem(numeroBilhetes);

				return numeroBilhetes.getBuffer();
			}
		});
	}

	//return ACK, ST1, ST2, ST3
	public String retornoImpressoraMFD()
	{
		// Four integer holders give a four-element array. Example: 6, 0, 0 and 0 give [6,0,0,0].
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaInteger ACK = new BemaInteger();
				BemaInteger ST1 = new BemaInteger();
				BemaInteger ST2 = new BemaInteger();
				BemaInteger ST3 = new BemaInteger();

				Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);

				List<Integer> returnList = new ArrayList<>();
				returnList.add(ACK.getNumber());
				returnList.add(ST1.getNumber());
				returnList.add(ST2.getNumber());
				returnList.add(ST3.getNumber());

				return listToJs(returnList);
			}
		});
	}

	public String verificaCancelamentoCupom2HorasMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString flagCancelamento = new BemaString();

				Bematech.VerificaCancelamentoCupom2HorasMFD(flagCancelamento);

				return flagCancelamento.getBuffer();
			}
		});
	}

	public String LeituraChequeMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString codigoCMC7 = new BemaString();

				Bematech.LeituraChequeMFD(codigoCMC7);

				return codigoCMC7.getBuffer();
			}
		});
	}

	public String CNPJMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString CNPJ = new BemaString();

				Bematech.CNPJMFD(CNPJ);

				return CNPJ.getBuffer();
			}
		});
	}

	public String comprovantesNaoFiscaisNaoEmitidosMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString comprovantes = new BemaString();

				Bematech.ComprovantesNaoFiscaisNaoEmitidosMFD(comprovantes);

				return comprovantes.getBuffer();
			}
		});
	}

	public String contadorComprovantesCreditoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString comprovantes = new BemaString();

				Bematech.ContadorComprovantesCreditoMFD(comprovantes);

				return comprovantes.getBuffer();
			}
		});
	}

	public String contadorCupomFiscalMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString cuponsEmitidos = new BemaString();

				Bematech.ContadorCupomFiscalMFD(cuponsEmitidos);

				return cuponsEmitidos.getBuffer();
			}
		});
	}

	public String contadoresTotalizadoresNaoFiscaisMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString contadores = new BemaString();

				Bematech.ContadoresTotalizadoresNaoFiscaisMFD(contadores);

				return contadores.getBuffer();
			}
		});
	}

	public String contadorFitaDetalheMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString contadorFita = new BemaString();

				Bematech.ContadorFitaDetalheMFD(contadorFita);

				return contadorFita.getBuffer();
			}
		});
	}

	public String contadorOperacoesNaoFiscaisCanceladasMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString operacoesCanceladas = new BemaString();

				Bematech.ContadorOperacoesNaoFiscaisCanceladasMFD(operacoesCanceladas);

				return operacoesCanceladas.getBuffer();
			}
		});
	}

	public String contadorRelatoriosGerenciaisMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString relatorios = new BemaString();

				Bematech.ContadorRelatoriosGerenciaisMFD(relatorios);

				return relatorios.getBuffer();
			}
		});
	}

	public String dadosUltimaReducaoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString dadosReducao = new BemaString();

				Bematech.DadosUltimaReducaoMFD(dadosReducao);

				return dadosReducao.getBuffer();
			}
		});
	}

	public String dataHoraUltimoDocumentoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString dataHora = new BemaString();

				Bematech.DataHoraUltimoDocumentoMFD(dataHora);

				return dataHora.getBuffer();
			}
		});
	}

	public String dataMovimentoUltimaReducaoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString dataMovimento = new BemaString();

				Bematech.DataMovimentoUltimaReducaoMFD(dataMovimento);

				return dataMovimento.getBuffer();
			}
		});
	}

	public String grandeTotalUltimaReducaoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString grandeTotal = new BemaString();

				Bematech.GrandeTotalUltimaReducaoMFD(grandeTotal);

				return grandeTotal.getBuffer();
			}
		});
	}

	/**
	 * Both values are strings, so they come back quoted. Example: buffers 100 and 150 give
	 * ["100","150"].
	 */
	public String inicioFimCOOsMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString COOInicial = new BemaString();
				BemaString COOFinal = new BemaString();

				Bematech.InicioFimCOOsMFD(COOInicial, COOFinal);

				List<String> returnList = new ArrayList<>();
				returnList.add(COOInicial.getBuffer());
				returnList.add(COOFinal.getBuffer());

				return listToJs(returnList);
			}
		});
	}

	public String inicioFimGTsMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString grandeTotalInicial = new BemaString();
				BemaString grandeTotalFinal = new BemaString();

				Bematech.InicioFimGTsMFD(grandeTotalInicial, grandeTotalFinal);

				List<String> returnList = new ArrayList<>();
				returnList.add(grandeTotalInicial.getBuffer());
				returnList.add(grandeTotalFinal.getBuffer());

				return listToJs(returnList);
			}
		});
	}

	public String inscricaoEstadualMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString inscricaoEstadual = new BemaString();

				Bematech.InscricaoEstadualMFD(inscricaoEstadual);

				return inscricaoEstadual.getBuffer();
			}
		});
	}

	public String inscricaoMunicipalMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString inscricaoMunicipal = new BemaString();

				Bematech.InscricaoMunicipalMFD(inscricaoMunicipal);

				return inscricaoMunicipal.getBuffer();
			}
		});
	}

	/**
	 * Three string holders give a three-element quoted array, in the order the holders are passed
	 * to the function.
	 */
	public String marcaModeloTipoImpressoraMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString marca = new BemaString();
				BemaString modelo = new BemaString();
				BemaString tipo = new BemaString();

				Bematech.MarcaModeloTipoImpressoraMFD(marca, modelo, tipo);

				List<String> returnList = new ArrayList<>();
				returnList.add(marca.getBuffer());
				returnList.add(modelo.getBuffer());
				returnList.add(tipo.getBuffer());

				return listToJs(returnList);
			}
		});
	}

	public String minutosEmitindoDocumentosFiscaisMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString minutos = new BemaString();

				Bematech.MinutosEmitindoDocumentosFiscaisMFD(minutos);

				return minutos.getBuffer();
			}
		});
	}

	public String numeroSerieMemoriaMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroSerieMFD = new BemaString();

				Bematech.NumeroSerieMemoriaMFD(numeroSerieMFD);

				return numeroSerieMFD.getBuffer();
			}
		});
	}

	public String numeroSerieMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString numeroSerie = new BemaString();

				Bematech.NumeroSerieMFD(numeroSerie);

				return numeroSerie.getBuffer();
			}
		});
	}

	public String percentualLivreMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString memoriaLivre = new BemaString();

				Bematech.PercentualLivreMFD(memoriaLivre);

				return memoriaLivre.getBuffer();
			}
		});
	}

	public String reducoesRestantesMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString reducoes = new BemaString();

				Bematech.ReducoesRestantesMFD(reducoes);

				return reducoes.getBuffer();
			}
		});
	}

	public int statusEstendidoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger status = new BemaInteger();

				Bematech.StatusEstendidoMFD(status);

				return status.getNumber();
			}
		});
	}

	public String subTotalComprovanteNaoFiscalMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString subtotal = new BemaString();

				Bematech.SubTotalComprovanteNaoFiscalMFD(subtotal);

				return subtotal.getBuffer();
			}
		});
	}

	public String tamanhoTotalMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString memoriaLivre = new BemaString();

				Bematech.TamanhoTotalMFD(memoriaLivre);

				return memoriaLivre.getBuffer();
			}
		});
	}

	public String tempoOperacionalMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString tempoOperacional = new BemaString();

				Bematech.TempoOperacionalMFD(tempoOperacional);

				return tempoOperacional.getBuffer();
			}
		});
	}

	public String tempoRestanteComprovanteMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString tempo = new BemaString();

				Bematech.TempoRestanteComprovanteMFD(tempo);

				return tempo.getBuffer();
			}
		});
	}

	public String totalLivreMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString memoriaLivre = new BemaString();

				Bematech.TotalLivreMFD(memoriaLivre);

				return memoriaLivre.getBuffer();
			}
		});
	}

	public String UFProprietarioMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString UF = new BemaString();

				Bematech.UFProprietarioMFD(UF);

				return UF.getBuffer();
			}
		});
	}

	/**
	 * Staged through params like valorFormaPagamento, but it calls the MFD function of the
	 * Bematech class.
	 */
	public String valorFormaPagamentoMFD(Object formaPagamento)
	{
		params = new Object[] { formaPagamento };

		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString valor = new BemaString();
				String formaPagamento = (String) params[0];

				Bematech.ValorFormaPagamentoMFD(formaPagamento, valor);

				return valor.getBuffer();
			}
		});
	}

	public String valorTotalizadorNaoFiscalMFD(Object totalizador)
	{
		params = new Object[] { totalizador };

		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString valor = new BemaString();
				String totalizador = (String) params[0];

				Bematech.ValorTotalizadorNaoFiscalMFD(totalizador, valor);

				return valor.getBuffer();
			}
		});
	}

	//Return ACK, ST1, ST2, ST3
	public String verificaEstadoImpressoraMFD()
	{
		// Four integer holders again, in the same array shape as retornoImpressoraMFD.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaInteger ACK = new BemaInteger();
				BemaInteger ST1 = new BemaInteger();
				BemaInteger ST2 = new BemaInteger();
				BemaInteger ST3 = new BemaInteger();

				Bematech.VerificaEstadoImpressoraMFD(ACK, ST1, ST2, ST3);

				List<Integer> returnList = new ArrayList<>();
				returnList.add(ACK.getNumber());
				returnList.add(ST1.getNumber());
				returnList.add(ST2.getNumber());
				returnList.add(ST3.getNumber());

				return listToJs(returnList);
			}
		});
	}

	public int verificaFlagCorteMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				BemaInteger flag = new BemaInteger();

				Bematech.VerificaFlagCorteMFD(flag);

				return flag.getNumber();
			}
		});
	}

	public String verificaFormasPagamentoMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString formasPagamento = new BemaString();

				Bematech.VerificaFormasPagamentoMFD(formasPagamento);

				return formasPagamento.getBuffer();
			}
		});
	}

	public String verificaRecebimentoNaoFiscalMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString recebimentos = new BemaString();

				Bematech.VerificaRecebimentoNaoFiscalMFD(recebimentos);

				return recebimentos.getBuffer();
			}
		});
	}

	public String verificaRelatorioGerencialMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString relatorios = new BemaString();

				Bematech.VerificaRelatorioGerencialMFD(relatorios);

				return relatorios.getBuffer();
			}
		});
	}

	public String verificaSensorPoucoPapelMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString flag = new BemaString();

				Bematech.VerificaSensorPoucoPapelMFD(flag);

				return flag.getBuffer();
			}
		});
	}

	public String verificaTotalizadoresNaoFiscaisMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString totalizadores = new BemaString();

				Bematech.VerificaTotalizadoresNaoFiscaisMFD(totalizadores);

				return totalizadores.getBuffer();
			}
		});
	}

	public String verificaTotalizadoresParciaisMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString totalizadores = new BemaString();

				Bematech.VerificaTotalizadoresParciaisMFD(totalizadores);

				return totalizadores.getBuffer();
			}
		});
	}

	public String versaoFirmwareMFD()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				BemaString versaoFirmware = new BemaString();

				Bematech.VersaoFirmwareMFD(versaoFirmware);

				return versaoFirmware.getBuffer();
			}
		});
	}

	/**
	 * Altera o símbolo da moeda.
	 * 
	 * @param simboloMoeda
	 * @return
	 */
	public int alteraSimboloMoeda(String simboloMoeda)
	{
		// From here on, methods call members of ocxBematech directly, with no doPrivileged and no
		// catch. A failed COM call therefore throws to the caller instead of returning -1. Each
		// Variant takes its type from the Java parameter, so String and int arguments reach the
		// control as string and integer Variants.
		return Dispatch.call(ocxBematech, "AlteraSimboloMoeda", new Variant(simboloMoeda)).toInt();
	}

	/**
	 * Define o espaçamento entre as linhas.
	 * 
	 * @param espacoLinhas
	 * @return
	 */
	public int espacoEntreLinhas(int espacoLinhas)
	{
		return Dispatch.call(ocxBematech, "EspacoEntreLinhas", new Variant(espacoLinhas)).toInt();
	}

	/**
	 * Define a força de impacto das agulhas da cabeça de impressão.
	 * 
	 * @param forcaImpacto
	 * @return
	 */
	public int forcaImpactoAgulhas(int forcaImpacto)
	{
		return Dispatch.call(ocxBematech, "ForcaImpactoAgulhas", new Variant(forcaImpacto)).toInt();
	}

	/**
	 * Programa o número de linhas de avanço entre cada cupom.
	 * 
	 * @param espacoCupons
	 * @return
	 */
	public int linhasEntreCupons(int espacoCupons)
	{
		return Dispatch.call(ocxBematech, "LinhasEntreCupons", new Variant(espacoCupons)).toInt();
	}

	/**
	 * Programa o nome do departamento na posição informada.
	 * 
	 * @param posicaoDepartamento
	 * @param departamento
	 * @return
	 */
	public int nomeiaDepartamento(int posicaoDepartamento, String departamento)
	{
		// Two arguments in order, the integer position first and the name second.
		return Dispatch.call(ocxBematech, "NomeiaDepartamento", new Variant(posicaoDepartamento), new Variant(departamento)).toInt();
	}

	/**
	 * Programa o nome de um totalizador não sujeito a ICMS.
	 * 
	 * @param posicaoTotalizador
	 * @param totalizador
	 * @return
	 */
	public int nomeiaTotalizadorNaoSujeitoIcms(int posicaoTotalizador, String totalizador)
	{
		return Dispatch.call(ocxBematech, "NomeiaTotalizadorNaoSujeitoIcms", new Variant(posicaoTotalizador), new Variant(totalizador)).toInt();
	}

	/**
	 * Programa uma alíquota na impressora.
	 * 
	 * @param valorAlicota
	 * @param vinculoAlicota
	 * @return
	 */
	public int programaAliquota(String valorAlicota, int vinculoAlicota)
	{
		// autoTest calls this with "1200" and 1, which sends one string Variant and one integer
		// Variant.
		return Dispatch.call(ocxBematech, "ProgramaAliquota", new Variant(valorAlicota), new Variant(vinculoAlicota)).toInt();
	}

	/**
	 * Programa a impressora para arredondamento.
	 * 
	 * @return
	 */
	public int programaArredondamento()
	{
		return Dispatch.call(ocxBematech, "ProgramaArredondamento").toInt();
	}

	/**
	 * Programa o horário de verão na impressora.
	 * 
	 * @return
	 */
	public int programaHorarioVerao()
	{
		return Dispatch.call(ocxBematech, "ProgramaHorarioVerao").toInt();
	}

	/**
	 * Programa a impressora para truncamento.
	 * 
	 * @return
	 */
	public int programaTruncamento()
	{
		return Dispatch.call(ocxBematech, "ProgramaTruncamento").toInt();
	}

	// ///////////////////////////////
	// Abertura e fechamento do cupom//
	// ///////////////////////////////

	/**
	 * Abre um cupom fiscal.
	 * 
	 * @param CPFCNPJ
	 * @return
	 */
	public int abreCupom(String CPFCNPJ)
	{
		// autoTest also reaches this control member through executeCommand("AbreCupom", ...); both
		// routes send a single string argument.
		return Dispatch.call(ocxBematech, "AbreCupom", new Variant(CPFCNPJ)).toInt();
	}

	/**
	 * Aumenta a descrição do item no cupom.
	 * 
	 * @param descricaoItem
	 * @return
	 */
	public int aumentaDescricaoItem(String descricaoItem)
	{
		return Dispatch.call(ocxBematech, "AumentaDescricaoItem", new Variant(descricaoItem)).toInt();
	}

	/**
	 * Seta o texto para a unidade de medida do item vendido.
	 * 
	 * @param unidadeMedida
	 * @return
	 */
	public int usaUnidadeMedida(String unidadeMedida)
	{
		return Dispatch.call(ocxBematech, "UsaUnidadeMedida", new Variant(unidadeMedida)).toInt();
	}

	/**
	 * Registra a venda de um item no cupom.
	 * 
	 * @param codigo
	 * @param descricao
	 * @param aliquota
	 * @param tipoQuantidade
	 * @param quantidade
	 * @param casasDecimais
	 * @param valorUnitario
	 * @param tipoDesconto
	 * @param valorDesconto
	 * @return
	 */	
	public int vendeItem(String codigo, String descricao, String aliquota, String tipoQuantidade, String quantidade, int casasDecimais, String valorUnitario, String tipoDesconto,
		String valorDesconto)
	{
		// Passed to callN as a nine-element array of pre-built Variants, the route executeCommand
		// also uses for nine or more arguments. casasDecimais alone goes in as an integer; the
		// other eight are strings.
		return Dispatch
			.callN(ocxBematech, "VendeItem", new Object[]
		{ new Variant(codigo)/* Código do Produto */, new Variant(descricao)/* Descrição do Produto */, new Variant(aliquota)/* Aliquota */, new Variant(tipoQuantidade)/* Tipo de quantidade */, new
			Variant(quantidade)/* Quantidade */, new Variant(casasDecimais)/* Casas decimais */, new Variant(valorUnitario)/* Valor decimal unitário do produto */, new Variant(tipoDesconto), new Variant(valorDesconto)
		}).toInt();
	}

	/**
	 * Registra a venda de um item vinculado a um departamento.
	 * 
	 * @param codigo
	 * @param descricao
	 * @param aliquota
	 * @param valor
	 * @param quantidade
	 * @param acrescimo
	 * @param desconto
	 * @param indice
	 * @param unidade
	 * @return
	 */
	
	public int vendeItemDepartamento(String codigo, String descricao, String aliquota, String valor, String quantidade, String acrescimo, String desconto, String indice, String unidade)
	{
		// All nine arguments are strings here, including the index, and they again go to callN as
		// an array.
		return Dispatch
			.callN(ocxBematech, "VendeItemDepartamento", new Object[]
		{ new Variant(codigo)/* Código do Produto */, new Variant(descricao)/* Descrição do Produto */, new Variant(aliquota)/* Aliquota */, new Variant(valor)/* Valor decimal unitário do produto */, new
			Variant(quantidade)/* Quantidade */, new Variant(acrescimo), new Variant(desconto), new Variant(indice), new Variant(unidade)/* Unidade do item */
		}).toInt();
	}

	/**
	 * Cancela o último item registrado no cupom.
	 * 
	 * @return
	 */
	public int cancelaItemAnterior()
	{
		return Dispatch.call(ocxBematech, "CancelaItemAnterior").toInt();
	}

	/**
	 * Cancela um item específico no cupom fiscal, através do código do item.
	 * 
	 * @param codigoItem
	 * @return
	 */
	public int cancelaItemGenerico(String codigoItem)
	{
		return Dispatch.call(ocxBematech, "CancelaItemGenerico", new Variant(codigoItem)).toInt();
	}

	/**
	 * Inicia o fechamento do cupom, aplicando acréscimo ou desconto.
	 * 
	 * @param acrescimoDesconto
	 * @param tipoAcrescimoDesconto
	 * @param valorAcrescimoDesconto
	 * @return
	 */
	public int iniciaFechamentoCupom(String acrescimoDesconto, String tipoAcrescimoDesconto, String valorAcrescimoDesconto)
	{
		return Dispatch.call(ocxBematech, "IniciaFechamentoCupom", new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valorAcrescimoDesconto)).toInt();
	}

	/**
	 * Efetua o pagamento utilizando a forma previamente programada.
	 * 
	 * @param formaPagamento
	 * @param valorPagamento
	 * @return
	 */

	public int efetuaFormaPagamento(String formaPagamento, String valorPagamento)
	{
		return Dispatch.call(ocxBematech, "EfetuaFormaPagamento", new Variant(formaPagamento), new Variant(valorPagamento)).toInt();
	}

	/**
	 * Idem ao item anterior, porém com a descrição de pagamento informada.
	 * 
	 * @param formaPagamento
	 * @param valorPagamento
	 * @param descricaoPagamento
	 * @return
	 */
	public int efetuaFormaPagamentoDescricaoForma(String formaPagamento, String valorPagamento, String descricaoPagamento)
	{
		return Dispatch.call(ocxBematech, "EfetuaFormaPagamentoDescricaoForma", new Variant(formaPagamento), new Variant(valorPagamento), new Variant(descricaoPagamento)).toInt();
	}

	/**
	 * Efetua o pagamento pelo índice da forma de pagamento.
	 * 
	 * @param indiceFormaPagamento
	 * @param valorPago
	 * @return
	 */
	public int efetuaFormaPagamentoIndice(String indiceFormaPagamento, String valorPago)
	{
		return Dispatch.call(ocxBematech, "EfetuaFormaPagamentoIndice", new Variant(indiceFormaPagamento), new Variant(valorPago)).toInt();
	}

	/**
	 * Efetua o pagamento pelo índice da forma de pagamento.
	 * 
	 * @param indiceFormaPagamento
	 * @param valorPago
	 * @return
	 */
	public int efetuaFormaPagamentoIndiceDescricaoForma(String indiceFormaPagamento, String valorPago)
	{
		return Dispatch.call(ocxBematech, "efetuaFormaPagamentoIndiceDescricaoForma", new Variant(indiceFormaPagamento), new Variant(valorPago)).toInt();
	}

	/**
	 * Imprime o valor de troco e finaliza o cupom fiscal com a mensagem promocional.
	 * 
	 * @param mensagemPromocional
	 * @return
	 */
	public int terminaFechamentoCupom(String mensagemPromocional)
	{
		return Dispatch.call(ocxBematech, "TerminaFechamentoCupom", new Variant(mensagemPromocional)).toInt();
	}

	/**
	 * Fecha o cupom fiscal com uma forma de pagamento, acréscimo ou desconto e mensagem promocional.
	 * 
	 * @param formaPagamento
	 * @param acrescimoDesconto
	 * @param tipoAcrescimoDesconto
	 * @param valorAcrescimoDesconto
	 * @param valorPago
	 * @param mensagemPromocional
	 * @return
	 */
	public int fechaCupom(String formaPagamento, String acrescimoDesconto, String tipoAcrescimoDesconto, String valorAcrescimoDesconto, String valorPago, String mensagemPromocional)
	{
		// Six string arguments, in the order of the parameters, which fits the fixed Dispatch.call
		// forms used throughout this class.
		return Dispatch
			.call(ocxBematech, "FechaCupom", new Variant(formaPagamento), new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valorAcrescimoDesconto),
				new Variant(valorPago), new Variant(mensagemPromocional)).toInt();
	}

	/**
	 * Fecha o cupom de forma resumida, com uma forma de pagamento e uma mensagem promocional.
	 * 
	 * @param formaPagamento
	 * @param mensagemPromocional
	 * @return
	 */
	public int fechaCupomResumido(String formaPagamento, String mensagemPromocional)
	{
		return Dispatch.call(ocxBematech, "FechaCupomResumido", new Variant(formaPagamento), new Variant(mensagemPromocional)).toInt();
	}

	/**
	 * Cancela o último cupom emitido.
	 * 
	 * @return
	 */
	public int cancelaCupom()
	{
		return Dispatch.call(ocxBematech, "CancelaCupom").toInt();
	}

	/**
	 * Estorna um valor de uma forma de pagamento para outra.
	 * 
	 * @param formaPagamentoOrigem
	 * @param formaPagamentoDestino
	 * @param valorPago
	 * @return
	 */
	public int estornoFormasPagamento(String formaPagamentoOrigem, String formaPagamentoDestino, String valorPago)
	{
		return Dispatch.call(ocxBematech, "EstornoFormasPagamento", new Variant(formaPagamentoOrigem), new Variant(formaPagamentoDestino), new Variant(valorPago)).toInt();
	}

	/**
	 * Imprime o cupom de leitura X na impressora fiscal.
	 * 
	 * @return
	 */
	public int leituraX()
	{
		return Dispatch.call(ocxBematech, "LeituraX").toInt();
	}

	/**
	 * Emite a leitura X pela porta serial.
	 * 
	 * @return
	 */
	public int leituraXSerial()
	{
		return Dispatch.call(ocxBematech, "LeituraXSerial").toInt();
	}

	/**
	 * Imprime a leitura da memória fiscal por intervalo de datas.
	 * 
	 * @param dataInicial
	 * @param dataFinal
	 * @return
	 */
	public int leituraMemoriaFiscalData(String dataInicial, String dataFinal)
	{
		return Dispatch.call(ocxBematech, "LeituraMemoriaFiscalData", new Variant(dataInicial), new Variant(dataFinal)).toInt();
	}

	/**
	 * Imprime a leitura da memória fiscal por intervalo de reduções.
	 * 
	 * @param reducaoInicial
	 * @param reducaoFinal
	 * @return
	 */
	public int leituraMemoriaFiscalReducao(String reducaoInicial, String reducaoFinal)
	{
		return Dispatch.call(ocxBematech, "LeituraMemoriaFiscalReducao", new Variant(reducaoInicial), new Variant(reducaoFinal)).toInt();
	}

	/**
	 * Emite pela porta serial a leitura da memória fiscal por intervalo de datas.
	 * 
	 * @param dataInicial
	 * @param dataFinal
	 * @return
	 */
	public int leituraMemoriaFiscalSerialData(String dataInicial, String dataFinal)
	{
		return Dispatch.call(ocxBematech, "LeituraMemoriaFiscalSerialData", new Variant(dataInicial), new Variant(dataFinal)).toInt();
	}

	/**
	 * Emite pela porta serial a leitura da memória fiscal por intervalo de reduções.
	 * 
	 * @param reducaoInicial
	 * @param reducaoFinal
	 * @return
	 */
	public int leituraMemoriaFiscalSerialReducao(String reducaoInicial, String reducaoFinal)
	{
		return Dispatch.call(ocxBematech, "LeituraMemoriaFiscalSerialReducao", new Variant(reducaoInicial), new Variant(reducaoFinal)).toInt();
	}

	/**
	 * Emite a Redução Z.
	 * 
	 * @param data
	 * @param hora
	 * @return
	 */
	public int reducaoZ(String data, String hora)
	{
		return Dispatch.call(ocxBematech, "ReducaoZ", new Variant(data), new Variant(hora)).toInt();
	}

	/**
	 * Imprime um relatório gerencial com o texto informado.
	 * 
	 * @param texto
	 * @return
	 */
	public int relatorioGerencial(String texto)
	{
		return Dispatch.call(ocxBematech, "RelatorioGerencial", new Variant(texto)).toInt();
	}

	/**
	 * Fecha o relatório gerencial.
	 * 
	 * @return
	 */
	public int fechaRelatorioGerencial()
	{
		return Dispatch.call(ocxBematech, "FechaRelatorioGerencial").toInt();
	}

	/**
	 * Abre um comprovante não fiscal vinculado a uma forma de pagamento.
	 * 
	 * @return
	 */
	public int abreComprovanteNaoFiscalVinculado(String formaPagamento, String valor, String numeroCupom)
	{
		return Dispatch.call(ocxBematech, "AbreComprovanteNaoFiscalVinculado", new Variant(formaPagamento), new Variant(valor), new Variant(numeroCupom)).toInt();
	}

	/**
	 * Imprime o texto no comprovante não fiscal vinculado.
	 * 
	 * @return
	 */
	public int usaComprovanteNaoFiscalVinculado(String texto)
	{
		return Dispatch.call(ocxBematech, "UsaComprovanteNaoFiscalVinculado", new Variant(texto)).toInt();
	}

	/**
	 * Fecha o comprovante não fiscal vinculado.
	 * 
	 * @return
	 */
	public int fechaComprovanteNaoFiscalVinculado()
	{
		return Dispatch.call(ocxBematech, "FechaComprovanteNaoFiscalVinculado").toInt();
	}

	/**
	 * Registra um suprimento de caixa na forma de pagamento informada.
	 * 
	 * @return
	 */
	public int suprimento(String valor, String formaPagamento)
	{
		return Dispatch.call(ocxBematech, "Suprimento", new Variant(valor), new Variant(formaPagamento)).toInt();
	}

	/**
	 * Registra uma sangria de caixa.
	 * 
	 * @return
	 */
	public int sangria(String valor)
	{
		return Dispatch.call(ocxBematech, "Sangria", new Variant(valor)).toInt();
	}

	/**
	 * Recebimento em um totalizador não fiscal, com uma forma de pagamento.
	 * 
	 * @param indiceTotalizador
	 * @param valor
	 * @param formaPagamento
	 * @return
	 */
	public int recebimentoNaoFiscal(String indiceTotalizador, String valor, String formaPagamento)
	{
		return Dispatch.call(ocxBematech, "RecebimentoNaoFiscal", new Variant(indiceTotalizador), new Variant(valor), new Variant(formaPagamento)).toInt();
	}

	/**
	 * Imprime uma autenticação no documento.
	 * 
	 * @return
	 */
	public int autenticacao()
	{
		return Dispatch.call(ocxBematech, "Autenticacao").toInt();
	}

	/**
	 * Programa o caractere usado na autenticação.
	 * 
	 * @return
	 */
	public int programaCaracterAutenticacao(String coordenadas)
	{
		return Dispatch.call(ocxBematech, "ProgramaCaracterAutenticacao", new Variant(coordenadas)).toInt();
	}

	/**
	 * Comando para acionar a gaveta.
	 * 
	 * @return
	 */
	public int acionaGaveta()
	{
		return Dispatch.call(ocxBematech, "AcionaGaveta").toInt();
	}

	/**
	 * Consulta o estado da gaveta.
	 * 
	 * @return
	 */
	public int verificaEstadoGaveta()
	{
		// Uses a by-reference Variant so the control can write the drawer state back. The call's
		// own return value is discarded, and the integer read from the reference is returned; it
		// is 0 if the control leaves the reference unchanged.
		int estadoGaveta = 0;
		Variant estadoGavetaRef = new Variant(estadoGaveta, true);
		Dispatch.call(ocxBematech, "VerificaEstadoGaveta", estadoGavetaRef);
		estadoGaveta = estadoGavetaRef.getIntRef();

		return estadoGaveta;
	}

	// ///////////////////////////
	// Impressão de cheques//
	// ///////////////////////////
	public int programaMoedaSingula(String nomeSingularMoeda)
	{
		return Dispatch.call(ocxBematech, "ProgramaMoedaSingula", new Variant(nomeSingularMoeda)).toInt();
	}

	public int programaMoedaPlural(String nomePluralMoeda)
	{
		return Dispatch.call(ocxBematech, "ProgramaMoedaPlural", new Variant(nomePluralMoeda)).toInt();
	}

	public int incluiCidadeFavorecido(String cidade, String favorecido)
	{
		return Dispatch.call(ocxBematech, "IncluiCidadeFavorecido", new Variant(cidade), new Variant(favorecido)).toInt();
	}

	/**
	 * Six string arguments passed in parameter order; the return code comes straight from the
	 * control.
	 */
	public int imprimeCheque(String codigoBanco, String valor, String nominal, String cidade, String data, String mensagem)
	{
		return Dispatch
			.call(ocxBematech, "ImprimeCheque", new Variant(codigoBanco), new Variant(valor), new Variant(nominal), new Variant(cidade), new Variant(data), new Variant(mensagem)).toInt();
	}

	public int imprimeCopiaCheque()
	{
		return Dispatch.call(ocxBematech, "ImprimeCopiaCheque").toInt();
	}

	public int cancelaImpressaoCheque()
	{
		return Dispatch.call(ocxBematech, "CancelaImpressaoCheque").toInt();
	}

	// ///////
	// FI //
	// ///////
	public int registraVenda(String mesa, String codigoProduto, String descricaoProduto, String alicota, String quantidade, String valor, String acrescimoDesconto, String valorAcrescimoDesconto)
	{
		// The restaurant-table commands call members whose names carry a Bematech_FIR_ prefix.
		// registraVenda and cancelaVenda send the same eight strings in the same order.
		return Dispatch
			.call(ocxBematech, "Bematech_FIR_RegistraVenda", new Variant(mesa), new Variant(codigoProduto), new Variant(descricaoProduto), new Variant(alicota), new Variant(quantidade),
				new Variant(valor), new Variant(acrescimoDesconto), new Variant(valorAcrescimoDesconto)).toInt();
	}

	public int cancelaVenda(String mesa, String codigoProduto, String descricaoProduto, String alicota, String quantidade, String valor, String acrescimoDesconto, String valorAcrescimoDesconto)
	{
		return Dispatch
			.call(ocxBematech, "Bematech_FIR_CancelaVenda", new Variant(mesa), new Variant(codigoProduto), new Variant(descricaoProduto), new Variant(alicota), new Variant(quantidade),
				new Variant(valor), new Variant(acrescimoDesconto), new Variant(valorAcrescimoDesconto)).toInt();
	}

	public int abreConferenciaMesa(String mesa)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_AbreConferenciaMesa", new Variant(mesa)).toInt();
	}

	public int fechaConferenciaMesa(String acrescimoDesconto, String tipoAcrescimoDesconto, String valorAcrescimoDesconto)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_FechaConferenciaMesa", new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valorAcrescimoDesconto)).toInt();
	}

	public int conferenciaMesa(String mesa, String acrescimoDesconto, String tipoAcrescimoDesconto, String valor)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_ConferenciaMesa", new Variant(mesa), new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valor)).toInt();
	}

	public int transferenciaMesa(String mesaOrigem, String mesaDestino)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_TransferenciaMesa", new Variant(mesaOrigem), new Variant(mesaDestino)).toInt();
	}

	public int transferenciaItem(String mesaOrigem, String acrescimoDesconto, String tipoAcrescimoDesconto, String valor, String mesaDestino)
	{
		return Dispatch
			.call(ocxBematech, "Bematech_FIR_TransferenciaItem", new Variant(mesaOrigem), new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valor), new Variant(mesaDestino))
			.toInt();
	}

	public int abreCupomRestaurante(String mesa, String CPF)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_AbreCupomRestaurante", new Variant(mesa), new Variant(CPF)).toInt();
	}

	public int fechaCupomRestaurante(String formaPagamento, String acrescimoDesconto, String tipoAcrescimoDesconto, String valorAcrescimoDesconto, String valorPago, String mensagemPromocional)
	{
		return Dispatch
			.call(ocxBematech, "Bematech_FIR_FechaCupomRestaurante", new Variant(formaPagamento), new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto),
				new Variant(valorAcrescimoDesconto), new Variant(valorPago), new Variant(mensagemPromocional)).toInt();
	}

	public int fechaCupomResumidoRestaurante(String formaPagamento, String mensagemPromocional)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_FechaCupomResumidoRestaurante", new Variant(formaPagamento), new Variant(mensagemPromocional)).toInt();
	}

	public int contaDividida(String quantidadeCupons, String valorPagoCliente, String CPF)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_ContaDividida", new Variant(quantidadeCupons), new Variant(valorPagoCliente), new Variant(CPF)).toInt();
	}

	public int fechaCupomContaDividida(String quantidadeCupons, String acrescimoDesconto, String tipoAcrescimoDesconto, String valorAcrescimoDesconto, String formaPagamento, String valorFormaPagamento,
		String valorPagoCliente)
	{
		// Seven string arguments, still within Dispatch.call, following the same call-and-toInt
		// pattern as the rest of this group.
		return Dispatch
			.call(ocxBematech, "Bematech_FIR_FechaCupomContaDividida", new Variant(quantidadeCupons), new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto),
				new Variant(valorAcrescimoDesconto), new Variant(formaPagamento), new Variant(valorFormaPagamento), new Variant(valorPagoCliente)).toInt();
	}

	public int relatorioMesasAbertas(String tipoRelatorio)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_RelatorioMesasAbertas", new Variant(tipoRelatorio)).toInt();
	}

	public int relatorioMesasAbertasSerial()
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_RelatorioMesasAbertasSerial").toInt();
	}

	public int imprimeCardapio()
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_ImprimeCardapio").toInt();
	}

	public int cardapioPelaSerial()
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_CardapioPelaSerial").toInt();
	}

	public int registroVendaSerial(String mesa)
	{
		return Dispatch.call(ocxBematech, "Bematech_FIR_RegistroVendaSerial", new Variant(mesa)).toInt();
	}

	public int iniciaModoTEF()
	{
		return Dispatch.call(ocxBematech, "IniciaModoTEF").toInt();
	}

	public int usaComprovanteNaoFiscalVinculadoTEF(String texto)
	{
		return Dispatch.call(ocxBematech, "UsaComprovanteNaoFiscalVinculadoTEF", new Variant(texto)).toInt();
	}

	public int relatorioGerencialTEF(String texto)
	{
		return Dispatch.call(ocxBematech, "RelatorioGerencialTEF", new Variant(texto)).toInt();
	}

	public int finalizaModoTEF()
	{
		return Dispatch.call(ocxBematech, "FinalizaModoTEF").toInt();
	}

	public int aberturaDoDia(String valor, String formaPagamento)
	{
		return Dispatch.call(ocxBematech, "AberturaDoDia", new Variant(valor), new Variant(formaPagamento)).toInt();
	}

	public int abreBilhetePassagem(String imprimeValorFinal, String imprimeEnfatizado, String embarque, String destino, String linha, String prefixo, String agente, String agencia, String data,
		String hora, String poltrona, String plataforma)
	{
		return Dispatch
			.callN(ocxBematech, "", new Object[]
		{ new Variant(imprimeValorFinal), new Variant(imprimeEnfatizado), new Variant(embarque), new Variant(destino), new Variant(linha), new Variant(prefixo), new Variant(agente), new Variant(agencia),
			new Variant(data), new Variant(hora), new Variant(poltrona), new Variant(plataforma)
		}).toInt();
	}

	public int abrePortaSerial()
	{
		return Dispatch.call(ocxBematech, "AbrePortaSerial").toInt();
	}

	public int dadosSintegra()
	{
		return Dispatch.call(ocxBematech, "DadosSintegra").toInt();
	}

	public int fechamentoDoDia()
	{
		return Dispatch.call(ocxBematech, "FechamentoDoDia").toInt();
	}

	public int fechaPortaSerial()
	{
		return Dispatch.call(ocxBematech, "FechaPortaSerial").toInt();
	}

	public int fechaRelatorioXouZ()
	{
		return Dispatch.call(ocxBematech, "FechaRelatorioXouZ").toInt();
	}

	public int impressaoCarne(String tituloCarne, String valorParcela, String data, String quantidadeParcelas, String texto, String cliente, String RGCPF, String COOCupom, String numeroVias,
		String assinaturaCliente)
	{
		// Ten arguments are packed into an array for callN, the same route executeCommand takes
		// for nine to eleven.
		return Dispatch.callN(ocxBematech, "ImpressaoCarne", new Object[]
		{ new Variant(tituloCarne), new Variant(valorParcela), new Variant(data), new Variant(quantidadeParcelas), new Variant(texto), new Variant(cliente), new Variant(RGCPF),
			new Variant(COOCupom), new Variant(numeroVias), new Variant(assinaturaCliente) }).toInt();
	}

	public int imprimeConfiguracoesImpressora()
	{
		return Dispatch.call(ocxBematech, "ImprimeConfiguracoesImpressora").toInt();
	}

	public int imprimeDepartamentos()
	{
		return Dispatch.call(ocxBematech, "ImprimeDepartamentos").toInt();
	}

	public int infoBalanca(String porta, String modeloImpressora, String peso, String precoKilo, String total)
	{
		// Five strings, the port first, passed unchanged.
		return Dispatch.call(ocxBematech, "InfoBalanca", new Variant(porta), new Variant(modeloImpressora), new Variant(peso),
				new Variant(precoKilo), new Variant(total)).toInt();
	}

	public int mapaResumo()
	{
		return Dispatch.call(ocxBematech, "MapaResumo").toInt();
	}

	public int registrosTipo60()
	{
		return Dispatch.call(ocxBematech, "RegistrosTipo60").toInt();
	}

	public int relatorioTipo60Analitico()
	{
		return Dispatch.call(ocxBematech, "RelatorioTipo60Analitico").toInt();
	}

	public int relatorioTipo60Mestre()
	{
		return Dispatch.call(ocxBematech, "RelatorioTipo60Mestre").toInt();
	}

	public int resetaImpressora()
	{
		return Dispatch.call(ocxBematech, "ResetaImpressora").toInt();
	}

	public int verificaImpressoraLigada()
	{
		return Dispatch.call(ocxBematech, "VerificaImpressoraLigada").toInt();
	}

//Impressora Não Fiscal

	// //////////////////////////
	// Comandos de Conexão //
	// //////////////////////////

	/**
	 * Abre a conexão com a porta informada, por exemplo COM1 ou LPT1.
	 * 
	 * @param porta
	 * @return
	 */
	public int iniciaPorta(String porta)
	{
		// The port name is passed through unchanged; autoTest passes LPT1 through executeCommand.
		return Dispatch.call(ocxBematech, "IniciaPorta", new Variant(porta)).toInt();
	}

	/**
	 * Fecha a porta aberta.
	 */
	public void fechaPorta()
	{
		// The control's return value is discarded, so this method reports nothing to the caller.
		Dispatch.call(ocxBematech, "FechaPorta");
	}

	// ////////////////////////////////////////
	// Comandos de impressão de texto/imagem //
	// ////////////////////////////////////////

	/**
	 * Envia o texto informado para a impressora.
	 * 
	 * @param buftrans
	 * @return
	 */
	public int BematechTX(String buftrans)
	{
		return Dispatch.call(ocxBematech, "BematechTX", new Variant(buftrans)).toInt();
	}

	/**
	 * Chama FormataTX com o tipo de letra e os atributos informados.
	 * 
	 * @param texto
	 * @param tipoletra
	 * @param italico
	 * @param sublinhado
	 * @param expandido
	 * @param enfatizado
	 */
	public void formataTX(String texto, int tipoletra, boolean italico, boolean sublinhado, boolean expandido, boolean enfatizado)
	{

		// The four flags become boolean Variants, and the result of the call is discarded.
		Dispatch.call(ocxBematech, "FormataTX", new Variant(texto), new Variant(tipoletra), new Variant(italico), new Variant(sublinhado), new Variant(expandido), new Variant(enfatizado));
	}

	/**
	 * Envia um comando para a impressora.
	 * 
	 * @param cmd
	 * @param size
	 * @return
	 */
	public int comandoTX(String cmd, int size)
	{
		// The text and a separate size go to the control together; the size is not computed from
		// the text here.
		return Dispatch.call(ocxBematech, "ComandoTX", new Variant(cmd), new Variant(size)).toInt();
	}

	// //////////////////////////////////
	// Comandos de status da impressora //
	// //////////////////////////////////
	/**
	 * Retorna o status da porta.
	 * 
	 * @return
	 */
	public int Status_Porta()
	{
		return Dispatch.call(ocxBematech, "Status_Porta").toInt();
	}

	public int autenticaDoc(String texto, int tempo)
	{
		return Dispatch.call(ocxBematech, "AutenticaDoc", new Variant(texto), new Variant(tempo)).toInt();
	}

	/**
	 * Retorna o status da impressora.
	 */
	public int le_Status()
	{
		return Dispatch.call(ocxBematech, "Le_Status").toInt();
	}

	public int le_Status_Gaveta()
	{
		return Dispatch.call(ocxBematech, "Le_Status_Gaveta").toInt();
	}

	public int documentInserted()
	{
		return Dispatch.call(ocxBematech, "DocumentInserted").toInt();
	}

	// ////////////////////////////////////////////
	// Comandos de Modos de Impressão e Guilhotina //
	// ////////////////////////////////////////////
	/**
	 * Configura número de linhas do extrato.
	 * 
	 * @param numerolinha
	 * @return
	 */
	public int configuraTamanhoExtrato(int numerolinha)
	{
		return Dispatch.call(ocxBematech, "ConfiguraTamanhoExtrato", new Variant(numerolinha)).toInt();
	}

	/**
	 * Configura se o extrato será curto ou longo.
	 */
	public int habilitaExtratoLongo(boolean habilitar)
	{
		return Dispatch.call(ocxBematech, "HabilitaExtratoLongo", new Variant(habilitar)).toInt();
	}

	/**
	 * Define se a impressora aguarda o retorno de status antes de outra operação de impressão.
	 * 
	 * @param habilitar
	 * @return
	 */
	public int habilitaEsperaImpressao(boolean habilitar)
	{
		return Dispatch.call(ocxBematech, "HabilitaEsperaImpressao", new Variant(habilitar)).toInt();
	}

	public int configuraModeloImpressora(int modeloimpressora)
	{
		return Dispatch.call(ocxBematech, "ConfiguraModeloImpressora", new Variant(modeloimpressora)).toInt();
	}

	/**
	 * Aciona a guilhotina.
	 * 
	 * @param fullCut
	 * @return
	 */
	public int acionaGuilhotina(boolean fullCut)
	{
		return Dispatch.call(ocxBematech, "AcionaGuilhotina", new Variant(fullCut)).toInt();
	}

	/**
	 * Habilita o presenter retrátil.
	 * 
	 * @param habilitar
	 * @return
	 */
	public int habilitaPresenterRetratil(boolean habilitar)
	{
		return Dispatch.call(ocxBematech, "HabilitaPresenterRetratil", new Variant(habilitar)).toInt();
	}

	/**
	 * Configura o tempo de recuo do presenter.
	 * 
	 * @param tempo
	 * @return
	 */
	public int programaPresenterRetratil(int tempo)
	{
		return Dispatch.call(ocxBematech, "ProgramaPresenterRetratil", new Variant(tempo)).toInt();
	}

	/**
	 * Envia um caractere gráfico para a impressora.
	 * 
	 * @param cmd
	 * @param size
	 * @return
	 */
	public int caracterGrafico(String cmd, int size)
	{
		return Dispatch.call(ocxBematech, "CaracterGrafico", new Variant(cmd), new Variant(size)).toInt();
	}

	/**
	 * Retorna o status do papel no presenter.
	 * 
	 * @return
	 */
	public int verificaPapelPresenter()
	{
		return Dispatch.call(ocxBematech, "VerificaPapelPresenter").toInt();
	}

	// ///////////////////////////////////////////
	// Comandos de impressão de código de barras //
	// ///////////////////////////////////////////
	/**
	 * Impressão de código de barras no padrão UPCA.
	 * 
	 * @param codigo
	 * @return
	 */
	public int ImprimeCodigoBarrasUPCA(String codigo)
	{
		// Each barcode method that takes only text forwards it as the single argument to the
		// control member of the same name. PDF417 and ConfiguraCodigoBarras instead take integer
		// settings, with PDF417's text last.
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasUPCA", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasUPCE(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasUPCE", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasEAN13(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasEAN13", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasEAN8(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasEAN8", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasCODE39(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasCODE39", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasCODE93(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasCODE93", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasCODE128(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasCODE128", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasITF(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasITF", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasCODABAR(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasCODABAR", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasISBN(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasISBN", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasMSI(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasMSI", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasPLESSEY(String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasPLESSEY", new Variant(codigo)).toInt();
	}

	public int ImprimeCodigoBarrasPDF417(int nivelcorrecoeserro, int altura, int largura, int coluna, String codigo)
	{
		return Dispatch.call(ocxBematech, "ImprimeCodigoBarrasPDF417", new Variant(nivelcorrecoeserro), new Variant(altura), new Variant(largura), new Variant(coluna), new Variant(codigo)).toInt();
	}

	public int ConfiguraCodigoBarras(int altura, int largura, int posicaocaracteres, int fonte, int margem)
	{
		return Dispatch.call(ocxBematech, "ConfiguraCodigoBarras", new Variant(altura), new Variant(largura), new Variant(posicaocaracteres), new Variant(fonte), new Variant(margem)).toInt();
	}

	public int ImprimeBmpEspecial(String nome, int xScale, int yScale, int angle)
	{
		return Dispatch.call(ocxBematech, "ImprimeBmpEspecial", new Variant(nome), new Variant(xScale), new Variant(yScale), new Variant(angle)).toInt();
	}

	public int ImprimeBitmap(String nome, int mode)
	{
		return Dispatch.call(ocxBematech, "ImprimeBitmap", new Variant(nome), new Variant(mode)).toInt();
	}

	public int AjustaLarguraPapel(int paperwidth)
	{
		return Dispatch.call(ocxBematech, "AjustaLarguraPapel", new Variant(paperwidth)).toInt();
	}

	public int SelectDithering(int DitherType)
	{
		return Dispatch.call(ocxBematech, "SelectDithering", new Variant(DitherType)).toInt();
	}

	/**
	 * Converte uma lista em texto no formato de array JavaScript.
	 * 
	 * @param currentList
	 * @return
	 */

	private String listToJs(List<?> currentList)
	{
		// Builds a JavaScript array literal from the list, with elements in list order.
		String newString = "";

		int listLength = currentList.size();

		// An empty list returns the empty string rather than [], so callers receive "" when there
		// are no elements.
		if (listLength > 0)
		{
			newString = "[";
			for (int index = 0; index < listLength; index++)
			{
				// instanceof String decides the quoting: Integer elements from the status queries
				// come out bare, and String elements are wrapped in double quotes. Both kinds pass
				// through stringToJs with onlyOneLine false, so an embedded newline becomes \n.
				newString += (currentList.get(index) instanceof String) ? "\"" + stringToJs(currentList.get(index).toString(), false) + "\"" : stringToJs(currentList.get(index).toString(), false);

				// A comma goes between elements only, never after the last one.
				if (index != listLength - 1)
					newString += ",";
			}
			newString += "]";
			return newString;
		}
		else
		{
			return newString;
		}
	}

	/**
	 * Escapa uma string para uso em JavaScript.
	 * 
	 * @param string
	 * @return
	 */

	private String stringToJs(String string, boolean onlyOneLine)
	{
		// Escapes backslash, single quote and double quote with a backslash, and returns "" for
		// null. Example: a"b followed by CR LF and then c becomes a\"b\nc.
		if (string != null)
		{
			StringBuffer sb = new StringBuffer(string.length());
			int len = string.length();
			char c;

			for (int i = 0; i < len; i++)
			{
				c = string.charAt(i);

				if (c == '\\')
				{
					sb.append("\\\\");
				}
				else if (c == '\'')
				{
					sb.append("\\'");
				}
				else if (c == '\"')
				{
					sb.append("\\\"");
				}
				else if (c == '\n')
				{
					// With onlyOneLine true a newline becomes a single space; listToJs always
					// passes false.
					if (!onlyOneLine)
					{
						sb.append("\\n");
					}
					else
					{
						sb.append(" ");
					}
				}
				else if (c == '\r')
				{
					// Carriage returns are dropped, so a CR LF pair yields the same \n as a lone
					// LF.
					continue;
				}
				else
				{
					sb.append(c);
				}
			}

			// The rewrite runs after escaping, and replaceAll matches case-sensitively, so only
			// lowercase <script and </script change. Example: <script becomes <scr'+'ipt.
			return sb.toString().replaceAll("<script", "<scr'+'ipt").replaceAll("</script", "</scr'+'ipt");
		}
		else
		{
			return "";
		}
	}
}
