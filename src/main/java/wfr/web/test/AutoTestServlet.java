/*
 * Serves an administrators' diagnostic page: each GET or POST checks the caller's role, optionally
 * reloads or restores configuration, then fills request attributes with groups of check results
 * and forwards to a page. Each group is a fresh AutoTestResult of AutoTest rows; helper methods
 * fill each row and, on failure, set its error flag and replace its value with a localized
 * message. The static flag first makes the first request hand the servlet context to WFRConfig,
 * and the static vars map caches the environment-variable table after its first build.
 */
package wfr.web.test;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class AutoTestServlet extends HttpServlet {
	/**
	 * Name of the environment variable that webrunHome reads and shows in its not-found message.
	 */
	private static final String WEBRUN_HOME = "";
	private static final long serialVersionUID = -7932811339055338443L;
	private static boolean first = true;
	/**
	 * Shared by every request and instance once getVariables builds it, so its labels are in the
	 * locale of the request that built it.
	 */
	private static Map<String, String> vars = null;

	/**
	 * Checks five configuration files in a fixed order (general, database, administration, skins,
	 * users), one row each, whose value ends up as the file path or an error message.
	 */
	private void configFiles(HttpServletRequest req, Resources resources) {
		AutoTestResult result = new AutoTestResult();
		req.setAttribute(a.a(""), result);
		AutoTest test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_CONFIGURATION), resources
				.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_CONFIG));
		result.put(test);

		Config config = WFRConfig.config();
		configFileExistsAndValidate(config.getFile(), test, resources);

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_DATABASE), resources
				.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_DATABASE));
		result.put(test);

		Config database = WFRConfig.database();
		configFileExistsAndValidate(database.getFile(), test, resources);

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_ADMINISTRATION), resources
				.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_ADMIN));
		result.put(test);

		Config admin = WFRConfig.admin();
		configFileExistsAndValidate(admin.getFile(), test, resources);

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_SKINS), resources
				.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_SKINS));
		result.put(test);

		Config skins = WFRConfig.skins();
		configFileExistsAndValidate(skins.getFile(), test, resources);

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_USERS), resources
				.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_USERS));
		result.put(test);

		Config users = WFRConfig.users();
		configFileExistsAndValidate(users.getFile(), test, resources);

	}

	/**
	 * Rows follow the TreeMap's sorted order of labels; each map key is the row label and each map
	 * value is the name of the variable to read.
	 */
	private void enviromentVariable(HttpServletRequest req, Resources resources) {
		AutoTestResult result = new AutoTestResult();
		req.setAttribute(a.a(""), result);
		Map<String, String> variables = getVariables(resources);
		Iterator<String> iterator = variables.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			AutoTest test = new AutoTest(key);
			result.put(test);
			testEnviromentVariable(variables.get(key), test,
					resources);
		}
	}

	/**
	 * When the file at WFRConfig.dir() plus the name from a.a exists, it replaces the
	 * configuration tree by deleting it, recreating it and copying that file's contents in.
	 * Because deletion comes first, an exception from the copy leaves the folder emptied and
	 * surfaces from doGet as a ServletException.
	 */
	private void reconfig(HttpServletRequest req, HttpServletResponse resp, Resources resources)
			throws Exception {
		File zip = new File(WFRConfig.dir() + a.a(""));
		if (zip.exists()) {
			File config = new File(WFRConfig.configDir());
			// The folder replaced is two levels above configDir; for example, a configDir of
			// /app/data/config gives /app.
			config = config.getParentFile().getParentFile();
			Functions.deleteFolder(config);
			config.mkdirs();
			Functions.copyFolderTo(zip, config, true);
		}
		req.setAttribute(a.a(""), Functions.stringToJs(resources
				.getString(ExceptionMessage.INFO_SETUP_COMPLETED_RESTART_WEBRUN)));

	}

	/**
	 * Callers in neither role get a 403 and nothing else runs. The two option checks are
	 * independent, so a matching option runs restart or reconfig before loadInfo, and the page
	 * then shows the reloaded state. Any exception, including one from the forward, is rethrown as
	 * a ServletException.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Resources resources = Resources.getInstance(req);
		// Runs before any WFRConfig lookup in this method; later requests see first as false and
		// skip it.
		if (first) {
			WFRConfig.setContext(this.getServletContext(), req);
			first = false;
		}
		File zip = new File(WFRConfig.dir()+a.a(""));
		// Computed on every request, before the role check, so the page knows whether reconfig has
		// a file to restore.
		req.setAttribute(a.a(""), zip.exists());
		
		try {
			if (!req.isUserInRole(a.a("")) && !req.isUserInRole(a.a(""))) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN, resources
						.getString(ExceptionMessage.INFO_FORBIDDEN_ACCESS));
			} else {
				String opt = req.getParameter(a.a(""));
				if (a.a("").equalsIgnoreCase(opt)) {
					restart(req, resp, resources);
				}
				if (a.a("").equalsIgnoreCase(opt)) {
					reconfig(req, resp, resources);
				}
				loadInfo(req, resp, resources);
				req.getRequestDispatcher(
						a.a("")+ Settings.PAGES_EXTENSION).forward(req,
						resp);
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Adds two rows: a file under Functions.systemFolder(), and the directory named by the
	 * WEBRUN_HOME variable. Each row shows the absolute path when it exists; otherwise it shows a
	 * localized not-found message and is marked as an error.
	 */
	private void webrunHome(HttpServletRequest req, Resources resources) {
		AutoTestResult result = new AutoTestResult();
		req.setAttribute(a.a(""), result);
		AutoTest test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_SO_FOLDER),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_WEBRUN_INI));
		result.put(test);
		File file = new File(Functions.systemFolder(), a.a(""));

		if (file.exists()) {
			test.setValue(file.getAbsolutePath());
		} else {
			test.setValue(resources.getString(
					ExceptionMessage.ERROR_FILE_NOT_FOUND, file
							.getAbsolutePath()));
			test.setError(true);
		}

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_ENV),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_WEBRUN_HOME));
		result.put(test);

		String home = System.getenv(WEBRUN_HOME);
		if (home == null) {
			test.setValue(resources.getString(
					ExceptionMessage.ERROR_ENV_VARIABLE_NOT_FOUND, WEBRUN_HOME));
			test.setError(true);
		} else {
			file = new File(home);
			if (file.exists()) {
				test.setValue(file.getAbsolutePath());
			} else {
				test.setValue(resources.getString(
						ExceptionMessage.ERROR_FILE_NOT_FOUND, file
								.getAbsolutePath()));
				test.setError(true);
			}
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * Reloads WFRConfig from the servlet context and stores a success message for the page.
	 */
	private void restart(HttpServletRequest req, HttpServletResponse resp, Resources resources)
			throws Exception {
		WFRConfig.reset(this.getServletContext(), req);
		req.setAttribute(a.a(""), Functions.stringToJs(resources
				.getString(ExceptionMessage.INFO_SUCCESSFULL_RELOADED_DATA)));
	}

	/**
	 * The value starts as OK and changes only if creating the probe file throws an IOException.
	 * The return value of mkdirs is ignored.
	 */
	private void testWriting(String folder, AutoTest test, Resources resources) {
		test.setValue(resources.getString(ExceptionMessage.LABEL_OK));
		File def = new File(folder);
		def.mkdirs();
		File file = null;
		try {
			file = new File(def, a.a(""));
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			test.setValue(resources.getString(
					ExceptionMessage.LABEL_AUTO_TEST_ERROR_MESSAGE,
					e.getMessage()));
			test.setError(true);
		} finally {
			// file is non-null once the File constructor has run, so the probe is deleted after
			// every outcome, including a file of that name that existed before the check.
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * This order sets the attributes in turn; each helper stores its own new AutoTestResult.
	 */
	private void loadInfo(HttpServletRequest req, HttpServletResponse resp, Resources resources)
			throws Exception {

		webrunHome(req, resources);
		configFiles(req, resources);
		folderWriting(req, resources);
		enviromentVariable(req, resources);
		memory(req, resources);
	}

	/**
	 * Reports the JVM heap's total and free memory in bytes as decimal strings; these rows are
	 * never marked as errors.
	 */
	private void memory(HttpServletRequest req, Resources resources) {
		AutoTestResult result = new AutoTestResult();
		req.setAttribute(a.a(""), result);
		AutoTest autoTest = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_TOTAL_MEMORY));
		autoTest.setValue(String.valueOf(Runtime.getRuntime().totalMemory()));
		result.put(autoTest);

		autoTest = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_FREE_MEMORY));
		autoTest.setValue(String.valueOf(Runtime.getRuntime().freeMemory()));
		result.put(autoTest);

	}

	/**
	 * The row keeps the path as its value when the file exists and parsing against the schema file
	 * in schemasDir succeeds. A missing file and any parse exception each replace the value with a
	 * message, the latter including the exception's message.
	 */
	private void configFileExistsAndValidate(String path, AutoTest test, Resources resources) {
		test.setValue(path);
		if (!new File(path).exists()) {
			test.setValue(resources.getString(ExceptionMessage.ERROR_AUTO_TEST_FILE_NOT_FOUND));
			test.setError(true);
		} else {
			try {
				Functions.parseXML(path, WFRConfig.schemasDir()
						+File.separatorChar
						+ a.a(""), true);
			} catch (Exception e) {
				test.setValue(resources.getString(
						ExceptionMessage.ERROR_AUTO_TEST_INVALID_CONTENT, e.getMessage()));
				test.setError(true);
			}
		}
	}

	/**
	 * Probes write access to a subfolder of configDir, used for user definitions, and to
	 * systemsDir, one row each, through testWriting.
	 */
	private void folderWriting(HttpServletRequest req, Resources resources) {
		AutoTestResult result = new AutoTestResult();
		req.setAttribute(a.a(""), result);
		AutoTest test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_USER_DEFINITIONS),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_SAVING_USERS));
		result.put(test);
		testWriting(WFRConfig.configDir()
				+ a.a(""), test, resources);

		test = new AutoTest(resources.getString(ExceptionMessage.LABEL_SYSTEMS),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_SAVING_SYSTEMS));
		result.put(test);
		testWriting(WFRConfig.systemsDir(), test, resources);

	}

	/**
	 * key here is the variable name, while the not-found message names the row label taken from
	 * test.getKey().
	 */
	private void testEnviromentVariable(String key, AutoTest test, Resources resources) {
		String value = System.getenv(key);
		if (value == null) {
			test.setValue(resources.getString(
					ExceptionMessage.ERROR_AUTO_TEST_VARIABLE_NOT_FOUND, 
					test.getKey()));
			test.setError(true);
		} else {
			test.setValue(value);
		}
	}

	/**
	 * Builds the label-to-variable map on first use and returns the cached map afterwards, so the
	 * Functions.isWindows() branch is evaluated only at that first build. If two labels resolve to
	 * the same text, TreeMap.put keeps only the later entry.
	 */
	private Map<String, String> getVariables(Resources resources) {
		if (vars == null) {
			vars = new TreeMap<String, String>();
			if (Functions.isWindows()) {
				vars.put(resources
						.getString(ExceptionMessage.LABEL_AUTO_TEST_HOME),
						a.a(""));
				vars.put(resources.getString(ExceptionMessage.LABEL_USER),
						a.a(""));
				vars.put(resources.getString(ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME),
						a.a(""));
				vars.put(resources
								.getString(ExceptionMessage.LABEL_OPERATIONAL_SYSTEM),
						a.a(""));
				vars.put(resources
						.getString(ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE),
						a.a(""));

			} else {
				vars.put(resources
						.getString(ExceptionMessage.LABEL_AUTO_TEST_HOME),
						a.a(""));
				vars.put(resources.getString(ExceptionMessage.LABEL_USER),
						a.a(""));
				vars.put(resources.getString(ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME),
						a.a(""));
				vars.put(resources
								.getString(ExceptionMessage.LABEL_OPERATIONAL_SYSTEM),
						a.a(""));
				vars.put(resources
						.getString(ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE),
						a.a(""));
			}

		}
		return vars;

	}
	

}
