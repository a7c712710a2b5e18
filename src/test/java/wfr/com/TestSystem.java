package wfr.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * The system WFRSystem.getInstance would hand on, which no test can build (WebrunClassLoader's hidden system
 * property, then the edition gate of DBConnection.create): code "ABC" on a test database connection, nothing loaded.
 * Tests of the jobs that start from a built system (forms, access, reports, flow jobs, auto-deploy) begin here.
 * getNewDBConnection() runs the system's own way (to the class folder and the edition gate) unless a test sets
 * {@link #next}, the connection it would have handed on.
 */
public class TestSystem extends WFRSystem {
	private static final long serialVersionUID = 1L;

	/**
	 * Public so each test can set it step by step; null falls through to the system's own
	 * connection.
	 */
	public DBConnection next;

	public TestSystem(DBConnection db) throws Exception {
		// db may be null for tests that need no database.
		this.db = db;
		code = realCode = "ABC";
		// Code "ABC", DBMS type "postgre" and no parameters, set directly on the file's fields.
		file = WFREFileTest.parsed(code, "postgre", new HashMap<String, String>());
		// An empty list, not null, so code iterating sub-connections finds none.
		subConnectionsName = new ArrayList<String>();
	}

	public DBConnection getNewDBConnection() throws Exception {
		return next != null ? next : super.getNewDBConnection();
	}

	/**
	 * The overrides below answer null or empty collections, so nothing is loaded from a database.
	 */
	public WFRReport getReport(String code, DBConnection connection) { return null; }
	protected List<WFRForm> createFormList() { return new ArrayList<WFRForm>(); }
	public void updateSubconection(Integer id, String subconn, WFREFile file, Boolean active) { }
	public String getProperty(ComponentProperty property) { return ""; }
	protected List<WFRMenu> createSystemMenus(DBConnection db) { return new ArrayList<WFRMenu>(); }
	public WFRForm getForm() { return null; }
	public void reloadForm(String id, DBConnection db) { }
	protected List<WebrunProperties> createSystemDataDictionary() { return new ArrayList<WebrunProperties>(); }
	public List<WFRAction> getActions(String eventName) { return null; }
	public Map<String, List<WFRAction>> getAllActions() { return new HashMap<String, List<WFRAction>>(); }
	protected List<WebrunProperties> createSystemDataTypes() { return new ArrayList<WebrunProperties>(); }
	protected void createSystemProperties() { }
	protected WFRForm loadForm(DBConnection db, String guid) { return null; }
	public void reloadReport(String guid) { }
}
