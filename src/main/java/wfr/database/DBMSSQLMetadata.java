/*
 * Loads stored-procedure signatures from the database. setConnection first lets the base class
 * read the shared configuration, then queries the procedure list and each procedure's parameters
 * into an in-memory map. The IN/OUT lookups and procedureExists read only that map, so they report
 * nothing until setConnection has run.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Logger;

public class DBMSSQLMetadata extends DBMetadata implements Serializable {
	private static final long serialVersionUID = 6282880415437558374L;

	/**
	 * Keyed by the procedure name column. A later row with the same name replaces the earlier
	 * entry, and a second setConnection adds to the map without clearing it.
	 */
	private Map<String, DBMSSQLProcedure> procedures = new HashMap<String, DBMSSQLProcedure>();

	private static Logger logger = Logger.getLogger(DBMSSQLMetadata.class);

	public DBMSSQLMetadata() {
		super();
	}

	public String suportEmptyINSERT() {
		return a.a("");
	}

	public List<String> procedureOUTFields(String p_procedure) {
		if (procedureExists(p_procedure)) {
			return procedures.get(p_procedure).OUT;
		}
		return Collections.emptyList();
	}

	public List<String> procedureINFields(String p_procedure) {
		if (procedureExists(p_procedure)) {
			return procedures.get(p_procedure).IN;
		}
		return Collections.emptyList();
	}

	@Override
	public void setConnection(DBConnection p_db) {
		super.setConnection(p_db);
		ResultSet procedureRS = null;
		try {
			try {
				procedureRS = p_db.getResultSet(a.a(""));
				while (procedureRS.next()) {
					DBMSSQLProcedure currentProcedure = new DBMSSQLProcedure();
					ResultSet parameterRS = null;
					try {
						// Each procedure row's long column feeds the parameter query; parameters
						// whose boolean column is true go to OUT, the rest to IN.
						parameterRS = p_db.getResultSetParameterized(a
								.a(""), procedureRS
								.getLong(a.a("")));
						while (parameterRS.next()) {
							// substring(1) drops the first character of each parameter name. An
							// empty name throws, which the outer catch logs, stopping the load at
							// that procedure.
							String name = parameterRS.getString(a.a("")).substring(1);
							boolean type = parameterRS.getBoolean(a.a(""));
							if (type) {
								currentProcedure.OUT.add(name);
							} else {
								currentProcedure.IN.add(name);
							}
						}
					} finally {
						DBConnection.close(parameterRS);
					}
					procedures.put(procedureRS.getString(a.a("")), currentProcedure);
				}
			} finally {
				DBConnection.close(procedureRS);
			}
		} catch (Exception er) {
			logger.error("", "", er);
		}
	}

	/**
	 * Any other ResultSet counts as having data when column 1 can be read without an exception.
	 */
	public static boolean hasData(ResultSet p_rs) {
		try {
			if (p_rs instanceof WFRResultSet) {
				return p_rs.getRow() == 0 ? false : true;
			}
			p_rs.getObject(1);
			return true;
		} catch (Exception equ) {
			return false;
		}
	}

	private class DBMSSQLProcedure implements Serializable {
		private static final long serialVersionUID = -6176985634673561102L;
		public List<String> IN = new ArrayList<String>();
		public List<String> OUT = new ArrayList<String>();
	}

	@Override
	public boolean procedureExists(String p_procedure) {
		return procedures.containsKey(p_procedure);
	}
}
