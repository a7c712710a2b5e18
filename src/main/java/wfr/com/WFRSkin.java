/*
 * Keeps the skins listed in configuration and builds per-user settings objects that load a user's
 * saved advanced queries, grid layout and chosen skin from files under a per-user folder. WFRSkin
 * builds one WFRSkinInfo per configured entry at construction, and the first becomes the fallback;
 * getUserInfo then creates a fresh WFRUserInfo on every call, passing it that map and fallback.
 * Each WFRUserInfo holds two copies of the query document: advancedQuery is the working copy
 * edited field by field, and advancedQueryOrg is the saved copy that saveToFile writes.
 * setGridSize, setGrid, upGrid and revertDefaultGrid write the grid document right after changing
 * it, while getGridFields changes it in memory only.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRSkin {
	private static Logger logger = Logger.getLogger(WFRSkin.class);
	/**
	 * Keyed by the configured entry string; the map keeps no order, so the default comes from the
	 * config list order instead.
	 */
	private HashMap<String,WFRSkinInfo> skins = new HashMap<String, WFRSkinInfo>();
	private WFRSystem sys;
	/**
	 * Stays null when the configured list is empty.
	 */
	private WFRSkinInfo sdefault = null;
	
	public WFRSkinInfo getDefaultSkin() {
		return sdefault;
	}
	
	public WFRSkin(WFRSystem sys, WFRAccess acc) {
		this.sys = sys;
		// A duplicate entry replaces the earlier map value, but sdefault keeps the first instance
		// created.
		List l = ((List) WFRConfig.skins().getList(a.a(""),
				a.a("")));
		for(int i = 0;i < l.size();i++) {
			WFRSkinInfo i2 = new WFRSkinInfo((String) l.get(i));
			skins.put((String) l.get(i),i2);
			if(sdefault == null) sdefault = i2;
		}
	}
	
	/**
	 * Re-reads the grid file on a newly built user info object.
	 */
	public void setGridDefinition(WFRData d,String user) {
		getUserInfo(d, user).setGridDefinition();
	}
	
	/**
	 * Every call builds a new WFRUserInfo that reads the files again, so edits held by one
	 * instance are not seen by another. With a null d a new WFRData for sys is created; if that
	 * fails the error is logged and null is returned.
	 */
	public WFRUserInfo getUserInfo(WFRData d,String user) {
		WFRUserInfo wfrUserInfo = null;
		if(user.length() == 0) user = a.a("");
		if(d == null) try {
			wfrUserInfo = new WFRUserInfo(new WFRData(sys), user, skins, sdefault);
		} catch (Exception e) {
			logger.error("", "", e);
		} else {
			wfrUserInfo = new WFRUserInfo(d, user, skins, sdefault);
		}
		return wfrUserInfo;
	}	

	public WFRSkinInfo getSkin(WFRData d,String user) {
		return this.getUserInfo(d, user).getSkin();
	}
	
	/**
	 * dir is the configured entry itself; name is read from a config file inside that skin's
	 * directory, and getCss derives a path from dir.
	 */
	public static class WFRSkinInfo implements Serializable {
		private static final long serialVersionUID = -8771775818952672247L;
		private String dir, name;
		public WFRSkinInfo(String s) {
			dir = s;
			Config c = new Config(WFRConfig.dir() + a.a("") + s + a.a(""));
			name = c.get(a.a(""), a.a(""));
		}
		public String getCss() {
			return dir + a.a("");
		}
		public String getName() {
			return name;
		}
		public String getDir() {
			return dir;
		}
	}
	
	/**
	 * Inner class, so it uses the enclosing sys for folder codes and file storage.
	 */
	public class WFRUserInfo {
		private Document advancedQuery, grid, advancedQueryOrg;
		private final static String ADVANCED_QUERY_FILE = "";
		private final static String GRID_FILE = "";
		private String user,folder;
		private WFRSkinInfo skin;
		private WFRData d;
		/**
		 * Maps a query id to the fields element being edited inside advancedQuery; cleared
		 * whenever advancedQuery is replaced, so no cached element points into a discarded
		 * document.
		 */
		private HashMap<String, Element > loaded = new HashMap<String, Element >();
		private final static String SKIN_FILE = "";
		/**
		 * Empties the fields element for id, creating it first if absent.
		 */
		public void clearAdvancedField(String id) {
			Element e = getAdvancedFieldsElement(id);
			e.removeContent();
		}
		public WFRSkinInfo getSkin() {
			return skin;
		}
		@SuppressWarnings("unchecked")
		public void saveAdvancedField(String id,Map<String, String> field,String name) throws Exception {
			XPath x = null;
			x = XPath.newInstance(a.a("") + id + a.a("") + name + a.a(""));
			Object o = x.selectSingleNode(advancedQueryOrg);
			Element e = (Element) o;
			if(e != null) throw new WFRException(ExceptionMessage.ERROR_REPEATED_QUERY_NAME,name);
			Object[] keys = field.keySet().toArray();
			for(int i = 0;i < keys.length;i++) {
				changeAdvancedField(id,(String) keys[i],field.get(keys[i]));
			}
			// The clone must be taken before advancedQuery is replaced below, or the edits just
			// applied would be lost.
			e = (Element) this.getAdvancedFieldsElement(id).clone();
			Element e2 = this.getAdvancedFieldsElement(id,advancedQueryOrg);
			e.setAttribute(a.a(""),name);
			e2.getParentElement().addContent(e);
			this.removeNotSaved((Element) e2.getParent());
			// The working copy restarts from the saved state, so every element cached in loaded is
			// stale and must be cleared.
			advancedQuery = (Document) advancedQueryOrg.clone();
			this.loaded.clear();
			// Selects again from the new working copy so the cache for id points into
			// advancedQuery, not advancedQueryOrg.
			x = XPath.newInstance(a.a("") + id + a.a("") + name + a.a(""));
			e = (Element) x.selectSingleNode(advancedQuery);
			loaded.put(id,e);
			this.saveToFile();
		}	
		/**
		 * Returns each child's text in document order; null only when no fields element could be
		 * obtained.
		 */
		public ArrayList<String> getAdvancedFields(String id) {
			ArrayList<String> fields = null;
			Element e = getAdvancedFieldsElement(id);
			if(e != null) {
				List l = e.getChildren();
				int i;
				fields = new ArrayList<String>();
				for(i = 0;i < l.size();i++) {
					fields.add(((Element) l.get(i)).getValue());
				}
				fields.trimToSize();
			}
			return fields;
		}
		@SuppressWarnings("unchecked")
		public WFRUserInfo(WFRData d,String user,HashMap<String,WFRSkinInfo > l,WFRSkinInfo sdefault) {
			this.d = d;
			this.user = user;
			this.folder = WFRConfig.configDir() + a.a("") + sys.getFolderSettingsCode() + a.a("") + user.replace('\\', '_');
			File f;
			boolean external = Functions.isExternalUserOrForm(user);
			DBConnection c = d.connection();
			f = Functions.getDBFile(sys, c, folder + a.a("") + ADVANCED_QUERY_FILE , external);
			if(f != null && f.exists()) {
				try {
					SAXBuilder b = new SAXBuilder();
					advancedQuery = b.build(new File(folder + a.a("") + ADVANCED_QUERY_FILE));
					// The saved copy starts as a clone, so working edits do not reach it until
					// saveAdvancedField copies them.
					advancedQueryOrg = (Document) advancedQuery.clone();
				} catch(Exception e) {
					logger.error("", "", e);
					advancedQuery = new Document(new Element(a.a("")));
					advancedQueryOrg = new Document(new Element(a.a("")));
				}
			} else {
				advancedQuery = new Document(new Element(a.a("")));
				advancedQuery.setProperty(a.a(""), true);	
				advancedQueryOrg = new Document(new Element(a.a("")));
				advancedQuery.setProperty(a.a(""), true);	
			}
			f = Functions.getDBFile(sys, c,folder + a.a("") + GRID_FILE, external);
			if(f != null && f.exists()) {
				try {
					SAXBuilder b = new SAXBuilder();
					grid = b.build(f);
				} catch(Exception e) {
					logger.error("", "", e);
					grid = new Document(new Element(a.a("")));
				}
			} else {
				grid = new Document(new Element(a.a("")));
				grid.setProperty(a.a(""), true);
			}
			f = Functions.getDBFile(sys, c, folder + a.a("") + SKIN_FILE, external);
			// the file holds the folder name of the user's skin
			if(f != null && f.exists()) try {
				// A trimmed name that is not in the skins map yields null, which the next step
				// replaces with sdefault.
				skin = l.get(new String(Functions.getBytesFromFile(f.getPath()), Settings.CHARSET).trim());
			} catch(Exception e) {
				logger.error("", "", e);
			}
			if(skin == null) skin = sdefault;
		}
		public String getUser() {
			return user;
		}
		
		/**
		 * Throws when the named query is missing; otherwise it removes it from the saved document,
		 * discards the working copy and the cache, and writes the file.
		 */
		public void removeSavedQuery(String id,String query) throws Exception {
			XPath x = XPath.newInstance(a.a("") + id + a.a("") + query + a.a(""));
			Object e = x.selectSingleNode(advancedQueryOrg);
			Element e2 = (Element) e;
			if(e2 == null) throw new WFRException(ExceptionMessage.ERROR_QUERY_NOT_EXISTS);
			Element pe = (Element) e2.getParent();
			pe.removeContent(e2);
			loaded.clear();
			advancedQuery = (Document) advancedQueryOrg.clone();
			this.saveToFile();
		}
		
		@SuppressWarnings("unchecked")
		private Element getAdvancedFieldsElement(String id,Document d) {
			Element e = null;
			try {
				XPath x;
				x = XPath.newInstance(a.a("") + id + "");
				Object o = x.selectSingleNode(d);
				e = (Element) o;
				if(e == null) {
					Element e2 = new Element(a.a(""));
					e2.setAttribute(a.a(""), id);
					d.getRootElement().addContent(e2);
					e = e2;
				}
				Element e2 = e.getChild(a.a(""));
				if(e2 == null) {
					e2 = new Element(a.a(""));
					e2.setAttribute(a.a(""), a.a(""));
					e.addContent(e2);
				}
				e = e2;
			} catch (Exception ex) {
				logger.error("", "", ex);
			}
			return e;
			
		}
		
		@SuppressWarnings("unchecked")
		public void setGridSize(String table,String name,int size) throws Exception {
			Element e = this.getGridElement(table);
			if(e != null) {
				List l = e.getChildren();
				int i = contentIndexOf(e, name);
				if( i != -1) {
					Element e2 = (Element) l.get(i);
					e2.setAttribute(a.a(""), String.valueOf(size));
					this.saveGridToFile();
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		public void revertDefaultGrid(String table) throws Exception {
			Element e = this.getGridElement(table);
			if (e != null) {
				e.getParent().removeContent(e);
				this.saveGridToFile();
			}
		}
		
		@SuppressWarnings("unchecked")
		public List getGridFields(String table,List<?> l) {
			Element e = getGridElement(table);
			int i = 0;
			if(e == null) {
				e = new Element(a.a(""));
				e.setAttribute(a.a(""), table);
				grid.getRootElement().addContent(e);
				for(i = 0;i < l.size();i++) {
					Element e2 = new Element(a.a(""));
					WFRGridShowInterface wgsi = (WFRGridShowInterface) l.get(i);
					e2.setText(wgsi.getGridField());
					e2.setAttribute(a.a(""), "");
					e2.setAttribute(a.a(""), String.valueOf(wgsi.getGridWidth()));
					e.addContent(e2);
				}
				
			} else {
				for(i = 0;i < l.size();i++) {
					WFRGridShowInterface wgsi = (WFRGridShowInterface) l.get(i);
					if(contentIndexOf(e, wgsi
							.getGridField()) == -1) {
						Element e2 = new Element(a.a(""));
						e2.setText(wgsi.getGridField());
						e2.setAttribute(a.a(""), "");
						e2.setAttribute(a.a(""), String.valueOf(wgsi.getGridWidth()));
						e.addContent(e2);
					}
				}
			}
			
			
			List l2 = e.getChildren();
			// Collects the clones returned by each definition's clone, carrying this user's
			// visibility and width.
			ArrayList l3 = new ArrayList(l.size());
			List remove = new ArrayList(l.size());
			for(i = 0;i < l2.size();i++) {
				Element e2 = (Element) l2.get(i);
				int index = indexOf(l,e2.getValue());
				if(index != -1) {
					try {
						WFRGridShowInterface wgsi = (WFRGridShowInterface) ((WFRGridShowInterface) l.get(index)).clone();
						if(e2.getAttributeValue(a.a("")).equals(""))
						wgsi.setGridShow(true);
						else {
							wgsi.setGridShow(false);
						}
						if(e2.getAttributeValue(a.a("")) != null) {
							wgsi.setGridWidth(Integer.valueOf(e2.getAttributeValue(a.a(""))));
						}
						l3.add(wgsi);
					} catch(Exception ex) {
						// A failing clone or a width that is not an integer drops this stored
						// entry.
						remove.add(e2);
					}
				}
				else remove.add(e2);
			}
			// Removal waits until after the loop because removing from the live children list
			// inside it would shift the indexes.
			for(i = 0;i < remove.size();i++) {
				e.removeContent((Element) remove.get(i));
			}
			l3.trimToSize();
			return l3;
		}
		
		/**
		 * Position of the first child whose text equals value, or -1.
		 */
		private int contentIndexOf(Element e,String value) {
			ArrayList l = new ArrayList(e.getChildren());
			l.trimToSize();
			for(int i = 0;i < l.size();i++) {
				if(((Element) l.get(i)).getText() != null)
				if(((Element)l.get(i)).getText().equals(value)) return i;
			}
			return -1;
		}
		
		/**
		 * Drops unsaved edits by cloning the saved document again; if the named query exists,
		 * edits for id then continue from it. Exceptions are ignored.
		 */
		public void restoreAdvancedField(String id,String query) {
			try {
			advancedQuery = (Document) advancedQueryOrg.clone();
			Object o;
			Element e2;
			XPath x;
			x = XPath.newInstance(a.a("") + id + a.a("") + query + a.a(""));
			o = x.selectSingleNode(advancedQuery);
			e2 = (Element) o;
			if(e2 != null) {
					if(loaded.containsKey(id))
						loaded.remove(id);
						loaded.put(id, e2);
			}
			} catch(Exception ex) {}
		}
		
		@SuppressWarnings("unchecked")
		public void setGrid(String table,int field,String visible) throws Exception {
			Element e = getGridElement(table);
			if(e != null) {
				List e2 = e.getChildren();
				Element e3 = (Element) e2.get(field);
				if(visible.equals(""))
				e3.setAttribute(a.a(""), "");
				else e3.setAttribute(a.a(""), "");
				this.saveGridToFile();
			}
			
		}
		
		/**
		 * Field and value are joined into one text node; find and getAdvancedFieldNames split it
		 * at the same separator.
		 */
		public void addAdvancedField(String id,String field,String value) {
			Element e = getAdvancedFieldsElement(id);
			Element e2 = new Element(a.a(""));
			e2.setText(field + a.a("") + value);
			e.addContent(e2);
		}
		
		@SuppressWarnings("unchecked")
		private Element getGridElement(String table) {
			Element e = null;
			try {
				XPath x;
				x = XPath.newInstance(a.a("") + table + a.a(""));
				Object o = x.selectSingleNode(grid);
				e = (Element) o;
			} catch (Exception ex) {
				logger.error("", "", ex);
			}
			return e;
			
		}
		
		/**
		 * Writes to the same path the constructor reads the grid from.
		 */
		private void saveGridToFile() throws Exception {
			byte[] b = Functions.documentToString(grid).getBytes(Settings.CHARSET);
			Functions.saveDBFile(sys, d.connection(), folder + a.a("") + GRID_FILE, b, Functions.isExternalUserOrForm(user));
		}
		
		@SuppressWarnings("unchecked")
		public ArrayList<String> getSavedQueries(String id) {
			ArrayList<String> q = null;
			try {
				XPath x = null;
				x = XPath.newInstance(a.a("") + id + a.a(""));
				List l = x.selectNodes(advancedQueryOrg);
				q = new ArrayList<String>();
				for(int i = 0;i < l.size();i++) {
					String s = ((Element) l.get(i)).getAttributeValue(a.a(""));
					if(!s.equals(a.a(""))) q.add(s);
				}
				q.trimToSize();
			} catch (Exception e) {}
			return q;
		}
		
		@SuppressWarnings("unchecked")
		private Element getAdvancedFieldsElement(String id) {
			Element e = null;
			if(loaded.get(id) == null) 
				e = getAdvancedFieldsElement(id,advancedQuery);
			else e = loaded.get(id);
			loaded.put(id,e);
			return e;
		}
		
		@SuppressWarnings("unchecked")
		public void removeAdvancedField(String id,int j) {
			Element e = getAdvancedFieldsElement(id);
			List l = e.getChildren();
			Element e2 = (Element) l.get(j);
			e.removeContent(e2);
		}
		
		/**
		 * Exact, case-sensitive match on the grid field name; -1 when absent.
		 */
		private int indexOf(List<?> l,String name) {
			int index = -1;
			for(int i = 0;i < l.size();i++) {
				WFRGridShowInterface wgsi = (WFRGridShowInterface) l.get(i);
				if(wgsi.getGridField().equals(name)) {
					index = i;
					break;
				}
			}
			return index;
		}
		
		/**
		 * Writes advancedQueryOrg, so working edits not yet saved under a name are not stored.
		 */
		private void saveToFile() throws Exception {
			byte[] b = Functions.documentToString(advancedQueryOrg).getBytes(Settings.CHARSET); 
			Functions.saveDBFile(sys,d.connection(),folder + a.a("") + ADVANCED_QUERY_FILE,b, Functions.isExternalUserOrForm(user));
		}
		
		@SuppressWarnings("unchecked")
		private void removeNotSaved(Element e) throws Exception {
			XPath x;
			x = XPath.newInstance(a.a(""));
			List l = x.selectNodes(e);
			for(int i = 0;i < l.size();i++) {
				Element e2 = (Element) l.get(i);
				e.removeContent(e2);
			}
		}
		
		/**
		 * Matches field names case-insensitively through find and appends a new entry when none
		 * matches.
		 */
		public void changeAdvancedField(String id,String field,String value) {
			Element e = this.getAdvancedFieldsElement(id);
			Element e2 = this.find(field, e);
			if(e2 == null) {
				addAdvancedField(id,field,value);
			} else {
				e2.setText(field + a.a("") + value);
			}
		}
		
		/**
		 * Each entry must contain the separator; otherwise substring throws
		 * StringIndexOutOfBoundsException.
		 */
		public ArrayList<String> getAdvancedFieldNames(String id) {
			ArrayList<String> fields = getAdvancedFields(id);
			fields.trimToSize();
			ArrayList<String> r = new ArrayList<String>();
			for(int i = 0;i < fields.size();i++) {
				String b = fields.get(i);
				b = b.substring(0,b.indexOf(a.a("")));
				r.add(b);
			}
			r.trimToSize();
			return r;
		}
		
		@SuppressWarnings("unchecked")
		public void setGridDefinition() {
			boolean external = Functions.isExternalUserOrForm(user);
			File f;
			f = Functions.getDBFile(sys, d.connection(),
					folder + a.a("") + GRID_FILE, external, false);
			if(f != null && f.exists()) {
				try {
					grid = Functions.parseXML("", null, false);
				} catch(Exception e) {
					logger.error(user,sys.getCode(),e);
				}
			} else {
				grid = new Document(new Element(a.a("")));
				grid.setProperty(a.a(""), true);
			}
		}
		
		// Swaps the grid field at position i with the one before it.
		@SuppressWarnings("unchecked")
		public void upGrid(String s,int i) throws Exception {
			// i = 0 does nothing. e3 is cloned before e4 is overwritten because both come from
			// position i; the clone keeps that entry's attributes and text for the swap.
			Element e = this.getGridElement(s);
			if(e != null) {
				if(i > 0) {
					List l = e.getChildren();
					Element e2 = null;
					e2 = (Element) l.get(i - 1);
					Element e3 = (Element) l.get(i);
					e3 = (Element) e3.clone();
					Element e4 = (Element) l.get(i);
					e4.setAttribute(a.a(""), e2.getAttributeValue(a.a("")));
					e4.setAttribute(a.a(""), e2.getAttributeValue(a.a("")));
					e4.setText(e2.getValue());
					e2.setAttribute(a.a(""), e3.getAttributeValue(a.a("")));
					e2.setAttribute(a.a(""), e3.getAttributeValue(a.a("")));
					e2.setText(e3.getValue());
					this.saveGridToFile();
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private Element find(String field,Element e) {
			Element e2 = null;
			List l = e.getChildren();
			for(int i = 0;i < l.size();i++) {
				String s = ((Element) l.get(i)).getValue();
				StringTokenizer st = new StringTokenizer(s,a.a(""));
				if(field.equalsIgnoreCase(st.nextToken().trim())) {
					e2 = (Element) l.get(i);
					break;
				}
			}
			return e2;
		}
	}

}
