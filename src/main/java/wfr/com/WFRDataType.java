package wfr.com;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Data;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * The data type of a field: its SQL type and size, the name of the system data type it follows and that type's presentation
 * mask. Masks are written as in the form designer (Delphi): a number format ("#,##0.00"), a date format ("dd/mm/yyyy hh:nn"),
 * an edit mask ("!99999-999;1;_") or, between slashes, a regular expression. Values go to the web masked with it (dates in the
 * request's locale when the mask is no date format) and come back through getUpdateObjectValue.
 */
public class WFRDataType implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** A mask that is a regular expression: group 1 */
	public static final Pattern REGULAR_EXPRESSION_PATTERN = Pattern.compile("^/(.*)/$");

	private int sqlType;

	private int size;

	private String type = "";

	private String typeName = "";

	private String mask = "";

	public WFRDataType(int sqlType, WFRSystem system) {
		this.sqlType = sqlType;
	}

	public WFRDataType(int sqlType, String type, String presentationMask, String typeName, WFRSystem system) {
		this(sqlType, system);
		setType(type);
		setFormatMask(presentationMask);
		this.typeName = typeName == null ? "" : typeName.trim();
	}

	/** Takes the SQL type and size of a result set column */
	public void setSQLType(int column, ResultSet rs, WFRSystem system) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		sqlType = md.getColumnType(column);
		size = md.getColumnDisplaySize(column);
	}

	public int getSQLType() {
		return sqlType;
	}

	public int getSize() {
		return size;
	}

	/** Name of the system data type */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type.trim();
	}

	/** Description of the system data type */
	public String getTypeName() {
		return typeName;
	}

	public String getPresentationMask() {
		return mask;
	}

	public void setFormatMask(String mask) {
		this.mask = mask == null ? "" : mask.trim();
	}

	public boolean isDate() {
		return WFRData.isSQLDate(sqlType);
	}

	/** A TIME column, or a text column with a time format */
	public boolean isTime() {
		return sqlType == Types.TIME || (isFormatMask() && !isDateMask());
	}

	public boolean isNumeric() {
		return WFRData.isSQLNumber(sqlType);
	}

	public boolean isDouble() {
		return sqlType == Types.DOUBLE || sqlType == Types.FLOAT || sqlType == Types.REAL || sqlType == Types.NUMERIC
				|| sqlType == Types.DECIMAL;
	}

	/** Whether the mask is a date or time format (and not an edit mask) */
	private boolean isFormatMask() {
		// Regular expressions are excluded first because they can contain these letters. Otherwise
		// any d, y, h or n, in either case, makes a date or time format; digit edit masks such as
		// "99999-999" have none.
		return getRegularExpression().length() == 0 && mask.matches("(?i).*[dyhn].*");
	}

	/** Whether the mask is a date format */
	public boolean isDateMask() {
		// A format with only h or n is a time format.
		return isFormatMask() && mask.matches("(?i).*[dy].*");
	}

	/** 1 when the mask is a number format, 0 for an edit mask or a date format */
	public int getMaskType() {
		return isNumeric() ? 1 : 0;
	}

	public String getRegularExpression() {
		Matcher m = REGULAR_EXPRESSION_PATTERN.matcher(mask);
		return m.find() ? m.group(1) : "";
	}

	/** The mask for the browser's input masking */
	public String getWebMask() {
		// Empty and regular expression masks give no browser mask.
		if (mask.length() == 0 || getRegularExpression().length() > 0) {
			return "";
		}
		if (isFormatMask()) {
			return convertDateMask(mask);
		}
		return isNumeric() ? convertNumberMask(mask) : convertStringMask(mask);
	}

	public String getDatePattern() {
		return isDateMask() ? toJavaPattern(mask) : Resources.getThreadResources().getDatePattern();
	}

	/** The pattern (SimpleDateFormat) this type's date and time values are shown with */
	public String getDateTimePattern() {
		Resources res = Resources.getThreadResources();
		// A date or time format mask takes precedence over the column's SQL type.
		if (isFormatMask()) {
			return toJavaPattern(mask);
		}
		if (sqlType == Types.DATE) {
			return res.getDatePattern();
		}
		return sqlType == Types.TIME ? res.getTimePattern() : res.getDateTimePattern();
	}

	/** An edit mask without its Delphi flags: "!99999-999;1;_" gives "99999-999" */
	public static String convertStringMask(String mask) {
		// With limit -1 an empty mask still yields one element, so [0] never fails.
		String m = mask.split(";", -1)[0];
		return m.startsWith("!") ? m.substring(1) : m;
	}

	/** The format for positive numbers (the first section) */
	public static String convertNumberMask(String mask) {
		return mask.split(";", -1)[0];
	}

	/** A date format as an edit mask of digits: "dd/mm/yyyy" gives "99/99/9999" */
	public static String convertDateMask(String mask) {
		return convertStringMask(mask).replaceAll("[dDmMyYhHnNsS]", "9");
	}

	/** Delphi date format to SimpleDateFormat pattern (m month, n minute, h hour) */
	private static String toJavaPattern(String mask) {
		String m = convertStringMask(mask);
		StringBuilder pattern = new StringBuilder(m.length());
		for (char c : m.toCharArray()) {
			switch (Character.toLowerCase(c)) {
			case 'm':
				pattern.append('M');
				break;
			case 'n':
				pattern.append('m');
				break;
			case 'h':
				pattern.append('H');
				break;
			case 'd':
			case 'y':
			case 's':
				pattern.append(Character.toLowerCase(c));
				break;
			default:
				pattern.append(c);
			}
		}
		return pattern.toString();
	}

	private boolean hasNumberMask() {
		return isNumeric() && mask.length() > 0 && getRegularExpression().length() == 0;
	}

	private DecimalFormat numberFormat() {
		// Without a number mask: grouping and at most three decimals, 1234.5 shows as "1,234.5"
		// with the locale's symbols.
		DecimalFormat format = new DecimalFormat(hasNumberMask() ? convertNumberMask(mask) : "#,##0.###",
				Resources.getThreadResources().getDecimalSymbols());
		// Parsing returns BigDecimal, so decimals are kept exactly and not turned into doubles.
		format.setParseBigDecimal(true);
		return format;
	}

	/** A value (from the database, or a database text; a text that is none is shown as it is) as the user sees it */
	public String getMaskedValue(Object value) {
		// Database texts are turned into objects first, so they get the same mask as real values.
		// A text that can't be read is returned as it came.
		if (value instanceof String && (isDate() || sqlType == Types.TIME || isNumeric())) {
			try {
				value = getUpdateObjectValue((String) value, false);
			} catch (WFRException e) {
				return (String) value;
			}
		}
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return Functions.formatDateTime((Date) value, getDateTimePattern());
		}
		if (value instanceof Number && hasNumberMask()) {
			return numberFormat().format(value);
		}
		// toPlainString avoids exponent notation: 1E+3 is shown as "1000".
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
	}

	public Object getUpdateObjectValue(String value) throws WFRException {
		return getUpdateObjectValue(value, true);
	}

	/**
	 * The object to store for a value: a masked one as the user typed it, or else a database text (JDBC escape format for dates,
	 * plain digits and '.' for numbers). An empty value is null.
	 */
	public Object getUpdateObjectValue(String value, boolean masked) throws WFRException {
		// A blank or all-whitespace value is null.
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		value = value.trim();
		if (isDate() || sqlType == Types.TIME) {
			if (!masked) {
				try {
					// DATE keeps only the first 10 characters, so a "yyyy-mm-dd hh:mm:ss" text
					// gives its date. A 10-character TIMESTAMP text is a date alone, taken at
					// midnight, because Timestamp.valueOf needs the time part.
					return sqlType == Types.DATE ? java.sql.Date.valueOf(value.length() > 10 ? value.substring(0, 10) : value)
							: sqlType == Types.TIME ? Time.valueOf(value)
							: value.length() == 10 ? new Timestamp(java.sql.Date.valueOf(value).getTime()) : Timestamp.valueOf(value);
				} catch (IllegalArgumentException e) {
					throw new WFRException(e, ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, value);
				}
			}
			Date date = Functions.toDate(value, getDateTimePattern());
			// A TIMESTAMP may also be typed as a date alone, which gives midnight of that day.
			if (date == null && sqlType == Types.TIMESTAMP) {
				date = Functions.toDate(value, getDatePattern());
			}
			if (date == null) {
				throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, value);
			}
			return sqlType == Types.DATE ? new java.sql.Date(date.getTime())
					: sqlType == Types.TIME ? new Time(date.getTime()) : new Timestamp(date.getTime());
		}
		if (isNumeric()) {
			if (!masked) {
				try {
					return new BigDecimal(value);
				} catch (NumberFormatException e) {
					throw new WFRException(e, ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, value);
				}
			}
			ParsePosition pos = new ParsePosition(0);
			Number number = numberFormat().parse(value, pos);
			// The parse stops at the first character it can't read, so "12abc" would give 12. The
			// text is rejected unless the whole of it was consumed.
			if (number == null || pos.getIndex() != value.length()) {
				throw new WFRException(ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, value);
			}
			return number;
		}
		return value;
	}

	/** A value as text for the database (see getUpdateObjectValue); quoted, it is an SQL string literal */
	public String getUpdateValue(String value, boolean masked, boolean quoted) throws WFRException {
		Object object = getUpdateObjectValue(value, masked);
		if (object == null) {
			return "";
		}
		String text = object instanceof BigDecimal ? ((BigDecimal) object).toPlainString() : object.toString();
		// Single quotes are doubled as SQL requires: it's gives 'it''s'. An empty result comes
		// back unquoted, even when quoted is true.
		return quoted ? "'" + text.replace("'", "''") + "'" : text;
	}

	/** Writes a value (a Data is unwrapped) to a column of the current row */
	public void updateObjectResultSet(String field, Object value, ResultSet rs) throws SQLException {
		value = Data.getObject(value);
		// A null is written with updateNull, not passed to updateObject.
		if (value == null) {
			rs.updateNull(field);
		} else {
			rs.updateObject(field, value);
		}
	}

	/**
	 * The copy is shallow. The fields are ints and strings, so a clone changes independently of
	 * its source.
	 */
	public WFRDataType clone() {
		try {
			return (WFRDataType) super.clone();
		} catch (CloneNotSupportedException e) {
			// This can't be reached, since the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
