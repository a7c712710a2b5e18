/*
 * A menu entry that may carry an image and a form, filled either from explicit values or from a
 * database row; its permission is looked up by its own code rather than the access default.
 */
package wfr.com;

import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRMenuItem extends WFRMenu {
	protected DBConnection db;
	protected WFRImage image = null;
	protected WFRForm form = null;
	
	
	public WFRForm getForm() {
		return form;
	}
		
	public WFRMenuItem(WFRSystem system, 
							   String description, 
							   String code, 
							   WFRForm form) throws Exception {
		super(system);
		this.code = code;
		this.description = description.replaceAll(a.a(""), "");
		this.form = form;
	}
	
	public void setForm(WFRForm form) {
		this.form = form;
	}
	
	public WFRImage getImage() {
		return image;
	}


	public WFRMenuItem(WFRSystem system) {
		super(system);
	}	
	
	@Override
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getMenuPermission(user, code);
	}
	
	
	public WFRMenuItem(DBConnection dbcrm, 
								String code, 
								String description,
								String imageCode,
								String formCode,
								WFRSystem system) throws Exception {
		super(system);
		
		this.db = dbcrm;
		this.code = code;
		// A null description becomes empty so trim and replaceAll never run on null.
		description = (description == null ? "" : description);
		this.description = description.trim().replaceAll(a.a(""), "");
		// A null image code maps to image 0; non-numeric text makes parseInt throw and fails the
		// constructor.
		image = new WFRImage(system, dbcrm, imageCode != null ? Integer.parseInt(imageCode) : 0);
		
		// The form is fetched only for a non-null, nonzero code, so "0" leaves form null.
		if (formCode != null && Integer.parseInt(formCode) != 0) {
			form = system.getForm(formCode, dbcrm);
		}
	}
	
	
	public WFRMenuItem(DBConnection dbcrm, ResultSet rsmenu, WFRSystem system) throws Exception {
		this(system);
		
		db = dbcrm;
		
		code = rsmenu.getString(a.a(""));
		String description = rsmenu.getString(a.a(""));
		description = (description == null ? "" : description);
		this.description = description.trim().replaceAll(a.a(""), "");
		image = new WFRImage(system, dbcrm, rsmenu.getInt(a.a("")));
		
		// Both tests are needed because getInt reads SQL NULL as 0; a null or zero form column
		// leaves form null.
		if (rsmenu.getString(a.a("")) != null && rsmenu.getInt(a.a("")) != 0) {
			String form = rsmenu.getString(a.a(""));
			this.form = system.getForm(form, dbcrm);
		}
	}	
}
