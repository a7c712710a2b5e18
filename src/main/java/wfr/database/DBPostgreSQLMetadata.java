/*
 * Reports no stored procedures and returns concatOperator and checkSQL from a.a instead of from
 * configuration.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBPostgreSQLMetadata extends DBMetadata {
	private static final long serialVersionUID = -2490503864826283257L;

	public List<String> procedureOUTFields(String p_procedure) {
		return Collections.emptyList();
	}

	public boolean procedureExists(String p_procedure) {
		return false;
	}

	/**
	 * Always rewrites the parameter with replaceAll, ignoring the escapeBars flag the base version
	 * checks.
	 */
	public String prepareStringParam(String p_param) {
		return p_param.replaceAll(a.a(""), a.a(""));
	}

	public List<String> procedureINFields(String p_procedure) {
		return Collections.emptyList();
	}

	public String concatOperator() {
		return a.a("");
	}

	@Override
	public String checkSQL() {
		return a.a("");
	}
}
