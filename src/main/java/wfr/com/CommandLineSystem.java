/*
 * A WFRSystem that loads a system from a WFREFile outside the request path. create opens the
 * database, reads the system properties, builds the resources, flow functions and rule managers,
 * and checks the license value. It then registers access, runs AutoDeploy and closes the
 * connection. Many server hooks here are empty or return null or empty lists. Forms are loaded on
 * demand by code or numeric id and cached in forms and formsByGuid. System properties come from
 * the system record, and then from the form component of type 'S', which also answers getProperty.
 */
package wfr.com;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.rules.FlowMethodsManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class CommandLineSystem extends WFRSystem{
	private static final long serialVersionUID = -1930832069020419907L;
	@Override
	public synchronized void reloadReport(String code)throws Exception{
	}
	@Override
	public synchronized void reloadForm(String code,
										DBConnection db) throws Exception{
	}
	@Override
	public void updateSubconection(Integer companyId,
			                       String subconnCode, 
			                       WFREFile toSub, 
			                       Boolean crypt) throws Exception{
	}
	/**
	 * Set by createSystemProperties. It is null when no form of the system has a component of type
	 * 'S'.
	 */
	protected WFRComponent systemComponent;
	@Override
	protected List<WFRForm> createFormList() throws Exception{
		return Collections.<WFRForm>emptyList();
	}
	@Override
	protected WFRForm loadForm(DBConnection db, String codeForm)throws Exception{
		int id=-1;
		// A numeric code is used directly as the form id. Any other code is looked up with a
		// parameterized query, and ERROR_FORM_CODE_NOT_FOUND is thrown when no row matches.
		if (!Functions.isNumeric(codeForm)){
		    ResultSet rs = null;
		    try{
				rs = db.getResultSetParameterized(a.a(""), codeForm);
				if(rs.next())
					id=rs.getInt(a.a(""));
				else
					throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, codeForm);
		    } finally {
		        DBConnection.close(rs);
		    }
		}else
			id=Integer.parseInt(codeForm);
		WFRForm form = new WFRDBForm(this, db,id);
		// Each loaded form is cached under its id string and its GUID. Loading the same form again
		// replaces both entries.
		forms.put(String.valueOf(id), form);
		formsByGuid.put(form.getGuid(), form);
		return form;
	}
	protected WFRComponent createSystemComponent() throws Exception{
		WFRComponent com = null;
		ResultSet rs = null;
		try{
			// Walks the system's forms in query order, loading each through getForm. It returns
			// the first component of type 'S' found, or null if none exists.
			rs = db.getResultSetParameterized(a.a(""), realCode);
			while(rs.next()){
				List<WFRComponent> coms = getForm(rs.getString(1), db).getOwnComponents();
				for(int i=0; i<coms.size();i++){
					if (coms.get(i).getType()=='S'){
						com = coms.get(i);
						return com;
					}
				}
			}
		}
		finally{
			DBConnection.close(rs);
		}
		return com;
	}
	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection db) throws Exception{
		return null;
	}
	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception{
		return Collections.<WebrunProperties>emptyList();
	}
	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception{
		return Collections.<WebrunProperties>emptyList();
	}
	@Override
	protected void createSystemProperties() throws Exception{
		// The system component is resolved before the record is read, so its properties can be
		// added after the record values.
		systemComponent = createSystemComponent();
		ResultSet rs = null, rs2 = null;
		try{
			rs = db.getResultSetParameterized(a.a(""),realCode);
			if(rs.next()){
				try{
					// Any failure reading this extra value is swallowed, so property loading
					// continues without it.
					rs2 = db.getResultSet(a.a(""));
					if(rs2.next())
						properties.putRsString(a.a(""),rs2);
				}catch(Exception ex){
				}finally{
				    DBConnection.close(rs2);
				}
				properties.putRsString(a.a(""), rs);
				properties.putRsString(a.a(""),rs);
				properties.putRsInt(a.a(""),rs);
				properties.putRsInt(a.a(""),rs);
				properties.putRsString(a.a(""),rs);
				properties.putRsString(a.a(""),rs);
				// This column is optional. It is copied only when present and not blank.
				if (WFRData.hasColumn(a.a(""),rs) && rs.getString(a.a("")) != null && rs.getString(a.a("")).trim().length()>0 )
					properties.putRsString(a.a(""), rs);
				properties.putRsString(a.a(""),rs);
			} else
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, this.realCode);
		}
		finally{
			DBConnection.close(rs);
		}
		// Component properties are added last, after the record values.
		if(systemComponent!=null)
			properties.putAll(systemComponent.getComponentProperties());
	}
	@Override
	public Map<String, List<WFRAction>> getAllActions(){
		return null;
	}
	@Override
	public List<WFRAction> getActions(String guid){
		return null;
	}
	@Override
	public WFRForm getForm(){
		return null;
	}
	private void createConnection()throws Exception{
		db = DBConnection.createConnection(file);
		// Properties need the open db, and the subconnections are created and saved to a file
		// under the systems directory only after them.
		createSystemProperties();
		db.createSubconnections(this);
		subConnectionsList = db.saveSubConnections(WFRConfig.systemsDir() + a.a("")+ this.getCode() + a.a(""));
		config=WFRConfig.database();
		database = DBConnection.convert(file).getDBType();
	}
	public CommandLineSystem(WFREFile file) throws Exception{
		super(file);
	}
	/**
	 * Load information about the system
	 * @param props
	 * @throws Exception 
	 */
	@Override
	protected void loadSystem(WebrunProperties props) throws Exception{
		// These three values feed every passport calculation below.
		check = props.getString(a.a(""));
		description = props.getString(a.a(""));
		resume = props.getString(a.a(""));
		boolean invalidVersion = true;
		
		// The edition is a fixed literal, so only this first branch runs. A 24-character check is
		// compared with passports computed for each edition in turn until one matches. A
		// 25-character check clears invalidVersion and sets freePassport to false. Any other
		// length leaves freePassport as it was.
		if ("Enterprise".equals("Enterprise")){
			if (check.length()==24){
				freePassport=passportCalculate("Legacy",realCode,description,resume)==extractPassword(check);
				if (!freePassport)
					freePassport=passportCalculate("Enterprise",realCode,description,resume)==extractPassword(check);
				if (!freePassport)
					freePassport=passportCalculate("Professional",realCode,description,resume)==extractPassword(check);
				if (!freePassport)
					freePassport=passportCalculate("Standard",realCode,description,resume)==extractPassword(check);
			} else if (check.length()==25){
				invalidVersion = false;
				freePassport = false;
			}
		} else if ("Enterprise".equals("Professional")){
			freePassport=passportCalculate("Professional",realCode,description,resume)==extractPassword(check);
			if (!freePassport)
				freePassport=passportCalculate("Standard",realCode,description,resume)==extractPassword(check);
		} else if ("Enterprise".equals("Standard")){
			freePassport=passportCalculate("Standard",realCode,description,resume)==extractPassword(check);
		}
		// With no matching passport, loading only continues for a 25-character check. In that case
		// both SQL values must be non-null and longer than three characters after trimming, or a
		// WFRException is thrown.
		if (!freePassport && invalidVersion)
			throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "Enterprise");
		if(!freePassport){
			SQLEntityData = props.getString(a.a(""));
			if (SQLEntityData == null || SQLEntityData.trim().length() <= 3)
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
			SQLLimitDate = props.getString(a.a(""));
			if (SQLLimitDate == null || SQLLimitDate.trim().length() <= 3)
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
		}
	}
	@Override
	protected void afterCreate() throws Exception{
	}
	@Override
	protected void create(WFREFile wfrFile, boolean init)throws Exception{
		file = wfrFile;
		code = wfrFile.getCode();
		// realCode is the first three characters of the file code, so "ABC01" gives "ABC". A code
		// shorter than three characters throws.
		realCode = code.substring(0,3);
		// With init false, the existing form caches are kept.
		if (init){
			forms=new HashMap<String, WFRForm>();
			formsByGuid=new HashMap<String,WFRForm>();
		}
		createConnection();
		applicationResources = new ApplicationResources(this, db);
		applicationResources.generateTranslationsFile();
		flowMethodsManager = new FlowMethodsManager(this);
		flowMethodsManager.setWebrunFunctions(db);
		flowMethodsManager.compileJavaFunctions();
		flowMethodsManager.removeFromSession();
		ruleManager = new WFRRuleManager(this);
		jsManager = new WFRRuleJSSystemManager(this);
		// loadSystem reads the properties that createConnection filled, so it must run after it.
		loadSystem(properties);
		access.put(a.a(""),new WFRAccess(this, db));
		// AutoDeploy runs while the connection is still open, just before it is closed.
		new AutoDeploy(this).process();
		db.closeConnection();
	}
	@Override
	public WFRReport getReport(String guid, DBConnection db)throws Exception{
		return null;
	}
	@Override
	public String getProperty(ComponentProperty property){
		// Returns an empty string when no system component was found.
		if(systemComponent==null)
			return "";
		return systemComponent.getProperty(property);
	}
}
