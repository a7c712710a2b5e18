/*
 * Builds, for each subconnection name of the system, a download link to that subconnection's
 * report file under the memory report folder. It joins them into downloadURL, which getDownloadURL
 * returns after execute.
 */
package wfr.com;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Settings;

public class ReportSubconnectionData {
	protected WFRSystem system;
	protected String downloadURL;
	
	/**
	 * Does nothing in this class.
	 */
	public void deleteSubconnectionsFile(){
		// does nothing here
	}

	/**
	 * Returns an empty, immutable list in this class.
	 */
	public List<String> getSubconnections(){
		return Collections.emptyList();
	}

	public void execute(HttpServletRequest request) throws Exception{
		List<String> lst;
		StringBuilder sbDownloadURLs = new StringBuilder();
		// With no subconnections the loop is skipped and downloadURL ends up as an empty string,
		// not null.
		if ((lst = system.getSubConnectionsName())!=null && !lst.isEmpty()){
			String attachKey = "";
			// A null argument falls back to HTMLInterface.CURRENT_REQUEST.
			request = (request == null) ? HTMLInterface.CURRENT_REQUEST.get() : request;
			//append session key
			String sessionKey = Functions.getSessionID(request);
			// The session key is attached only when one exists, and it is added after
			// adjustReportDir, at the end of every link.
			if (sessionKey.length() > 0){
				attachKey = a.a("") + sessionKey;
			}
				
			String path = Functions.getMemoryReportSubconnectionFolder(system);
			String serverURL = Functions.getURL(request);
			
			//create individual downloads
			for (String report : lst) {
				if (sbDownloadURLs.length()>0){
					sbDownloadURLs.append(a.a(""));
				}
				
				String regPath = path + a.a("") + report + a.a("");

				// Each link combines the server URL, a download request for the file path and a
				// hash of that same path, followed by the report name.
				String accessURL = Functions.adjustReportDir(serverURL + a.a("") + 
					HTMLDownload.createRequest(regPath) +
					a.a("") + Functions.hashCode(regPath) +
					a.a("") + report) + attachKey;
				
				// Each entry is the report name followed by its URL-encoded link, so separators
				// inside the link cannot clash with the ones between entries.
				sbDownloadURLs.append(report).append("").append(URLEncoder.encode(accessURL, Settings.CHARSET)); 
			}
			
		}
		this.downloadURL = sbDownloadURLs.toString();
	}
	
	ReportSubconnectionData(WFRSystem system){
		this.system = system;
	}
	
	ReportSubconnectionData(HTMLInterface system){
		this(system.getSystem());
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
