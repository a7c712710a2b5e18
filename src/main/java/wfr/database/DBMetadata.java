/*
 * Holds per-driver SQL generation settings. setConnection stores the connection and reads each
 * setting from the database configuration under that connection's driver name; subclasses override
 * it or single accessors to fix dialect values. The concatenation helpers merge several SQL
 * expressions into one, through a format pattern, an infix operator or nested function calls,
 * chosen by those settings.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public abstract class DBMetadata implements Serializable {
	private static final long serialVersionUID = 1287129153162621938L;
	/* Para geração das querys */
	protected String concatOpr;
	protected String emptyINSERT;
	protected String checkSQLCommand;
	protected String upperFunctionStart;
	protected String upperFunctionEnd;
	protected Config config;
	protected DBConnection db;
	protected boolean concatIsOperator;
	protected boolean caseSensitive;
	protected boolean autoincSuport;
	protected boolean removeNonAsciiCharsOnTextSearch;
	protected boolean escapeBars;
	protected boolean forceLowerCase;

	public DBMetadata() {
		super();
	}

	public String checkSQL() {
		return checkSQLCommand;
	}

	/**
	 * getRow() is 0 when there is no current row, so an unread or empty result reads as no data;
	 * any exception also gives false.
	 */
	public static boolean hasData(ResultSet p_rs) {
		try {
			return p_rs.getRow() == 0 ? false : true;
		} catch (Exception equ) {
			return false;
		}
	}

	/**
	 * db is assigned before any getConfig call because the lookups use db.getDriverName(). A
	 * missing key leaves the given default, and flags go through Functions.stringToBoolean.
	 */
	public void setConnection(DBConnection p_db) {
		this.db = p_db;

		config = WFRConfig.database();
		checkSQLCommand = getConfig(a.a(""), "");
		concatOpr = getConfig(a.a(""), a.a(""));
		autoincSuport = Functions.stringToBoolean(getConfig(a.a(""), ""));
		emptyINSERT = getConfig(a.a(""), "");
		upperFunctionStart = getConfig(a.a(""), a.a(""));
		upperFunctionEnd = getConfig(a.a(""), a.a(""));
		removeNonAsciiCharsOnTextSearch = Functions.stringToBoolean(getConfig(a.a(""),
				a.a("")));
		concatIsOperator = Functions.stringToBoolean(getConfig(a.a(""), ""));
		escapeBars = Functions.stringToBoolean(getConfig(a.a(""), a.a("")));
		forceLowerCase = Functions.stringToBoolean(getConfig(a.a(""), a.a("")));
		caseSensitive = Functions.stringToBoolean(getConfig(a.a(""), ""));
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void releaseConnection() {
		this.db = null;
	}

	public String concatOperator() {
		return concatOpr;
	}

	public String prepareStringParam(String p_param) {
		if (escapeBars) {
			return p_param.replaceAll(a.a(""), a.a(""));
		} else {
			return p_param;
		}
	}

	public String suportEmptyINSERT() {
		return emptyINSERT;
	}

	public final boolean hasAutoincSuport() {
		return autoincSuport;
	}

	public abstract List<String> procedureOUTFields(String p_procedure);

	public boolean isForceLowerCase() {
		return forceLowerCase;
	}

	public abstract List<String> procedureINFields(String p_procedure);

	/**
	 * Drops null and empty values, then folds the rest left with concatOperator() as the
	 * formatMessage pattern: "A", "", "B", "C" gives formatMessage(op, formatMessage(op, "A",
	 * "B"), "C"). One survivor is returned as is; none gives "".
	 */
	public String concatMasked(String... p_values) {
		List<String> newValues = new ArrayList<String>();
		for (String value : p_values) {
			if (value != null && value.length() > 0) {
				newValues.add(value);
			}
		}

		if (newValues.size() > 1) {
			String result = newValues.get(0);
			for (int i = 1; i < newValues.size(); i++) {
				result = Functions.formatMessage(concatOperator(),
						result, newValues.get(i));
			}
			return result;
		} else if (newValues.size() == 1) {
			return newValues.get(0);
		} else {
			return "";
		}
	}

	public String getConfig(String p_key) {
		if (config == null) {
			return "";
		}
		return config.get(db.getDriverName(), p_key);
	}

	public String getUpperFunctionStart() {
		return upperFunctionStart;
	}

	/**
	 * The first non-blank value gets initialFunction in front, and each later one is wrapped in
	 * the two a.a pieces. From the third value on, another initialFunction is inserted at the
	 * start, so n values carry n-1 prefixes. Whitespace-only values are skipped; a single value
	 * comes back bare.
	 */
	private String concatFunctionValues(String... p_value) {
		StringBuilder result = new StringBuilder();
		if (p_value != null && p_value.length > 0) {
			int acc = 0;
			String first = null;
			String initialFunction = concatOperator() + a.a("");

			for (String value : p_value) {
				if (value != null && value.trim().length() != 0) {
					if (acc == 0) {
						first = value;
						result.append(initialFunction).append(value);
					} else {
						if (acc > 1) {
							result.insert(0, initialFunction);
						}
						result.append(a.a("")).append(value)
								.append(a.a(""));
					}
					acc++;
				}
			}

			if (acc == 1) {
				return first;
			}
		}
		return result.toString();
	}

	public boolean isRemoveNonAsciiCharsOnTextSearch() {
		return removeNonAsciiCharsOnTextSearch;
	}

	public boolean existsKey(String p_key) {
		if (config != null) {
			return config.exists(db.getDriverName(), p_key);
		}
		return false;
	}

	/**
	 * A one-element array is returned unchanged, even if null. Otherwise the choice is:
	 * concatMasked when concatOperator contains the a.a text, the infix join when concatIsOperator
	 * is set, else nested calls. Null or empty input gives "".
	 */
	public String concatValues(String... p_values) {
		String result = "";
		if (p_values != null && p_values.length != 0) {
			if (p_values.length == 1) {
				result = p_values[0];
			} else if (concatOperator().contains(a.a(""))) {
				return concatMasked(p_values);
			} else if (concatIsOperator) {
				return concatOperatorValues(p_values);
			} else {
				result = concatFunctionValues(p_values);
			}
		}
		return result;
	}

	public String getUpperFunctionEnd() {
		return upperFunctionEnd;
	}

	/**
	 * Skips null and empty values, but not whitespace, and joins the rest with concatOperator()
	 * between the two a.a pieces.
	 */
	private String concatOperatorValues(String... p_value) {
		boolean first = true;
		StringBuilder result = new StringBuilder();
		for (String value : p_value) {
			if (value == null || value.length() == 0) {
				continue;
			}
			if (first) {
				result.append(value);
				first = false;
			} else {
				result.append(a.a(""))
						.append(concatOperator()).append(a.a(""))
						.append(value);
			}
		}
		return result.toString();
	}

	/**
	 * Gives p_defaultValue when no configuration is loaded or the driver lacks the key.
	 */
	public String getConfig(String p_key, String p_defaultValue) {
		if (config != null && existsKey(p_key)) {
			return config.get(db.getDriverName(), p_key);
		}
		return p_defaultValue;
	}

	public abstract boolean procedureExists(String p_procedure);
}
