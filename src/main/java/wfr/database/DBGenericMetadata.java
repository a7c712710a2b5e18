package wfr.database;

import java.util.Collections;
import java.util.List;

/** The DBMetadata of a DBMS without a class of its own: everything from the database config, no stored procedures known. */
public class DBGenericMetadata extends DBMetadata {
	private static final long serialVersionUID = 1L;

	/**
	 * Immutable empty list, so a caller that tries to add fields to it gets
	 * UnsupportedOperationException.
	 */
	public List<String> procedureOUTFields(String p_procedure) {
		return Collections.emptyList();
	}

	public List<String> procedureINFields(String p_procedure) {
		return Collections.emptyList();
	}

	public boolean procedureExists(String p_procedure) {
		return false;
	}
}
