/*
 * Reports no stored procedures: parameter lists are empty and procedureExists is false, while
 * concatOperator and checkSQL return a.a values instead of the configured ones.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBOracleMetadata extends DBMetadata {
	private static final long serialVersionUID = 3316911867417244232L;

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
