package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Menu model
 */
public class WFRMenu {

	/**
	 * Menu code
	 */
	protected String code = "";	
	/**
	 * Menu description
	 */
	protected String description = "";
	/**
	 * Sub menus  
	 */				
	protected ArrayList <WFRMenu> subMenus = new ArrayList <WFRMenu> ();
	
	private static Logger logger = Logger.getLogger(WFRMenu.class);	
	
	/**
	 * Manager flag of the menu
	 */
	protected boolean manager = false;
	
	/**
	 * Access mode flag of the menu
	 */	
	protected boolean accessmode = false;
		
	/**
	 * System of the menu
	 */
	protected WFRSystem system;
	
	 /**
	  * Access management for this menu
	  * @param user User to check
	  * @param access management
	  * @return Permission for this menu
	  * @throws Exception
	  */
	 public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		 // The user is ignored, so every menu gets the access's default permission unless a
		 // subclass overrides this.
		 return access.getDefaultPermission();
	 }
	
	
	/**
	 * Sets the access mode
	 * @param accessmode 
	 */
	public void setAccessMode(boolean accessmode) {
		this.accessmode = accessmode;
	}
	
	public WFRMenu() {
		
	}
	
	/**
	 * Creates the menu
	 * @param system WFR system
	 * @param description Menu description
	 * @param code Menu code
	 */
	public WFRMenu(WFRSystem system, String description, String code) {
		this.system = system;
		// replaceAll treats its first argument as a regular expression, and description must not
		// be null.
		this.description = description.replaceAll(a.a(""), "");
		this.code = code;
	}
	
	
	/**
	 * Creates the menu of the system
	 * @param system WFR system
	 */
	public WFRMenu(WFRSystem system) {
		this.system = system;
	}
	
	
	/**
	 * Gets the menu description
	 * @return Menu description
	 */
	public String getDescription() {
		// Translated on every call with the system's resources. Without a system the raw text is
		// returned.
		return system != null ? Functions.translate(this.description, (String) null, system.getApplicationResources()): this.description; 
	}
	
	
	/**
	 * Clear the sub menus
	 */
	public void clear() {
		subMenus.clear();
	}
	
	
	/**
	 * Gets the menu code
	 * @return Menu code
	 */
	public String getCode() {
		return code;
	}
	
	
	/**
	 * Gets the list of sub menus
	 * @return List of sub menus
	 */
	public List <WFRMenu> getSubMenus() {
		// This is the live list, so changes by callers alter this menu.
		return subMenus;
	}
	
	
	/**
	 * Adds a sub menu to the the current menu
	 * @param menu Sub menu to add
	 * @return The current menu
	 */
	public WFRMenu addSubMenu(WFRMenu menu) {
		subMenus.add(menu);
		
		return this;
	}
	
	
	/**
	 * Sets the manager flag
	 * @param manager
	 */
	public void setManager(boolean manager) {
		this.manager = manager;
	}
	
	
	/**
	 * Gets the manager flag
	 * @return Manager flag
	 */
	public boolean getManager() {
		return manager;
	}
	
	
	/**
	 * Gets the access mode
	 * @return Access mode
	 */
	public boolean getAccessMode() {
		return accessmode;
	}
	
	
	/**
	 * Parses a numeric code
	 * @param id Code text
	 * @return Parsed code, or 0 if it is not a number
	 */
	private static int getCode(String id) {
		// A null or non-numeric id yields 0 instead of an error; "12" gives 12 and "abc" gives 0.
		int ret = 0;
		try {
			ret = Integer.parseInt(id);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}
	
	
	/**
	 * Creates the menu list
	 * @param dbcrm
	 * @param system
	 * @param children
	 * @param menuList
	 * @throws Exception
	 */
	private static void createMenuList(DBConnection dbcrm, 
									            WFRSystem system, 
									            List<Element> children, 
									            List<WFRMenu> menuList) throws Exception {
		for (Iterator i = children.iterator(); i.hasNext();) {
			Element child = (Element)i.next();
			WFRMenu menu = null;
			// Branches are tried in order: separator, item with the extra child, report, then
			// plain item. The first match wins.
			if ("".equals(child.getAttributeValue(a.a("")))) {
				menu = new WFRMenuSeparator();
			} else {
				if (child.getChild(a.a("")) != null) {
					// The code goes through getCode, so "abc" becomes "0".
					menu = new WFRMenuItem(dbcrm, String.valueOf(getCode(child.getAttributeValue(a.a("")))), 
													  	  child.getChild("").getValue(),
													  	  null,
													  	  child.getChild(a.a("")).getValue(),
													  	  system);
				} else {
					if (child.getChild(a.a("")) != null) {
						// A non-numeric child value throws here, which ends the whole parse in
						// getListMenu.
						menu = new WFRMenuReport(system,
														     getCode(child.getAttributeValue(a.a(""))),
														     Integer.parseInt(child.getChild(a.a("")).getValue()),
														     child.getChild("")
														                   .getValue());	
					} else {
						// The attribute is used as given, not parsed.
						menu = new WFRMenuItem(dbcrm, 
												  		  child.getAttributeValue(a.a("")), 
												  		  child.getChild("").getValue(),
												  		  null,
												  		  null,
												  		  system);
					}
				}
			}
			
			// The menu is added before its children are built, so a failure below leaves it with
			// partial sub menus.
			menuList.add(menu);
			// Nested elements become sub menus of the menu just built, following the XML depth.
			createMenuList(dbcrm, 
						     system, 
						     child.getChildren(a.a("")), 
						     menu.getSubMenus());
		}
	}
	
	
	/**
	 * Gets the menu list from XML file
	 * @param dbcrm Database connection
	 * @param system WFR system
	 * @param role Role
	 * @return List of menu items
	 * @throws Exception
	 */
	public static List <WFRMenu> getListMenu(DBConnection dbcrm, WFRSystem system, String role) throws Exception {
		ArrayList <WFRMenu> ret = new ArrayList <WFRMenu> ();
						
		try {			
			Document document = null;
			List menuElements = null;
			
			SAXBuilder parser = new SAXBuilder ();
			document = parser.build(new File(Functions.classFolder(system.getClass()) + a.a("")));
			menuElements = document.getRootElement().getChildren(a.a(""));
			// A parse or build error is logged, and the items added before it are still returned.
			createMenuList(dbcrm, system, menuElements, ret);
		} catch (Exception e) {	
			logger.error("", system.getCode(), e);
		}
		
		ret.trimToSize();
		
		return ret;
	}
	
	
	/**
	 * Creates the sub menus of the current menu
	 * @param dbcrm Database connection
	 * @param system WFR system
	 * @throws Exception
	 */
	public void createSubMenus(DBConnection dbcrm, WFRSystem system) throws Exception {		
		ResultSet rssub = null;
		
		try {			
			String sSQL = a.a("") + code;
			sSQL += a.a("");
			rssub = dbcrm.getResultSet(sSQL);
			while (rssub.next()) {
				String color = rssub.getString(a.a(""));
				if (color == null)
				{
					color = "";
				}
				
				// Unlike the top level, a matching row adds a separator and can still add its own
				// menu below.
				if (rssub.getString(a.a("")) != null && rssub.getString(a.a("")).compareToIgnoreCase("") == 0) {
					subMenus.add(new WFRMenuSeparator(system, rssub.getString(a.a(""))));
				}				
				
				
				WFRMenu newmenu = getMenu(dbcrm, rssub, system);
				if (newmenu != null) {
					// Sub menus are built depth first before the menu is added.
					newmenu.createSubMenus(dbcrm, system);
					subMenus.add(newmenu);
				}
			}
			subMenus.trimToSize();
		} finally {
			// Closed even when building a sub menu throws.
			DBConnection.close(rssub);
		}		
	}
			
	
	/**
	 * Gets the menu list from database
	 * @param dbcrm Database connection
	 * @param system WFR system
	 * @return List of menu items
	 * @throws Exception
	 */
	public static List <WFRMenu> getListMenu(DBConnection dbcrm, WFRSystem system) throws Exception {
		ArrayList <WFRMenu> ret = new ArrayList <WFRMenu> ();
		ResultSet rstopmenu = null;
		
		try {			
			rstopmenu = dbcrm.getResultSetParameterized(a.a(""), system.getRealCode());
			while (rstopmenu.next()) {
				// Matching top-level rows are skipped entirely, with no separator added.
				if (rstopmenu.getString(a.a("")) != null && rstopmenu.getString(a.a("")).compareToIgnoreCase("") == 0) {
					continue;
				}
				
				WFRMenu menu = getMenu(dbcrm, rstopmenu, system);

				// Rows of an unknown type are dropped.
				if (menu == null) {
					continue;
				} else {
					menu.createSubMenus(dbcrm, system);
				}
				ret.add(menu);
			}
			ret.trimToSize();
		} finally {
			DBConnection.close(rstopmenu);
		}		
		
		return ret;
	}
	
	
	/**
	 * Gets the menu item 
	 * @param dbcrm Database connection 
	 * @param rsmenu Query result
	 * @param system WFR system
	 * @return Menu item
	 * @throws Exception
	 */
	private static WFRMenu getMenu(DBConnection dbcrm, ResultSet rsmenu, WFRSystem system) throws Exception {		
		WFRMenu ret = null;
		
		// A null type stays ' ', which matches no case, so null is returned. Only the first
		// character counts and the case matters: "Form" gives 'F', while "form" matches nothing.
		char type = ' ';
		if (rsmenu.getString(a.a("")) != null) {
			type = rsmenu.getString(a.a("")).charAt(0);
		}

		switch (type) {
			// 'F' and 'S' build the same kind of item from the row.
			case 'F' : {		
				ret = new WFRMenuItem(dbcrm, rsmenu, system);
				break;
			}
			case 'S' : {
				ret = new WFRMenuItem(dbcrm, rsmenu, system);
				break;
			}
			case 'R' : {
				ret = new WFRMenuReport(system, rsmenu.getInt(a.a("")), 
										  		  rsmenu.getInt(a.a("")),
										  		  rsmenu.getString(a.a("")));
				break;
			}
			case 'M' : {
				ret = new WFRMenuMakerReport(system, rsmenu.getInt(a.a("")), 
										  		 		  rsmenu.getInt(a.a("")),
										  		 		  rsmenu.getString(a.a("")));
				break;
			}
		}			
			
		return ret;
	}
}
