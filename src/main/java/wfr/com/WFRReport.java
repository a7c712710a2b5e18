package wfr.com;

/**
 * A report of a system: its definition (the XML, or the report file's content) with the id and name it is known by.
 * WFRReportFactory picks this class or a subclass from the definition's header.
 */
public class WFRReport {

	protected WFRSystem system;

	protected StringBuffer xml;

	private String id;

	private String name;

	/**
	 * Id and name start null; the factory sets them after building the report from its definition.
	 */
	public WFRReport(WFRSystem system, StringBuffer xml) {
		this.system = system;
		this.xml = xml;
	}

	public String getID() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
