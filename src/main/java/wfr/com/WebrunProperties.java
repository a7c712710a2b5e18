/*
 * Holds a case-insensitive map of named values that can be read back as strings, numbers or
 * booleans. It is filled from an XML file, an XML element, JDBC result set columns or plain puts,
 * and written out again as XML. load parses a file and hands its root to load(Element), which
 * turns each matching child into one entry; save calls generateXML, which writes the entries back
 * in sorted key order. A second instance, the metadata, is created on first request and adds an
 * extra element before each entry whose key it also holds.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Settings;

public class WebrunProperties implements java.io.Serializable {
	private static final long serialVersionUID = -9028988474180070235L;
	
	/**
	 * Keys compare without regard to case, so "Name" and "NAME" address the same entry and a later
	 * put replaces the earlier value.
	 */
	private Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private WebrunProperties metadata;
	
	public WebrunProperties() {
	}

	public void load(String filePath) throws Exception {
		load(new File(filePath));
	}


/**
 * Builds an XPath expression around the key and returns the text of the first matching node, or
 * null when nothing matches or building or selecting throws.
 */
private String getXMLString(Element root, String key) {
	String value = null;
	try {
		XPath path = XPath.newInstance(a.a("") + key + a.a(""));
		Element element = (Element) path.selectSingleNode(root);
		if (element != null) {
			value = element.getValue();
		}
	} catch (Exception e) {
		value = null;
	}

	return value;
}

/**
 * Keys are copied out and re-sorted in natural String order, which puts upper case before lower
 * case: keys "apple" and "Zeta" come out as "Zeta" then "apple".
 */
public StringBuffer generateXML(boolean header) throws Exception {
	ArrayList<String> keys = new ArrayList<String>();
	keys.addAll(keySey());
	keys.trimToSize();
	Collections.sort(keys);
	StringBuffer sb = new StringBuffer();

	if (header) {
		sb.append(a.a(""));
		sb.append(Settings.CHARSET);
		sb.append(a.a(""));
	}

	sb.append(a.a(""));
	for (String key : keys) {
		// Passing true turns a missing value into an empty string, so the signature check below
		// never sees null.
		String value = getString(key, true);
		// A signed value has its three-character prefix cut off, and the rest is Base64-decoded
		// and then XOR-decrypted, so the file gets the plain text.
		if (isSignatured(value)) {
			value = Functions.xorDecrypt(Base64Decoder.decode(value
					.substring(3)));
		}
		// Metadata is written only when getMetadata has already created it and it holds the same
		// key.
		if (metadata != null && metadata.containsKey(key)) {
			sb.append(a.a(""));
			sb.append(key);
			sb.append(a.a(""));
			sb.append(metadata.getString(key));
			sb.append(a.a(""));
		}
		sb.append(a.a(""));
		sb.append(key);
		sb.append(a.a(""));
		sb.append(Functions.stringToXMLString(value));
		sb.append(a.a(""));
	}

	sb.append(a.a(""));

	return sb;
}

public boolean containsKey(String key) {
	return properties.containsKey(key);
}

// Signed values carry a three-character prefix followed by Base64 encrypted data
private boolean isSignatured(String value) {
	return value.length() >= 3
			&& value.substring(0, 3).equals(a.a(""));
}

public void putXMLString(String key, Element root) throws Exception {
	properties.put(key, getXMLString(root, key));
}

public StringBuffer generateXML() throws Exception {
	return generateXML(true);
}

public double getDouble(String key) {
	Object value = properties.get(key);
	double result = 0.0;

	if (value == null) {
		result = 0.0;
	} else if (value instanceof Number) {
		result = ((Number) value).doubleValue();
	} else {
		result = Double.parseDouble(value.toString());
	}

	return result;
}

public WebrunProperties getMetadata() {
	// Created on first request, so generateXML writes no metadata until this has been called.
	if (metadata == null) {
		metadata = new WebrunProperties();
	}

	return metadata;
}

public void put(String key, Object value) {
	properties.put(key, value);
}

public boolean getBoolean(String key) {
	Object value = properties.get(key);
	boolean result = false;

	if (value == null) {
		result = false;
	} else if (value instanceof Boolean) {
		result = (Boolean) value;
	} else {
		result = wfr.util.Functions.stringToBoolean(value.toString());
	}

	return result;
}

public void putRsObject(String key, ResultSet rs) throws Exception {
	properties.put(key, rs.getObject(key));
}

/**
 * Returns the backing map itself, so changes made through it change this object.
 */
public Map<String, Object> getMap() {
	return properties;
}

public Collection<Object> values() {
	return properties.values();
}

public void putRsString(String key, ResultSet rs) throws Exception {
	properties.put(key, rs.getString(key));
}

public void save(String filePath) throws Exception {
	save(new File(filePath));
}

public int getInt(String key) {
	Object value = properties.get(key);
	int result = 0;

	// Null and the empty string both read as 0; any other non-number goes through
	// Integer.parseInt, so "12" gives 12 and "1.5" throws NumberFormatException.
	if (value == null || value instanceof String
			&& ((String) value).length() == 0) {
		result = 0;
	} else if (value instanceof Number) {
		result = ((Number) value).intValue();
	} else {
		result = Integer.parseInt(value.toString());
	}

	return result;
}

public String getString(String key) {
	return getString(key, false);
}

public void load(File file) throws Exception {
	// A missing file leaves the current entries untouched instead of failing.
	if (file.exists()) {
		Document document = new SAXBuilder().build(file);

		load(document.getRootElement());
	}
}

public String getString(String key, boolean isEmptyifNull) {
	String value = null;
	Object tmp = properties.get(key);
	if (tmp != null) {
		value = tmp.toString();
	} else {
		value = isEmptyifNull ? "" : null;
	}

	return value;
}

public void save(File file)
		throws Exception {
	Functions.saveBytesToFile(generateXML(), file.getAbsolutePath());
}

public Map<ComponentProperty, String> getComponentProperties() {
	Map<ComponentProperty, String> map = new HashMap<ComponentProperty, String>();
	Iterator<String> i = keySey().iterator();

	while (i.hasNext()) {
		String key = i.next();
		// Keys that ComponentProperty does not recognise by description are skipped, so the result
		// may hold fewer entries than this object.
		ComponentProperty property = ComponentProperty
				.getByDescription(key);
		if (property == null) {
			continue;
		}

		map.put(property, getString(key));
	}

	return map;
}

public void load(Element root)
		throws Exception {
	// Each matching child becomes one entry, with its attribute as the key and its text as the
	// value; keys already present are overwritten.
	Iterator<?> i = root.getChildren(a.a("")).iterator();

	while (i.hasNext()) {
		Element item = (Element) i.next();
		put(item.getAttributeValue(a.a("")), item.getValue());
	}
}

public Set<String> keySey() {
	return properties.keySet();
}

public void putRsInt(String key, ResultSet rs) throws Exception {
	properties.put(key, rs.getInt(key));
}

/**
 * Copies the other object's entries in; its metadata is not copied.
 */
public void putAll(WebrunProperties properties) {
	this.properties.putAll(properties.getMap());
}

public Object get(String key) {
	return properties.get(key);
}

}
