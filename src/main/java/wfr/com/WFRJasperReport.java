package wfr.com;

/**
 * A report whose definition is a JasperReports design.
 */
public class WFRJasperReport extends WFRReport {

	/**
	 * Only passes the system and definition on to WFRReport.
	 */
	public WFRJasperReport(WFRSystem system, StringBuffer xml) {
		super(system, xml);
	}
}
