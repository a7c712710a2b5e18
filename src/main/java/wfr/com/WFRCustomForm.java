/*
 * Form subclass built from a system and a numeric code whose two factory hooks return null and
 * whose updateLog does nothing.
 */
package wfr.com;

import java.util.List;

import wfr.database.DBConnection;

public class WFRCustomForm extends WFRForm {

	private static final long serialVersionUID = 5031870524615146789L;


	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		return null;
	}

	public WFRCustomForm(final WFRSystem sys, final int code) throws Exception {
		super();
		this.sys = sys;
		this.code = code;
		// codeStr holds the decimal text of code, e.g. 42 gives "42".
		this.codeStr = String.valueOf(code);
		resources = sys.getResources();
	}

	@Override
	protected List<WFRComponent> createComponentsList()
			throws Exception {
		return null;
	}

	@Override
	public void updateLog(boolean commit, DBConnection con) throws Exception {
	}

	
}
