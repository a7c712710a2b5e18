/*
 * Keeps an in-memory key/value map per code and stores it with XStream as an XML file under the
 * config directory; the constructor loads that file if present, and setPersistence only changes
 * memory until save writes the whole map back.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import unnamed.a;

import wfr.util.WFRConfig;

public class WFRPersistence {
	private HashMap <Object, Object> map = new HashMap <Object, Object> ();
	private XStream xstream = new XStream();
	private String code;
	private String filename;
	
	public void setPersistence(Object key, Object value) {
		map.put(key, value);
	}
	
	public String getCode() {
		return code;
	}
	
	@SuppressWarnings("unchecked")
	public WFRPersistence(String code) throws Exception {
		this.code = code;
		filename = WFRConfig.configDir() + a.a("") + code + a.a("");
		
		// Creates the directory if missing so save can open its file; the result is not checked.
		new File(WFRConfig.configDir() + a.a("")).mkdirs();
		
		File f = new File(filename);
		if (f.exists()) {
			map = (HashMap <Object, Object>)xstream.fromXML(f);
		}
	}

	public Object getPersistence(Object key) {
		return map.get(key);
	}
	
	public void save() throws Exception {
		// the constructor reads the map back from this file
		try (OutputStream out = new FileOutputStream(filename)) {
			xstream.toXML(map, out);
		}
	}
}
