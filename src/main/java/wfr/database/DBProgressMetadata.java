/*
 * Keeps the empty procedure stubs and refines the configuration load with its own defaults.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

import wfr.util.Functions;

public class DBProgressMetadata extends DBMetadata {
	private static final long serialVersionUID = -6292287386896242451L;

	public List<String> procedureOUTFields(String p_procedure) {
		return Collections.emptyList();
	}

	public List<String> procedureINFields(String p_procedure) {
		return Collections.emptyList();
	}

	public boolean procedureExists(String p_procedure) {
		return false;
	}

	@Override
	public void setConnection(DBConnection p_db) {
		super.setConnection(p_db);

		checkSQLCommand = getConfig(a.a(""), a.a(""));
		concatOpr = getConfig(a.a(""), a.a(""));
		upperFunctionStart = getConfig(a
				.a(""));
		upperFunctionEnd = getConfig(a.a(""));
		concatIsOperator = Functions.stringToBoolean(getConfig(a.a(""), a.a("")));
	}
}
