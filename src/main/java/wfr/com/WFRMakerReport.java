package wfr.com;

/**
 * A report whose definition is in the Maker report format.
 */
public class WFRMakerReport extends WFRReport {

	/**
	 * Only passes the system and definition on to WFRReport.
	 */
	public WFRMakerReport(WFRSystem system, StringBuffer xml) {
		super(system, xml);
	}
}
