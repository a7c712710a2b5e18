package wfr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A configuration file: named groups of named items, each item holding a list of values, kept in XML as
 * config / group name= / item name= / value. A path that is missing or is a directory holds nothing.
 */
public class Config {

	private static Logger logger = Logger.getLogger(Config.class);

	private String file;
	private Map<String, Map<String, List<String>>> groups = new LinkedHashMap<String, Map<String, List<String>>>();

	/**
	 * The path is kept even when no file exists there, so writeXmlFile can create it.
	 */
	public Config(String file) {
		this.file = file;
		File f = new File(file);
		if (!f.isFile())
			return;
		try {
			Element root = new SAXBuilder().build(f).getRootElement();
			for (Iterator gi = root.getChildren("group").iterator(); gi.hasNext();) {
				Element g = (Element) gi.next();
				Map<String, List<String>> items = new LinkedHashMap<String, List<String>>();
				for (Iterator ii = g.getChildren("item").iterator(); ii.hasNext();) {
					Element item = (Element) ii.next();
					List<String> values = new ArrayList<String>();
					for (Iterator vi = item.getChildren("value").iterator(); vi.hasNext();)
						values.add(((Element) vi.next()).getText());
					// A repeated item name replaces the earlier item; an item without a name
					// attribute is stored under a null key.
					items.put(item.getAttributeValue("name"), values);
				}
				// Likewise, a repeated group name replaces the earlier group with all its items.
				groups.put(g.getAttributeValue("name"), items);
			}
		} catch (Exception e) {
			// A file that does not parse is logged, not thrown, and leaves the configuration
			// empty.
			logger.error(file, "", e);
		}
	}

	public String getFile() {
		return file;
	}

	public void writeXmlFile() throws IOException {
		Element root = new Element("config");
		for (Map.Entry<String, Map<String, List<String>>> g : groups.entrySet()) {
			Element group = new Element("group").setAttribute("name", g.getKey());
			for (Map.Entry<String, List<String>> i : g.getValue().entrySet()) {
				Element item = new Element("item").setAttribute("name", i.getKey());
				for (String v : i.getValue())
					item.addContent(new Element("value").setText(v));
				group.addContent(item);
			}
			root.addContent(group);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// PRESERVE keeps each value's spaces and line breaks exactly, so they read back
			// unchanged; the pretty format alone would trim them. The file is replaced whole.
			new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.PRESERVE)).output(new Document(root), out);
		} finally {
			out.close();
		}
	}

	public List<String> getGroupsNames() {
		// This is a copy: adding or removing names here does not change the configuration.
		return new ArrayList<String>(groups.keySet());
	}

	public boolean exists(String group) {
		return groups.containsKey(group);
	}

	public boolean exists(String group, String key) {
		return groups.containsKey(group) && groups.get(group).containsKey(key);
	}

	/** The item's values, the stored list itself (changes are saved by writeXmlFile); an empty list when not set. */
	public List<String> getList(String group, String key) {
		return exists(group, key) ? groups.get(group).get(key) : new ArrayList<String>();
	}

	/** The group's items (name to list of values); empty when the group is not set. */
	public Map getList(String group) {
		// The empty map is not stored, so entries put into it are lost.
		return exists(group) ? groups.get(group) : new LinkedHashMap<String, List<String>>();
	}

	/** The group's items (name to list of values), or null when the group is not set. */
	public Map getMapItems(String group) {
		return groups.get(group);
	}

	public Map<String, String> getMapStringItems(String group) {
		// Each item maps to its first value; an item with no values maps to "".
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (exists(group))
			for (String key : groups.get(group).keySet())
				m.put(key, get(group, key));
		return m;
	}

	/** The item's first value, or "" when it is not set. */
	public String get(String group, String key) {
		List<String> l = getList(group, key);
		return l.isEmpty() ? "" : l.get(0);
	}

	public boolean getBoolean(String group, String key) {
		return Functions.stringToBoolean(get(group, key));
	}

	public int getInt(String group, String key) {
		return getInt(group, key, 0);
	}

	public int getInt(String group, String key, int defaultValue) {
		String v = get(group, key).trim();
		// A blank or unset value gives defaultValue; any other text that is not an int throws
		// NumberFormatException.
		return v.length() == 0 ? defaultValue : Integer.parseInt(v);
	}
}
