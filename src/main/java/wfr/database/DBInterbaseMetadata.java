/*
 * Reports no stored procedures: both parameter-list queries return empty lists and procedureExists
 * is false, while concatOperator and checkSQL return a.a values instead of the configured ones
 * that setConnection loads.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBInterbaseMetadata extends DBMetadata {
	private static final long serialVersionUID = 1869093060767097996L;

	public List<String> procedureOUTFields(String p_procedure) {
		return Collections.emptyList();
	}

	public List<String> procedureINFields(String p_procedure) {
		return Collections.emptyList();
	}

	public boolean procedureExists(String p_procedure) {
		return false;
	}

	public String concatOperator() {
		return a.a("");
	}

	@Override
	public String checkSQL() {
		return a.a("");
	}
}
