/*
 * Keeps a synchronized map from random GUIDs to folder paths, so a folder can be referred to by
 * token. `put` registers a non-blank folder that the system's security properties allow. `get`
 * removes the mapping, so each token resolves once; unknown or reused tokens fall back to a path
 * under the configured directory.
 */
package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class HTMLUpload implements Serializable {
	private static final long serialVersionUID = 8637164593576419891L;

	private final Map<String, String> folders = Collections.synchronizedMap(new HashMap<String, String>());

	private WFRSystem system;
	
	public String put(String folder) {
        // Blank or disallowed folders return null and nothing is stored.
        if(folder != null && folder.trim().length() > 0 && system.getSecurityProperties().uploadFolderAllowed(folder)) {
            String guid = new RandomGUID().toString();
            folders.put(guid, folder);
            return guid;
        } else
            return null;
    }

    public HTMLUpload(WFRSystem system) {
    	this.system = system;
    }

    public String get(String folderGuid){
            String folder = null;
            if(folderGuid!=null){
                // Removing rather than reading makes each GUID usable once.
                folder = folders.remove(folderGuid);
            }
            if(folder==null){
                folder = WFRConfig.dir()+a.a("");
            }
            return folder;
        }
}
