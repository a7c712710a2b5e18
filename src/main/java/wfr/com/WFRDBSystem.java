/*
 * Loads a system definition from a database into memory: forms, menus, reports, data types, data
 * dictionary and system properties, each built by a hook that overrides WFRSystem and runs once
 * the constructor calls create. One system component, found among a form's own components,
 * supplies actions, properties and the main form. Forms and reports are cached in the inherited
 * maps forms, formsByGuid, reports and reportsByName. reloadForm and reloadReport replace or drop
 * those entries under the instance lock, and reloadForm also points menu items at the rebuilt
 * forms.
 */
package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 * Database-backed WFRSystem, able to take an WFR file and interact with other
 * application classes to load system data from the database that will be
 * processed in memory during execution.
 */
public class WFRDBSystem extends WFRSystem {

	private static Logger logger = Logger.getLogger(WFRSystem.class);

	private static final long serialVersionUID = -7511906668159907122L;

	/**
	 * Set by createSystemProperties and may stay null when no form owns a component of type 'S',
	 * which is why every accessor below checks for null before delegating.
	 */
	protected WFRComponent systemComponent;

	/**
	 * Depth-first collection of the form plus every form reachable through its recursive subforms
	 * and distinct grids; the contains check stops repeats and cycles, and a parent is always
	 * added before the forms it reaches.
	 */
	private void allForms(String p_sFormCode, DBConnection p_cConn, List<WFRForm> p_aForms)
			throws Exception {
		WFRForm cForm = getForm(p_sFormCode, p_cConn);
		if (!p_aForms.contains(cForm)) {
			p_aForms.add(cForm);
			List<WFRForm> aSubForms;
			(aSubForms = cForm.getRecursiveSubForms())
					.addAll(cForm.getRecursiveDistinctGrids());
			for (int i = 0; i < aSubForms.size(); i++) {
				allForms(aSubForms.get(i).getCodeStr(), p_cConn, p_aForms);
			}
		}
	}

	@Override
	protected List<WFRForm> createFormList() throws Exception {
		ArrayList<WFRForm> aForms = new ArrayList<WFRForm>();
		// When the advanced property reads as true, no query runs and an empty list is returned.
		if (!Functions.stringToBoolean(getAdvancedProperty(
				a.a(""), a.a("")))) {
			ResultSet rsForm = null;
			try {
				rsForm = db.getResultSetParameterized(a.a(""),
						realCode);
				while (rsForm.next()) {
					int formCode = rsForm.getInt(a.a(""));
					// A form that fails to build is logged with its code and skipped, so one
					// broken form does not stop the rest from loading.
					try {
						WFRForm cForm = new WFRDBForm(this, db, formCode);
						aForms.add(cForm);
					} catch (Exception exc) {
						logger.error(
								"",
								code,
								a.a("")
										+ formCode
										+ a.a(""), exc);
					}
				}
				aForms.trimToSize();
			} finally {
				DBConnection.close(rsForm);
			}
		}
		return aForms;
	}

	@Override
	public void manageUploadOnExternalForms() throws Exception {
		// Under security version 1, upload is allowed only when an external rule's query command
		// matches a pattern; otherwise it is always allowed.
		if (isSecurityVersion1()) {
			logger.info("",
					code,
					a.a(""));
			ResultSet rsQuery = null;
			try {
				rsQuery = db.getResultSet(a.a(""));
				while (rsQuery.next()) {
					String sQueryCode = rsQuery.getString(a.a(""));
					if (getExternalRules().contains(sQueryCode)) {
						String sCommand = "";
						// The type of column 1 decides how the command is read: binary columns may
						// hold gzip data and are uncompressed, other bytes are decoded with
						// Settings.CHARSET.
						switch (rsQuery.getMetaData().getColumnType(1)) {
						case Types.VARBINARY:
						case Types.BLOB:
						case Types.BINARY:
						case Types.LONGVARBINARY:
							byte[] vbCmd = rsQuery.getBytes(a
									.a(""));
							if (Functions.isGZipCompressed(vbCmd)) {
								sCommand = Functions.uncompressing(vbCmd);
							} else {
								sCommand = new String(rsQuery.getBytes(a.a("")),
										Settings.CHARSET);
							}
							break;
						default:
							sCommand = rsQuery
									.getString(a
											.a(""));
							break;
						}

						if (sCommand != null
								&& sCommand
										.matches(a.a(""))) {
			                  logger.info(
			                        "",
			                        code,
			                        a.a("")
			                              + sQueryCode + a.a(""));
							uploadAllowedOnExternalForm = true;
							systemComponent.setProperty(
									ComponentProperty.UPLOAD_ALLOWED_ON_EXTERNAL_FORM,
									"");
							// The first matching query ends the scan; the finally block still
							// closes rsQuery.
							return;
						}
					}
				}
			} finally {
				DBConnection.close(rsQuery);
			}
			// Reached only when no external-rule query matched.
			uploadAllowedOnExternalForm = false;
			systemComponent
					.setProperty(
							ComponentProperty.UPLOAD_ALLOWED_ON_EXTERNAL_FORM,
							a.a(""));
		} else {
			uploadAllowedOnExternalForm = true;
			systemComponent.setProperty(
					ComponentProperty.UPLOAD_ALLOWED_ON_EXTERNAL_FORM,
					"");
		}
	}

	@Override
	public synchronized void reloadReport(String p_sReportCode) throws Exception {
		Object cReport;
		// Looks the report up by id first, then by name.
		if ((cReport = reports.get(p_sReportCode)) == null) {
			cReport = reportsByName.get(p_sReportCode);
		}
		if (cReport != null) {
			// Menu reports reload in place; any other report is dropped from both maps, so the
			// next getReport call rebuilds it through the factory.
			if (cReport instanceof WFRMenuReport) {
				((WFRMenuReport) cReport).reload();
			} else {
				reports.remove(((WFRReport) cReport).getID());
				reportsByName.remove(((WFRReport) cReport).getName());
			}
		}
	}

	@Override
	protected void afterCreate() throws Exception {
		if (systemComponent != null) {
			systemComponent.getForm().createJSManager();
		}
	}

	@Override
	public void updateSubconection(Integer p_iConnectionId,
			String p_sRealSystemCode, WFREFile p_cWFRE, Boolean forceOnline)
			throws Exception {
		// The property name is built around the connection id, and the in-memory property is set
		// before any database work, so it stays changed even if the update below throws.
		ComponentProperty cBaseProperty = ComponentProperty
				.getByDescription(a.a("")
						+ p_iConnectionId + a.a(""));
		systemComponent.setProperty(cBaseProperty, p_cWFRE.getBase64WFRE());

		String innerCode = p_sRealSystemCode;
		// Only the first three characters are used for the lookup, e.g. "ABCDE" becomes "ABC";
		// shorter codes pass unchanged.
		if (p_sRealSystemCode.length() > 3) {
			innerCode = innerCode.substring(0, 3);
		}

		if (!forceOnline) {
			DBConnection dbSys = null;
			try {
				dbSys = DBConnection.createConnection(getFile());
				Integer baseId = null;
				Integer connId = null;

				ResultSet rs = null;
				try {
					rs = dbSys
							.getResultSetParameterized(
									a.a(""),
									innerCode);
					// Walks the bases found for the code until one yields a non-null connection
					// id; the break leaves the while loop, and both finally blocks still close
					// their result sets.
					while (rs.next()) {
						baseId = rs.getInt(a
								.a(""));
						if (rs.wasNull()) {
							baseId = null;
						} else {
							ResultSet rsConn = null;
							try {
								rsConn = dbSys
										.getResultSetParameterized(
												a.a(""),
												baseId);
								if (rsConn.next()) {
									connId = rsConn.getInt(a
											.a(""));
									if (rsConn.wasNull()) {
										connId = null;
									} else {
										break;
									}
								}
							} finally {
								DBConnection.close(rsConn);
							}
						}
					}
				} finally {
					DBConnection.close(rs);
				}

				// Both ids are required; otherwise ERROR_SUBCONNECTION_NOT_FOUND is thrown and the
				// outer finally closes dbSys.
				if (baseId != null && connId != null) {
					PreparedStatement psUpdate = null;
					try {
						psUpdate = dbSys
								.getPreparedStatement(a
										.a(""));
						psUpdate.setString(1, p_cWFRE.getBase64WFRE());
						psUpdate.setString(2,
								a.a("")
										+ p_iConnectionId
										+ a.a(""));
						psUpdate.setInt(3, baseId);
						psUpdate.setInt(4, connId);
						psUpdate.executeUpdate();
						// The change is committed explicitly on this separately opened connection.
						dbSys.commit();
					} finally {
						DBConnection.close(psUpdate);
					}
				} else {
					throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
				}
			} finally {
				DBConnection.closeObject(dbSys);
			}
		}
	}

	@Override
	protected void createSystemProperties() throws Exception {
		// The component is created first because its properties are merged in at the end.
		systemComponent = createSystemComponent();

		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""),
					realCode);
			if (rs.next()) {
				ResultSet rsProp = null;
				try {
					rsProp = db
							.getResultSet(a.a(""));
					if (rsProp.next()) {
						properties.putRsString(a.a(""),
								rsProp);
					}
				} catch (Exception exc) {
					// failures here are ignored
				} finally {
					DBConnection.close(rsProp);
				}
				// These values come from the main system row, which must exist or
				// SystemNotFoundException is thrown with realCode.
				properties.putRsString(a.a(""), rs);

				properties.putRsString(a.a(""), rs);

				properties.putRsInt(a.a(""), rs);

				properties.putRsInt(a.a(""), rs);

				properties.putRsString(a.a(""), rs);

				properties.putRsString(a.a(""), rs);

				// This optional value is stored only when the column exists and holds non-blank
				// text.
				if (WFRData.hasColumn(
						a.a(""), rs)
						&& rs.getString(a.a("")) != null
						&& rs.getString(a
								.a(""))
								.trim().length() > 0) {
					properties.putRsString(a.a(""),
							rs);
				}

				properties.putRsString(a.a(""), rs);
			} else {
				throw new SystemNotFoundException(
						ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND,
						new Object[] { realCode });
			}
		} finally {
			DBConnection.close(rs);
		}

		// Component properties are added after the row values.
		if (systemComponent != null) {
			properties.putAll(systemComponent.getComponentProperties());
		}
	}

	@Override
	protected WFRForm loadForm(DBConnection p_cConn, String p_sFormCode)
			throws Exception {
		int formCode = -1;
		// A non-numeric code is resolved to its numeric form code through a query, with
		// ERROR_FORM_CODE_NOT_FOUND when no row matches; a numeric code such as "42" is parsed
		// directly.
		if (!Functions.isNumeric(p_sFormCode)) {
			ResultSet rsForm = null;
			try {
				rsForm = p_cConn
						.getResultSetParameterized(
								a.a(""),
								p_sFormCode);
				if (rsForm.next()) {
					formCode = rsForm.getInt(a.a(""));
				} else {
					throw new WFRException(
							ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND,
							p_sFormCode);
				}
			} finally {
				DBConnection.close(rsForm);
			}
		} else {
			formCode = Integer.parseInt(p_sFormCode);
		}
		WFRForm cForm = new WFRDBForm(this, p_cConn, formCode);
		// Cached under the string of the numeric code, so a form loaded by name is found later by
		// its number.
		forms.put(String.valueOf(formCode), cForm);
		formsByGuid.put(cForm.getGuid(), cForm);
		return cForm;
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		// Builds one property set per row; no rows gives an empty list.
		ArrayList<WebrunProperties> aDataTypes = new ArrayList<WebrunProperties>();

		ResultSet rs = null;
		try {
			rs = db.getResultSet(a.a(""));
			while (rs.next()) {
				WebrunProperties wProperties = new WebrunProperties();
				wProperties.put(a.a(""),
						rs.getInt(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				aDataTypes.add(wProperties);
			}
			aDataTypes.trimToSize();
		} finally {
			DBConnection.close(rs);
		}

		return aDataTypes;
	}

	@Override
	public List<WFRAction> getActions(String p_sName) {
		// Without a system component, callers get an immutable empty list rather than null.
		if (systemComponent != null) {
			return systemComponent.getActions(p_sName);
		}
		return Collections.emptyList();
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		if (systemComponent != null) {
			return systemComponent.getAllActions();
		}
		return Collections.emptyMap();
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary()
			throws Exception {
		ArrayList<WebrunProperties> aDictionary = new ArrayList<WebrunProperties>();

		ResultSet rs = null;
		try {
			rs = db.getResultSet(a.a(""));
			while (rs.next()) {
				WebrunProperties wProperties = new WebrunProperties();
				wProperties.put(a.a(""),
						rs.getInt(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				wProperties.put(a.a(""),
						rs.getString(a.a("")));
				aDictionary.add(wProperties);
			}
			aDictionary.trimToSize();
		} finally {
			DBConnection.close(rs);
		}

		return aDictionary;
	}

	@Override
	public String getProperty(ComponentProperty p_cProperty) {
		if (systemComponent == null) {
			return "";
		}
		return systemComponent.getProperty(p_cProperty);
	}

	/**
	 * Recursively visits every menu and its submenus, swapping items whose form is the old object
	 * by reference equality.
	 */
	private void reloadFormFromMenu(WFRForm p_cOldForm, WFRForm p_cNewForm,
			List<WFRMenu> p_aMenus) throws Exception {
		for (WFRMenu cMenu : p_aMenus) {
			if (cMenu instanceof WFRMenuItem) {
				if (((WFRMenuItem) cMenu).getForm() == p_cOldForm) {
					((WFRMenuItem) cMenu).setForm(p_cNewForm);
				}
			}
			reloadFormFromMenu(p_cOldForm, p_cNewForm, cMenu.getSubMenus());
		}
	}

	public WFRDBSystem(WFREFile p_cWfre, boolean forCodeGeneration)
			throws Exception {
		// Set before create so that the creation hooks run with this flag already in place.
		this.forCodeGeneration = forCodeGeneration;
		create(p_cWfre);
	}

	@Override
	public WFRReport getReport(String idReportName, DBConnection p_cConn)
			throws Exception {
		// The unsynchronized fast path serves cached reports by id or name, and menu reports build
		// their report on the given connection.
		Object cReport = null;
		if ((cReport = reports.get(idReportName)) == null) {
			cReport = reportsByName.get(idReportName);
		}
		if (cReport != null) {
			if (cReport instanceof WFRMenuReport) {
				return ((WFRMenuReport) cReport).getReport(p_cConn);
			} else {
				return (WFRReport) cReport;
			}
		} else {
			// On a miss, the lock is taken and the key is checked again; if another thread stored
			// the report meanwhile, the recursive call returns it through the fast path.
			synchronized (this) {
				if (!reports.containsKey(idReportName)) {
					cReport = WFRReportFactory.getInstance(this, idReportName,
							p_cConn);
					// A factory-built report is cached under both its id and its name.
					reports.put(((WFRReport) cReport).getID(), (WFRReport) cReport);
					reportsByName.put(((WFRReport) cReport).getName(),
							(WFRReport) cReport);
				} else {
					return getReport(idReportName, p_cConn);
				}
				return (WFRReport) cReport;
			}
		}
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection p_cConn)
			throws Exception {
		return WFRMenu.getListMenu(p_cConn, this);
	}

	@Override
	public synchronized void reloadForm(String p_sFormCode, DBConnection p_cConn)
			throws Exception {
		// Only forms already cached are reloaded, and business rules are reprocessed first.
		if (forms.containsKey(p_sFormCode)) {
			// Recarregar a regras de negcios.
			jsManager.processRules(p_cConn);

			WFRForm cForm = getForm(p_sFormCode, p_cConn);
			// Forms of type WFRXMLForm are left untouched.
			if (!(cForm instanceof WFRXMLForm)) {
				logger.info("",
						code,
						a.a("")
								+ cForm.getDescription() + a.a(""));
				ArrayList<WFRForm> aFormsToReload = new ArrayList<WFRForm>();
				allForms(p_sFormCode, p_cConn, aFormsToReload);
				aFormsToReload.trimToSize();
				// Walks the collected list from the end, so forms reached through a parent are
				// rebuilt before that parent; each one is rebuilt from the database by code,
				// stored under the old code string and wired into the menus.
				for (int i = aFormsToReload.size() - 1; i >= 0; i--) {
					WFRForm cOldForm = aFormsToReload.get(i);
					WFRForm cNewForm = new WFRDBForm(this, p_cConn,
							cOldForm.getCode());
					forms.put(cOldForm.getCodeStr(), cNewForm);
					formsByGuid.put(cNewForm.getGuid(), cNewForm);
					reloadFormFromMenu(cOldForm, cNewForm, menus);
				}
			}
		}
	}

	@Override
	public WFRForm getForm() {
		if (systemComponent != null) {
			return systemComponent.getForm();
		}
		return null;
	}

	protected WFRComponent createSystemComponent() throws Exception {
		WFRComponent cComponent = null;
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(
					a.a(""),
					realCode);
			while (rs.next()) {
				// Each returned row names a form, and the first component of type 'S' among its
				// own components wins; the early return still closes rs, and null results when
				// none is found.
				WFRForm cForm = getForm(rs.getString(1), db);
				List<WFRComponent> cCmps = cForm.getOwnComponents();
				for (int i = 0; i < cCmps.size(); i++) {
					// 'S' marks the system component
					if (cCmps.get(i).getType() == 'S') {
						return cCmps.get(i);
					}
				}
			}
		} finally {
			DBConnection.close(rs);
		}
		return cComponent;
	}

}
