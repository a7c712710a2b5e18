package wfr.sys.HTMLInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wfr.util.RandomGUID;

/**
 * Files offered for download: createRequest registers a file and gives the id that goes in the link
 * ("download?id=…"), getRequest gives the Download servlet the file of that id (null for an unknown id).
 */
public class HTMLDownload {
	/**
	 * Shared by all requests, hence synchronized. This class never removes an entry, so an id
	 * stays valid as long as the class is loaded.
	 */
	private static final Map<String, String> REQUESTS = Collections.synchronizedMap(new HashMap<String, String>());

	public static String createRequest(String path) {
		// A new GUID on every call, so registering the same path twice gives two ids.
		String id = RandomGUID.newGUID();
		REQUESTS.put(id, path);
		return id;
	}

	public static String getRequest(String id) {
		return REQUESTS.get(id);
	}
}
