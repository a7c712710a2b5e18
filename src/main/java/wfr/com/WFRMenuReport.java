package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;

/** 
 * Model for report menu item
 */
public class WFRMenuReport extends WFRMenu {
	
	private String link = "";			
	private int reportCode = -1;
	private WFRReport report;
		
	/**
	 * Creates the menu with a report 
	 * @param system WFR system
	 * @param code Menu code
	 * @param reportCode Report code
	 * @param description Menu description
	 * @throws Exception
	 */
	public WFRMenuReport(WFRSystem system, 
								     int code,
								     int reportCode,
								     String description) throws Exception {
		super(system);
		
		this.description = description;
		this.code = String.valueOf(code);
		this.reportCode = reportCode;		
		
		link = a.a("") + system.getCode() 
				+ a.a("") + reportCode 
				+ a.a("") + Functions.stringToJs(Functions.stringToJs(description)) + a.a("");
		
		system.addReport(this);
	}
	
	
	/**
	 * Gets the report link
	 * @return WFR report link
	 */
	public String jsLink() {
		return link;
	}
	
	
	/**
	 * Gets the report code
	 * @return WFR report code
	 */
	public int getDBCode() {
		return reportCode;
	}
	
	
	/**
	 * This menu has no sub menus
	 */
	@Override
	public void createSubMenus(DBConnection dbcrm, WFRSystem system) throws Exception {
		return;
	}
	
	
	/**
	 * Gets the report model
	 * @param connection Database connection
	 * @return WFR report
	 * @throws Exception
	 */
	public WFRReport getReport(DBConnection connection) throws Exception {
		if (report == null) {
			synchronized (this) {
				if (report == null) {
					report = WFRReportFactory.getInstance(system, String.valueOf(reportCode), connection);
				}
			}
		}
		return report;
	}
	
	/**
	 * Reloads the report
	 */
	public void reload() {
		report = null;
	}

	/**
	 * Checks if the report is currently in memory (ready to use)
	 * @return <code>true</code> if the report is currently in the memory, <code>false</code> otherwise
	 */
	public boolean isLoaded() {
		return report != null;
	}


	@Override
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getMenuPermission(user, code);
	}
}
