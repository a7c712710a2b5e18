/*
 * Turns report XML into a WFRReport of the right class, chosen by the XML's leading text or by a
 * class name found in it. The id-based getInstance first asks getReportFromRTM for a report stored
 * on disk under the system's folder; only when that gives null does it query the database for the
 * content column and build the report from it. Both paths end in the XML overload, then set name
 * and id on the result.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRReportFactory {
	
	private static Logger logger = Logger.getLogger(WFRReportFactory.class);
	
	/**
	 * Creates a model for the type of report specified in the XML
	 * @param system WFR system
	 * @param xml report XML
	 * @return WFR report
	 * @throws WFRException
	 * @throws Exception
	 */
	public final static WFRReport getInstance(WFRSystem system, StringBuffer xml) throws WFRException, Exception {
		WFRReport reportObject = null;
		
		// Each known prefix must start at index 0; a match further in, or leading whitespace,
		// falls through to the pattern branch.
		if (xml.indexOf(a.a("")) == 0) {
			reportObject = new WFRMakerReport(system, xml);
		} else if (xml.indexOf(a.a("")) == 0) {
			reportObject = new WFRReport(system, xml);
		} else if (xml.indexOf(a.a("")) == 0) {
			reportObject = new WFRJasperReport(system, xml);
		} else {
			Pattern p = Pattern.compile(a.a("")); 
			Matcher findType = p.matcher(xml.toString());
			if (findType.find()) {
				// Group 1 of the first match is used as a fully qualified class name, which needs
				// a public (WFRSystem, StringBuffer) constructor.
				String type = findType.group(1);
				try {
					Class reportClass =  Class.forName(type);				
					Constructor constructor = reportClass.getConstructor(WFRSystem.class, StringBuffer.class);
					reportObject = (WFRReport) constructor.newInstance(system, xml);
				} catch (Exception e) {
					// Any reflection failure, including a class that is not a WFRReport, is
					// wrapped as an unavailable report type.
					throw new WFRException(e, ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
				}
			} else {
				throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
			}
		}
		
		return reportObject;
	}
	
	/**
	 * Creates a report based in a connection
	 * @param system WFR system
	 * @param id code to be queried in the database or filesystem
	 * @param connection {@link DBConnection} object
	 * @return report
	 * @throws Exception
	 */
	public final static WFRReport getInstance(WFRSystem system, String id, DBConnection connection) throws Exception {
		WFRReport reportObject = null;
		StringBuffer xml = null;
		
		// A null from the disk lookup means no file report, so the database is queried instead.
		if ((reportObject = getReportFromRTM(system, id)) == null) {		
			
			ResultSet rs = null;
	
			// A numeric id is queried as a long key; any other id is treated as a name within the
			// system's real code.
			if (Functions.isNumeric(id)) {			
				rs = connection.getResultSetParameterized(a.a(""), Long.parseLong(id));
			} else {
				rs = connection.getResultSetParameterized(a.a(""), system.getRealCode(), id);
			}
			
			try {
				if (rs.next()) 
				{
					String content = "";
					// Drivers may return the content as Blob, Clob, byte[] or another object, so
					// each form is turned into a String; Blob and byte[] are decoded with
					// Settings.CHARSET.
					Object blobO = rs.getObject(a.a(""));
					if (blobO == null) {
						throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, id);
					}
					if (blobO instanceof Blob) {
						Blob blob = (Blob)blobO;
						// Blob offsets are 1-based, and the length is cast to int.
						content = new String(blob.getBytes(1, (int)blob.length()), Settings.CHARSET);	
					} else if (blobO instanceof Clob) {
						Clob clob = (Clob)blobO;
						content = new String (clob.getSubString(1, (int)clob.length()));
					}
					else if (blobO instanceof byte[]) {
						content = new String((byte[])blobO, Settings.CHARSET);
					}
					else {
						content = blobO.toString();						
					}
					
					// Empty content gets the same error as a null column.
					if (content.length() == 0) {
						throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, id);
					}
					
					xml = new StringBuffer(content);
					// Name and id come from the row, not from the XML.
					reportObject = WFRReportFactory.getInstance(system, xml);
					reportObject.setName(rs.getString(a.a("")));
					reportObject.setId(rs.getString(a.a("")));
				} else  {
					throw new WFRException(ExceptionMessage.ERROR_REPORT_CODE_NOT_FOUND, id);
				}
			} finally {
				// The result set is closed even when building the report throws.
				DBConnection.close(rs);
			}
		}
		
		return reportObject;
	}

	/**
	 * Only static methods are used; no instances.
	 */
	private WFRReportFactory() {
	}
	
	/**
	 * Returns null when the system's folder is absent, when the index gives no numeric key, or
	 * when a file is missing; other exceptions propagate.
	 */
	private static WFRReport getReportFromRTM(WFRSystem system, String id) throws WFRException, Exception {
		WFRReport reportObject = null;
		StringBuffer xml = null;
		try {
			String separator = File.separator;
			String secureIndexFolder = WFRConfig.dir() + separator + a.a("") + separator + a.a("") + system.getCode().toLowerCase() + separator;
			logger.debug(a.a("") + secureIndexFolder + a.a("") + Functions.exists(secureIndexFolder));
			if (Functions.exists(secureIndexFolder)) {
				String key = "";
				String code = "";
				StringBuffer secureIndex = Functions.getFileContent(secureIndexFolder + a.a(""));
				// The index file is split into a map, one entry per line.
				Map<String, String> index = Functions.stringToMap(secureIndex.toString(), "\n", "");
				// A numeric id is the key and the index gives the name; a name id is looked up to
				// get the key. For example, id "42" gives key "42", while id "sales" gives key
				// index.get("sales").
				if (Functions.isNumeric(id)) {
					//id é o código
					key = id;
					code = index.get(id);
				}
				else {
					//id é o nome do relatório
					key = index.get(id);
					code = id;
				}
								
				//senão for um numero, não há relatório no índice
				if (!Functions.isNumeric(key)) {
					return null;
				}
				
				//checar a necessidade da classe BRIDGE
				File bridgeClass = new File(WFRConfig.reportsDir() + a.a("") + system.getCode() + a.a("") + id + a.a(""));
				if (Functions.reportHasBridge(system, id)) {
					logger.debug(a.a("") + bridgeClass.getAbsolutePath() + a.a(""));
					//temos a classe bridge
					FileReader filereader = null;					
					BufferedReader buffer = null;
					try {
						filereader = new FileReader(bridgeClass);
						buffer = new BufferedReader(filereader);
						StringBuffer fileContent = new StringBuffer();
						String line = null;
					
						// readLine drops line endings, so the value of a system property is
						// appended after each line.
						while ((line = buffer.readLine()) != null) {
							fileContent.append(line);
							fileContent.append(System.getProperty(a.a("")));
						}
						xml = fileContent;
					} finally {
						if (filereader != null) {
							filereader.close();
						}
						if (buffer != null) {
							buffer.close();
						}
					}
				} else {
					//montar o path do arquivo
					String reportPath = secureIndexFolder + key + a.a("");
					logger.debug(a.a("") + reportPath + a.a(""));
					xml = Functions.getFileContent(reportPath);
				}		
				
				// In the numeric case code may be null if the index lacks the key, so the name is
				// set to null.
				reportObject = WFRReportFactory.getInstance(system, xml);
				reportObject.setName(code);
				reportObject.setId(key);
			}
		} catch (FileNotFoundException e) {
    		//arquivo ausente: sem relatório em disco
    	}
		
		return reportObject;
	}
}
