package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Builds the element of a component type whose class is plugged into HTMLElementFactory (charts, series).
 */
public interface HTMLElementInstance {
	/**
	 * HTMLElementFactory calls this with sys before com. That is the reverse of the order
	 * getInstance takes them in.
	 */
	public HTMLElement newInstance(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception;
}
