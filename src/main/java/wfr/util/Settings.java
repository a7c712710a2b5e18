/*
 * Global settings held in mutable static fields: charset name, page extension and a JRE value.
 */
package wfr.util;

public class Settings {
	
	public static String CHARSET = "ISO-8859-1"; 

	public static String PAGES_EXTENSION = "";
	
	public static String JRE = "5";

}
