package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;

public class WFRMenuMakerReport extends WFRMenu {	
	
	private String link = "";			
	private int formCode = -1;
	private WFRForm form;
		
	/**
	 * Creates the menu with a Maker Report 
	 * @param system WFR system
	 * @param code Menu code
	 * @param formCode Maker Report code
	 * @param description Menu description
	 * @throws Exception
	 */
	public WFRMenuMakerReport(WFRSystem system, 
								     int code,
								     int formCode,
								     String description) throws Exception {
		super(system);
		
		this.description = description;
		this.code = String.valueOf(code);
		this.formCode = formCode;
		
		link = a.a("") + system.getCode() 
				+ a.a("") + formCode 
				+ a.a("") + Functions.stringToJs(Functions.stringToJs(description)) + a.a("");
	}
	
	public String jsLink() {
		return link;
	}
	
	public int getDBCode() {
		return formCode;
	}
	
	/**
	 * This menu has no sub menus
	 */
	@Override
	public void createSubMenus(DBConnection dbcrm, WFRSystem system) throws Exception {
		return;
	}
	
	public WFRForm getForm(DBConnection connection) throws Exception {
		if (form == null) {
			synchronized (this) {
				if (form == null) {
					form = new WFRDBForm(system, connection, formCode);
					system.addForm(form);
				}
			}
		}
		return form;
	}

	@Override
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getReportPermission(user, String.valueOf(formCode));
	}
	
	public void reload() {
		form = null;
	}
}
