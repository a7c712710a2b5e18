/*
 * Scans two subfolders of the autodeploy directory for files whose names match the filter pattern.
 * Each match is gzip-extracted to a temporary file, and its forms and then its rules are loaded
 * into the system. process handles the first folder with the flag false and then the second with
 * true. The temp file is deleted in finally even when extraction or loading throws, but the
 * exception still stops the remaining files.
 */
package wfr.com;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.util.Compression;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class AutoDeploy{
	private WFRSystem system;
	private class FRZFilter implements FilenameFilter{
		/**
		 * find lets the pattern match anywhere in the name, ignoring case.
		 */
		private final Pattern 	frzExtension = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
		public boolean accept(File dir, String name) {
			return frzExtension.matcher(name).find();
        }
	}
	private void processInternal(FRZFilter filter)throws Exception{
		File dirFile = new File(WFRConfig.autodeployDir(), a.a(""));
    	// mkdirs creates the folder if it is missing. listFiles still returns null when the path
    	// is not a readable directory, which is why there is a check below.
    	dirFile.mkdirs();
		File[] fileList = dirFile.listFiles(filter);
		if (fileList!=null){
			for(File forFile:fileList){
				File temp = null;
				try{
					// The temp file prefix is the name up to its last dot, so "app.frz" gives
					// "app". A name with no dot makes lastIndexOf return -1, and substring then
					// throws.
					temp = Functions.generateTempFile(forFile.getName().substring(0, forFile.getName().lastIndexOf('.')), a.a(""), dirFile);
					Compression.gzipExtract(forFile, temp);
					// Forms are loaded before rules from the same extracted file.
					system.createXMLForms(temp, false);
					system.createXMLRules(temp, false);
				}
				finally{
					if(temp != null){
						temp.delete();
					}
				}
			}
		}
	}
	private void processExternal(FRZFilter filter)throws Exception{
		File dirFile = new File(WFRConfig.autodeployDir(), a.a(""));
		dirFile.mkdirs();
		File[] fileList = dirFile.listFiles(filter);
		if (fileList!=null){
			for(File forFile:fileList){
				File temp = null;
				try{
					temp = Functions.generateTempFile(forFile.getName().substring(0, forFile.getName().lastIndexOf('.')), a.a(""), dirFile);
					Compression.gzipExtract(forFile, temp);
					// Same steps as processInternal, but passing true to both loaders.
					system.createXMLForms(temp, true);
					system.createXMLRules(temp, true);
				}finally{
					if(temp != null){
						temp.delete();
					}
				}
			}
		}
	}
	public void process()throws Exception{
		FRZFilter	filter = new FRZFilter();
		// The internal folder is always processed before the external one.
		processInternal(filter);
		processExternal(filter);
	}
	
	public AutoDeploy(WFRSystem sys){
		this.system = sys;
	}
}
