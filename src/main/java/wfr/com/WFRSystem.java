/*
 * Defines the abstract base for a Webrun system built from a WFREFile. Construction through create
 * opens a setup connection, merges advanced properties, loads the data dictionary, flow and rule
 * managers, license data, forms, menus, access control and background jobs, and then closes that
 * setup connection. At runtime the class opens new connections, resolves named system constants
 * for rules, authenticates users in logon, and checks serial and expiry data against the database.
 * Subclasses supply forms, menus, reports, actions, data types and system properties through the
 * abstract methods. The maps forms, formsByGuid, access and advancedProperties are shared by every
 * request that uses the same instance. Most getters return null until create has run, and the
 * no-argument constructor never runs it.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.DBPool;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.DebugManager;
import wfr.rules.DotNetFlowMethodsManager;
import wfr.rules.FlowMethodsManager;
import wfr.rules.ProfileManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.rules.WebServiceExporter;
import wfr.rules.WebServiceExporterFactoryInterface;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.HTMLInterface.HTMLUpload;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.ApplicationResources;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;
import wfr.util.WebrunClassLoader;

/**
 * <p>
 * WebrunSystem - definicao abstrata de um sistema do Webrun
 */
public abstract class WFRSystem implements Serializable, ComponentInterface {
	
	/**
	 * Read only by getExternalAccess in this class and not assigned here, so it stays false unless
	 * a subclass sets it.
	 */
	protected boolean externalAccess;
	/**
	 * Column name of the first column returned by SQLEntityData, captured in loadSystem; setSerial
	 * uses it with entityTable to build the update of the entity row.
	 */
	protected String entityField;

	private static final long serialVersionUID = -2139687594612026194L;

	/**
	 * Set in create from an advanced property and exposed through isDynamicallyImportJSRule.
	 */
	protected boolean dynamicallyImportJSRule;
	
	/**
	 * Static and public, so one exporter is shared by every system in the JVM; create calls export
	 * on it once forms, rules and the serial form are loaded.
	 */
	public static WebServiceExporterFactoryInterface WEBSERVICE_EXPORTER = new WebServiceExporter();
	
	/**
	 * Per-instance timer; create schedules the flow job controller on it every 60000 ms when jobs
	 * are activated, and close stops the controller through killAll.
	 */
	protected Timer FLOW_JOB_CONTROLLER_TIMER = new Timer();

	protected static final String LEGACY = "";

	/**
	 * Keyed by the report's database code as text (see addReport); reportIsLoaded reads it for
	 * numeric identifiers and reportsByName for all others.
	 */
	protected HashMap<String, Object> reports = new HashMap<String, Object>();

	/**
	 * Keyed by form code text; created in create only when loadForms is true, so with loadForms
	 * false it keeps its previous contents (null on a new instance).
	 */
	protected HashMap<String, WFRForm> forms;

	protected boolean dbAuthentication;

	protected DBPool.DBPoolProperties poolProperties;

	protected String description;
	
	/**
	 * Rebuilt in loadDefaults, keyed by trimmed type name, with "" used for types without a name,
	 * so several unnamed types overwrite one another and the last one stays.
	 */
	protected HashMap<String,WFRDataType> dataTypesByName;

	/**
	 * Holds the same value as REPORTS_MENU_SUPPORT.
	 */
	public static final long NEW_PERMISSIONS_SUPPPORT = 1000600000000L;

	public static final long REPORTS_MENU_SUPPORT = 1000600000000L;

	protected HashMap<String, WFRMenu> menuByCode = new HashMap<String, WFRMenu>();

	/**
	 * Fallback value of the one-argument getAdvancedProperty for absent keys, and the initial
	 * value of subConnectionsList.
	 */
	public static final String DEFAULT_SYSTEM = "";

	protected String encoding;

	protected static final String STANDARD = "";

	protected static final String ENTERPRISE = "";

	protected static final String PROFESSIONAL = "";

	public static final String WEBRUN_TYPE = "";

	public static final String WEBRUN_VERSION = "";

	private static Logger logger = Logger.getLogger(WFRSystem.class);

	/**
	 * Built by createSystemMenus at the end of loadSystem and replaced by reloadMenus.
	 */
	protected List<WFRMenu> menus;

	/**
	 * When true, createConnection cleans a per-system cache folder under WFRConfig.dir and saves
	 * metadata there instead of reading it from the class folder.
	 */
	protected boolean forCodeGeneration;

	/**
	 * Main table of the SQLEntityData query, derived from its text by WFRData.getMainTable in
	 * loadSystem.
	 */
	protected String entityTable;

	/**
	 * Same forms as the forms map but keyed by GUID; getForm falls back to it when a code lookup
	 * misses.
	 */
	protected HashMap<String, WFRForm> formsByGuid;

	/**
	 * Names of external flows; filled in create from a newline-separated property and extended by
	 * createXMLRules when it loads external XML rules.
	 */
	protected List<String> externalRules;

	protected List<String> webRules;

	protected List<String> externalReports;

	protected List<String> externalForms;

	protected List<String> webServicesRules;

	/**
	 * Source of description, resume, images and the serial SQL texts that loadSystem reads; create
	 * passes it to loadSystem.
	 */
	protected WebrunProperties properties = new WebrunProperties();

	protected Config config;

	/**
	 * Form shown by checkSerial when the serial check rule returns false; set in create from the
	 * FORMULARIO_DO_SERIAL property and registered as external so it can be opened outside normal
	 * navigation.
	 */
	protected WFRForm serialForm;

	protected WFRRuleJSSystemManager jsManager;

	protected boolean importAllJSScripts = true;

	protected WFRRuleManager ruleManager;

	/**
	 * Data dictionary keyed by the upper-cased table name, a separator and the field name; rebuilt
	 * by loadDefaults and read by every getField overload.
	 */
	protected HashMap<String, WFRField> defaults;

	protected String securityVersion;
	
	/**
	 * Stores a new serial key through its own connection inside one transaction: the first
	 * statement binds the serial and realCode, the second binds entityName into an update built
	 * from entityTable and entityField. Failures are rolled back and logged, not rethrown. The
	 * in-memory entityName and check change only under the condition below, and the connection is
	 * always closed in the finally block.
	 */
	public void setSerial(HttpServletRequest request, String entityName, String serial) throws Exception {
		// Read from the session where logon places its connection data during the serial check;
		// when it is absent, a connection is taken from the request's HTMLInterface instead.
		WFRData data = ((WFRData) request.getSession().getAttribute(""));
		
		DBConnection connection = null;
		try {
			if (data ==null) {
				connection = HTMLInterface.getInstance(request, code).getData().connection().getNewDBConnection();
			} else {			
				connection = data.connection().getNewDBConnection();
			}
			
			WFRSerial u = new WFRSerial();
			u.setNomeEntidade(entityName);
			u.setCodigoSistema(realCode);
			u.setChaveSerial(serial);
			
			// Both statements run in one transaction, so the serial key and the entity row commit
			// or roll back together.
			connection.startTransaction();
			
			PreparedStatement ps = null;
			
			try {
				try {
					ps = connection.getPreparedStatement(a.a(""));
					ps.setString(1, serial);
					ps.setString(2, realCode);
					ps.execute();
					
				} finally {
					DBConnection.close(ps);
				}
				
				ps = null;
				try {
					// Table and column names come from loadSystem and are joined into the SQL
					// text, while the entity name itself is bound as a parameter.
					ps = connection.getPreparedStatement(a.a("")+entityTable+a.a("")+entityField+a.a(""));
					ps.setString(1, entityName);
					ps.execute();
				} finally {
					DBConnection.close(ps);
				}
				
				connection.commitTransaction();
				
			} catch (Exception e) {
				// A failed write is rolled back and only logged; execution goes on to the
				// in-memory update below, so the caller receives no exception.
				logger.error("", getCode(), e);
				connection.rollbackTransaction();
			}

			// Assim vamos poder usar todos sem dar o refresh
			if ( (file.getConnections().size()>0 && Functions.stringToBoolean(getAdvancedProperty(a.a("")))) 
					|| file.getConnections().size() == 0 )
			{
					// Runs when there are no extra connections, or there are some and the advanced
					// flag is on; with extra connections and the flag off,
					// checkSerial(DBConnection) reads these values from each connected database
					// instead.
					this.entityName = entityName;
					this.check = serial;
			}
			// Removes the session attribute whether or not the write succeeded.
			request.getSession().removeAttribute("");		
		
		} finally {
			DBConnection.closeObject(connection);
		}
	}

	public abstract WFRReport getReport(String code, DBConnection connection) throws Exception;

	/**
	 * Passes no connection name and no WFRData, so the result always comes from the main database
	 * connection path with pooling taken from advanced properties.
	 */
	public DBConnection getNewDBConnection(String user, String password) throws Exception {
		return getNewDBConnection(user, password, null, null);
	}

	/**
	 * Runs SQLInfoData only when it is non-empty and wraps the first column of its first row
	 * between two fixed strings; a failing query is logged and yields "", so callers always
	 * receive a string.
	 */
	public String getInfoData(DBConnection db) throws Exception {
		if (SQLInfoData.length() > 0) {
			String info = "";
			try {
				ResultSet res = null;
				try {
					res = db.getResultSet(SQLInfoData, 1);
					if (res.next()) {
						info = a.a("") + res.getString(1) + a.a("");
					}
				} finally {
					DBConnection.close(res);
				}
			} catch (Exception ex) {
				// Deve funcionar sem info preenchida
				logger.error("", code, a.a(""), ex);
			}
			return info;
		}
		return "";
	}

	/**
	 * Deletes image files whose names start with a fixed prefix followed by the system code. If
	 * code contains the marker tested below, every matching file goes; otherwise files whose names
	 * contain a second marker are kept.
	 */
	protected void deleteImages() throws Exception {
		//Deletando images
		File dir = new File(WFRConfig.dir() + a.a(""));
		File[] list = dir.listFiles();
		// True when code lacks the marker, which turns on the extra name filter in the loop below.
		boolean execute = code.indexOf(a.a(""))==-1;
		// listFiles returns null when the folder is missing or cannot be read, so nothing is
		// deleted in that case.
		if (list != null) {
			for (File f : list) {
				if (f.getName().startsWith(a.a("") + code) && 
						(!execute 
								|| (execute && f.getName().indexOf(a.a(""))==-1))) {
					try {
						// File.delete reports failure by returning false, which is ignored; the
						// catch only covers exceptions such as security errors.
						f.delete();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	public Object getSystemConstant(DBConnection db,HTMLInterface html, String constant, HttpServletRequest request) throws Exception {
		// Forwards the data and development mode held by the HTMLInterface and passes the request
		// on.
		return getSystemConstant(db,html.getData(), html.isDevelopmentMode(), constant, request);
	}

	protected abstract List<WFRForm> createFormList() throws Exception;

	public void loadDataDictonary() throws Exception {
		// Rebuilds the dictionary from the same abstract sources that create uses, replacing the
		// current maps.
		loadDefaults(createSystemDataTypes(), createSystemDataDictionary());
	}

	public void loadDefaults(List<WebrunProperties> dataTypesList, List<WebrunProperties> dictionary) throws Exception {
		// Creates three new maps each call instead of merging, so entries removed from the sources
		// disappear after a reload.
		logger.info("", code, a.a(""));
		defaults = new HashMap<String, WFRField>();
		dataTypes = new HashMap<String, WFRDataType>();
		dataTypesByName = new HashMap<String, WFRDataType>();

		// Data types are loaded before the dictionary because each dictionary entry resolves its
		// type through the dataTypes map built here.
		for (WebrunProperties wp : dataTypesList) {
			WFRDataType type = new WFRDataType(wp.getInt(a.a("")), wp.getString(a.a("")),
					wp.getString(a.a("")), wp.getString(a.a("")), this);
			// The type key is trimmed before storing, and dictionary entries trim their lookup key
			// the same way so the two match.
			dataTypes.put(wp.getString(a.a("")).trim(), type);
			dataTypesByName.put(wp.getString(a.a("")) != null
					? wp.getString(a.a("")).trim() : "", type);
		}

		for (WebrunProperties wp : dictionary) {
			WFRDataType type = null;
			// A dictionary entry with no type key, or one not present in dataTypes, gets a null
			// type.
			if (wp.getString(a.a("")) != null) {
				type = dataTypes.get(wp.getString(a.a("")).trim());
			}
			WFRField field = new WFRField(this, wp.getString(a.a("")),
					wp.getString(a.a("")), wp.getString(a.a("")),
					wp.getString(a.a("")), type);
			// Both parts are trimmed and the key is upper-cased, so getField lookups work
			// regardless of case; a duplicate table and field pair keeps the last entry read.
			defaults.put((field.getTable().trim() + a.a("") + field.getField().trim()).toUpperCase(), field);
		}
	}

	public List<String> getSubConnectionsName() {
		return subConnectionsName;
	}
	
	protected void create(WFREFile file) throws Exception {
		// Loads forms as well, creating fresh forms and formsByGuid maps.
		create(file, true);
	}
	
	/**
	 * Hook called first in create, before file, code and realCode are assigned, so those fields
	 * are still null when it runs.
	 */
	protected void beforeCreate() throws Exception {
		
	}

	/**
	 * Returns the value cached by loadSystem or setSerial; getEntityName(WFRData) reads it from
	 * the database when it can.
	 */
	public String getEntityName() throws Exception {

		return entityName;
	}

	public String getSubConnectionsList() {
		return subConnectionsList;
	}

	/**
	 * Reads system metadata, checks the license passport against the edition constants and, when
	 * no passport matches, runs SQLEntityData to find the entity name. It then builds forms and
	 * menus. description and resume must be read before the passport checks because
	 * passportCalculate hashes them.
	 */
	protected void loadSystem(WebrunProperties wp) throws Exception {
		
		try {
		// A missing or unparsable version leaves dbVersion at its default of 1000000000000.
		if (wp.getString(a.a(""))!=null)
			dbVersion = Functions.convertVersion(wp.getString(a.a("")));
		} catch (Exception ex) {
		}

		logger.info("", code, a.a("")+wp.getString(a.a(""))+a.a(""));

		description = wp.getString(a.a(""));

		resume = wp.getString(a.a(""));
		
		// Parte das imagens
		image = new WFRImage(this, db, wp.getInt(a.a("")));
		// Icon image built the same way as the main image, from a numeric property of the system
		// record.
		iconImage = new WFRImage(this, db, wp.getInt(a.a("")));

		// Parte do Serial
		SQLLimitDate = wp.getString(a.a(""));
		// Entity and expiry SQL may arrive with a three-character signature prefix and are decoded
		// further down only when both carry it.
		SQLEntityData = wp.getString(a.a(""));
		SQLInfoData = "";
		// Reset to "" before reading so a failing read does not leave a value from an earlier
		// load.
		SQLInfoData = wp.getString(a.a(""),true);
		check = wp.getString(a.a(""));

		// When this turns false (a 25-character check under the standard edition), an unmatched
		// passport no longer throws the invalid version error and the entity SQL path below runs
		// instead.
		boolean infoVersion =true;
		if (WEBRUN_TYPE.equals(STANDARD))
		{
			// A 24-character check is compared with passports computed for several type strings in
			// turn, and the first match sets freePassport; extractPassword skips positions 5, 11,
			// 17 and 23 of a 24-character string, so those characters never affect the sum.
			if (check.length()==24) {
				freePassport = passportCalculate(WEBRUN_VERSION, realCode, description, resume)==extractPassword(check);
				if (!freePassport){
					freePassport = passportCalculate(LEGACY, realCode, description, resume)==extractPassword(check);
				}
				if (!freePassport){
					freePassport = passportCalculate(STANDARD, realCode, description, resume)==extractPassword(check);
				}
				if (!freePassport){
					freePassport = passportCalculate(STANDARD, realCode, description, resume)==extractPassword(check);
				}

			} else if (check.length()==25) {
				// A 25-character check is never a free passport and is exempt from the version
				// error below.
				freePassport = false;
				infoVersion = false;
			}
		} else if (WEBRUN_TYPE.equals(PROFESSIONAL)) {
			
			// The professional edition accepts a professional passport first and falls back to the
			// standard one.
			freePassport = passportCalculate(PROFESSIONAL, realCode, description, resume)==extractPassword(check);
			if (!freePassport){
				freePassport = passportCalculate(STANDARD, realCode, description, resume)==extractPassword(check);
			}
		} else if (WEBRUN_TYPE.equals(ENTERPRISE)) {
			freePassport = passportCalculate(ENTERPRISE, realCode, description, resume)==extractPassword(check);
			
		}
		
		// In every case except the 25-character standard check, an unmatched passport stops
		// loading with the invalid version error.
		if (!freePassport && infoVersion)
			throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, WEBRUN_VERSION);

		if (!freePassport)
		{
			// A SQL text of three characters or fewer is rejected, and so is a null one.
			if (SQLEntityData == null || SQLEntityData.trim().length()<=3) {
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
			}

			if (SQLLimitDate == null || SQLLimitDate.trim().length()<=3) {
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
			}

			// Both texts are decoded only when both carry the signature prefix; if only one does,
			// both run as stored.
			if (isSignatured(SQLEntityData) && isSignatured(SQLLimitDate)) {
				// The text after the three-character prefix is Base64-decoded and then passed to
				// xorDecrypt to obtain runnable SQL.
				SQLEntityData = Functions.xorDecrypt(Base64Decoder.decode(SQLEntityData.substring(3)));
				SQLLimitDate = Functions.xorDecrypt(Base64Decoder.decode(SQLLimitDate.substring(3)));
			}

			ResultSet res = null;

			try {

				// Only the first row's first column is used; with no rows, entityName and
				// entityField keep their earlier values.
				res = db.getResultSet(SQLEntityData);
				if (res.next()) {
					entityName = res.getString(1);
					entityField = res.getMetaData().getColumnName(1);
				}
				// Computed even when the query returned no rows, since it comes from the SQL text
				// alone.
				entityTable = WFRData.getMainTable(SQLEntityData);

			} finally {
				DBConnection.close(res);
			}
		}

		//Cria formularios
		createForms(createFormList());

		// Built after forms exist, using the setup connection db that create closes at its end.
		menus = createSystemMenus(db);

		logger.info("", code, a.a("")+wp.getString(a.a(""))+a.a(""));
	}
	
	public Resources getResources() {
		// Comes from the current thread, not from this system, so two systems serving the same
		// thread share it.
		return Resources.getThreadResources();
	}
	
	/**
	 * Cria o acesso para acessar o sistema
	 * @param db
	 * @throws Exception
	 */
	private void newAccess(DBConnection db) throws Exception {
		// Keys the new access object by the current request's data connection name, or by a fixed
		// default key when no request or HTMLInterface is available, replacing any object already
		// stored under that key.
		WFRData data = null;
		String conn = a.a("");
		try {
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			if (request != null) {
				HTMLInterface html = (HTMLInterface) request.getAttribute(a.a(""));
				if (html != null && html.getData()!=null) {
					data = html.getData();
					conn = data.getDataConnection();
				}
			}
		} catch (Exception ex) {
			// Lookup errors are only logged, and the access object is then stored under the
			// default key.
			logger.error(ex);
		}
		this.access.put(conn, new WFRAccess(this, db));
	}

	public void redoAccess(DBConnection db) throws Exception {
		logger.info("", code, a.a(""));
		newAccess(db);
		// Rebuilt after the access object because WFRSkin is constructed from getAccess().
		skin = new WFRSkin(this, getAccess());
	}

	public WFRImage getIconImage() {
		return iconImage;
	}

	public abstract void updateSubconection(Integer id, String subconn, WFREFile file, Boolean active) throws Exception;

	protected void createXMLForms(File loadFile, boolean external)
			throws Exception {
		// Resolves the canonical path and delegates to the String overload.
		createXMLForms(loadFile.getCanonicalPath(), external);
	}

	public String toString() {
		return code;
	}

	public List<String> getWebRules() {
		return webRules;
	}

	public WFRImage getImage() {
		return image;
	}

	public abstract String getProperty(ComponentProperty property);

	public boolean multiplyUsingHighPrecisionValue() {
		return multiplyUsingHighPrecisionValue;
	}

	/**
	 * Chooses between a named extra connection and the main connection, then applies advanced
	 * settings. A non-empty name that is not among the file's connections throws
	 * ERROR_ENTITY_NOT_FOUND; otherwise the connection comes from the main db using the lazily
	 * created pool properties. The metadata cache is read only when the system is not reloadable
	 * and is never saved from these connections.
	 */
	public DBConnection getNewDBConnection(String user, String password,
			String file_name, WFRData data) throws Exception {
		boolean defaultPool = false;
		boolean usePool = false;
		// Parte do pool
		if (getAdvancedProperty(a.a("")).length() > 0)
			usePool = Functions.stringToBoolean(getAdvancedProperty(a.a("")));
		if (getAdvancedProperty(a.a("")).length() > 0)
			defaultPool = Functions.stringToBoolean(getAdvancedProperty(a.a("")));

		// A non-empty value for this file parameter forces the default pool even when the advanced
		// property says otherwise.
		if (file.getParameter(a.a("")).length() > 0)
			defaultPool = true;
		DBConnection ret = null;
		if (file_name != null && file_name.length() > 0) {
			if (!file.getConnections().containsKey(file_name)) {
				logger.error("", code, a.a("") 
						+ file_name + a.a(""));
				throw new WFRException(ExceptionMessage.ERROR_ENTITY_NOT_FOUND, file_name);
			} else {
				ret = DBConnection.createConnection(file.getConnections().get(
						file_name));
				// Gives the caller's data the same connection file, so later work through that
				// data uses the named connection too.
				if (data != null)
					data.setFile(file.getConnections().get(file_name));
				logger.debug("", code, a.a("") + file.getConnections().get(file_name).getFile() + a.a(""));
			}
		}
		if (ret == null)
			ret = db.getNewDBConnection(defaultPool, getPoolProperties(),
					usePool, user, password, dbAuthentication);

		if (getAdvancedProperty(a.a("")).length() > 0 &&Functions.stringToBoolean(getAdvancedProperty(a.a("")))) {
			ret.setOpenCursorOnNewPage(true);
		}

		// The page limit is parsed only when the property is numeric, so a non-numeric value is
		// ignored instead of throwing.
		if (getAdvancedProperty(a.a("")).length() > 0 && Functions.isNumeric(getAdvancedProperty(a.a("")))) {
			ret.setMaxPages(Integer.parseInt(getAdvancedProperty(a.a(""))));
		}
		
		if (getAdvancedProperty(a.a("")).length() > 0) {
			ret.controlSubConnectionsTransactions(Functions.stringToBoolean(getAdvancedProperty(a.a(""))));
		}
		
		ret.setWfreFile(getFile());
		// All connections share the cache folder chosen for the main db in createConnection.
		ret.setMetadataCacheFolder(db.getMetadataCacheFolder());
		ret.setUseMetadataCache(!isReloadable());
		ret.setSaveMetadataCache(false);
		
		return ret;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Prefers an existing subconnection of db; otherwise opens a new connection marked temporary
	 * when db is null, or when the system has extra connections and the advanced flag is on; in
	 * every other case db itself is returned. Passing the result to closeTempConnection closes
	 * only the temporary ones.
	 */
	public DBConnection getAccessConnection(DBConnection db) throws Exception {
		if (db != null && db.existsSubconnection(a.a(""))) {
			return db.getSubconnection(a.a(""));
		} else {
			if (db == null || (file.getConnections().size() > 0 && Functions.stringToBoolean(getAdvancedProperty(a.a(""))))) {
				DBConnection newDb = getNewDBConnection();
				newDb.setTempConnection(true);
				return newDb;
			}
		}
		return db;
	}

	protected abstract List<WFRMenu> createSystemMenus(DBConnection db) throws Exception;

	public Object getSystemConstant(DBConnection db, HTMLInterface html, String constant) throws Exception {
		return getSystemConstant(db,html.getData(), html.isDevelopmentMode(),
				constant, null);
	}

	public Map<String, WFRField> getAllFields() {
		// Returns the live dictionary map, so a later loadDefaults replaces it rather than
		// changing the map a caller holds.
		return defaults;
	}

	public List<String> getExternalForms() {
		return externalForms;
	}

	public boolean isLegacy() {
		// An explicit advanced property decides; without one, a system is legacy exactly when no
		// free passport matched in loadSystem.
		if (getAdvancedProperty(a.a("")).length() > 0) {
			return Functions.stringToBoolean(getAdvancedProperty(a.a("")));
		}
		return !freePassport;
	}

	/**
	 * With a free passport, runs the first configured serial-check action's rule in a transaction
	 * and stores its boolean result in serialVerify (true when no action exists). When the result
	 * is false and a serial form exists, a script opening that form is written and an exception
	 * stops the logon. Without a free passport it runs the database expiry check instead.
	 */
	private void checkSerial(WFRData data, PrintWriter writer, HttpServletRequest request, boolean dontHasToBe,
			HTMLInterface html) throws Exception {
		if (freePassport) {
			List<WFRAction> actions = getActions(a.a(""));
			// serialVerify is a public field of the whole instance, reset to true on every check,
			// so concurrent logons share it.
			serialVerify = true;
			if (actions != null && !actions.isEmpty()) {
				WFRAction action = actions.get(0);
				String ruleName = action.getParam(a.a(""));
				try {
					WFRRuleClient rc = new WFRRuleClient(this, data, writer, request);
					WFRFormData fd = new WFRFormData();
					WFRRule rule = ruleManager.getRuleClass(ruleName, rc, data.connection(), fd, dontHasToBe);
					data.connection().startTransactionIfNecessary();
					serialVerify = rule.execute().getBoolean();
					data.connection().commitTransaction();
				} catch (Exception ex) {
					// Any rule failure is rolled back and logged, then reported as
					// WFRRuleException so logon fails.
					logger.error("", code, a.a("") + ruleName + a.a(""), ex);
					try {
						if (data != null) {
							data.connection().rollbackTransaction();
						}
					} catch (Exception ex2) {
						logger.error("", code, a.a("") + ruleName + a.a(""), ex2);
					}
					throw new WFRRuleException(ExceptionMessage.ERROR_RULE_EXECUTION_ON_SERIAL_CHECK, ruleName);
				}
			}
			if (!serialVerify && serialForm != null) {
				HTMLForm form = new HTMLForm(html, this, serialForm.getCodeStr(), data, writer, true, true, request);
				writer.println("");
				// The form's open command is written to the caller's writer before the exception,
				// so the page can show the serial form while logon aborts.
				writer.println(form.getFormOpenCommand());
				writer.println("");
				throw new WFRException(ExceptionMessage.INFO_SYSTEM_SERIAL_DEFINITION_TRY, getCode());
			}
		} else {
			// Uses the connection from data, so data must be non-null on this path.
			checkSerial(data.connection());
		}
	}

	public WFRForm getSerialForm() {
		return serialForm;
	}

	public WFRForm getForm(String id, DBConnection db) throws Exception {
		// Looks in the code map, then the GUID map, and only then asks loadForm; this method does
		// not add the loaded form to either map.
		WFRForm form = null;
		if ((form = forms.get(id)) == null && (form = formsByGuid.get(id)) == null) {
			form = loadForm(db, id);
		}
		return form;
	}

	protected void createXMLRules(String loadFile, boolean external) throws Exception {
		// Created here when missing so external rule names can be recorded even if create has not
		// filled the list yet.
		if (externalRules == null) {
			externalRules = new ArrayList<String>();
		}
		try {
			Document doc = Functions.parseXML(loadFile, null, false);
			// Each selected element becomes a rule through ruleManager; a failure part way leaves
			// the rules already created in place, since the whole loop shares one catch.
			List rules = XPath.newInstance(a.a("")).selectNodes(doc);
			if (rules != null) {
				Iterator i = rules.iterator();
				while (i.hasNext()) {
					Element rule = (Element) i.next();
					ruleManager.createFromXML(db, rule);
					if (external) {
						XPath nameXPath = XPath.newInstance(a.a(""));
						String name = ((Element) nameXPath.selectSingleNode(rule)).getTextTrim();
						externalRules.add(name);
					}
				}
			}
		} catch (Exception e) {
			// Parse and creation errors are logged with a user-facing message and not rethrown.
			logger.error("", code, Functions.handleUserErrorMessage(e, getResources()), e);
		}
	}

	public void closeTempConnection(DBConnection db) {
		// Only connections flagged temporary, as returned by getAccessConnection or
		// getFRConnection, are closed; close errors are logged.
		if (db != null && db.isTempConnection()) {
			try {
				db.closeConnection();
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
	}

	public HTMLUpload getHtmlUpload() {
		return htmlUpload;
	}

	private void createForms(List<WFRForm> list) throws Exception {
		// Puts every form unconditionally, so later entries overwrite earlier ones with the same
		// code or GUID, unlike addForm.
		for (WFRForm form : list) {
			forms.put(form.getCodeStr(), form);
			formsByGuid.put(form.getGuid(), form);
		}
	}

	/**
	 * Closes the connection pools of up to ten numbered subconnections, then the main pool and the
	 * flow jobs, and marks the system closed. Each subconnection name comes from a settings file
	 * on disk when one exists, otherwise from inline property content. Errors per subconnection
	 * are logged; errors closing the main pool are ignored.
	 */
	public void close() {
		for (int i = 1; i <= 10; i++) {
			// Property descriptions are formed from a prefix, the index 1 to 10 and a suffix; an
			// index with no matching property or an empty value is skipped.
			ComponentProperty property = ComponentProperty.getByDescription(a.a("") + i + a.a(""));
			if (property != null && getProperty(property).length() > 0) {
				try {
					String name = getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a("")));
					File settingsFile = new File(WFRConfig.configDir() + a.a("") + getFolderSettingsCode()
							+ a.a(""), name + a.a(""));
					WFREFile subFile;
					// A settings file in the system's configuration folder takes precedence over
					// the connection text held in the property.
					if (settingsFile.exists()) {
						logger.info("", getCode(), a.a("") + settingsFile.getAbsoluteFile());
						subFile = new WFREFile(settingsFile);
					} else {
						StringBuilder content = new StringBuilder(getProperty(ComponentProperty.getByDescription(a.a("")
								+ i + a.a(""))));
						subFile = new WFREFile(content);
						subFile.setName(name);
					}
					// Subconnection pools are closed under the main pool id followed by the
					// subconnection name; with no main pool properties nothing is closed for them.
					if (poolProperties != null) {
						DBPool.close(poolProperties.id + subFile.getName());
					}
				} catch (Exception ex) {
					logger.error("", getCode(), ex);
				}
			}
		}
		try {
			// poolProperties may still be null if no pooled connection was ever requested; any
			// exception here is ignored.
			DBPool.close(poolProperties);
		} catch (Exception ex) {
		}
		if (flowJob != null) {
			flowJob.killAll();
		}
		closed = true;
	}

	public void checkAPIVersion() throws Exception {
		// Checks only when the system declares a current API version, comparing it against each
		// entry of API_VERSION.
		if (getProperty(ComponentProperty.CURRENT_API_VERSION).trim().length() > 0) {
			checkAPIVersion(API_VERSION, getProperty(ComponentProperty.CURRENT_API_VERSION));
		}
	}

	public void checkAPIVersion(String[] versions, String currentVersion) throws Exception {
		// A null or empty array passes without any comparison.
		if (versions != null && versions.length > 0) {
			for (String version : versions) {
				checkAPIVersion(version, currentVersion);
			}
		}
	}

	public void checkAPIVersion(String version, String currentVersion) throws Exception {
		// A null or blank version on either side passes without a check.
		if (version != null && version.trim().length() > 0 && currentVersion != null
				&& currentVersion.trim().length() > 0) {
			String[] supported = version.split(a.a(""));
			String[] required = currentVersion.trim().split(a.a(""));
			// Parts are compared left to right up to the shorter length; for example, supported
			// 2,5,1 against required 2,6,0 throws at the second part because 6 > 5, while
			// supported 2,5 against required 1,9 stops at the first part because 1 < 2 and passes.
			// Extra parts on the longer side are never compared, and a non-numeric part throws
			// NumberFormatException.
			for (int i = 0; i < supported.length && i < required.length; i++) {
				int supportedPart = Integer.parseInt(supported[i].trim());
				if (Integer.parseInt(required[i].trim()) > supportedPart) {
					throw new WFRException(ExceptionMessage.ERROR_INCOMPATIBLE_API_VERSION, currentVersion, version);
				}
				// a lower part decides: the parts after it are not compared
				if (Integer.parseInt(required[i].trim()) < supportedPart) {
					break;
				}
			}
		}
	}

	/**
	 * Query whose date rows checkSerial compares with the serial's validity date; loadSystem
	 * decodes it in place when it carries the signature prefix.
	 */
	protected String SQLLimitDate;

	/**
	 * Set in create according to whether a fixed table exists in the system database.
	 */
	protected boolean fileTableExists;

	/**
	 * Verifica se é o tipo enterprise do webrun
	 * 
	 * @return boolean
	 */
	public static boolean isEnterpriseType() {
		return WEBRUN_TYPE.equals(ENTERPRISE);
	}
	
	/**
	 * Verifica se é o tipo profissional do webrun
	 * 
	 * @return boolean
	 */
	public static boolean isProfessionalType() {
		return WEBRUN_TYPE.equals(PROFESSIONAL);
	}	
	
	/**
	 * Verifica se é o tipo padrao do webrun
	 * 
	 * @return boolean
	 */
	public static boolean isStandardType() {
		return WEBRUN_TYPE.equals(STANDARD);
	}

	private boolean isSignatured(String value) {
		// Tests the fixed three-character prefix; callers check for null first, since a null value
		// would throw here.
		return value.length() >= 3 && value.substring(0, 3).equals(a.a(""));
	}

	public boolean isReloadFunctionEnabled() {
		// Reloading is offered only for reloadable systems with no extra connections in the file.
		return isReloadable() && 
				file.getConnections().size() == 0;
	}
	
	public WFRSystem(WFREFile file) throws Exception{
		// Runs the full create sequence, including form loading, inside the constructor.
		create(file);
	}

	public WFRAccess getAccess() {
		// Returns the access object for the current request's data connection, creating it on
		// first use; with no request, no HTMLInterface, or an error, it returns the entry under
		// the default key that create stores.
		try {
			String conn = a.a("");
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			if (request != null) {
				HTMLInterface html = (HTMLInterface) request.getAttribute(a.a(""));
				if (html != null && html.getData()!=null) {
					WFRData data = html.getData();
					conn = data.getDataConnection();
					
					return this.getAccess(conn, data);
				}
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
		
		return this.access.get(a.a(""));
	}

	private WFRAccess getAccess(String conn, WFRData data) throws Exception {
		// A null or blank connection name maps to the default key.
		if (conn == null || conn.trim().length() == 0) {
			conn = a.a("");
		}
		if (!access.containsKey(conn)) {
			// Verifica novamente dentro do bloco sincronizado
			synchronized (access) {
				if (!access.containsKey(conn)) {
					// Built from data's connection, so data must be non-null whenever the key is
					// new.
					WFRAccess newAccess = new WFRAccess(this, data.connection());
					access.put(conn, newAccess);
					return newAccess;
				}
			}
		}
		return access.get(conn);
	}
	
	/**
	 * Leaves every field that create sets at null or its declared default; only a subclass that
	 * completes setup itself can use an instance built this way.
	 */
	public WFRSystem(){
	}

	public abstract WFRForm getForm();

	// Usuarios do sistema por conexao
	protected Map<String, WFRAccess> access = Collections.synchronizedMap(new HashMap<String, WFRAccess>());
	
	/**
	 * Opens the main db from the file and sets up its metadata cache. For code generation the
	 * cache folder under WFRConfig.dir is cleaned and written; otherwise the cache is read from a
	 * folder under the class folder, and only when the system is not reloadable.
	 * createSystemProperties runs before the subconnections are created from this system.
	 */
	private void createConnection() throws Exception{
		db = DBConnection.createConnection(file);
		db.setSaveMetadataCache(forCodeGeneration);
		db.setUseMetadataCache(!isReloadable());
		
		if (forCodeGeneration) {
			String cacheFolder = WFRConfig.dir()+File.separatorChar+a.a("")+file.getCode().toLowerCase();
			File f = new File(cacheFolder);
			Functions.cleanPath(f);
			db.setMetadataCacheFolder(cacheFolder);
		} else {
			db.setMetadataCacheFolder(Functions.classFolder()+File.separatorChar+a.a("")+file.getCode().toLowerCase()+File.separatorChar+a.a(""));
		}

		createSystemProperties();
		db.createSubconnections(this);
		// Writes the subconnection list to a file in the systems directory named after the code
		// and keeps the text it returns.
		subConnectionsList = db.saveSubConnections(WFRConfig.systemsDir() + a.a("") + getCode()	+ a.a(""));
		subConnectionsName = new ArrayList<String>(db.getSubConnections().keySet());
		
		config = WFRConfig.database();
		// The database type name becomes the section that getConfig reads with config.
		database = DBConnection.convert(file).getDBType();
		
		String remoteServer = WFRConfig.config().get(a.a(""), a.a(""));
		String remotePort = WFRConfig.config().get(a.a(""), a.a(""));
		
		// The capture server comes from configuration when that value is non-empty, otherwise from
		// the main db server.
		String server = remoteServer.length() > 0 ? remoteServer: db.getServer().trim();
		Integer port = 9192;
		// The port stays 9192 when the configured value is missing or not numeric, because the
		// parse error is swallowed.
		try {
			port = new Integer(remotePort);
		} catch (Exception ex) {
			
		}
		
    	cap = new WFRDigitalCapture(server, port);
    	metadata = db.getMetaData();
	}
	 
	public boolean formIsLoaded(String id) throws Exception{
		return this.forms.containsKey(id) || this.formsByGuid.containsKey(id);
	}
	
	public void setDbAuthentication(boolean dbAuthentication) {
		this.dbAuthentication = dbAuthentication;
	}

	public abstract void reloadForm(String id, DBConnection db) throws Exception;

	/**
	 * Inclui o usuario no sistema
	 *
	 * @param user
	 * @param password
	 * @param dbUser
	 * @param checkPassword
	 * @param ip
	 * @param HostName
	 * @return WFRData
	 * @throws Exception
	 */
	public WFRData logon(String user, String password, String dbUser,
						   boolean checkPassword, String ip, String HostName)
			throws Exception {
			// Passes HostName before ip because the full overload declares hostName first; output
			// goes to a discarded writer, with no request or HTMLInterface and dontHasToBe false.
			return logon(user, password, dbUser, checkPassword, HostName, ip, false, new PrintWriter(new StringWriter()), null,null);
	}

	public void checkSerial(DBConnection db) throws Exception {
		
		// Starts from the values loaded by loadSystem; they are replaced only when the
		// per-connection branch below runs.
		String tmp_entityName = entityName;
		String tmp_check = check;
		String tmp_SQLLimitDate = SQLLimitDate; 
		String tmp_SQLEntityData = SQLEntityData;
		
		// With extra connections and the advanced flag off, the serial data for realCode is read
		// from the database this connection points to, so each connection can carry its own
		// license.
		if ( (file.getConnections().size()>0 && !Functions.stringToBoolean(getAdvancedProperty(a.a("")))) )
		{	
			ResultSet res = null;
			ResultSet res2 = null;
			try {
				res2 = db.getResultSetParameterized(
						a.a(""), realCode);
				if (res2.next()) {
					tmp_SQLEntityData = res2.getString(a.a(""));
					tmp_SQLLimitDate = res2.getString(a.a(""));
					tmp_check = res2.getString(a.a(""));
				}
				// The same empty-SQL checks as loadSystem apply to the per-connection values.
				if (tmp_SQLEntityData == null || tmp_SQLEntityData.trim().length()<=3) {
					throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
				}
				
				if (tmp_SQLLimitDate == null || tmp_SQLLimitDate.trim().length()<=3) {
					throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
				}
				
				// Decoded only when both texts carry the signature prefix, as in loadSystem.
				if (isSignatured(tmp_SQLEntityData) && isSignatured(tmp_SQLLimitDate)) {
					tmp_SQLEntityData = Functions.xorDecrypt(Base64Decoder.decode(tmp_SQLEntityData.substring(3)));
					tmp_SQLLimitDate = Functions.xorDecrypt(Base64Decoder.decode(tmp_SQLLimitDate.substring(3)));
				}

				res = db.getResultSet(tmp_SQLEntityData);
				if (res.next()) {
					tmp_entityName = res.getString(1);
				}
			} finally
			{
				DBConnection.close(res,res2);
			}
		}

		WFRSerial u = new WFRSerial();
		// The serial object derives its validity date from entity name, realCode and check, so a
		// different entity name yields a different date.
		u.setNomeEntidade(tmp_entityName);
		u.setCodigoSistema(realCode);
		u.setChaveSerial(tmp_check);

		Date dataAtual = Calendar.getInstance().getTime();
		
		Date date = u.getDataValidade().getTime();
		// compareTo > 0 means the current time is later than the validity date, so the system has
		// expired.
		if (dataAtual.compareTo(date) > 0) {
			throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED, tmp_entityName);
		}

		ResultSet res = null;

		try {
			res = db.getResultSet(tmp_SQLLimitDate);

			// Every row of the limit query is checked; null dates are skipped, and a date equal to
			// the validity date still passes.
			while (res.next() ) {
				Date date2 = res.getDate(1);
				if (date2 != null && date2.compareTo(date) > 0) {
					throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED, tmp_entityName);
				}
			}

		} finally {
			DBConnection.close(res);
		}
	}

	public boolean isDynamicallyImportJSRule() {
		return dynamicallyImportJSRule;
	}

	public ApplicationResources getApplicationResources() {
		return applicationResources;
	}

	/**
	 * Opens the user's data and, when an advanced flag asks for it, a separate connection used for
	 * authentication. It runs the serial check, then authenticates by anonymous access, a login
	 * rule, or the user table with password hash or directory bind. Access is then limited by
	 * manager status, groups, internal-only users and blocked IP patterns. Returns data with the
	 * access user set; on failure the authentication connection is closed if the serial check had
	 * already passed.
	 */
	public WFRData logon(String user, String password, String dbUser,
						 boolean checkPassword, String hostName, String ip,
						 boolean dontHasToBe,PrintWriter writer, HttpServletRequest request, HTMLInterface html) throws Exception {

		WFRData connectionData = null;
		WFRData data = null;
		WFREFile pubFile = null;

		ResultSet res = null;
		ResultSet res_access = null;
		
		// Becomes true only after the serial check succeeds; a failure before that does not close
		// connectionData here.
		boolean completed = false;
		try {
		if (dbAuthentication) {
			data = new WFRData(this, html, user, password, dbUser);
			// The credentials are written into the connection file below, so the user table
			// password check is turned off.
			checkPassword = false;

			pubFile = new WFREFile(file.getLocalFile());
			pubFile.setParameter(config.get(database, a.a("")), user);
			pubFile.setParameter(config.get(database, a.a("")), password);

			// The temporary file is named by the MD5 of the file's in-memory content, so identical
			// credentials reuse one saved file and different credentials get their own.
			File tmpPath = new File(Functions.temporaryFolder() + File.separatorChar + a.a("") + File.separatorChar + pubFile.caculateMemoryMD5() + a.a(""));

			if (!tmpPath.exists()) {
				pubFile.saveAs(tmpPath);
			} else {
				pubFile = new WFREFile(tmpPath);
			}
			data.setFile(pubFile);
		} else {
			data = new WFRData(this, html, dbUser);
		}

		// Without the advanced flag, authentication and the returned data share one WFRData and
		// one connection.
		connectionData = data;
		if (Functions.stringToBoolean(getAdvancedProperty(a.a("")))) {
			if (dbAuthentication) {
				connectionData = new WFRData(this, html, user, password);
				pubFile = new WFREFile(file.getLocalFile());
				pubFile.setParameter(config.get(database, a.a("")), user);
				pubFile.setParameter(config.get(database, a.a("")), password);

				File tmpPath = new File(Functions.temporaryFolder()
						+ File.separatorChar + a.a("") + File.separatorChar
						+ pubFile.caculateMemoryMD5() + a.a(""));

				if (!tmpPath.exists()) {
					pubFile.saveAs(tmpPath);
				} else {
					pubFile = new WFREFile(tmpPath);
				}

				connectionData.setFile(pubFile);
			} else {
				connectionData = new WFRData(this, html);
			}
			// The separate authentication connection is attached to the data connection as a named
			// subconnection.
			data.connection().createSubconnection(a.a(""),
					connectionData.connection());
		}

		if (request != null) {
			// Kept in the session only while the serial check runs; it is removed right after a
			// successful check and stays when the check throws.
			request.getSession().setAttribute("", connectionData);
		}

		checkSerial(connectionData, writer, request, dontHasToBe, html);

		if (request != null) {
			request.getSession().removeAttribute("");
		}
		completed = true;
		WFRAccessUser accessUser = null;

		boolean isInternalUser = true;

		// Parte do login sem autenticacao
		if (getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) && user.equals(a.a("")) && password.equals(a.a(""))) {
			// Anonymous access applies only when the authentication property has a specific value
			// and both credentials equal fixed strings.
			accessUser = WFRAccessUser.DEFAULT_USER;
		} else {
			// A forbidden character in user or password is rejected before any lookup, and an
			// empty user or password right after.
			if (password.indexOf(a.a("")) != -1 || user.indexOf(a.a("")) != -1) {
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_LOGON_INVALID_CHARACTERS);
			} else if (user.length() == 0 || password.length() == 0) {
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, user, password);
			}

			// Defaults to -1 with runDefaultLogin true; with no login rule, -1 is numeric and not
			// 0, so the default table login runs.
			Variant ruleResult = new Variant(-1L);
			boolean runDefaultLogin = true;
			WFRRule ruleToExecute = null;
			String ruleName = null;

			List<WFRAction> actions = null;
			// Only the first action registered for the login event is used, and its parameter
			// names the rule.
			if ((actions = getActions(
					a.a(""))) != null && actions.size() > 0) {
				WFRAction action = actions.get(0);
				ruleName = action.getParam(a.a(""));

			}

			if (ruleName != null) {
				try {

					WFRRuleClient rc = new WFRRuleClient(this, connectionData,
							writer, request);

					WFRFormData fd = new WFRFormData();

					ruleToExecute = ruleManager.getRuleClass(ruleName, rc,
							connectionData.connection(), fd, dontHasToBe);

					// Set before execution, so a rule that throws still counts as having replaced
					// the default login unless its result says otherwise.
					runDefaultLogin = false;

					connectionData.connection().startTransactionIfNecessary();
					ruleResult = ruleToExecute.execute(VariantPool.get(user),
							VariantPool.get(password));
					connectionData.connection().commitTransaction();

				} catch (WFRCompileException ex2) {
					logger.error("", code, a.a("")
							+ ruleName + a.a(""), ex2);
					try {
						if (connectionData != null)
							connectionData.connection().rollbackTransaction();
					} catch (Exception ex3) {
						logger.error("", code, a.a("")
								+ ruleName + a.a(""), ex3);
					}
					throw ex2;
				}
			}

			// Retorno nao numerico do fluxo eh o login do usuario
			if (!Functions.isNumeric(ruleResult.getString())) {
				// A non-numeric result becomes the login to use and skips the password check; for
				// example, a rule returning a login name sends that name through the table lookup
				// below.
				user = ruleResult.getString();
				checkPassword = false;
				runDefaultLogin = true;
			} else if (ruleResult.getLong() == 0L) {
				// A result of 0 also falls back to the default table login, this time with the
				// password check still on.
				runDefaultLogin = true;
			}

			if (!runDefaultLogin) {
				// -1 denies access, -9 forces the login, and any other number is passed to getUser
				// as the user's code.
				if (ruleResult.getLong() == -1L) {
					throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, user, password, getDescription());
				} else {
					boolean force = false;
					if (ruleResult.getLong() == -9L) {
						force = true;
					}
					connectionData.connection().setSession(getRealCode(), user, user, hostName, ip);
					// The access object is looked up with dbUser as its key, and the user is
					// loaded through the data connection rather than the authentication one.
					accessUser = getAccess(dbUser, data).getUser(user, data.connection(), ruleResult.getLong().intValue(), 'N', -1, new java.sql.Date(new Date().getTime()),force);
				}
			} else {

				// Looks the user up by login; when no row matches and the login lacks the
				// separator character, a second query lists candidates and the first stored login
				// that ends with the separator plus the typed login is adopted, so a short login
				// can match a longer stored one.
				res = connectionData.connection().getResultSetParameterized2(a.a(""), user);
				if (!res.next()) {
					if (user.contains(a.a(""))) {
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
					}
					DBConnection.close(res);
					res = connectionData.connection().getResultSetParameterized2(a.a(""), a.a("") + user);
					boolean found = false;
					while (res.next()) {
						if (res.getString(a.a("")).endsWith(a.a("") + user)) {
							user = res.getString(a.a(""));
							found = true;
							break;
						}
					}
					if (!found) {
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
					}
				}

				// The password check is skipped when the password equals a value the request
				// carries as an attribute.
				if (checkPassword && !password.equals(request != null ? request.getAttribute(a.a("")) : null)) {
					if (user.contains(a.a(""))) {

						// The part before the separator is used as the domain and the part after
						// it as the user name; a successful directory bind through JNDI is taken
						// as proof of the password, and any bind failure is reported as an invalid
						// user or password.
						String DOMAIN = user.split(a.a(""))[0];
						String username = user.split(a.a(""))[1];
						
						Hashtable env = new Hashtable();
						env.put(a.a(""), a.a(""));
						env.put(a.a(""), username + a.a("") + DOMAIN);
						env.put(a.a(""), password);
						env.put(a.a(""), a.a(""));
						env.put(a.a(""), a.a("") + DOMAIN + a.a("") + a.a("") + DOMAIN);
						DirContext ctx = null;
						try {
							ctx = new InitialDirContext(env);
							ctx.close();
						} catch (Exception ex3) {
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
						}

					} else {
						// The stored hash is compared with the MD5 of another column of the same
						// row followed by the typed password.
						if (!Functions.MD5AsString(
								res.getString(a.a("")) + password).equals(res
								.getString(a.a("")))) {
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
						}
					}
				}

				connectionData.connection().setSession(getRealCode(), user, user, hostName, ip);

				// Loads the access user through the authentication connection, keyed by dbUser.
				accessUser = getAccess(dbUser, connectionData).getUser(user, connectionData.connection());

				if (!accessUser.isManagerOf(getCode())) {
					// Reads the user's id from res, which is still positioned on the row found by
					// the lookup above.
					res_access = connectionData.connection().getResultSetParameterized(
							a.a(""), res.getInt(a.a("")), getRealCode());
					if (!res_access.next()) {
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, user, password, getDescription());
					}
					if (!res_access.getString(a.a("")).equals("")) {
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, user, password, getDescription());
					} else {
						isInternalUser = res_access.getString(a.a("")).equals("");
					}
				}
			}

				// Access counts as internal unless the IP fully matches a pattern of the first
				// list; when it still counts as internal and the second list is non-empty, it
				// stays internal only if the IP fully matches one of those patterns. With both
				// lists empty every IP is internal.
				boolean isInternalAccess = true;
				List<String> exc = WFRConfig.config().getList(a.a(""), a.a(""));
				for (int i=0;i<exc.size();i++) {
					Pattern ptn = Pattern.compile(exc.get(i));
					Matcher m = ptn.matcher(ip);
					if (m.matches()) {
						isInternalAccess = false;
						break;
					}
				}
				
				if (isInternalAccess) {
					exc = WFRConfig.config().getList(a.a(""), a.a(""));
					if (exc.size()>0) {
						isInternalAccess = false;
					}
					for (int i=0;i<exc.size();i++) {
						Pattern ptn = Pattern.compile(exc.get(i));
						Matcher m = ptn.matcher(ip);
						if (m.matches()) {
							isInternalAccess = true;
							break;
						}
					}
				}

				// System managers skip the group, internal-only and blocked-IP checks.
				if (!accessUser.isManagerOf(getCode())) {
					if (accessUser.getGroups().isEmpty() ){
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_GROUP_NOT_ASSOCIATED, user, password);
					}
					
					// Users flagged for internal access only are refused when the IP was classed
					// as external above.
					if (!isInternalUser) {
						if (!isInternalAccess)
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_INTERNAL_ACCESS_ONLY, user, password);
					}

					exc = WFRConfig.config().getList(a.a(""), a.a(""));
					boolean isNotBlockedIP = true;
					for (int i=0;i<exc.size();i++) {
						Pattern ptn = Pattern.compile(exc.get(i));
						Matcher m = ptn.matcher(ip);
						if (m.matches()) {
							isNotBlockedIP = false;
							break;
						}
					}
					if (!isNotBlockedIP) {
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_BLOCKED_IP, user, password);
					}
				}

				// Verifica se o periodo de acesso do usuario expirou
				accessUser.checkAccessPeriodExpiredAtLogon();

				// Records the IP classification on the user for checks made after logon.
				accessUser.setInternal(isInternalAccess);

			}
			

		// Both data objects receive the same access user, so either one can be used for permission
		// checks.
		connectionData.setUser(accessUser);
		data.setUser(accessUser);
		
		} catch (Exception e) {
			// On failure the authentication data is closed only if the serial check had completed;
			// the exception is then rethrown unchanged.
			if (connectionData != null && completed) {
				connectionData.close();
			}
			throw e;
		} finally {
			DBConnection.close(res);
			DBConnection.close(res_access);
			// A separate authentication connection is closed even on success, while data's own
			// connection stays open for the caller.
			if (connectionData != null && connectionData != data && completed) {
				connectionData.close(null, false);
			}
		}

		return data;
	}

	public DBConnection getNewDBConnection() throws Exception {
		// Uses the credentials of the main db, which stays referenced after create closes its
		// connection.
		return getNewDBConnection(db.getProperties().user, db.getProperties().password);
	}

	public String getSQLLimitDate() {
		return SQLLimitDate;
	}

	public boolean isSecurityVersion1() {
		return "".equals(securityVersion);
	}

	protected abstract List<WebrunProperties> createSystemDataDictionary() throws Exception;

	public boolean isEditable() {
		return editable;
	}

	public String getSQLInfoData() {
		return SQLInfoData;
	}

	protected ApplicationResources applicationResources;

	private DBMetadata metadata;

	/**
	 * Forwards with no request, so the request is taken from the current thread.
	 */
	public Object getSystemConstant(DBConnection db,WFRData data, boolean developmentMode, String name)
			throws Exception {
		return getSystemConstant(db, data, developmentMode, name, null);
	}

	/**
	 * Matches the name case-insensitively against a chain of fixed names and prefixes; the first
	 * match decides and an unmatched name yields null. Fixed names give dates, timestamps, user
	 * and connection data, random numbers or system data; prefixed names are split into parts
	 * whose later parts pick a configuration key, property, form field, session attribute, rule or
	 * request component. The request comes from the current thread when none is passed.
	 */
	public Object getSystemConstant(DBConnection db, WFRData data, boolean developmentMode, String name,
			HttpServletRequest request) throws Exception {
		if (request == null) {
			request = HTMLInterface.CURRENT_REQUEST.get();
		}
		Object value = null;
		if (name.equalsIgnoreCase(a.a(""))) {
			value = new java.sql.Date(new Date().getTime());
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = new Timestamp(new Date().getTime());
		} else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))
				|| name.equalsIgnoreCase(a.a(""))) {
			value = db.getAccessUser().getCode();
		} else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))) {
			value = db.getAccessUser().getLogin();
		} else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))) {
			value = db.getAccessUser().isRootManager() ? "" : "";
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = new java.sql.Date(new Date().getTime());
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = new java.sql.Date(new Date().getTime());
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Integer.parseInt(new SimpleDateFormat(a.a("")).format(new Date()));
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Integer.parseInt(new SimpleDateFormat(a.a("")).format(new Date()));
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Integer.parseInt(new SimpleDateFormat(a.a("")).format(new Date()));
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = new RandomGUID().toString();
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = data.connection().getConnectionID();
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = data.connection().getConnectionGUID();
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = data.getHtmlInterface().getRemoteAddress();
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = data.getHtmlInterface().getRemoteHost();
		} else if (name.equalsIgnoreCase(a.a(""))) {
			// Math.random()*9 lies in [0, 9) and rounding gives 0 to 9; 0 and 9 each need a
			// half-width interval, for example 0 only when random < 0.0556, so they appear half as
			// often as the other values. The longer variants below follow the same pattern.
			value = Math.round(Math.random() * 9.0);
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Math.round(Math.random() * 99.0);
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Math.round(Math.random() * 999.0);
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Math.round(Math.random() * 9999.0);
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Math.round(Math.random() * 99999.0);
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = Math.round(Math.random() * 999999.0);
		} else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))) {
			value = getRealCode();
		} else if (name.equalsIgnoreCase(a.a(""))) {
			value = getDescription();
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			String key = name.split("")[1].trim();
			value = getConfig(key);
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			String section = name.split("")[1].trim();
			String key = name.split("")[2].trim();
			value = WFRConfig.config().get(section, key);
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			String propertyName = name.split("")[1].trim();
			value = getProperty(ComponentProperty.getByDescription(propertyName));
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			String propertyName = name.split("")[1].trim();
			value = getAdvancedProperty(propertyName);
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			// The second part is the form identifier, and every later part is trimmed and rejoined
			// with a separator to form the field name.
			String[] parts = name.split("");
			String formId = parts[1].trim();
			String fieldName = "";
			for (int i = 2; i < parts.length; i++) {
				if (fieldName.length() != 0) {
					fieldName = fieldName + a.a("");
				}
				fieldName = fieldName + parts[i].trim();
			}
			WFRForm form = null;
			// Identificador de 32 caracteres sem separadores
			if (!Functions.isNumeric(formId) && !formId.startsWith(a.a("")) && formId.length() == 32) {
				formId = a.a("") + formId.subSequence(0, 8) + a.a("") + formId.subSequence(8, 12) + a.a("")
						+ formId.subSequence(12, 16) + a.a("") + formId.subSequence(16, 20) + a.a("")
						+ formId.substring(20) + a.a("");
			}
			form = getForm(formId, db);
			ResultSet rs = data.getFormResultSet(form.getCodeStr());
			// The value is read only when the form's result set in data has a current row;
			// otherwise it stays null.
			if (data.hasData(rs)) {
				value = rs.getObject(fieldName);
			}
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			String attributeName = name.split("")[1].trim();
			Object attribute = request.getSession().getAttribute(attributeName);
			if (attribute instanceof Variant) {
				value = ((Variant) attribute).getObject();
			} else {
				value = attribute;
			}
			// A date with any hour, minute or second becomes a Timestamp; for example, 08:30:00
			// becomes a Timestamp while 00:00:00 stays a Date.
			if (value instanceof Date) {
				Date date = (Date) value;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				if (calendar.get(Calendar.HOUR_OF_DAY) > 0 || calendar.get(Calendar.MINUTE) > 0
						|| calendar.get(Calendar.SECOND) > 0) {
					value = new Timestamp(date.getTime());
				}
			}
		} else if (name.toLowerCase().startsWith(a.a(""))) {
			// The rule runs in its own committed transaction; on failure it is rolled back,
			// logged, and the value stays null.
			String ruleName = name.split("")[1].trim();
			try {
				WFRRuleClient rc = new WFRRuleClient(this, data, new PrintWriter(new StringWriter()), request);
				WFRFormData fd = new WFRFormData();
				WFRRule rule = ruleManager.getRuleClass(ruleName, rc, data.connection(), fd, developmentMode);
				data.connection().startTransactionIfNecessary();
				Variant result = rule.execute();
				data.connection().commitTransaction();
				if ((value = result.getObject()) instanceof Date) {
					Date date = (Date) value;
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					if (calendar.get(Calendar.HOUR_OF_DAY) > 0 || calendar.get(Calendar.MINUTE) > 0
							|| calendar.get(Calendar.SECOND) > 0) {
						value = new Timestamp(date.getTime());
					}
				}
			} catch (Exception ex) {
				data.connection().rollbackTransaction();
				logger.error("", code, a.a("") + ruleName + a.a(""), ex);
			}
		} else if (name.toLowerCase().startsWith(a.a("")) && request != null) {
			// Requires a request; the form comes from a request parameter and the value from the
			// parameter named after the component's code, with an empty string turned into null.
			String componentName = name.split("")[1].trim();
			WFRForm form;
			WFRComponent component;
			if ((form = data.getSystem().getForm(request.getParameter(a.a("")), data.connection())) != null
					&& (component = form.getComponentByName(componentName)) != null) {
				String parameter = request.getParameter(a.a("") + component.getCode());
				if (parameter != null && parameter.length() == 0) {
					parameter = null;
				}
				value = parameter;
			}
		}
		return value;
	}

	public WFRField getField(String name) {
		// The name must already be in the dictionary's table, separator, field form; it is trimmed
		// and upper-cased to match the keys.
		return defaults.get(name.trim().toUpperCase());
	}

	public WFRField getField(String table, String nome) {
		return getField(null, table, nome);
	}

	public WFREFile getFile() {
		return file;
	}

	public WFRField getField(String prefix, String table, String nome) {
		// When the table name contains the qualifier marker, the text up to and including it is
		// split off and placed in front of the key, and the rest is used as the table.
		String dbname = "";
		if (table!=null && table.contains("")) {
			int ind = table.indexOf("");
			dbname = table.substring(0, ind+1);
			table = table.substring(ind+1);
		}
		WFRField field;
		// A prefixed key is tried first; when it is absent, or no prefix is given, the plain table
		// and field key decides.
		if (prefix != null && prefix.length() > 0
				&& (field = defaults.get((dbname + prefix + a.a("") + table + a.a("") + nome).toUpperCase())) != null) {
			return field;
		}

		return defaults.get((dbname + table + a.a("") + nome).toUpperCase());
	}

	public boolean isClosed() {
		return closed;
	}

	protected boolean closed;
	protected Map<String, String> advancedProperties = new HashMap<String, String>();

	/**
	 * Flags filled in create from advanced properties.
	 */
	public class SystemAdvancedProperties {
		public boolean callOnClickOnFormEnter=false;
		public boolean disableShortcuts=false;
	}
	
	/**
	 * Reads the advanced properties in its constructor, so it must be built after create has
	 * filled advancedProperties, as create does.
	 */
	public class SystemSecurityProperties {
		private List<String> uploadAllowedFolders;
		private List<String> uploadBlockedExtensions;
		
		private boolean permissionRemoveInvisibleFields;
		private boolean formRemoveDBName;
		private boolean formValidateNavigatorAction;
		
		public boolean formRemoveDBName() {
			return formRemoveDBName;
		}
		
		public boolean formValidateNavigatorAction() {
			return formValidateNavigatorAction;
		}
		
		
		public boolean permissionRemoveInvisibleFields() {
			return permissionRemoveInvisibleFields;
		}
		
		public boolean uploadExtensionBlocked(String extension) {
			// Blocking applies only under security version 1; an extension is blocked when it
			// equals a listed entry ignoring case.
			if (!isSecurityVersion1()) {
				return false;
			}
			
			if (uploadBlockedExtensions.isEmpty()) {
				return false;
			}
			
			for (String blockedExtension : uploadBlockedExtensions) {
				if (blockedExtension.equalsIgnoreCase(extension)) {
					return true;
				}	
			}
			
			return false;
		}
		
		public void uploadValidateExtension(File upload) throws Exception {
			// Strips part of the absolute path through a regex replacement before checking, and
			// deletes the uploaded file before throwing so it does not stay on disk.
			String fileNameReplaced = upload.getAbsolutePath().replaceFirst(a.a(""), "");
			
			if (uploadExtensionBlocked(fileNameReplaced)) {
				upload.delete();
				throw new Exception(a.a("") + fileNameReplaced.toUpperCase() + a.a(""));
			}
			
			
		}
		
		public boolean uploadFolderAllowed(String folderName) {
			// Folders are checked only under security version 1, and an empty allowed list permits
			// every folder.
			if (!isSecurityVersion1()) {
				return true;
			}
			
			if (uploadAllowedFolders.isEmpty()) return true;
			
			for (String allowedFolderName : uploadAllowedFolders) {
				// Both paths are made absolute, normalized by the same two replacements and
				// lower-cased, and the upload folder must start with the allowed folder.
				allowedFolderName = Functions.getAbsoluteFolder(allowedFolderName);
				allowedFolderName = allowedFolderName.replace(a.a(""), "");
				allowedFolderName = allowedFolderName.replace(a.a(""), a.a(""));
				allowedFolderName = allowedFolderName.toLowerCase();
				
				String normalizedFolderName = Functions.getAbsoluteFolder(folderName);
				normalizedFolderName = normalizedFolderName.replace(a.a(""), "");
				normalizedFolderName = normalizedFolderName.replace(a.a(""), a.a(""));
				normalizedFolderName = normalizedFolderName.toLowerCase();
				
				if (normalizedFolderName.startsWith(allowedFolderName)) {
					return true;
				}
			}
			
			return false;
		}
		
		
		
		SystemSecurityProperties() {
			permissionRemoveInvisibleFields = Functions.stringToBoolean(getAdvancedProperty(a.a("")));
			formRemoveDBName = Functions.stringToBoolean(getAdvancedProperty(a.a("")));
			formValidateNavigatorAction = Functions.stringToBoolean(getAdvancedProperty(a.a("")));
			
			
			// A non-empty value other than a marker is split into allowed folders; an empty value
			// or the marker yields an empty list, which allows all folders.
			String uploadAllowedFoldersText = getAdvancedProperty(a.a(""));
			uploadAllowedFoldersText = uploadAllowedFoldersText.trim();
			
			if (uploadAllowedFoldersText.length() > 0 && !uploadAllowedFoldersText.equals(a.a(""))) {
				uploadAllowedFolders = Arrays.asList(uploadAllowedFoldersText.split(a.a("")));
			} else {
				uploadAllowedFolders = Collections.emptyList(); 
			}
			
			
			String text = getAdvancedProperty(a.a(""));
			text = text.trim();
			
			// A non-empty value is split into blocked extensions; an empty value yields either an
			// empty list or a built-in list of twelve entries.
			if (text.length() > 0) {
				uploadBlockedExtensions = Arrays.asList(text.split(a.a("")));
			} else {
				if (text.equals(a.a(""))) {
					uploadBlockedExtensions = Collections.emptyList();
				} else {
					uploadBlockedExtensions = Arrays.asList(new String[] {
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a(""),
						a.a("")
						});
				}
			}			
		}
	}
	
	public String getAdvancedProperty(String key, String defaultValue) {
		// Returns the stored value even when it is empty; the default applies only to absent keys.
		if (advancedProperties.containsKey(key)) {
			return advancedProperties.get(key);
		} else {
			return defaultValue;
		}
	}

	public abstract List<WFRAction> getActions(String eventName);

	public abstract Map<String, List<WFRAction>> getAllActions();

	protected void createXMLRules(File loadFile, boolean external)
			throws Exception {
		createXMLRules(loadFile.getCanonicalPath(), external);
	}

	public List<String> getWebServicesRules() {
		return webServicesRules;
	}
	
	public boolean isAuthControlEnabled() {
		// True only when create found no login actions and authentication is required, and an
		// advanced flag does not turn it off.
		return defaultAuthentication && !Functions.stringToBoolean(getAdvancedProperty(a.a("")));
	}

	/**
	 * Hook called near the end of create; empty in this class.
	 */
	public void manageUploadOnExternalForms() throws Exception {

	}

    /**
	 * Retorna um mapa com os tipos de dados
	 * @return Map
	 */
	public Map<String,  WFRDataType> getAllDataTypes() {
		return dataTypes;
	}

	public Map<String, WFRDataType> getAllDataTypesByName() {
		return dataTypesByName;
	}

	protected abstract List<WebrunProperties> createSystemDataTypes() throws Exception;

	protected abstract void createSystemProperties() throws Exception;

	protected abstract WFRForm loadForm(DBConnection db, String guid) throws Exception;

	public String getFolderSettingsCode() {
		return code+a.a("");
	}

	public List<String> getExternalRules() {
		return (externalRules);
	}

	public List<WFRMenu> getMenus() {
		return menus;
	}

	public Map<String, WFRForm> getForms() {
		return forms;
	}

	public synchronized void setFormAsExternal(WFRForm form)
	{
		// Removes one earlier occurrence of the code and of the GUID, then appends both, so
		// repeated calls keep a single pair at the end of the list.
		externalForms.remove(form.getCodeStr());
		externalForms.remove(form.getGuid());
		
		externalForms.add(form.getCodeStr());
		
		externalForms.add(form.getGuid());
	}

	protected void createAccessForms() {
		// Loads manager-only forms from a driver-specific XML file when one exists, otherwise from
		// a generic file, and adds them with a fixed base language; any error is logged and
		// skipped.
		try {
			XPath formXPath = XPath.newInstance(a.a(""));
			String path = WFRConfig.dir() + a.a("") + db.getDriverName() + a.a("");
			if (!new File(path).exists()) {
				path = WFRConfig.dir() + a.a("");
			}
			Document doc = Functions.parseXML(path, null, false);
			List nodes = formXPath.selectNodes(doc);
			for (int i = 0; i < nodes.size(); i++) {
				WFRForm form = new WFRXMLForm(this, db, (Element) nodes.get(i));
				form.setOnlyManager(true);
				form.setProperty(ComponentProperty.IDIOMA_BASE, a.a(""));
				form.setProperty(ComponentProperty.SOMENTE_ADMINISTRADOR, "");
				addForm(form);
			}
		} catch (Exception ex) {
			logger.error("", code, ex);
		}
	}

	// Parte do xml
	protected void createXMLForms(String loadFile, boolean external)
			throws Exception {
		
			// Parse or form errors are logged and not rethrown, and forms added before the failure
			// stay registered.
			try
			{
				Document doc = Functions.parseXML(loadFile, null, false);

				XPath formXPath = XPath.newInstance(a.a(""));

				List<Element> forms = formXPath.selectNodes(doc);

				Element form = null;

				if (forms != null)
				{

					Iterator<Element> i = forms.iterator();

					while(i.hasNext()){

						form = i.next();
						WFRForm f = new WFRXMLForm(this, db, form);
						// addForm ignores a form whose code is already registered, but
						// setFormAsExternal still marks it below.
						addForm(f);
						if (external) {
							setFormAsExternal(f);
						}
					}
				}

			}
			catch(Exception e)
			{
				logger.error("", code, Functions.handleUserErrorMessage(e, getResources()), e);
			}
	}
	
	protected void afterCreate() throws Exception {
		
	}
	
	/**
	 * Builds the whole system in a fixed order: connection and properties, advanced properties,
	 * dictionary, flow functions, rule managers, external lists, loadSystem, authentication and
	 * access, jobs, the serial form, web service export, external forms and reports, then the
	 * afterCreate hook. Each step reads state set by earlier ones, for example
	 * SystemSecurityProperties needs advancedProperties and the skin needs access. The setup
	 * connection is closed at the end.
	 */
	protected void create(WFREFile file, boolean loadForms) throws Exception {
		beforeCreate();
		
		this.file = file;
		code = file.getCode();

		// The first three characters of the code form realCode; a code shorter than three
		// characters throws here.
		realCode = code.substring(0, 3);
		dbAuthentication = Functions.stringToBoolean(file.getParameter(a.a("")));

			if (loadForms) {
				forms = new HashMap<String, WFRForm>();
				formsByGuid = new HashMap<String, WFRForm>();
			}

			// The system is editable when realCode appears in a configured list.
			editable = WFRConfig.config().getList(a.a(""), a.a("")).contains(realCode);

			//Deletando images
			deleteImages();

			// Cria a conexao
			createConnection();
	
			// Configuration-wide advanced lines come first and the system's own AVANCADO property
			// follows, and the combined text is parsed as one newline-separated map.
			String value = Functions.mapToString(WFRConfig.config().getMapStringItems(a.a("")), "", "\n").trim();		
			String value1 = getProperty(ComponentProperty.AVANCADO).trim();
	
			if (value.length()>0) {
				if (value1.length() > 0) {
					value1 = "" + value1;
				}
				value1 = value + value1;
			}		
	
			advancedProperties = Functions.stringToMap(value1, "\n", "");
			
			this.securityProperties = new SystemSecurityProperties();
			
			useGroupsDefaultPermission = Functions.stringToBoolean(getAdvancedProperty(a.a(""), ""));
			htmlUpload = new HTMLUpload(this);
			
			securityVersion = getAdvancedProperty(a.a(""), "");
			
			
			this.systemAdvancedProperties.disableShortcuts = Functions.stringToBoolean(getAdvancedProperty(a.a(""), a.a("")));
			this.systemAdvancedProperties.callOnClickOnFormEnter = Functions.stringToBoolean(getAdvancedProperty(a.a(""), a.a("")));
			
			
			importAllJSScripts = Functions.stringToBoolean(getAdvancedProperty(a.a(""), ""));

			dynamicallyImportJSRule = Functions.stringToBoolean(getAdvancedProperty(a.a("")));

			loadDefaults(createSystemDataTypes(), createSystemDataDictionary());
	
			applicationResources = new ApplicationResources(this, db);
			applicationResources.generateTranslationsFile();
	
			// The flow method manager is chosen by platform, and its functions are compiled before
			// any rule manager exists.
			if (Functions.isDotNetPlatform()) {
				flowMethodsManager = new DotNetFlowMethodsManager(this);
			} else {
				flowMethodsManager = new FlowMethodsManager(this);
			}
			flowMethodsManager.setWebrunFunctions(db);
			flowMethodsManager.compileJavaFunctions();
			flowMethodsManager.compileJavascriptFunctions();
			flowMethodsManager.removeFromSession();
	
			jsManager = new WFRRuleJSSystemManager(this);
			
			// JavaScript rules are processed only for database-backed systems.
			if (this instanceof WFRDBSystem) {
				jsManager.processRules(db);
			}
	
			ruleManager = new WFRRuleManager(this);
	
			externalForms = Functions.stringToList(getProperty(ComponentProperty.FORMULARIOS_EXTERNOS), "\n");
	
			externalReports = Functions.stringToList(getProperty(ComponentProperty.RELATORIOS_EXTERNOS), "\n");
	
			externalRules = Functions.stringToList(getProperty(ComponentProperty.FLUXOS_EXTERNOS), "\n");
	
			webServicesRules = Functions.stringToList(getProperty(ComponentProperty.WEB_SERVICES), "\n");
	
			webRules = Functions.stringToList(getProperty(ComponentProperty.FLUXOS_WEB), "\n");

			// Runs after the rule manager and external lists exist, and creates the forms and
			// menus.
			loadSystem(properties);
			
			//Verificando se a tabela eh valida
			fileTableExists = Functions.tableExists(a.a(""), db);
			
			// Default authentication applies only when no login action exists and the
			// authentication property does not have the value that turns it off; the password can
			// be changed under default authentication or when a password action exists.
			defaultAuthentication = (getActions(a.a("")) == null ||  getActions(a.a("")).size() == 0) && !getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")); 
			canChangePassword = defaultAuthentication || (getActions(a.a("")) != null && getActions(a.a("")).size() > 0);
			
			// Built-in access forms are added only when authentication control is on and no action
			// of a further event is registered.
			boolean createAccessForm = isAuthControlEnabled();
			if (createAccessForm) {
				List<WFRAction> entry;
				createAccessForm = (entry = getActions(a.a(""))) == null || entry.size()==0;
			}
			if (createAccessForm) {
				createAccessForms();
			}
	
			// Parte do usuario que acessa o sistema
			access.put(a.a(""), new WFRAccess(this, db));
	
			// The skin is built from the default access object stored just above.
			skin = new WFRSkin (this, getAccess());
			
			String isJobActivedText = WFRConfig.config().get(a.a(""), a.a(""));
			
			if (isJobActivedText.trim().length() == 0) {
				isJobActivedText = "";
			}
			
			// Jobs run only when the configuration flag is true and all three required tables
			// exist.
			this.isJobActivated = Functions.stringToBoolean(isJobActivedText)
								  && Functions.tableExists(a.a(""), db)
								  && Functions.tableExists(a.a(""), db)
								  && Functions.tableExists(a.a(""), db);
	
			if (this.isJobActivated) {
				// The controller runs at once and then every 60000 ms, one minute.
				FLOW_JOB_CONTROLLER_TIMER.scheduleAtFixedRate(flowJob = new FlowJobTaskController(this), 0, 60000);
				
				logger.info("", code, a.a(""));
			} else {
				logger.info("", code, a.a(""));
			}
	
			// Parte da atualizacao em tempo de execucao
			String ADVANCEDPROPERTY = getAdvancedProperty(a.a(""));
			isLiveUpdateActivated = ADVANCEDPROPERTY.length() > 0;
	
	
			String formSerialCode;
			// The serial form is loaded and marked external so checkSerial can open it before the
			// user is logged on.
			if ( (formSerialCode = getProperty(ComponentProperty.FORMULARIO_DO_SERIAL)).length() > 0 && !formSerialCode.equals(DEFAULT_SYSTEM)) {
				serialForm = getForm(formSerialCode, db);
				this.setFormAsExternal(serialForm);
			}
			
			logger.debug(a.a(""));
			
			WEBSERVICE_EXPORTER.export(this, db);
			
			// len is captured first, so codes appended inside the loop are not resolved again;
			// each external entry that loads appends its form code, and entries that fail are
			// skipped.
			int len = externalForms.size();
			for (int i = 0; i < len; i++) {
				try {

					WFRForm form = getForm(externalForms.get(i), db);
					externalForms.add(form.getCodeStr());

				} catch (Exception ex) {
					// Formularios externos que nao puderem ser carregados sao ignorados
				}
			}
	
			// Relatorios externos
			len = externalReports.size();
			// Reloadable systems look each report up in the database by realCode and code; others
			// read a properties file in the system's folder, where an unknown code appends null.
			for (int i = 0; i < len; i++) {
	
				String code = externalReports.get(i);
	
				if (isReloadable()) {
					ResultSet res = null;
					try {
						res = db.getResultSetParameterized(a.a(""), realCode, code);
	
						if (res.next()) {
							String report = res.getString(a.a(""));
	
							externalReports.add(report);
						}
					} finally {
						DBConnection.close(res);
					}
				} else {
					String path = WFRConfig.dir() + File.separator + a.a("")
								+ File.separator + a.a("") + getCode().toLowerCase() + File.separator +
								a.a("");
					Map map = Functions.stringToMap(Functions.getFileContent(path).toString(), "\n", "");
					String reportFile = (String) map.get(code);
					externalReports.add(reportFile);
	
				}
			}
	
			boolean update = Functions.stringToBoolean(getAdvancedProperty(a.a(""), ""));
	
			// Automatic deployment runs only for reloadable systems with the advanced flag set.
			if (update && isReloadable()) {
				new AutoDeploy(this).process();
			}
	
			String path = WFRConfig.dir() + File.separator
					+ a.a("") + File.separator + a.a("") + getRealCode().toLowerCase();
	
			// Set by checking whether a report folder named after realCode exists.
			hasEmbeddedReports = new File(path).exists();
			
			this.multiplyUsingHighPrecisionValue = Functions.stringToBoolean(getAdvancedProperty(a.a(""), a.a("")));
			
			boolean importJSRuleIntoDB = Functions.stringToBoolean(getAdvancedProperty(a.a("")));
			
			// Each row names a rule to create in the database, with a debug or profile session
			// suffix taken from the current request's session; any error is printed and stops the
			// remaining rows.
			if (isReloadable() && importJSRuleIntoDB) {
				ResultSet rs = null;
				
				try {
					rs = db.getResultSet(a.a(""));
					
					while(rs.next()) {
						String sessionSuffix = "";
						HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
						boolean debugActive = false;
						boolean profileActive = false;
						if (request != null) {
							DebugManager debugManager = DebugManager.getDebugManager(request.getSession().getId(), this);
							ProfileManager profileManager = ProfileManager.getProfileManager(this, request.getSession().getId());
							if (debugManager.isActive()) {
								debugActive = true;
								sessionSuffix = a.a("") + debugManager.getSessionID();
							} else if (profileManager.isActive()) {
								profileActive = true;
								sessionSuffix = a.a("") + profileManager.getSessionID();
							}
						}
						ruleManager.create(db, rs.getString(a.a("")), sessionSuffix, true, true, debugActive, profileActive, true);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					DBConnection.close(rs);		
				}
			}

			manageUploadOnExternalForms();
			
			afterCreate();
			
			// The setup connection is closed, but db stays referenced so later calls can read its
			// properties, credentials and cache folder.
			db.closeConnection();
	}
	
	public synchronized void reloadMenus(DBConnection db) throws Exception {
		logger.info("", code, a.a(""));

		// Replaces the stored db with the caller's connection as well as rebuilding menus.
		this.db = db;
		menus = createSystemMenus(db);
	}

	public boolean importAllJSScripts() {
		return importAllJSScripts;
	}

	public boolean isLiveUpdateActivated() {
		return isLiveUpdateActivated;
	}

	public boolean isDbAuthentication() {
		return dbAuthentication;
	}
	
	public int getGuidCode(String guid) {
		// Different GUIDs can share a hash code and therefore the same result.
		return Math.abs(guid.hashCode());
	}

	public WFRRuleManager getRuleManager() {
		return ruleManager;
	}

	public WFRDigitalCapture getDigitalCapture() {
		return cap;
	}


	protected WFRDigitalCapture cap;

	public SystemSecurityProperties getSecurityProperties() {
		return securityProperties;
	}
	
	public DBMetadata getMetadata() {
		return metadata;
	}

	protected String SQLInfoData;

	protected SystemSecurityProperties securityProperties;

	public String getRealCode() {
		return realCode;
	}

	public boolean isReloadable() {
		// Always true here; subclasses can override it, which changes metadata caching, report
		// lookup, reloading and rule import.
		return true;
	}
	

	public Map<String, WFRForm> getFormsClone() {
		// A shallow copy: the map is new but the form objects are shared.
		return (Map<String,WFRForm>)forms.clone();
	}

	private boolean defaultAuthentication;

	private boolean canChangePassword;

	public boolean isAuthChangePasswordEnabled() {
		return canChangePassword;
	}

	public boolean getFreePassport() {
		return freePassport;
	}

	public long getDBVersion() {
		return dbVersion;
	}

	public WebrunProperties getProperties() {
		return properties;
	}

	// Propriedades avancadas do sistema
	public String getAdvancedProperty(String key) {
		// Absent keys yield DEFAULT_SYSTEM rather than null, so callers can call length() or
		// trim() on the result.
		if (advancedProperties.containsKey(key)) {
			return advancedProperties.get(key);
		} else {
			return DEFAULT_SYSTEM;
		}
	}

	protected boolean multiplyUsingHighPrecisionValue;

	public boolean reportIsLoaded(String idWFRReport) throws Exception {
		// Numeric identifiers are read from reports and others from reportsByName; for example, a
		// numeric id present only in reportsByName passes the first check but then finds null and
		// returns false.
		boolean loaded = reports.containsKey(idWFRReport) || reportsByName.containsKey(idWFRReport);

		if (loaded) {


			Object resp = null;

			if (Functions.isNumeric(idWFRReport)) {
				resp = reports.get(idWFRReport);
			} else {
				resp = reportsByName.get(idWFRReport);

			}

			// A menu report answers through its own loaded flag; any other non-null entry counts
			// as loaded.
			if (resp instanceof WFRMenuReport) {
				return (((WFRMenuReport) resp).isLoaded());
			} else {
				return (resp!=null);
			}

		}

		return loaded;
	}

	protected HTMLUpload htmlUpload;

	public String getDescription() {
		return Functions.translate(description,(String)null, applicationResources);
	}


	public String getConfig(String key) {
		return config.get(database, key);
	}

	protected List<String> subConnectionsName;

	public void addForm(WFRForm form) {
		// The first form registered under a code wins, and later ones with the same code are
		// ignored in both maps.
		if (!forms.containsKey(form.getCodeStr())) {
			forms.put(form.getCodeStr(), form);
			formsByGuid.put(form.getGuid(), form);
		}
	}

	public void addForm(WFRForm form, WFRMenuItem subMenu) {
		// Stores the form under its numeric code, overwriting any entry, and leaves formsByGuid
		// unchanged.
		forms.put(String.valueOf(form.getCode()), form);
	}

	protected boolean editable;

	protected String subConnectionsList = DEFAULT_SYSTEM;

	protected HashMap<String, WFRDataType> dataTypes;

	public WFRForm getFormByGuid(String name) {
		return formsByGuid.get(name);
	}

	public static int extractPassword(String passport) {
		// Adds up the character codes of the upper-cased text; for example, "AB" gives 65 + 66 =
		// 131, and a 24-character text skips positions 5, 11, 17 and 23.
		passport = passport.toUpperCase();
		int len = passport.length();
		int ret = 0;
		for (int i = 0; i < len; i++) {
			if (passport.length() == 24
					&& (i == 5 || i == 11 || i == 17 || i == 23))
				continue;

			ret += passport.charAt(i);
		}

		return ret;
	}

	public DBConnection getFRConnection(DBConnection db) throws Exception {
		// Works like getAccessConnection, but any extra connection in the file is enough to open a
		// temporary connection, with no advanced flag involved.
		if (db != null && db.existsSubconnection(a.a(""))) {
			return db.getSubconnection(a.a(""));
		} else {
			if (db == null || (file.getConnections().size() > 0)) {
				DBConnection newDb = getNewDBConnection();
				newDb.setTempConnection(true);
				return newDb;
			}
		}
		return db;
	}

	/**
	 * Verifica se o fluxo em questao eh um fluxo web, pela lista de fluxos web
	 * do sistema ou pelas propriedades avancadas.
	 *
	 * @param name
	 * @return
	 */
	public boolean ruleTypeIsWebFlow(String name) {
		boolean isWebRule = false;

		if (name != null && name.trim().length() > 0) {
			// The name counts as a web flow when it is in the web rules list or either of two
			// prefixed advanced properties for it is true.
			isWebRule = webRules.contains(name);

			if (!isWebRule) {
				isWebRule = Functions.stringToBoolean(advancedProperties
						.get(a.a("") + name));

				if (!isWebRule) {

					isWebRule = Functions
							.stringToBoolean(advancedProperties.get(a.a("")
									+ name));
				}
			}
		}

		return isWebRule;
	}

	public String getEntityName(WFRData data) throws Exception {
		// Reads the stored entity value for realCode from data's connection; a signed value is
		// decoded and run as SQL and its first column is returned, while an unsigned non-empty
		// value is returned as it is. With no data, no row or an empty value, the cached entity
		// name is returned.
		if (data!= null)
		{
			DBConnection db = data.connection();
			
			String tmp_entityName = null;
			ResultSet res = null;
			try {
				res = db.getResultSetParameterized(
						a.a(""), realCode);
	
				if (res.next()) {
					tmp_entityName = res.getString(a.a(""));
					if (tmp_entityName != null && tmp_entityName.length() > 0) {
						if (isSignatured(tmp_entityName)) {
							String decriptQuery = Functions.xorDecrypt(Base64Decoder
									.decode(tmp_entityName.substring(3)));
	
							ResultSet res2 = null;
							try {
								res2 = db.getResultSet(decriptQuery);
	
								if (res2.next()) {
									tmp_entityName = res2.getString(1);
								}
							} finally {
								DBConnection.close(res2);
							}
						}
	
						return tmp_entityName;
					}
				}
			} finally {
				DBConnection.close(res);
			}
		}
		
		return getEntityName();
	}
	
	protected String realCode;

	protected WFRImage image;

	public static final String DEFAULT_USER = "";

	public String getSQLEntityData() {
		return SQLEntityData;
	}

	public boolean getFileTableExists() {
		return fileTableExists;
	}
	
	public boolean hasEmbeddedReports() {
		return hasEmbeddedReports;
	}
	
	protected boolean uploadAllowedOnExternalForm = true;

	public boolean isUploadAllowedOnExternalForm() {
		return uploadAllowedOnExternalForm;
	}

	public boolean getExternalAccess() {
		return this.externalAccess;
	}
	
	protected boolean useGroupsDefaultPermission = true;
	public boolean useGroupsDefaultPermission() {
		return useGroupsDefaultPermission;
	}

	public WFRRuleJSSystemManager getJSManager() {
		return jsManager;
	}

	public List<String> getExternalReports() {
		return externalReports;
	}

	public FlowMethodsManager getFlowMethodsManager() {
		return flowMethodsManager;
	}
	
	public void addReport(WFRMenuReport report) throws Exception {
		this.reports.put(String.valueOf(report.getDBCode()), report);
		
	}
	
	public abstract void reloadReport(String guid) throws Exception;
	
	public String getSecurityVersion() {
		return securityVersion;
	}
	
	public WFRSkin getSkin() {
		return skin;
	}
	
	/**
	 * Fabrica de instancia do sistema.
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static WFRSystem getInstance(WFREFile file) throws Exception {
		// Asks for the normal lookup order, not the database instance and not debug.
		return getInstance(file, false, false);
	}
	
	/**
	 * Fabrica de instancia do sistema. Usa a classe compilada do sistema quando existir,
	 * senao um sistema de linha de comando ou um sistema de banco de dados.
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */

	public static WFRSystem getInstance(WFREFile file, boolean databaseInstance, boolean debug)
			throws Exception {

		// Picks the implementation in order: an explicit database instance, a compiled system
		// class in the Webrun class loader, a class file in the class folder, a command line
		// system, and otherwise a database system.
		try {
			// Pedido explicito de instancia do banco de dados
			if (databaseInstance) {
				return new WFRDBSystem(file, debug);
			}
	
			// Classe do sistema disponivel no class loader do Webrun
			if (WebrunClassLoader.classFileExists(a.a("") + file.getCode().toLowerCase() + a.a("") + file.getRealCode().toUpperCase() + a.a(""))) {
				Class c = WebrunClassLoader.forName(a.a("") + 
						file.getCode().toLowerCase() + a.a("") + file.getRealCode().toUpperCase() + a.a(""));
				// Compiled system classes must have a public constructor taking a WFREFile.
				Constructor cons = c.getConstructor(WFREFile.class);
				return (WFRSystem) cons.newInstance(file);
			}
	
			// Procura no classpath
			File f = new File(Functions.classFolder()+a.a("")+file.getCode().toLowerCase()+
					File.separatorChar+file.getRealCode().toUpperCase()+a.a(""));
	
			if (f.exists()) {
				Class c = Class.forName(a.a("")+file.getCode().toLowerCase()+
						a.a("")+file.getRealCode().toUpperCase()+a.a(""));
				Constructor cons = c.getConstructor(WFREFile.class);
				return (WFRSystem) cons.newInstance(file);
			}
	
			// Se for um sistema commandline
			if (Functions.stringToBoolean(file.getParameter(a.a("")))) {
				return new CommandLineSystem(file);
			} else {
				return new WFRDBSystem(file, debug);
			}
		} catch (Exception ex) {
			// A constructor failure reached through reflection is unwrapped so callers see the
			// original exception rather than InvocationTargetException.
			if (ex instanceof InvocationTargetException && ex.getCause()!=null && ex.getCause() instanceof Exception) {
				throw (Exception) ex.getCause();
			} else {
				throw ex;
			}
		}

	}
	
	public DBConnection getNewDBConnection(String connectionName, WFRData data) throws Exception {
		// Uses the main db credentials with a named connection; data receives that connection's
		// file when the name is found.
		return getNewDBConnection(db.getProperties().user, db.getProperties().password, connectionName, data);
	}
	
	protected FlowMethodsManager flowMethodsManager;
	
	protected WFRImage iconImage;
	
	protected WFRSkin skin;
	
	public static final String[] API_VERSION = {a.a("")};

	protected HashMap<String, Object> reportsByName = new HashMap<String, Object>();
	
	/**
	 * Derives a checksum from the code, description and resume for an edition type; the result is
	 * compared with extractPassword(check) in loadSystem. Each branch builds three five-character
	 * pieces from MD5 values plus a five-character piece from hashing them, 20 characters in all,
	 * and returns their character sum. A type matching no branch leaves the text empty, so the
	 * result is 0.
	 */
	public static int passportCalculate(String type, String code, String description, String resume) throws WFRException {

		if (code != null){
			code = code.trim();
		}
		
		if (description != null){
			description = description.trim();
		}
		
		if (resume != null){
			// Newlines in resume are replaced only when it does not already contain the
			// replacement text.
			if (!resume.contains(a.a("")) && resume.contains("\n")){
				resume = resume.replaceAll("\n", a.a(""));
			}
			resume = resume.trim();
		}
		
		String passport = ((code!=null)?code:"");
		
		// Codes shorter than three characters are rejected, since the branches read the first
		// three characters.
		if (passport.length() < 3){

			throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, WEBRUN_VERSION);
		}
		

		passport = "";
		
		if (type.equals(LEGACY)){
			String before = "", after = "", word = "";
			
			int i = 0;
			
			// Each of the first three code characters is hashed on its own and contributes its
			// first five characters, so before has 15 characters and after adds 5.
			for(i=0; i<3; i++){				
				word = Functions.MD5AsString(String.valueOf(code.charAt(i)),"");

				before += word.substring(0, 5);
			}
			
			word = Functions.MD5AsString(before,"");
			
			after = word.substring(0, 5);

			passport = before+after;
		}

		if (type.equals(WEBRUN_VERSION)){
			String before = "", after = "", word = "", guess = "";

			guess = Functions.MD5AsString(Functions.MD5AsString(code+description+type,"")+Functions.invert(resume),"");

			int i = 0;
			
			for(i=1; i<4; i++){
				// For i = 1, 2, 3 this hashes the last 2, 4 and 6 characters of guess.
				word = Functions.MD5AsString(guess.substring(guess.length()-2*i), "");

				before += word.substring(0, 5);
			}

			word = Functions.MD5AsString(before+Functions.invert(code)+String.valueOf(resume.length()*1024),"");

			after = word.substring(0, 5);
			
			passport = before+after;
		}

		if (type.equals(STANDARD)){
			String before = "", after = "", word = "";
		
			int i = 0;
			
			for(i=0; i<3; i++){				
				word = Functions.MD5AsString(String.valueOf(code.charAt(i))+Functions.invert(description)+resume+String.valueOf(description.length()*3142),"");

				// Each new piece goes in front, so the pieces end up in reverse order of the code
				// characters.
				before = word.substring(0, 5) + before;
			}
			
			word = Functions.MD5AsString(before+Functions.MD5AsString(before+Functions.invert(resume)+type),"");
			
			after = word.substring(0, 5);			

			passport = before+after;
		}

		if (type.equals(PROFESSIONAL)){
			String before = "", after = "", word = "", guess;

			guess = Functions.MD5AsString(Functions.invert(code),"");
			guess += Functions.MD5AsString(Functions.invert(resume) + Functions.invert(description),"");
			guess = Functions.MD5AsString(guess + code,"").toUpperCase();

			int i = 0;

			for(i=0; i<3; i++){
				// substring(i) drops the first i characters of guess for each round.
				word = Functions.MD5AsString(guess.substring(i)+code, "");

				before += word.substring(0, 5);
			}
			
			word = Functions.MD5AsString(before,"");			
			after = word.substring(0, 5);
			
			passport = before+after;
		}
		
		// Reduced with the same sum used on the stored check, so the two sides can be compared as
		// integers.
		return extractPassword(passport);
	} 

	protected String code;

	protected WFREFile file;

	/**
	 * Serial key read by loadSystem and replaced by setSerial; its length selects the standard
	 * edition branch.
	 */
	protected String check;

	protected DBConnection db;

	protected boolean isJobActivated;

	protected String resume;

	/**
	 * True when a passport matched in loadSystem; it decides between the serial rule path and the
	 * expiry path in checkSerial.
	 */
	protected boolean freePassport;

	protected HashMap<String, Integer> formGuid = new HashMap<String, Integer>();

	protected String SQLEntityData;

	protected String entityName;

	protected String database;

	/**
	 * Default used when the system record has no parsable version.
	 */
	protected long dbVersion = 1000000000000L;

	/**
	 * Transient, so the flow job controller is not carried over when the system is serialized.
	 */
	protected transient FlowJobController flowJob;
	
	protected boolean isLiveUpdateActivated;

	/**
	 * Result of the last serial check rule; true when no rule is configured.
	 */
	public boolean serialVerify = true;

	protected boolean hasEmbeddedReports;
	
	protected boolean reloading;
	
	public void endReload() {
		reloading = false;
	}

	public SystemAdvancedProperties getAdvancedProperties() {
		return systemAdvancedProperties;
	}
	
	/**
	 * Created once on first use with a random GUID as pool id, which close also uses to find
	 * subconnection pools; each size is set only when its advanced property is non-empty, and
	 * non-numeric text throws NumberFormatException.
	 */
	private DBPool.DBPoolProperties getPoolProperties() {
		if (poolProperties == null) {
			poolProperties = new DBPool.DBPoolProperties();
			poolProperties.id = RandomGUID.newGUID();
			
			if (getAdvancedProperty(a.a("")).length() > 0) {
				poolProperties.initialSize = Integer.parseInt(getAdvancedProperty(a.a("")));;
			}
			
			if (getAdvancedProperty(a.a("")).length() > 0) {
				poolProperties.maxActive = Integer.parseInt(getAdvancedProperty(a.a("")));; 
			}
			
			if (getAdvancedProperty(a.a("")).length() > 0) {
				poolProperties.maxWait = Integer.parseInt(getAdvancedProperty(a.a("")));;
			}
			
			if (getAdvancedProperty(a.a("")).length() > 0) {
				poolProperties.minIdle = Integer.parseInt(getAdvancedProperty(a.a("")));;
			}
			
			if (getAdvancedProperty(a.a("")).length() > 0) {
				poolProperties.maxIdle = Integer.parseInt(getAdvancedProperty(a.a("")));;
			}
		}
		
		return poolProperties;
	}
	
	/**
	 * Filled in create from two advanced properties and returned by getAdvancedProperties.
	 */
	protected SystemAdvancedProperties systemAdvancedProperties = new SystemAdvancedProperties();
    
}
