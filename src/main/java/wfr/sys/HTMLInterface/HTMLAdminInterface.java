/*
 * Serves the server's administration actions: admin logon and password change, adding and removing
 * system files, editing system and connection parameters, reloading systems, and generating source
 * code, jar or war packages. Most actions write their response to the given PrintWriter as lines
 * built from fixed text, Settings.PAGES_EXTENSION, the system file and a message key returned by
 * WFRLoader.errorMessagesManager.put. The instance lives in the HTTP session: logon fills the user
 * and password fields that checkAccess and checkLogon test, and the tries counter limits failed
 * attempts. Connection editing spans several requests: loadAllConnections stores a map from index
 * to WFREFile in the session, the indexed methods change it, and saveConnectionsChanges saves and
 * removes it. Code generation reports progress through the inner progress bar, which writes to the
 * same writer.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import unnamed.a;

import wfr.code.SystemCodeGenerator;
import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ChangePasswordException;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.exceptions.WebrunException;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRLoader;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Handles the actions of the administration interface.
 */
public class HTMLAdminInterface implements Serializable ,
		HttpSessionBindingListener {

	/**
	 * Receives the code generator's progress callbacks and writes each as a command line to the
	 * response writer, flushing after each update so progress goes out while generation is still
	 * running. For an InnerPrintWriter the surrounding blank lines and padding are left out and
	 * parent() adds no prefix.
	 */
	private class CGProgressBar implements CodeGeneratorProgressInterface {

		/**
		 * Starts at -1, which no real percent equals, so the first setPercent call is written even
		 * when it reports 0.
		 */
		private int lastProgress = -1;

		private PrintWriter out;

		private Resources resources;

		/**
		 * Prefix put before each command and inside its closing text; it is empty when writing to
		 * an InnerPrintWriter.
		 */
		public String parent() {
			return (out instanceof InnerPrintWriter) ? "" : a.a("");
		}

		/**
		 * compile and generateWarFile call this both after finishing and before throwing for a
		 * system that cannot be reloaded.
		 */
		public void closeProgressBar() {
			increaseBuffer();
			command(parent() + a.a(""));
			command(parent() + a.a(""));
			out.flush();
		}

		public CGProgressBar(PrintWriter out, Resources resources) {
			this.out = out;
			this.resources = resources;
		}

		/**
		 * The message is resolved through resources with its arguments and escaped with
		 * Functions.stringToJs before it is placed inside the command text.
		 */
		public void showProgressBar(ExceptionMessage message,
				Object... arguments) {
			increaseBuffer();
			// A random number from 0 to 99999 goes into the command, so showing the bar twice does
			// not produce identical text.
			Random r = new Random();
			command(parent()
					+ a.a("") + parent()
					+ a.a("") + r.nextInt(100000)
					+ a.a("")
					+ Functions.stringToJs(resources.getString(message,
							arguments)) + a.a(""));
			increaseBuffer();
			command(parent() + a.a("") + parent()
					+ a.a(""));
			increaseBuffer();
			out.flush();
		}

		public void setMessage(ExceptionMessage message, Object... arguments) {
			increaseBuffer();
			command(parent() + a.a("")
					+ Functions.stringToJs(resources.getString(message, arguments)) + a.a(""));
			out.flush();
		}

		/**
		 * Wraps the given text with fixed text before it and with parent() inside the closing
		 * text. It adds a blank line before and after, except for an InnerPrintWriter.
		 */
		public void command(String command) {
			if (!(out instanceof InnerPrintWriter))
				out.println("");
			out.println(a.a("") + command
					+ a.a("") + parent() + a.a(""));
			if (!(out instanceof InnerPrintWriter))
				out.println("");
		}

		/**
		 * Writes an opening text, 500 copies of a filler and a closing line, adding bulk to the
		 * output before each command. It writes nothing for an InnerPrintWriter.
		 */
		private void increaseBuffer() {
			if (!(out instanceof InnerPrintWriter)) {
				out.print(a.a(""));
				for (int i = 0; i < 500; i++)
					out.print(a.a(""));
				out.println(a.a(""));
			}
		}

		@Override
		public void setPercent(int percent) {
			// Repeated values are dropped. For example, calls with 40, 40 and then 41 write two
			// commands.
			if (lastProgress == percent)
				return;
			lastProgress = percent;
			increaseBuffer();
			command(parent() + a.a("") + percent + a.a(""));
			out.flush();
		}
	}

	/**
	 * Set to 5 by the constructor. logon and changeAdminPassword refuse only when tries is greater
	 * than this, so six failures are counted and the seventh call is rejected outright.
	 */
	private final int maxTries;

	/**
	 * Failed logon and password change attempts, counted together. Only a successful check resets
	 * it to 0, and it lasts as long as this session object.
	 */
	private int tries;

	private static final long serialVersionUID = -5574812233270431692L;

	/**
	 * Empty until logon succeeds. checkAccess and checkLogon treat an empty user or password as
	 * not logged in.
	 */
	private String user = "";

	private Resources resources;

	/**
	 * Seconds of inactivity allowed; valueBound applies it to the session when this object is
	 * bound.
	 */
	private int sessionTime;

	/**
	 * After logon this holds the entered password, or its MD5 string when the stored admin
	 * password is kept hashed.
	 */
	private String password = "";

	private static Logger logger = Logger.getLogger(HTMLAdminInterface.class);

	/**
	 * Adds a parameter with an empty value to the loaded system file. A blank name or an existing
	 * name adds nothing and attaches a message key instead.
	 */
	public void configNewParameter(String file, HttpServletRequest req,
			PrintWriter out) throws Exception {
		WFREFile wfre = WFRLoader.getWFREFile(file);
		String message = "";
		String name = Functions.fromISOtoBASE(req.getParameter(""));

		if (name != null && name.trim().length() > 0) {
			// Check name defined
			if (wfre.hasParameter(name)) {
				String pm = WFRLoader.errorMessagesManager
						.put(resources
								.getString(ExceptionMessage.INFO_PARAMETER_ALREADY_EXIST));
				// message stays empty on success, so the response carries only a message key when
				// something went wrong.
				message += a.a("") + pm;
			} else
				wfre.setParameter(name, "");
		} else {
			name = "";
			String pm = WFRLoader.errorMessagesManager.put(resources
					.getString(ExceptionMessage.LABEL_UNDEFINED_PARAMETER));
			message += a.a("") + pm;
		}
		out.println("");
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + name + message
				+ a.a(""));
		out.println("");
	}

	/**
	 * Writes a response carrying the exception's message key. Any failure while writing is
	 * swallowed, so the caller sees no second error.
	 */
	public void designChangePassword(PrintWriter out,
			ChangePasswordException ex) {
		try {
			String message = WFRLoader.errorMessagesManager.put(ex
					.getShowMessage(resources));
			String url = a.a("")
					+ Settings.PAGES_EXTENSION + a.a("")
					+ message;
			out.println("");
			out.println(a.a(""));
			out.println(a.a("")
					+ url + a.a(""));
			out.println(a.a(""));
			out.println("");
		} catch (Exception e) {
		}
	}

	public HTMLAdminInterface(Resources resources) {
		super();
		tries = 0;
		maxTries = 5;
		sessionTime = 3600;
		this.resources = resources;

	}

	/**
	 * Order matters: the code is reset to the real code and the instance is cleared before the
	 * system is loaded for generation.
	 */
	public void compile(String file, boolean openAfter, boolean toJar,
			boolean onlyAccessed, boolean returnJar, PrintWriter out)
			throws Exception {
		CGProgressBar progressBar = new CGProgressBar(out, resources);
		WFREFile wfre = WFRLoader.getWFREFile(file);
		wfre.setCode(wfre.getRealCode());
		wfre.setInstance("");
		progressBar.showProgressBar(ExceptionMessage.INFO_LOADING_SYSTEM,
				wfre.getName());
		WFRSystem system = WFRSystem.getInstance(wfre, false, true);
		// Only a reloadable system can be generated. The progress bar is closed before throwing so
		// the client does not keep a bar open.
		if (!system.isReloadable()) {
			progressBar.closeProgressBar();
			throw new WFRException(
					ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
		}
		SystemCodeGenerator gen = new SystemCodeGenerator(system);
		gen.setProgressBar(progressBar);
		String locale = null;
		// During generation the request resources switch to the application's base language. The
		// finally block restores the earlier locale, but only if it was read before a failure.
		try {
			locale = system.getResources().getLocale().toString();
			Resources.getInstance(HTMLInterface.CURRENT_REQUEST.get(),
					system.getApplicationResources().getBaseLanguage());

			gen.start(openAfter, toJar, onlyAccessed);
		} finally {
			if (locale != null) {
				Resources.getInstance(HTMLInterface.CURRENT_REQUEST.get(),
						locale);
			}
		}

		// Without returnJar the response only points back to the system page. Otherwise a jar is
		// built and its download link is sent.
		if (!returnJar) {
			progressBar
					.command(a.a("")
							+ Settings.PAGES_EXTENSION + a.a("") + file
							+ a.a(""));
			out.println(a.a(""));
		} else {
			String realCode = wfre.getRealCode();
			// A matching real code gets fixed text appended before it is used in the link.
			if (realCode.equals(a.a("")))
				realCode += a.a("");
			// The jar's file name is the system name with some text removed, and the link and
			// createJarFile use the same transformation so they agree. Functions.isDotNetPlatform
			// picks between two endings.
			String link = a.a("") + File.separatorChar
					+ wfre.getName().replace(a.a(""), "")
					+ (Functions.isDotNetPlatform() ? a.a("")
							: a.a(""));
			String path = WFRConfig.dir() + '/' + link;
			// The download request and the hash are both derived from the same full path under
			// WFRConfig.dir().
			link = a.a("") + HTMLDownload.createRequest(path)
					+ a.a("") + Functions.hashCode(path)
					+ a.a("") + realCode
					+ (Functions.isDotNetPlatform() ? a.a("")
							: a.a(""));
			gen.createJarFile(wfre.getName().replace(a.a(""), ""), openAfter);
			// The link is URL-encoded with Settings.CHARSET because it travels inside another URL.
			progressBar.command(a.a("")
					+ Settings.PAGES_EXTENSION + a.a("") + file
					+ a.a("")
					+ URLEncoder.encode(link, Settings.CHARSET)
					+ a.a(""));
			progressBar.command(a.a(""));
		}
		progressBar.closeProgressBar();
	}

	public Resources getResources() {
		return resources;
	}

	/**
	 * Expects loadAllConnections to have stored the index-to-file map under this file's session
	 * key. Index 0 holds the main file.
	 */
	public void saveConnectionsChanges(String file, HttpServletRequest req,
			PrintWriter out) throws Exception {
		@SuppressWarnings("unchecked")
		Map<Integer, WFREFile> map = (Map<Integer, WFREFile>) req.getSession()
				.getAttribute(file + a.a(""));
		// Save main file
		WFREFile main = map.get(0);
		// The main file is saved first. Indices 1 to 10 are then written as subconnections of the
		// loaded system, or of a new instance when none is loaded.
		main.save();
		WFRSystem system = WFRLoader.getSystem(file);
		if (system == null) {
			system = WFRSystem.getInstance(main);
		}
		for (int i = 1; i <= 10; i++) {
			if (map.get(i) != null) {
				map.get(i).updateAsSubconnection(i, system, false);
			}
		}
		// Remove session connection information
		req.getSession().removeAttribute(file + a.a(""));
		String message = WFRLoader.errorMessagesManager
				.put(resources
						.getString(ExceptionMessage.INFO_INFO_UPDATED_SUCCESSFULL_RELOAD_SYSTEM));
		out.println("");
		out.println(a.a(""));
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + message
				+ a.a(""));
		out.println(a.a(""));
		out.println("");

	}

	/**
	 * Writes nothing on success. On failure it writes an error page with the interaction message
	 * and then rethrows, so the caller still stops.
	 */
	public void checkJSPAccess(Writer writer) throws Exception {
		PrintWriter out = new PrintWriter(writer);
		try {
			checkAccess();
		} catch (Exception e) {
			out.println(a.a("")
					+ JS.getPath(a.a("")) + a.a(""));
			out.println("");
			out.println(a.a(""));
			out.println(Functions.getInteractionErrorMessage(e, resources));
			out.println(a.a(""));
			out.println("");
			throw e;
		}
	}

	/**
	 * Throws WFRUserNotLogged for a blocked session, empty input or wrong credentials. Each empty
	 * or wrong attempt raises tries.
	 */
	public void logon(PrintWriter out, String u, String p,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (tries > maxTries) {
			throw new WFRUserNotLogged(
					ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, u, p);
		}
		if (u.length() != 0 && p.length() != 0) {
			Config properties = WFRConfig.admin();
			String user = properties.get(
					a.a(""), a.a(""));
			String password = properties.get(
					a.a(""), a.a(""));
			// When the stored password matches this pattern, the matched part is removed and the
			// entered password is hashed with Functions.MD5AsString, so hashed and plain stored
			// passwords both work.
			if (password.matches(a.a(""))) {
				password = password.replaceFirst(a.a(""), "");
				p = Functions.MD5AsString(p, "");
			}
			// Check recaptcha
			if (Functions.isReCaptchaDefined(tries))
				Functions.checkLoginReCaptcha(req);
			// The user name is compared without case and the password exactly. Before this, a
			// reCAPTCHA check runs when Functions.isReCaptchaDefined allows it for the current
			// tries count.
			if (user.equalsIgnoreCase(u) && password.equals(p)) {
				tries = 0;
				this.user = u;
				this.password = p;
				out.println("");
				out.println(a.a(""));
				out.println(a.a("")
						+ Settings.PAGES_EXTENSION
						+ a.a(""));
				out.println(a.a(""));
				out.println("");
			} else {
				tries++;
				throw new WFRUserNotLogged(
						ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, u, p);
			}
		} else {
			// Empty input also counts as a failed attempt toward the limit.
			tries++;
			throw new WFRUserNotLogged(
					ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, u, p);
		}
	}

	public void checkAccess() throws WFRAccessDenied {
		if (user.length() == 0 || password.length() == 0) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
	}

	/**
	 * A blank name is ignored and the response is still written.
	 */
	public void configRemoveParameter(String file, HttpServletRequest req,
			PrintWriter out) throws Exception {
		WFREFile wfre = WFRLoader.getWFREFile(file);
		String name = Functions.fromISOtoBASE(req.getParameter(""));

		if (name != null && name.trim().length() > 0) {
			wfre.removeParameter(name);
		}
		out.println("");
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a(""));
		out.println("");
	}

	public void resetSystem(String file, PrintWriter out, HttpServletRequest req)
			throws Exception {
		// reloadSystem returns the message text shown to the user. The session attribute removed
		// here is keyed by fixed text placed before the file name.
		String messageS = WFRLoader.reloadSystem(file);
		req.getSession().removeAttribute(a.a("") + file);
		String message = WFRLoader.errorMessagesManager.put(messageS);
		out.println("");
		out.println(a.a(""));
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + message
				+ a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Reports a missing system instead of failing. Otherwise it deletes the file, unregisters it
	 * from WFRLoader and puts the system name into the message.
	 */
	public void wfreRemoveFile(String file, HttpServletRequest req,
			PrintWriter out) throws Exception {
		WFREFile wfre = WFRLoader.getWFREFile(file);
		String message;
		if (wfre == null) {
			message = WFRLoader.errorMessagesManager.put(resources
					.getString(ExceptionMessage.INFO_SYSTEM_DOES_NOT_EXIST));
			out.println("");
			out.println(a.a("")
					+ Settings.PAGES_EXTENSION
					+ a.a("") + message
					+ a.a(""));
			out.println("");
		}
		else {
			wfre.remove();
			WFRLoader.removeWFRE(file);
			message = WFRLoader.errorMessagesManager.put(resources.getString(
					ExceptionMessage.INFO_SUCCESSFULL_REMOVED_SYSTEM,
					wfre.getName()));
			out.println("");
			out.println(a.a("")
					+ Settings.PAGES_EXTENSION + a.a("")
					+ message + a.a(""));
			out.println("");
		}
	}

	/**
	 * Uses the same attempt limit, counter and hash handling as logon, but has no reCAPTCHA check
	 * and does not log the user in.
	 */
	public void changeAdminPassword(PrintWriter out, String u, String p,
			String nP, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		if (tries > maxTries) {
			throw new ChangePasswordException(
					ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, u, p, nP);
		}
		if (u.length() != 0 && p.length() != 0 && nP.length() != 0) {
			Config properties = WFRConfig.admin();
			String user = properties.get(
					a.a(""), a.a(""));
			String password = properties.get(
					a.a(""), a.a(""));
			if (password.matches(a.a(""))) {
				password = password.replaceFirst(a.a(""), "");
				p = Functions.MD5AsString(p, "");
			}
			if (user.equalsIgnoreCase(u) && password.equals(p)) {
				tries = 0;
				// The new password is stored as fixed text followed by its MD5 string, the form
				// the pattern check above recognises as hashed.
				nP = a.a("") + Functions.MD5AsString(nP, "");
				// Replaces the first value of the admin password list, and writeXmlFile saves the
				// admin configuration to disk.
				properties.getList(
						a.a(""), a.a("")).set(0, nP);
				properties.writeXmlFile();
				String message = WFRLoader.errorMessagesManager.put(resources
						.getString(ExceptionMessage.INFO_SUCCESSFULLY_ALTERED_PASSWORD));
				out.println("");
				out.println(a.a(""));
				out.println(a.a("")
						+ Settings.PAGES_EXTENSION + a.a("")
						+ message + a.a(""));
				out.println(a.a(""));
				out.println("");
			} else {
				tries++;
				throw new ChangePasswordException(
						ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, u, p,
						nP);
			}
		} else {
			tries++;
			throw new ChangePasswordException(
					ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, u, p, nP);
		}
	}

	public void changeInfo(String file, HttpServletRequest req, PrintWriter out)
			throws Exception {
		// Formato que pide al cambiar info: usuario, contraseña,
		// datasource y opcionalmente instancia
		WFREFile wfre = WFRLoader.getWFREFile(file);
		String user = req.getParameter(a.a(""));
		String password = req.getParameter(a.a(""));
		String datasource = req.getParameter(a.a(""));
		// The real parameter names for user and password come from the database configuration for
		// this file's database type.
		wfre.setParameter(
				WFRConfig.database().get(wfre.getDBType(),
						a.a("")), user);
		wfre.setParameter(
				WFRConfig.database().get(wfre.getDBType(),
						a.a("")), password);
		wfre.setInstance(req.getParameter(a.a("")));
		// This optional parameter is updated only when the file already defines it, so this call
		// never adds it.
		if (wfre.hasParameter(WFRConfig.database().get(wfre.getDBType(),
				a.a("")))) {
			wfre.setParameter(
					WFRConfig.database().get(wfre.getDBType(),
							a.a("")),
					req.getParameter(a.a("")));
		}
		// The datasource is saved only when it differs, ignoring case, from this fixed value.
		if (!datasource.equalsIgnoreCase(a.a(""))) {
			// Save datasource
			wfre.setParameter(
					WFRConfig.database().get(wfre.getDBType(),
							a.a("")), datasource);
		}
		// The file is saved before setCode, and the message tells the user to reload the system.
		wfre.save();
		wfre.setCode(file);
		String message = WFRLoader.errorMessagesManager
				.put(resources
						.getString(ExceptionMessage.INFO_INFO_UPDATED_SUCCESSFULL_RELOAD_SYSTEM));
		out.println("");
		out.println(a.a(""));
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + message
				+ a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Generates the code of the system, creates a war file and sends its
	 * download link to the page.
	 * 
	 * @param file
	 *            the system file.
	 * @param out
	 *            PrintWriter
	 * @param fileNames
	 *            the main and dependencies file names.
	 */
	public void generateWarFile(String file, PrintWriter out,
			List<String> fileNames, boolean jar, boolean onlyAccessed,
			boolean openAfter, String warName) throws Exception {
		// show progress bar
		CGProgressBar progressBar = new CGProgressBar(out, resources);
		WFREFile wfre = WFRLoader.getWFREFile(file);
		wfre.setCode(wfre.getRealCode());
		wfre.setInstance("");
		progressBar.showProgressBar(ExceptionMessage.INFO_LOADING_SYSTEM,
				wfre.getName());
		WFRSystem system = WFRSystem.getInstance(wfre, false, true);

		if (!system.isReloadable()) {
			progressBar.closeProgressBar();
			throw new WFRException(
					ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
		}

		SystemCodeGenerator gen = new SystemCodeGenerator(system);
		gen.setProgressBar(progressBar);

		String locale = null;
		try {
			locale = system.getResources().getLocale().toString();
			Resources.getInstance(HTMLInterface.CURRENT_REQUEST.get(),
					system.getApplicationResources().getBaseLanguage());

			// Unlike compile, generation always runs with jar output enabled; the jar flag is
			// passed to createWarFile instead.
			gen.start(openAfter, true, onlyAccessed);

		} finally {
			if (locale != null) {
				Resources.getInstance(HTMLInterface.CURRENT_REQUEST.get(),
						locale);
			}
		}

		String realCode = wfre.getRealCode();
		if (realCode.equals(a.a("")))
			realCode += a.a("");

		// Each war goes into a new RandomGUID folder, so separate generations get separate paths.
		String path = a.a("") + File.separatorChar
				+ new RandomGUID().toString() + File.separatorChar + realCode
				+ (Functions.isDotNetPlatform() ? a.a("") : a.a(""));
		// The download request uses the full path under WFRConfig.dir(), while the hash is
		// computed from the relative path.
		String link = a.a("") + HTMLDownload.createRequest(WFRConfig.dir()
				+ a.a("") + path)
				+ a.a("") + Functions.hashCode(path)
				+ a.a("") + realCode
				+ (Functions.isDotNetPlatform() ? a.a("") : a.a(""));

		gen.createWarFile(WFRConfig.dir() + File.separatorChar + path,
				fileNames, jar, warName, file);

		// After the war is written, the folder named by warName under WFRConfig.dir() is deleted.
		Functions.deleteFolder(new File(WFRConfig.dir() + a.a("")
				+ warName));

		progressBar.command(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("")
				+ URLEncoder.encode(link, Settings.CHARSET) + a.a(""));
		progressBar.command(a.a(""));
		progressBar.closeProgressBar();
	}

	/**
	 * Cleans the folder named by the lowercased system code under Functions.classFolder(), then
	 * writes an escaped confirmation message.
	 */
	public void removeCompiledSystem(String file, PrintWriter out)
			throws Exception {
		WFREFile wfre = WFRLoader.getWFREFile(file);
		File codeGenerationFolder = new File(Functions.classFolder()
				+ File.separatorChar + a.a("")
				+ wfre.getCode().toLowerCase());
		Functions.cleanPath(codeGenerationFolder);
		out.println(a.a("")
				+ Functions.stringToJs(resources
						.getString(ExceptionMessage.INFO_REMOVED_CODE_GENERATOR))
				+ a.a(""));
	}

	public int getTries() {
		return tries;
	}

	/**
	 * Changes no state. It only writes a response pointing at the chosen connection index.
	 */
	public void changeActiveConnection(String file, Integer index,
			HttpServletRequest req, PrintWriter out) throws Exception {
		out.println("");
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + index + a.a(""));
		out.println("");
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		logger.info("", "", a.a("")
				+ event.getSession().getId());
	}

	/**
	 * Ends the reload of the loaded system. The response is built from system.getCode() rather
	 * than from the file argument.
	 */
	public void endReset(String file, PrintWriter out) throws Exception {
		WFRSystem system = WFRLoader.getSystem(file);
		system.endReload();

		out.println("");
		out.println(a.a(""));
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("")
				+ system.getCode() + a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Nothing happens when the session map has no entry at index i.
	 */
	public void saveTemporaryChangesOnActiveConnection(String file, Integer i,
			HttpServletRequest req) throws Exception {
		@SuppressWarnings("unchecked")
		Map<Integer, WFREFile> map = (Map<Integer, WFREFile>) req.getSession()
				.getAttribute(file + a.a(""));
		WFREFile wfre = map.get(i);
		if (wfre != null) {
			// For each request parameter whose name matches, group 1 is the connection parameter
			// name and the value is converted with Functions.fromISOtoBASE.
			Pattern p = Pattern.compile(a.a(""));
			for (Enumeration<?> en = req.getParameterNames(); en
					.hasMoreElements();) {
				String name = (String) en.nextElement();
				Matcher m = p.matcher(name);
				if (m.find()) {
					String group = m.group(1);
					String value = Functions.fromISOtoBASE(req
							.getParameter(name));
					if (group.equalsIgnoreCase(WFRConfig.database().get(
							wfre.getDBType(), a.a("")))
							&& value.equalsIgnoreCase(a.a("")))
						continue; // Keep this parameter unchanged for this value
					wfre.setParameter(group, value);
				}
			}
			// The map is put back into the session after the change.
			map.put(i, wfre);
			req.getSession().setAttribute(file + a.a(""), map);
		}
	}

	public void loadAllConnections(String file, Integer index,
			HttpServletRequest req, PrintWriter out) throws Exception {
		// LinkedHashMap keeps insertion order: the main file at 0, then connection indices in
		// ascending order.
		Map<Integer, WFREFile> map = new LinkedHashMap<>();
		String error = "";
		WFREFile wfre = WFRLoader.getWFREFile(file);
		map.put(0, wfre);
		try {
			WFRSystem system = WFRLoader.getSystem(file);
			if (system == null) {
				system = WFRSystem.getInstance(wfre);
			}
			for (int i = 1; i <= 10; i++) {
				ComponentProperty connectionCP = ComponentProperty
						.getByDescription(a.a("")
								+ i + a.a(""));
				ComponentProperty infoCP = ComponentProperty
						.getByDescription(a.a("")
								+ i + a.a(""));
				// Only connection slots 1 to 10 whose component property exists and has a
				// non-empty value get an entry.
				if (connectionCP != null
						&& system.getProperty(connectionCP).length() > 0) {
					String sysName = system.getProperty(connectionCP);
					// Check local file
					File repoFolder = new File(WFRConfig.configDir()
							+ a.a("")
							+ system.getFolderSettingsCode()
							+ a.a(""));
					File f = new File(repoFolder, sysName
							+ a.a(""));
					WFREFile c;
					// A file in the system's local repository folder takes precedence. Otherwise
					// the file is built from the info property's text and named after the
					// connection.
					if (f.exists()) {
						// Local file
						logger.info("", system.getCode(), a.a("") + f.getAbsoluteFile());
						c = new WFREFile(f);
					} else {
						StringBuilder sb = new StringBuilder(
								system.getProperty(infoCP));
						c = new WFREFile(sb);
						c.setName(sysName);
					}
					map.put(i, c);
				}
			}
			// The map reaches the session only if every slot loaded. On an exception the error's
			// message key is added to the response instead.
			req.getSession().setAttribute(file + a.a(""), map);
		} catch (Exception e) {
			String w;
			if (e instanceof WebrunException) {
				w = ((WebrunException) e).getShowMessage(resources);
				w = WFRLoader.errorMessagesManager.put(w);
			} else {
				w = WFRLoader.errorMessagesManager.put(e.getMessage());
			}
			error = a.a("") + w;
		}
		out.println("");
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ error + a.a(""));
		out.println("");
	}

	/**
	 * Uses the same test as checkAccess but throws WFRUserNotLogged, which designLogon turns into
	 * a response.
	 */
	public void checkLogon() throws WFRUserNotLogged {
		if (user.length() == 0 || password.length() == 0) {
			throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
		}
	}

	@Override
	public void valueBound(HttpSessionBindingEvent event) {
		event.getSession().setMaxInactiveInterval(sessionTime);
		logger.info("", "", a.a("")
				+ event.getSession().getId() + a.a("")
				+ event.getSession().getMaxInactiveInterval() + a.a(""));
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	/**
	 * The user name is URL-encoded with Settings.CHARSET before going into the URL. Writing errors
	 * are swallowed.
	 */
	public void designLogon(PrintWriter out, String u, WFRUserNotLogged ex) {
		try {
			String message = WFRLoader.errorMessagesManager.put(ex
					.getShowMessage(resources));
			String url = a.a("")
					+ Settings.PAGES_EXTENSION + a.a("") + URLEncoder.encode(u, Settings.CHARSET)
					+ a.a("") + message;
			out.println("");
			out.println(a.a(""));
			out.println(a.a("")
					+ url + a.a(""));
			out.println(a.a(""));
			out.println("");
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the loaded file with a new one created from the file of the same name under
	 * changesTmpPath. When createWFREFile returns null, nothing is changed or written.
	 */
	public void configChangeAllTemp(String file, HttpServletRequest req,
			PrintWriter out, String changesTmpPath) throws Exception {
		WFREFile newWfre = WFRLoader.getWFREFile(file);
		File f = new File(WFRConfig.dir() + a.a("")
				+ changesTmpPath + a.a("")
				+ newWfre.getFile());
		newWfre = WFRLoader.createWFREFile(f);
		if (newWfre != null) {
			Pattern p = Pattern.compile(a.a(""));
			for (Enumeration<?> en = req.getParameterNames(); en
					.hasMoreElements();) {
				String name = (String) en.nextElement();
				Matcher m = p.matcher(name);
				if (m.find()) {
					String group = m.group(1);
					String value = Functions.fromISOtoBASE(req
							.getParameter(name));
					// The database type is taken from DBConnection.convert for each matching
					// parameter, and the value is skipped for one specific parameter.
					String vm = DBConnection.convert(newWfre).getDBType();
					if (group.equalsIgnoreCase(WFRConfig.database().get(vm,
							a.a("")))
							&& value.equalsIgnoreCase(a.a("")))
						continue; // Keep this parameter unchanged for this value
					newWfre.setParameter(group, value);
				}
			}
			newWfre.save();
			newWfre.setCode(file);

			out.println("");
			out.println(a.a(""));
			out.println("");
		}
	}

	/**
	 * Same checks as the single-file version, applied to the session map entry at index i, with j
	 * placed in the response.
	 */
	public void configNewParameter(String file, Integer i, Integer j,
			HttpServletRequest req, PrintWriter out) throws Exception {
		@SuppressWarnings("unchecked")
		Map<Integer, WFREFile> map = (Map<Integer, WFREFile>) req.getSession()
				.getAttribute(file + a.a(""));
		WFREFile wfre = map.get(i);
		String message = "";
		String name = Functions.fromISOtoBASE(req.getParameter(""));

		if (name != null && name.trim().length() > 0) {
			// Check name defined
			if (wfre.hasParameter(name)) {
				String pm = WFRLoader.errorMessagesManager
						.put(resources
								.getString(ExceptionMessage.INFO_PARAMETER_ALREADY_EXIST));
				message += a.a("") + pm;
			} else
				wfre.setParameter(name, "");
		} else {
			name = "";
			String pm = WFRLoader.errorMessagesManager.put(resources
					.getString(ExceptionMessage.LABEL_UNDEFINED_PARAMETER));
			message += a.a("") + pm;
		}
		out.println("");
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + j + a.a("")
				+ name + message + a.a(""));
		out.println("");
	}

	public void wfreAddFile(HttpServletRequest req, PrintWriter out)
			throws Exception {
		String repo = WFRConfig.dir() + a.a("");
		// Uploads are stored in a folder under WFRConfig.dir() with no practical size limit. Only
		// the first uploaded file is handled.
		MultipartRequest multi = new MultipartRequest(req, repo,
				Integer.MAX_VALUE);
		Enumeration<?> files = multi.getFileNames();

		// added starts true, so a request with no uploaded file reports success without adding
		// anything.
		boolean added = true;
		String error = null;
		File f = null;
		if (files.hasMoreElements()) {
			final String name = (String) files.nextElement();
			f = multi.getFile(name);
			// A file with the wrong extension, or one whose name already exists in the systems
			// folder, is deleted and reported. Otherwise it is moved there and registered with
			// WFRLoader.
			if (!Functions.extensionIS(f, a.a(""))) {
				error = resources
						.getString(ExceptionMessage.INFO_SELECTED_FILE_TYPE_WFRE);
				added = false;
				f.delete();
			} else {
				File f2 = new File(WFRConfig.systemsDir(), f.getName());
				if (f2.exists()) {
					error = resources
							.getString(ExceptionMessage.INFO_SELECTED_FILE_ALREADY_EXISTS);
					added = false;
					f.delete();
				} else
					f.renameTo(f2);
			}
		}
		// Check added
		if (added && f != null)
			WFRLoader.addWFRE(f);
		out.println("");
		if (added) {
			String message = WFRLoader.errorMessagesManager
					.put(resources
							.getString(ExceptionMessage.INFO_SYSTEM_ADDED_SUCCESSFULLY));
			out.println(a.a("")
					+ Settings.PAGES_EXTENSION + a.a("")
					+ message + a.a(""));
		} else {
			String message = WFRLoader.errorMessagesManager.put(error);
			out.println(a.a("")
					+ Settings.PAGES_EXTENSION + a.a("")
					+ message + a.a(""));
		}
		out.println("");

	}

	/**
	 * Removes the named parameter from the session map entry at index i. A blank name changes
	 * nothing, and j goes into the response.
	 */
	public void configRemoveParameter(String file, Integer i, Integer j,
			HttpServletRequest req, PrintWriter out) throws Exception {
		@SuppressWarnings("unchecked")
		Map<Integer, WFREFile> map = (Map<Integer, WFREFile>) req.getSession()
				.getAttribute(file + a.a(""));
		WFREFile wfre = map.get(i);
		String name = Functions.fromISOtoBASE(req.getParameter(""));

		if (name != null && name.trim().length() > 0) {
			wfre.removeParameter(name);
		}
		out.println("");
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + j + a.a(""));
		out.println("");
	}

	/**
	 * Writes every matching request parameter into the loaded file, skipping one parameter when
	 * its value equals the fixed text. It then saves the file, resets the code and asks the user
	 * to reload.
	 */
	public void configChangeAll(String file, HttpServletRequest req,
			PrintWriter out) throws Exception {
		WFREFile wfre = WFRLoader.getWFREFile(file);
		Pattern p = Pattern.compile(a.a(""));
		for (Enumeration<?> en = req.getParameterNames(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			Matcher m = p.matcher(name);
			if (m.find()) {
				String group = m.group(1);
				String value = Functions.fromISOtoBASE(req.getParameter(name));
				String vm = DBConnection.convert(wfre).getDBType();
				if (group.equalsIgnoreCase(WFRConfig.database().get(vm,
						a.a("")))
						&& value.equalsIgnoreCase(a.a("")))
					continue; // Keep this parameter unchanged for this value
				wfre.setParameter(group, value);
			}
		}
		wfre.save();
		wfre.setCode(file);
		String message = WFRLoader.errorMessagesManager
				.put(resources
						.getString(ExceptionMessage.INFO_INFO_UPDATED_SUCCESSFULL_RELOAD_SYSTEM));
		out.println("");
		out.println(a.a(""));
		out.println(a.a("")
				+ Settings.PAGES_EXTENSION + a.a("") + file
				+ a.a("") + message
				+ a.a(""));
		out.println(a.a(""));
		out.println("");
	}

}
