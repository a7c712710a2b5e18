/*
 * Holds one dynamically typed rule value: a type tag picks which of several backing fields is
 * live, while unused fields start at fixed non-null fillers that setNull restores. Constructors
 * and the private setValue overloads sort incoming Java, JDBC, Gson and string data under that
 * tag. The get* methods convert from whatever is stored on demand, throwing WFRRuleException for
 * cases such as tables. The same state feeds several renderers: toJS for script text, getXMLString
 * and its helpers for debug XML, getReducedString for short previews, and getJNAValue/getJNAType
 * for native calls. Shared constant instances are flagged static, so the in-place editors
 * replaceFirst, replaceAll and append refuse to change them.
 */
package wfr.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamReader;

import oracle.sql.CLOB;

import org.apache.axiom.om.util.StAXUtils;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.Data;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

/**
 * The type field is the single source of truth: getters switch on it and read only the matching
 * field, so any change must set the tag and its field together.
 */
public class Variant implements Comparable<Variant> {

	private final static Logger logger = Logger.getLogger(Variant.class);

	public final static String TABX="  ";

	/**
	 * Debug XML prologue with Settings.CHARSET spliced in; it also opens every nested document
	 * built by getXMLIterable and getXMLMap.
	 */
	private final static String DEBUG_XML_HEADER=a.a("")+Settings.CHARSET+a.a("");

	/**
	 * Nesting depth past which getXMLString stops expanding objects: level 1 is the top variable
	 * and 2 its children, so at level 3 a collection or map prints as plain getString text.
	 */
	private final static int MAX_OBJECT_XML_LEVEL=2;

	/**
	 * Template for one variable; getXMLString fills it with the null flag, name, flow type,
	 * attribute, identity hash code and escaped value, in that order.
	 */
	private final static String DEBUG_XML_VARIABLE=DEBUG_XML_HEADER+a.a("");

	/**
	 * Column metadata template: name, label and mapped type, then the three optional attribute
	 * fragments aps, app and apc built in getXMLResultSetCurrentRow.
	 */
	private final static String DEBUG_XML_ATTRIBUTE="<ATTRIBUTE NAME=\"{0}\" FRIENDLY_NAME=\"{1}\" TYPE=\"{2}\"{3}{4}{5}/>";
	private final static String DEBUG_XML_ENTITY="<ENTITY NAME=\"{0}\" FRIENDLY_NAME=\"{1}\">";
	/**
	 * One column value of the current row; the caller has already turned the value into text.
	 */
	private final static String DEBUG_XML_FIELD="<FIELD NAME=\"{0}\" ISNULL=\"{1}\">{2}</FIELD>";

	/**
	 * Result of getReducedString. As an inner class it needs an enclosing Variant, which is why
	 * every getReducedString overload is an instance method, even when it is given another
	 * variant.
	 */
	public class VariantReducedInfo {
		/**
		 * True when value is a placeholder or truncated text rather than the full string form.
		 */
		boolean reduced;
		String value;
	}


	/**
	 * Default character limit for getReducedString; a limit of -1 turns truncation off.
	 */
	private final static int VALUE_MAX_CHARS=100;

	private final static Double DOUBLE_ZERO=0.0;
	private final static Long LONG_ZERO=0L;
	/**
	 * Placeholder date parsed once by Functions.toDate from fixed text; it fills vdate while no
	 * date is stored.
	 */
	private final static Date DATE_1980=Functions.toDate(a.a(""), a.a(""));
	private final static Boolean BOOLEAN_FALSE=false;
	private final static Boolean BOOLEAN_TRUE=true;
	/**
	 * Shared empty builder behind every empty string value; many variants can hold this one
	 * instance, so it must never be appended to or edited in place, and append swaps it out first.
	 */
	private final static StringBuilder STRING_CLEAN=new StringBuilder();


//	istanze statiche per ridurre istanziazioni
	public static final Variant VARIANT_LONG_ZERO=new Variant(LONG_ZERO);
	public static final Variant VARIANT_DOUBLE_ZERO=new Variant(DOUBLE_ZERO);
	public static final Variant VARIANT_DATE_1980=new Variant(DATE_1980);
	public static final Variant VARIANT_TRUE=new Variant(BOOLEAN_TRUE);
	public static final Variant VARIANT_FALSE=new Variant(BOOLEAN_FALSE);
	public static final Variant VARIANT_NULL=new Variant();
	public static final Variant VARIANT_STRING_EMPTY=new Variant("");
	static {
		// The flag makes replaceFirst, replaceAll and append throw on these shared instances; the
		// other setters in this class do not read it, so calling them on a constant would change
		// it for every user.
		VARIANT_LONG_ZERO.setStatic(true);
		VARIANT_DOUBLE_ZERO.setStatic(true);
		VARIANT_DATE_1980.setStatic(true);
		VARIANT_TRUE.setStatic(true);
		VARIANT_FALSE.setStatic(true);
		VARIANT_NULL.setStatic(true);
		VARIANT_STRING_EMPTY.setStatic(true);
	}

//	nomi dei tipi JNA
	private final static String NATIVE_TYPE_LPVOID = "";
	/**
	 * Names accepted by getJNAValue and getJNAType; they are matched with String.equals, so case
	 * and spelling must match exactly.
	 */
	private final static String NATIVE_TYPE_HANDLE = "HANDLE";
	private final static String NATIVE_TYPE_BYTE = "BYTE";
	private final static String NATIVE_TYPE_TCHAR = "TCHAR";
	private final static String NATIVE_TYPE_CHAR = "char";
	private final static String NATIVE_TYPE_BOOL = "bool";
	private final static String NATIVE_TYPE_INT = "int";
	private final static String NATIVE_TYPE_DWORD = "DWORD";
	private final static String NATIVE_TYPE_LONG = "long";
	private final static String NATIVE_TYPE_LONG64 = "long64";
	private final static String NATIVE_TYPE_FLOAT = "float";
	private final static String NATIVE_TYPE_DOUBLE = "double";
	private final static String NATIVE_TYPE_WORD = "WORD";
	private final static String NATIVE_TYPE_WCHAR = "wchar";
	private final static String NATIVE_TYPE_LPCSTR = "";
	private final static String NATIVE_TYPE_SHORT = "short";
	private final static String NATIVE_TYPE_CHARARRAY = "char*";
	private final static String NATIVE_TYPE_POINTER = "void*";

	/**
	 * Set only on the shared constants and read by the in-place string editors.
	 */
	private boolean staticVariant;

	private Double vdouble = DOUBLE_ZERO;

	private Long vlong = LONG_ZERO;

//	inizializzate con valore costante
	private StringBuilder vstr = STRING_CLEAN;

	private Date vdate = DATE_1980;

	/**
	 * Held by reference, so the caller's cursor position decides which row toJS and
	 * getXMLResultSetCurrentRow render.
	 */
	private ResultSet vrset;

//	usato solo per il tipo oggetto
	private Object vobject;

	private Boolean vbool = BOOLEAN_FALSE;

	/**
	 * Tag that decides which backing field is live; it is NULL after the no-argument constructor
	 * or any null input.
	 */
	private WFRRuleType type;

	public Variant() {
		setNull();
	}

	/**
	 * @return Returns the type.
	 */
	public WFRRuleType getType() {
		return type;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(WFRRuleType type) {
		// Changes only the tag and leaves the backing fields alone. Retagging a STRING as LONG
		// therefore makes getLong return the stored vlong, which is LONG_ZERO unless a long was
		// set earlier.
		this.type = type;
	}

	public boolean isStatic() {
		return staticVariant;
	}

	public void setStatic(boolean b) {
		 staticVariant=b;
	}

	public Variant(double value) {
		this(Double.valueOf(value));
	}

	public Variant(Double value) {
		setValue(value);
	}

	public Variant(float value) {
		this(Float.valueOf(value));
	}

	/**
	 * Floats are widened to Double and stored as DOUBLE, so 0.1f becomes 0.10000000149011612.
	 */
	public Variant(Float value) {
		if (value == null){
			setNull();
		} else {
			setValue(Double.valueOf(value.doubleValue()));
		}
	}

	public Variant(long value) {
		this(Long.valueOf(value));
	}

	/**
	 * Costruttore
	 * @param value
	 */
	public Variant(Long value) {
		setValue(value);
	}


	public Variant(boolean value) {
		this(Boolean.valueOf(value));
	}

	public Variant(Boolean value) {
		setValue(value);
	}

	// il valore sorgente viene convertito nel tipo corrispondente; Data viene sostituito dal suo valore
	public Variant(Object source) {
		if (source instanceof Data) {
			source=((Data)source).getValue();
		}
		if (source == null) {
			setNull();
		} else if ((source instanceof String) || (source instanceof Character)) {
			setValue(source.toString());
		} else if (source instanceof StringBuilder) {
			setValue((StringBuilder)source);
		} else if (source instanceof StringBuffer) {
			setValue((StringBuffer)source);
		} else if (source instanceof Double) {
			setValue((Double)source);
		} else if (source instanceof Float) {
			setValue((Float)source);
		} else if (source instanceof BigDecimal) {
			// Scale decides integer versus decimal: 12 (scale 0) becomes LONG 12, 12.50 (scale 2)
			// becomes DOUBLE 12.5, and 1E+3 (scale -3) becomes DOUBLE 1000.0.
			if (((BigDecimal)source).scale() == 0) {
				setValue(Long.valueOf(((BigDecimal)source).longValue()));
			} else {
				setValue(Double.valueOf(((BigDecimal)source).doubleValue()));
			}
		} else if (source instanceof Long) {
			setValue((Long)source);
		} else if (source instanceof BigInteger) {
			// longValue keeps only the low 64 bits, so a BigInteger beyond the long range wraps
			// around.
			setValue(Long.valueOf(((BigInteger)source).longValue()));
		} else if (source instanceof Integer) {
			setValue(Long.valueOf(((Integer)source).longValue()));
		} else if ((source instanceof Date) || (source instanceof java.sql.Date)) {
			setValue((Date)source);
		} else if (source instanceof Calendar) {
			setValue((Calendar)source);
		} else if (source instanceof Timestamp) {
			setValue(new Date(((Timestamp)source).getTime()));
		} else if (source instanceof Boolean) {
			setValue((Boolean)source);
		} else if (source instanceof ResultSet) {
			setValue((ResultSet)source);
		} else if (source instanceof Blob) {
			setValue((Blob)source);
		} else if (source instanceof Clob) {
			setValue((Clob)source);
		} else if (source instanceof JsonElement) {
			setValue((JsonElement)source);
		} else {
			vobject = checkObjectType(source);
			type = WFRRuleType.OBJECT;
		}
	}

	/**
	 * Costruttore
	 * @param value
	 */
	public Variant(Date value) {
		setValue(value);
	}

	public Variant(Calendar value) {
		setValue(value.getTime());
	}

	/**
	 * Costruttore
	 * @param value
	 */
	public Variant(ResultSet value) {
		setValue(value);
	}

	/**
	 * Costruttore
	 * @param value
	 */
	public Variant(StringBuilder value) {
		setValue(value);
	}

	public Variant(StringBuffer value) {
		setValue(new StringBuilder(value));
	}

	/**
	 * Costruttore
	 * @param value
	 */
	public Variant(String value) {
		setValue(value);
	}

	public Variant(WFRRuleType valueType, String value) throws WFRRuleException {
		this(valueType, value, true);
	}

	// se emptyAsNull è impostato, una stringa vuota o di soli spazi produce un valore nullo
	public Variant(WFRRuleType valueType, String value, boolean emptyAsNull) throws WFRRuleException {
		// With emptyAsNull true, text of only spaces gives NULL; with it false, the same text
		// reaches the switch, where the LONG case fails with ERROR_LONG_CONVERSION.
		if (value != null && (!emptyAsNull || value.trim().length() != 0)) {
			switch(valueType) {
				case DOUBLE:
					try {
						// The thread locale's separators are rewritten before parsing. Because
						// value is reassigned first, the error message carries the rewritten text.
						Resources res = Resources.getThreadResources();
						String grouping = String.valueOf(res.getDecimalSymbols().getGroupingSeparator());
						String decimal = String.valueOf(res.getDecimalSymbols().getDecimalSeparator());
						value = value.replaceAll(a.a("")+grouping, "").replaceAll(a.a("")+decimal, a.a(""));
						setValue(Double.valueOf(value));
					} catch (NumberFormatException e) {
						throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, new Object[]{value});
					}
					break;
				case LONG:
					try {
						// No locale handling here: 1.234 or 12,0 throws ERROR_LONG_CONVERSION.
						setValue(Long.valueOf(value));
					} catch (NumberFormatException e) {
						throw new WFRRuleException(ExceptionMessage.ERROR_LONG_CONVERSION, new Object[]{value});
					}
					break;
				case STRING:
					setValue(value);
					break;
				case DATE:
					manageDate(value);
					break;
				case BOOLEAN:
					// Boolean.valueOf gives true only for "true" in any letter case; every other
					// text is false.
					setValue(Boolean.valueOf(value));
					break;
				default:
					// Other tags go through setValue(Object), so a string can still become JSON
					// content via checkJSObject.
					setValue((Object)value);
					break;
			}
		} else {
			setNull();
		}
	}

	/**
	 * Copies by tag: non-empty string content goes into a new builder, while dates, result sets
	 * and objects are shared with the source by reference; a NULL source stays NULL.
	 */
	public Variant(Variant source) throws WFRRuleException {
		if (source == null){
			setNull();
		} else {
			switch(source.getType()) {
				case DOUBLE:
					setValue(source.getDouble());
					break;
				case LONG:
					setValue(source.getLong());
					break;
				case STRING:
					setValue(source.getStringBuilder());
					break;
				case DATE:
					setValue(source.getDate());
					break;
				case RESULTSET:
					setValue(source.getResultSet());
					break;
				case BOOLEAN:
					setValue(source.getBoolean());
					break;
				case OBJECT:
					setValue(source.getObject());
					break;
				default:
					setNull();
					break;
			}
		}
	}

//	metodo utilizzato per la creazione di file xml a scopi di debug
	private String getXMLString(int level) {
		String val = "";
		String nme = a.a("");
		String typ = getType().getFlowName();
		String att = "";
		// Scalars print through getString, so doubles and dates follow the thread's locale and
		// date-time pattern.
		if (isNull() == false) {
			switch(type) {
				case LONG:
				case DOUBLE:
				case STRING:
				case BOOLEAN:
				case DATE:
					val = getString();
					break;
				case RESULTSET:
					String tab = getXMLResultSetCurrentRow();
					if (tab != null) {
						val = tab;
						nme = a.a("");
						att = a.a("");
					} else {
						val = "[Table]";
					}
					break;
				case OBJECT:
					// The class's simple name is the default attribute; each branch below may
					// replace it along with the element name.
					att = vobject.getClass().getSimpleName();
					// Depth guard: beyond MAX_OBJECT_XML_LEVEL an object prints as its text
					// instead of nested XML, which bounds the recursion through nested collections
					// and maps.
					if (level > MAX_OBJECT_XML_LEVEL) {
						val = getString();
					} else if (vobject instanceof byte[]) {
						val = Functions.encodeStringToBase64((byte[])vobject);
						att = a.a("");
						nme = a.a("");
					} else if (vobject.getClass().isArray()) {
						val = getXMLIterable((Object[])vobject, level);
						att = a.a("");
						nme = a.a("");
					} else if (vobject instanceof Iterable) {
						val = getXMLIterable((Iterable<?>)vobject, level);
						att = a.a("");
						nme = a.a("");
					} else if (vobject instanceof Map) {
						val = getXMLMap((Map<?,?>)vobject, vobject.getClass().getSimpleName(), level);
						att = a.a("");
						nme = a.a("");
					} else if (vobject instanceof Blob) {
						Blob blb = (Blob)vobject;
						// The Blob length is cast to int; on SQLException the error is logged and
						// val keeps its starting value.
						try {
							val = Functions.encodeStringToBase64(blb.getBytes(1L, (int)blb.length()));
						} catch (SQLException e) {
							logger.error(e);
						}
						att = a.a("");
						nme = a.a("");
					} else if (vobject instanceof Clob) {
						Clob clb = (Clob)vobject;
						try {
							val = clb.getSubString(1L, (int)clb.length());
						} catch (SQLException e) {
							logger.error(e);
						}
						att = "";
					} else {
						// Other objects are flattened into a map by Functions.objectToMap and
						// rendered like a Map under the class's simple name.
						val = getXMLMap(Functions.objectToMap(vobject), vobject.getClass().getSimpleName(), level);
						att = a.a("");
						nme = a.a("");
					}
					break;

			}
		}
		// Escaping runs after every branch, so XML built by the helpers ends up as escaped text
		// inside this element, not as child markup.
		val = Functions.stringToXMLString(val);
		return Functions.formatMessage(DEBUG_XML_VARIABLE,
				isNull(),
				nme,
				typ,
				att,
				String.valueOf(this.hashCode()),
				val);
	}

	/**
	 * Public entry point; rendering starts at depth 1.
	 */
	public String getXMLString() {
		return getXMLString(1);
	}

	// i metodi isNull e setNull sono dedicati alla gestione dei cambiamenti di valori
	public Boolean isNull() {
		return (type==WFRRuleType.NULL);
	}

	/**
	 * An OBJECT holding any Number counts as numeric, for example the Integer that
	 * setValue(JsonElement) produces for a whole JSON number.
	 */
	public Boolean isNumeric() {
		return (type==WFRRuleType.DOUBLE || type==WFRRuleType.LONG
				|| (type==WFRRuleType.OBJECT && vobject instanceof Number));
	}

	private void setNull() {
		type = WFRRuleType.NULL;

//		valori minimi, diversi da null per evitare eccezioni
		vdouble = DOUBLE_ZERO;
		vlong = LONG_ZERO;
		vstr = STRING_CLEAN;
		vdate = DATE_1980;
		vrset = null;
		vbool = BOOLEAN_FALSE;
		vobject = null;
	}

	/**
	 * Numbers are true only when strictly positive, so LONG -1 and DOUBLE 0.0 are false. DATE and
	 * NULL give false, and a table throws.
	 */
	public Boolean getBoolean() throws WFRRuleException {
		switch(type) {
			case LONG:
				return (vlong > 0);
			case DOUBLE:
				return (vdouble > 0);
			case STRING:
				String txt = vstr.toString();
				// The text is tested against a fixed list of spellings, case-insensitively after
				// the first test; the branch taken decides which fixed literal Boolean.valueOf
				// parses.
				if (!txt.equals("")
						&& !txt.equalsIgnoreCase("")
						&& !txt.equalsIgnoreCase(a.a(""))
						&& !txt.equalsIgnoreCase(a.a(""))
						&& !txt.equalsIgnoreCase(a.a(""))
						&& !txt.equalsIgnoreCase("true")) {
					txt = a.a("");
				} else {
					txt = a.a("");
				}
				return Boolean.valueOf(txt);
			case DATE:
				return false;
			case RESULTSET:
				throw new WFRRuleException(ExceptionMessage.ERROR_BOOLEAN_CONVERSION,ExceptionMessage.LABEL_TABLE);
			case BOOLEAN:
				return vbool;
			case OBJECT:
				if (vobject instanceof Boolean)
				{
					return (Boolean)vobject;
				}
				return false;
		}

		return false;
	}

	public ResultSet getResultSet() throws WFRRuleException {
		if (type == WFRRuleType.RESULTSET) {
			return vrset;
		}
		throw new WFRRuleException(ExceptionMessage.ERROR_DEFINE_VALUE_TABLE_OBJECT);
	}

	/**
	 * Public counterpart of setValue(ResultSet): null clears the variant to NULL, otherwise the
	 * cursor is kept by reference.
	 */
	public void setResultSet(ResultSet value) {
		if (value == null) {
			setNull();
		} else {
			vrset = value;
			type = WFRRuleType.RESULTSET;
		}
	}


	/**
	 * NULL falls out of the switch and yields 0.0; a DATE yields its epoch milliseconds and a
	 * BOOLEAN yields 1.0 or 0.0.
	 */
	public Double getDouble() throws WFRRuleException {

		switch(type) {
			case LONG:
				return Double.valueOf(vlong);
			case DOUBLE:
				return vdouble;
			case STRING:
				Number n;
				// Functions.toNumber decides which formats are accepted; a null result becomes
				// ERROR_DOUBLE_CONVERSION carrying the text.
				if ((n = Functions.toNumber(vstr.toString())) == null) {
					throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION,vstr);
				} else {
					 return n.doubleValue();
				}
			case DATE:
				return Double.valueOf(vdate.getTime());
			case RESULTSET:
				throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
			case BOOLEAN:
				return (vbool ? 1.0 : 0);
			case OBJECT:
				if (vobject instanceof Number) {
					return ((Number)vobject).doubleValue();
				}
				return 0.0;
		}
		return 0.0;
	}


	public void setDouble(Double value) {
//		rimozione del precedente valore dal pool
		VariantPool.remove(vdouble);
		if (value == null) {
			setNull();
		} else {
			vdouble = value;
			type = WFRRuleType.DOUBLE;
		}
	}

	/**
	 * Joins each element's toJS form with a fixed separator, written before every element except
	 * the first (tracked by f). Plain objects are wrapped in a temporary Variant first, so nested
	 * lists and maps recurse.
	 */
	public String iterableToJs(Iterable<?> values) {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		boolean f = true;
		if (values != null) {
				Iterator<?> i = values.iterator();
				while (i.hasNext()) {
					Object o = i.next();
					if (!f) {
						sb.append(a.a(""));
					} else {
						f = false;
					}
					if (o instanceof Variant) {
						sb.append(((Variant)o).toJS());
					} else {
						sb.append(new Variant(o).toJS());
					}
				}
		}
		sb.append("");

		return sb.toString();
	}


	public String iterableToJs(Object[] values) {
		// A null array gives a fixed literal, which differs from the output for an empty list.
		if (values == null) {
			return a.a("");
		}
		return iterableToJs(Arrays.asList(values));
	}

	/**
	 * Text form used by toString and many converters. DOUBLE uses the thread locale with no
	 * grouping and no fraction limit, so 1234.5 prints as 1234,5 under a comma-decimal locale.
	 * NULL falls through to an empty string.
	 */
	public String getString() {
		switch(type) {
			case LONG:
				return String.valueOf(vlong);
			case DOUBLE:
				Resources res = Resources.getThreadResources();
				NumberFormat nf=NumberFormat.getNumberInstance(res.getLocale());
				nf.setGroupingUsed(false);
				nf.setMaximumFractionDigits(Integer.MAX_VALUE);
				return (nf.format(vdouble));
			case STRING:
				return vstr.toString();
			case DATE:
				if (vdate != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(vdate);
					res = Resources.getThreadResources();
					SimpleDateFormat formatter = new SimpleDateFormat (res.getDateTimePattern());
					return formatter.format(c.getTime());
				} else {
					return "";
				}
			case RESULTSET:
				return a.a("");
			case BOOLEAN:
				return (vbool ? "true" : a.a(""));
			case OBJECT:

				// Blob and Clob contents are read in full, with the length cast to int, and Blob
				// bytes are decoded with the platform default charset. If reading fails, the error
				// is logged and the object's toString is returned.
				if (vobject instanceof Blob) {
					Blob blb = (Blob)vobject;
					try {
						return new String(blb.getBytes(1L, (int)blb.length()));
					} catch (SQLException e) {
						logger.error(e);
					}
				} else if (vobject instanceof Clob) {
					Clob clb = (Clob)vobject;
					try {
						return clb.getSubString(1L, (int)clb.length());
					} catch (SQLException e) {
						logger.error(e);
					}
				}
				return vobject.toString();
		}
		return "";
	}


	/**
	 * Recognises a serialised Java object: when the text starts and ends with one of two fixed
	 * marker pairs, a fixed prefix of 13 or 14 characters and the final character are cut off. The
	 * rest is parsed with Gson and stored through setValue(JsonElement). Malformed JSON propagates
	 * Gson's parse exception. With no matching pair it returns false and leaves the variant
	 * unchanged.
	 */
	private boolean checkJSObject(Object val) {
		String s = val.toString();
		if (s.startsWith(a.a("")) && s.endsWith(a.a(""))) {
			//extract json from object
			s = s.substring(13,s.length()-1) ;
			JsonParser pr = new JsonParser();
			JsonElement je = pr.parse(s);
			setValue(je);
			return true;
		} else if (s.startsWith(a.a("")) && s.endsWith(a.a(""))) {
			//extract json from object
			s = s.substring(14,s.length()-1) ;
			JsonParser pr = new JsonParser();
			JsonElement je = pr.parse(s);
			setValue(je);
			return true;
		}
		return false;
	}

	/**
	 * Null or empty maps give a fixed literal. Otherwise each entry is written as fixed opening
	 * text, the key's toJS, fixed middle text, the value's toJS and fixed closing text, in the
	 * map's iteration order, so String keys appear quoted and escaped like any STRING.
	 */
	public String mapToJs(Map<?,?> map) {
		StringBuilder sb = new StringBuilder();
		if ((map != null) && (map.size()!=0)) {
			sb.append(a.a(""));
			for(Iterator<?> i = map.keySet().iterator();i.hasNext();) {
				Object key=i.next();

				sb.append(a.a(""));

				if (key instanceof Variant) {
					sb.append(((Variant)key).toJS());
				} else {
					sb.append(new Variant(key).toJS());
				}
				sb.append(a.a(""));

				Object o=map.get(key);
				if (o instanceof Variant) {
					sb.append(((Variant)o).toJS());
				} else {
					sb.append(new Variant(o).toJS());
				}

				sb.append(a.a(""));
			}

			return sb.toString();
		}

		return a.a("");

	}

	/**
	 * Renders the value as script source text by dispatching on the tag; collections recurse
	 * through iterableToJs and mapToJs.
	 */
	public String toJS() {
		StringBuilder sb = new StringBuilder();
		switch(type) {
			case LONG:
				// Numbers use Java's own toString, so 1e10 prints as 1.0E10 whatever the locale.
				sb.append(vlong.longValue());
				break;
			case DOUBLE:
				sb.append(vdouble.doubleValue());
				break;
			case STRING:
				sb.append(a.a("")).append(Functions.stringToJs(vstr.toString())).append(a.a(""));
				break;
			case DATE:
				if (vdate != null) {
					// Fields come from a Calendar in the JVM default time zone; Calendar's MONTH
					// is also zero-based, so it is written unchanged.
					Calendar c = Calendar.getInstance();
					c.setTime(vdate);


					sb.append(a.a(""));
					// Attenzione, i mesi partono da 0 in JS
					sb.append(c.get(Calendar.YEAR)).append(a.a(""));
					sb.append(c.get(Calendar.MONTH)).append(a.a(""));
					sb.append(c.get(Calendar.DAY_OF_MONTH)).append(a.a(""));
					sb.append(c.get(Calendar.HOUR_OF_DAY)).append(a.a(""));
					sb.append(c.get(Calendar.MINUTE)).append(a.a(""));
					sb.append(c.get(Calendar.SECOND)).append(a.a(""));
				} else {
					sb.append(a.a(""));
				}
				break;
			case RESULTSET:
				// Only the cursor's current row is emitted, keyed by column name. The HashMap does
				// not keep column order, and an SQLException is logged, keeping the columns read
				// so far.
				Map<Object,Object> r = new HashMap<Object,Object>();
				try {
					for (int i = 1; i <= vrset.getMetaData().getColumnCount(); i++) {
						r.put(vrset.getMetaData().getColumnName(i),new Variant((vrset.getObject(i))));
					}
				} catch (SQLException e) {
					logger.error(e);
				}
				sb.append(mapToJs(r));
				break;
			case BOOLEAN:
				sb.append(vbool);
 				break;
			case OBJECT:
				// Time values keep only the hour, minute, second and millisecond.
				if (vobject instanceof Time) {
					Time t=(Time)vobject;
					if (t != null) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(t.getTime());


						sb.append(a.a(""));
						sb.append(c.get(Calendar.HOUR_OF_DAY)).append(a.a(""));
						sb.append(c.get(Calendar.MINUTE)).append(a.a(""));
						sb.append(c.get(Calendar.SECOND)).append(a.a(""));
						sb.append(c.get(Calendar.MILLISECOND)).append(a.a(""));
	 				} else {
	 					sb.append(a.a(""));
	 				}
				} else if (vobject instanceof List) {
					sb.append(iterableToJs((Iterable<?>)vobject));
	 			} else if (vobject instanceof Object[]) {
	 				sb.append(iterableToJs((Object[])vobject));
	 			} else if (vobject instanceof Map) {
	 				sb.append(mapToJs((Map<?,?>) vobject));
	 			} else {
					// Any other object falls back to its escaped toString, wrapped in fixed text.
					sb.append(a.a(""));
					if (vobject != null)
					sb.append(Functions.stringToJs(vobject.toString()));
					sb.append(a.a(""));
	 			}
				break;
			default:
				sb.append(a.a(""));
				break;
		}
		return sb.toString();
	}

	/**
	 * Public setter without the Data unwrapping or embedded-JSON check of setValue(Object); arrays
	 * still become lists.
	 */
	public void setObject(Object value) {
		if (value == null) {
			setNull();
		} else {
			vobject = checkObjectType(value);
			type = WFRRuleType.OBJECT;
		}
	}

	/**
	 * byte[] stays as it is because Blob and non-Oracle Clob contents are stored that way and are
	 * tested with instanceof byte[] in getXMLString and getReducedString.
	 */
	private Object checkObjectType(Object value) {
		if (value == null) {
			return null;
		}
		if (value.getClass().isArray() && !(value instanceof byte[])) {
			return convertToList(value);
		} else {
			return value;
		}
	}

//	lista inizializzata con capacità pari alla lunghezza dell'array
	private List<Object> convertToList(Object value) {
		// Array.get boxes primitives, so int[]{1, 2} becomes a List holding Integer 1 and Integer
		// 2.
		int l=Array.getLength(value);
		List<Object> v = new ArrayList<Object> (l);
		for (int i=0;i<Array.getLength(value);i++) {
			v.add(Array.get(value, i));
		}
		return v;
	}

	/**
	 * Central dispatcher for untyped input. Order matters because String, StringBuilder and
	 * StringBuffer are first offered to checkJSObject, which sets the value itself when it
	 * matches.
	 */
	private void setValue(Object source) {

		if (source instanceof Data) {
			source=((Data)source).getValue();
		}

		if (source == null){
			setNull();
		} else if (source instanceof String) {
//			gestiti oggetti Java serializzati in JS
			if (checkJSObject(source) == false) {
				setValue((String)source);
			}
		} else if (source instanceof Double) {
			setValue((Double)source);
		} else if (source instanceof Long) {
			setValue((Long)source);
		} else if (source instanceof Float) {
			setValue(Double.valueOf(((Float)source).doubleValue()));
		} else if (source instanceof Date) {
			setValue((Date)source);
		} else if (source instanceof ResultSet) {
			setValue((ResultSet)source);
		} else if (source instanceof Boolean) {
			setValue((Boolean)source);
		} else if (source instanceof StringBuilder) {
			if (checkJSObject(source) == false) {
				setValue((StringBuilder)source);
			}
		} else if (source instanceof StringBuffer) {
			if (checkJSObject(source) == false) {
				setValue((StringBuffer)source);
			}
		} else {
			// Remaining inputs, such as Integer, Map, List and the lists and maps built by
			// setValue(JsonElement), become OBJECT.
			vobject = checkObjectType(source);
			type = WFRRuleType.OBJECT;
		}

	}


	private void setValue(String value) {
		if (value == null) {
			setNull();
		} else {
//			le stringhe vuote sono memorizzate come istanza STRING_CLEAN
			if (value.length()==0) {
				vstr=STRING_CLEAN;
			} else {
				vstr = new StringBuilder(value);
			}
			type = WFRRuleType.STRING;
		}
	}

	/**
	 * The caller's builder is copied, so later edits to either side do not reach the other.
	 */
	private void setValue(StringBuilder value) {
		if (value == null) {
			setNull();
		} else {
//			le stringhe vuote sono memorizzate come istanza STRING_CLEAN
			if (value.length()==0) {
				vstr=STRING_CLEAN;
			} else {
				vstr = new StringBuilder(value);
			}
			type = WFRRuleType.STRING;
		}
	}

	private void setValue(StringBuffer value) {
		if (value == null) {
			setNull();
		} else {
			setValue(new StringBuilder(value));
		}
	}

	private void setValue(Double value) {
		if (value == null) {
			setNull();
		} else {
			vdouble = value;
			type = WFRRuleType.DOUBLE;
		}
	}

	private void setValue(Long value) {
		if (value == null) {
			setNull();
		} else {
			vlong = value;
			type = WFRRuleType.LONG;
		}
	}

	private void setValue(Boolean value) {
		if (value == null) {
			setNull();
		} else {
			vbool = value;
			type = WFRRuleType.BOOLEAN;
		}
	}

	private void setValue(Date value) {
		if (value == null) {
			setNull();
		} else {
			vdate = value;
			type = WFRRuleType.DATE;
		}
	}

	/**
	 * Calendar.getTime returns a new Date, so later changes to the Calendar are not seen here.
	 */
	private void setValue(Calendar value) {
		if (value == null) {
			setNull();
		} else {
			vdate = value.getTime();
			type = WFRRuleType.DATE;
		}
	}

	private void setValue(ResultSet value) {
		if (value == null) {
			setNull();
		} else {
			vrset = value;
			type = WFRRuleType.RESULTSET;
		}
	}

	// il contenuto del Blob viene memorizzato come array di byte
	private void setValue(Blob value) {
		if (value == null) {
			setNull();
		} else {
			try {
				// The length is cast to int and the whole content is read in one call.
				vobject = value.getBytes(1L, (int)value.length());
			} catch (SQLException e) {
				logger.error(e);
			}
			type = WFRRuleType.OBJECT;
		}
	}

	// un CLOB Oracle diventa stringa, gli altri Clob array di byte
	private void setValue(Clob value) {
		if (value == null) {
			setNull();
		} else {
			try {
				// Oracle CLOBs are streamed one character at a time into a CharArrayWriter and
				// become STRING; other Clob text is encoded with the platform default charset via
				// getBytes().
				if (value instanceof CLOB) {
					Reader reader = ((CLOB)value).getCharacterStream();
					int c = -1;
					CharArrayWriter writer = new CharArrayWriter();
					while ((c = reader.read()) != -1) {
						writer.write(c);
					}
					vstr = new StringBuilder(new String(writer.toCharArray()));
					type = WFRRuleType.STRING;
				} else {
					vobject = value.getSubString(1L, (int)value.length()).getBytes();
					type = WFRRuleType.OBJECT;
				}
			} catch (SQLException e) {
				logger.error(e);
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}


	// non serve la tokenizzazione in quanto il JsonParser di GSON fa ciò in automatico
	private void setValue(JsonElement je) {
		if (je == null) {
			setNull();
		} else if (je.isJsonNull()) {
			//this can not happen, but…
			setNull();
		} else if (je.isJsonArray()) {
			JsonArray ja=je.getAsJsonArray();
			// A list whose toString drops the outer brackets, so a JSON array [1,2] shows as 1, 2
			// when the variant is printed as text.
			class JList extends ArrayList<Object> {

				private static final long serialVersionUID = -5842769661952492603L;

				public JList(int initialCapacity){
					super(initialCapacity);
				}

				public String toString() {
					//formato della lista senza le parentesi quadre
					String s=super.toString();
					return s.substring(1,s.length()-1);

				}
			};
			List<Object> values=new JList(ja.size());
			for (int i=0;i<ja.size();i++) {
				try {
					// Each element converts recursively through Variant(Object) and only its plain
					// Java form is kept, so the list holds Integer, Double, String, Date, Boolean,
					// lists, maps, or null for JSON null.
					Variant vs=new Variant(ja.get(i));
					values.add(vs.getObject());
				} catch (WFRRuleException e) {
					logger.error(e);
				}
			}
			setValue(values);
		} else if (je.isJsonPrimitive()) {

			JsonPrimitive jp=je.getAsJsonPrimitive();
			if (jp.isBoolean()) {
				setValue(Boolean.valueOf(jp.getAsBoolean()));
			} else if (jp.isNumber()) {
				// Whole numbers are found by comparing the double and int readings: 3.0 equals 3
				// and takes the int path, while 3.5 does not, and 5000000000 overflows int and
				// becomes DOUBLE. The int is boxed to Integer and lands in setValue(Object),
				// giving an OBJECT holding an Integer.
				if (jp.getAsDouble()==jp.getAsInt()) {
					setValue(jp.getAsInt());
				} else {
					setValue(jp.getAsDouble());
				}
			} else {
				String value=jp.getAsString();
				// Strings matching a fixed pattern are read as dates through manageDate; all
				// others stay STRING.
				if (value.matches(a.a(""))) {
					manageDate(value);
				} else {
					setValue(value);
				}
			}
		} else {
			JsonObject jo=je.getAsJsonObject();
			// Members go into a TreeMap, so keys come back sorted ({b:1, a:2} iterates a then b),
			// and values stay wrapped as Variant, unlike array elements.
			Map<Object,Variant> m=new TreeMap<Object,Variant>();
			for (Map.Entry<String, JsonElement> entry:jo.entrySet()) {
				try {
					m.put(new Variant(entry.getKey()).getObject(), new Variant(entry.getValue()));
				} catch (WFRRuleException e) {
					logger.error(e);
				}
			}
			setValue(m);
		}
	}

	/**
	 * Converts to the Java value JNA expects for the named native type. Integer-like targets
	 * narrow through getDouble: int truncates 3.9 to 3, and byte keeps the low 8 bits, so 300
	 * becomes 44. wchar takes the first character and throws on empty text; pointer types wrap the
	 * long as a fixed address.
	 */
	public Object getJNAValue(String type) throws Exception {

		if (type.equals(NATIVE_TYPE_CHARARRAY) || type.equals(NATIVE_TYPE_LPCSTR)) {
			return getString();
		}
		if (type.equals(NATIVE_TYPE_INT) || type.equals(NATIVE_TYPE_DWORD)) {
			return Integer.valueOf(getDouble().intValue());
		}
		if (type.equals(NATIVE_TYPE_BOOL)) {
			return getBoolean();
		}
		if (type.equals(NATIVE_TYPE_CHAR) || type.equals(NATIVE_TYPE_BYTE) || type.equals(NATIVE_TYPE_TCHAR)) {
			return Byte.valueOf(getDouble().byteValue());
		}
		if (type.equals(NATIVE_TYPE_SHORT) || type.equals(NATIVE_TYPE_WORD)) {
			return Short.valueOf(getDouble().shortValue());
		}
		if (type.equals(NATIVE_TYPE_WCHAR)) {
			return Character.valueOf(getString().charAt(0));
		}
		if (type.equals(NATIVE_TYPE_LONG)) {
			return new NativeLong(getLong());
		}
		if (type.equals(NATIVE_TYPE_LONG64)) {
			return getLong();
		}
		if (type.equals(NATIVE_TYPE_FLOAT)) {
			return Float.valueOf(getDouble().floatValue());
		}
		if (type.equals(NATIVE_TYPE_DOUBLE)) {
			return getDouble();
		}
		if (type.equals(NATIVE_TYPE_POINTER) || type.equals(NATIVE_TYPE_LPVOID) || type.equals(NATIVE_TYPE_HANDLE)) {
			return Pointer.createConstant(getLong());
		}

		throw new WFRException(ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE, type);
	}

	/**
	 * Java class for each native type name; it must stay aligned with getJNAValue so the value
	 * passed matches the class declared.
	 */
	public static Class<?> getJNAType(String type) throws WFRException {
		if (type.equals(NATIVE_TYPE_CHARARRAY) || type.equals(NATIVE_TYPE_LPCSTR)) {

			return String.class;
		}
		if (type.equals(NATIVE_TYPE_INT) || type.equals(NATIVE_TYPE_DWORD)) {
			return Integer.class;
		}
		if (type.equals(NATIVE_TYPE_BOOL)) {
			return Boolean.class;
		}
		if (type.equals(NATIVE_TYPE_CHAR) || type.equals(NATIVE_TYPE_BYTE) || type.equals(NATIVE_TYPE_TCHAR)) {
			return Byte.class;
		}
		if (type.equals(NATIVE_TYPE_SHORT) || type.equals(NATIVE_TYPE_WORD)) {
			return Short.class;
		}
		if (type.equals(NATIVE_TYPE_WCHAR)) {
			return Character.class;
		}
		if (type.equals(NATIVE_TYPE_LONG)) {
			return NativeLong.class;
		}
		if (type.equals(NATIVE_TYPE_LONG64)) {
			return Long.class;
		}
		if (type.equals(NATIVE_TYPE_FLOAT)) {
			return Float.class;
		}
		if (type.equals(NATIVE_TYPE_DOUBLE)) {
			return Double.class;
		}
		if (type.equals(NATIVE_TYPE_POINTER) || type.equals(NATIVE_TYPE_LPVOID) || type.equals(NATIVE_TYPE_HANDLE)) {
			return Pointer.class;
		}
		throw new WFRException(ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE, type);
	}

	public Object getObject() throws WFRRuleException {
		return toObject();
	}

	public String toString() {
		return this.getString();
	}

	/**
	 * Avoids a copy for STRING; other tags measure their getString text, so NULL gives 0.
	 */
	public int getStringSize() {
		if (type==WFRRuleType.STRING) {
			if (vstr != null) {
				return vstr.length();
			} else {
				return 0;
			}
		} else {
			return toString().length();
		}
	}


	/**
	 * Compares using this variant's tag and converts the argument, so LONG 5 against STRING "5"
	 * parses the text and gives 0. The default, -1, is also the result of every failure: NULL
	 * against non-NULL, non-NULL against a null argument, and any logged conversion exception. As
	 * a result, swapping the operands can give -1 both ways.
	 */
	public int compareTo(Variant object) throws ClassCastException {
		int cp=-1;
		try	{
			if ((type == WFRRuleType.NULL) && (object == null)) {
				cp = 0;
			} else if ((type == WFRRuleType.NULL) && (object != null)){
				if (object.getType() == WFRRuleType.NULL) {
					cp = 0;
				}
			} else if ((type != WFRRuleType.NULL) && (object != null)) {
				switch(type) {
					case STRING:
						// Compares by UTF-16 code unit through String.compareTo, so uppercase
						// letters sort before lowercase.
						cp = vstr.toString().compareTo(object.getString());
						break;
					case DOUBLE:
						if (vdouble.doubleValue() == object.getDouble().doubleValue()) {
							cp = 0;
						} else {
							if (vdouble > object.getDouble()) {
								cp = 1;
							} else {
								cp = -1;
							}
						}
						break;
					case LONG:
						if (vlong.longValue() == object.getLong().longValue()) {
							cp = 0;
						} else {
							if (vlong > object.getLong()) {
								cp = 1;
							} else {
								cp = -1;
							}
						}
						break;
					case DATE:
						try {
							cp = vdate.compareTo(object.getDate());
						} catch(Exception e) {
							cp = -1;
						}
						break;
					case BOOLEAN:
						cp = vbool.compareTo(object.getBoolean());
						break;
					case RESULTSET:
						// Tables are equal only when they are the same cursor object.
						cp = (vrset == object.getResultSet()) ? 0 : -1;
						break;
					case OBJECT:
						// Equal objects give 0; otherwise a Comparable decides, and anything else
						// gives -1.
						if (vobject.equals(object.getObject())) {
							cp=0;
						} else {
							if (vobject instanceof Comparable<?>) {
								@SuppressWarnings("unchecked")
								Comparable<Object> comparable=(Comparable<Object>)vobject;
								cp=comparable.compareTo(object.getObject());
							} else {
								cp=-1;
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			logger.error("SYSTEM","",e);
		}

		return cp;
	}

	/**
	 * Negates in place: a STRING is parsed and becomes DOUBLE (5 turns into -5.0), numbers change
	 * sign and booleans flip. DATE, OBJECT, RESULTSET and NULL are left unchanged.
	 */
	public void not() throws WFRRuleException {
		switch(type) {
			case STRING:
				setValue(-getDouble());
				break;
			case DOUBLE:
				setValue(-getDouble());
				break;
			case LONG:
				setValue(-getLong());
				break;
			case BOOLEAN:
				setValue(!getBoolean());
				break;
		}
	}

	/**
	 * DOUBLE and LONG are read as epoch milliseconds, with DOUBLE rounded; NULL and BOOLEAN reach
	 * the final throw. STRING returns the Functions.toDate result as it is, while OBJECT raises
	 * ERROR_VALUE_MUST_BE_DATE when parsing gives null.
	 */
	public Date getDate() throws WFRRuleException {
		switch(type) {
			case DOUBLE:
				return new Date(Math.round(vdouble));
			case LONG:
				return new Date(vlong);
			case DATE:
				return vdate;
			case OBJECT:
				Date date=null;
				if (vobject instanceof Date)
				{
					return (Date)vobject;
				}
				date = Functions.toDate(vobject.toString(),Resources.getThreadResources());
				if (date==null)
				{
					throw new WFRRuleException(ExceptionMessage.ERROR_VALUE_MUST_BE_DATE,vobject.toString());
				}
				return date;

			case RESULTSET:
				throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION,ExceptionMessage.LABEL_TABLE);
			case STRING:
				return Functions.toDate(vstr.toString(),Resources.getThreadResources());
		}
		throw new WFRRuleException(ExceptionMessage.ERROR_NULL_CONVERSION_NOT_ALLOWED);
	}

	/**
	 * DOUBLE truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NULL, and OBJECTs that are
	 * not numbers, give 0.
	 */
	public Long getLong() throws WFRRuleException {
		switch(type) {
			case DOUBLE:
				return getDouble().longValue();
			case LONG:
				return vlong;
			case STRING:
				Number n;
				if ((n = Functions.toNumber(vstr.toString())) == null) {
					throw new WFRRuleException(ExceptionMessage.ERROR_LONG_CONVERSION,vstr);
				}
				return n.longValue();
			case DATE:
				return vdate.getTime();
			case RESULTSET:
				throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION,ExceptionMessage.LABEL_TABLE);
			case BOOLEAN:
				return (vbool ? 1L : 0L);
			case OBJECT:
				if (vobject instanceof Number)
				{
					return  ((Number)vobject).longValue();
				}
				return 0L;
		}
		return 0L;
	}


	public void setLong(Long value) {
//		rimozione del precedente valore dal pool
		VariantPool.remove(vlong);
		if (value == null) {
			setNull();
		} else {
			vlong = value;
			type = WFRRuleType.LONG;
		}
	}


	/**
	 * Unlike setValue(String), empty text gets its own new builder instead of STRING_CLEAN.
	 */
	public void setString(String value) {
//		rimozione del precedente valore dal pool
		VariantPool.remove(vstr.toString());
		if (value == null) {
			setNull();
		} else {
			vstr = new StringBuilder(value);
			type = WFRRuleType.STRING;
		}
	}


	public void setDate(Date value) {
//		rimozione del precedente valore dal pool
		VariantPool.remove(vdate);
		if (value == null) {
			setNull();
		} else {
			vdate = value;
			type = WFRRuleType.DATE;
		}
	}


	/**
	 * Returns each tag's natural Java object; STRING yields a new String rather than the internal
	 * builder, and NULL yields null.
	 */
	public Object toObject() throws WFRRuleException, ClassCastException {
		Object dv = null;
		switch(type) {
			case DOUBLE:
				dv = getDouble();
				break;
			case LONG:
				dv = getLong();
				break;
			case RESULTSET:
				dv = getResultSet();
				break;
			case STRING:
				dv = getString();
				break;
			case DATE:
				dv = getDate();
				break;
			case BOOLEAN:
				dv = getBoolean();
				break;
			case OBJECT:
				dv = vobject;
				break;
		}
		return dv;
	}

	/**
	 * Converts to a requested class by testing candidates in a fixed order. The first test,
	 * cls.isAssignableFrom(String.class), is also true for Object, CharSequence and Comparable, so
	 * those requests get the string form. Primitives are checked before the map-to-instance and
	 * XML factory paths, wrappers after them, and anything unmatched returns toObject().
	 */
	public Object toObject(Class<?> cls) throws Exception {
		if (cls.isAssignableFrom(String.class)) {
			return getString();
		} else if (BigInteger.class.isAssignableFrom(cls)) {
			// Parses the string form, so only integral text works: DOUBLE 12.5 throws
			// NumberFormatException.
			return new BigInteger(toString());
		} else if (BigDecimal.class.isAssignableFrom(cls)) {
			// BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625.
			return new BigDecimal(getDouble());
		} else if (cls.isAssignableFrom(byte.class)) {
			return Byte.valueOf(getLong().byteValue());
		} else if (cls.isAssignableFrom(boolean.class)) {
			return getBoolean();
		} else if (cls.isAssignableFrom(double.class)) {
			return getDouble();
		} else if (cls.isAssignableFrom(float.class)) {
			return Float.valueOf(getDouble().floatValue());
		} else if (cls.isAssignableFrom(int.class)) {
			return Integer.valueOf(getLong().intValue());
		} else if (cls.isAssignableFrom(long.class)) {
			return getLong();
		} else if (cls.isAssignableFrom(short.class)) {
			return Short.valueOf(getLong().shortValue());
		} else if (cls.isAssignableFrom(Number.class)) {
			// A Number request keeps LONG as Long and turns every other tag into Double.
			if (type == WFRRuleType.LONG) {
				return getLong();
			} else {
				return getDouble();
			}
		} else if (cls.isAssignableFrom(Date.class)) {
			return getDate();
		} else if (cls.isAssignableFrom(Boolean.class)) {
			return getBoolean();
		} else if (cls.isAssignableFrom(Calendar.class)) {
			Calendar c=Calendar.getInstance();
			c.setTime(getDate());
			return c;
		} else if (cls.isArray()) {
			return 	toArray(cls, false);
		} else if ((vobject instanceof Map<?, ?>) && (Map.class.isAssignableFrom(cls) == false)) {
//			la mappa viene trasformata in un'istanza della classe richiesta tramite i suoi setter
			try {
				Map<?,?> map=(Map<?,?>)vobject;
				// Candidates are public one-argument methods whose name starts with a fixed
				// prefix; the name minus its first three characters is the key, looked up
				// case-insensitively.
				Map<String,Method> setters=new TreeMap<String,Method>(String.CASE_INSENSITIVE_ORDER);
				for (Method method:cls.getMethods()) {
					if (method.getName().startsWith(a.a("")) && (method.getParameterTypes().length==1)) {
						setters.put(method.getName().substring(3),method);
					}
				}
				Constructor<?> cc;
				// A public no-argument constructor is needed, and map keys must be Strings. Each
				// value is converted to the method's parameter type by a recursive
				// toObject(Class). Any failure is logged, and the method then falls through to
				// toObject(), returning the map itself.
				cc = cls.getConstructor();
				Object instance=cc.newInstance();
				Iterator<?> i=map.keySet().iterator();
				for (;i.hasNext();) {
					String key=(String)i.next();
					if (setters.containsKey(key)) {
						Variant val=new Variant(map.get(key));
						setters.get(key).invoke(instance, val.toObject(setters.get(key).getParameterTypes()[0]));
					}
				}
				return instance;
			} catch (Exception e) {
				logger.error(e);
			}
		} else if ((type==WFRRuleType.STRING) && hasFactory(cls.getName())) {
			// The string is parsed as XML by a static parser method on a factory class derived
			// from cls; getBytes() uses the platform default charset.
			Method q=getFactoryParser(cls.getName());
			return q.invoke(null, StAXUtils.createXMLStreamReader(new ByteArrayInputStream(getString().getBytes())));
		} else if (cls.isAssignableFrom(Byte.class)) {
			return Byte.valueOf(getLong().byteValue());
		} else if (cls.isAssignableFrom(Double.class)) {
			return getDouble();
		} else if (cls.isAssignableFrom(Float.class)) {
			return Float.valueOf(getDouble().floatValue());
		} else if (cls.isAssignableFrom(Integer.class)) {
			return Integer.valueOf(getLong().intValue());
		} else if (cls.isAssignableFrom(Long.class)) {
			return getLong();
		} else if (cls.isAssignableFrom(Short.class)) {
			return Short.valueOf(getLong().shortValue());
		}
		return this.toObject();
	}

	private String getXMLIterable(Object[] values, int level) {
		if (values == null) {
			return null;
		} else {
			return getXMLIterable(Arrays.asList(values),level);
		}
	}

	/**
	 * Each element is written twice, as a short preview from getReducedString and as its full XML
	 * one level deeper; elements that are not Variants go through VariantPool.get first.
	 */
	private String getXMLIterable(Iterable<?> values, int level) {
		StringBuilder sb=new StringBuilder();
		sb.append(DEBUG_XML_HEADER);
		sb.append(a.a(""));
		if (values != null) {
			int i=1;
			for(Iterator<?> iter = values.iterator();iter.hasNext();) {
				Object o=iter.next();
				sb.append(a.a("")).append(Functions.stringToXMLString(getReducedString(VariantPool.get(o)).value)).append(a.a(""));
				if (o instanceof Variant) {
					sb.append(Functions.stringToXMLString(((Variant)o).getXMLString(level+1)));
				} else {
					sb.append(Functions.stringToXMLString(VariantPool.get(o).getXMLString(level+1)));
				}
				sb.append(a.a(""));
				i++;
			}
		}
		sb.append(a.a(""));
		return sb.toString();
	}

	/**
	 * Same layout as getXMLIterable, but each entry carries both its key and its value, each as a
	 * preview plus nested XML; one fixed String key is skipped entirely.
	 */
	private String getXMLMap(Map<?,?> values, String name, int level) {
		StringBuilder sb=new StringBuilder();
		sb.append(DEBUG_XML_HEADER);
		sb.append(a.a("")).append(name).append(a.a(""));
		if (values != null) {
			int i=1;
			for(Iterator<?> iter = values.keySet().iterator();iter.hasNext();) {
				Object key=iter.next();
				// chiave esclusa dalla rappresentazione
				if (key instanceof String && key.equals(a.a(""))) {
					continue;
				}
				Object o=values.get(key);
				sb.append(a.a(""));
				sb.append(a.a("")).append(Functions.stringToXMLString(getReducedString(VariantPool.get(key)).value)).append(a.a(""));
				if (key instanceof Variant) {
					sb.append(Functions.stringToXMLString(((Variant)key).getXMLString(level+1)));
				} else {
					sb.append(Functions.stringToXMLString(VariantPool.get(key).getXMLString(level+1)));
				}
				sb.append(a.a(""));
				sb.append(a.a("")).append(Functions.stringToXMLString(getReducedString(VariantPool.get(o)).value)).append(a.a(""));
				if (o instanceof Variant) {
					sb.append(Functions.stringToXMLString(((Variant)o).getXMLString(level+1)));
				} else {
					sb.append(Functions.stringToXMLString(VariantPool.get(o).getXMLString(level+1)));
				}
				sb.append(a.a(""));
				sb.append(a.a(""));
				i++;
			}
		}
		sb.append(a.a(""));
		return sb.toString();
	}

//	rappresentazione xml della riga corrente del ResultSet, con gli attributi delle colonne
	public String getXMLResultSetCurrentRow() {
		String ret = null;
		boolean itemInList=true;
		// Returns null unless this is a RESULTSET holding a cursor.
		if (type == WFRRuleType.RESULTSET && vrset != null) {
			// When the cursor has no current data, only the column definitions are written and the
			// row values are left out.
			itemInList=DBConnection.resultSetHasData(vrset);
			StringBuilder attributes = new StringBuilder();
			StringBuilder values = new StringBuilder();
			StringBuilder sb = new StringBuilder();
			sb.append(a.a(""));
			try {
				String tab;
				ResultSetMetaData md;

				md = vrset.getMetaData();
				// The table name and catalog come from column 1's metadata, with fixed fallbacks
				// when either is blank.
				if ((tab=Functions.stringToXMLString(md.getTableName(1))) == null || tab.trim().length() == 0) {
					tab = a.a("");
				}

				String friendly=Functions.stringToXMLString(md.getCatalogName(1));
				if (friendly==null||friendly.trim().length()==0) {
					friendly=a.a("");
				}
				tab=Functions.formatMessage(DEBUG_XML_ENTITY,tab,friendly);
				attributes.append(a.a("")).append(tab);
				values.append(a.a(""));
				if (itemInList) {
					values.append(a.a(""));
				}
				for (int i = 1; i <= md.getColumnCount();i++) {

					String nme = Functions.stringToXMLString(md.getColumnName(i));
					String frn = Functions.stringToXMLString(md.getColumnLabel(i));

					String typ = md.getColumnTypeName(i);
					int iType = md.getColumnType(i);

					int scale = md.getScale(i);
					int sise = 0;
					// A failing getPrecision is logged and leaves the size at 0, which is then
					// passed to the numeric type tests.
					try {
						sise = md.getPrecision(i);
					} catch (Exception e) {
						logger.error(e);
					}

					String aps = "";
					String app = "";
					String apc = "";

					boolean date = Functions.isSQLDate(iType);
					boolean timestamp = Functions.isSQLTimestamp(iType);
					boolean time = Functions.isSQLTime(iType);

					// One fixed type name and CLOB columns take the fallback branch. Otherwise the
					// Functions.isSQL* tests run in order, integer before double before numeric,
					// so a column that matches several gets the first match.
					if (!typ.equalsIgnoreCase(a.a("")) && iType!=Types.CLOB) {
						if (Functions.isSQLInteger(iType,scale,sise)) {
							aps=a.a("");
							typ = a.a("");
						} else if (Functions.isSQLDouble(iType,scale,sise)) {
							aps=a.a("");
							apc=a.a("");
							typ = "float";
						} else if (Functions.isSQLNumeric(iType,scale,sise)) {
							// Generic numerics carry their precision and scale as attributes.
							app=a.a("")+sise+a.a("");
							apc=a.a("")+scale+a.a("");
							typ = "float";
						} else if (Functions.isSQLBoolean(iType)) {
							typ = a.a("");
						} else if (date) {
							typ = a.a("");
						} else if (timestamp) {
							typ = a.a("");
						} else if (time) {
							typ = a.a("");
						} else if (iType == Types.BLOB 	|| iType == Types.LONGVARBINARY || iType == Types.VARBINARY || iType == Types.BINARY) {
							typ = a.a("");
						} else {
							typ = a.a("");
							// Any other type gets the default flow type, with the column display
							// size as its size attribute.
							aps=a.a("") + md.getColumnDisplaySize(i)+a.a("");
						}
					} else {
						aps=a.a("");
						typ = a.a("");
					}

					tab = Functions.formatMessage(DEBUG_XML_ATTRIBUTE,nme,frn,typ,aps,app,apc);
					attributes.append(tab);

					if (itemInList) {


						// Binary values are Base64-encoded and temporal ones formatted with fixed
						// patterns; only the remaining values are XML-escaped here.
						Object v = vrset.getObject(i);
						boolean isnull=(v==null);
						String c = "";
						if (isnull==false) {
							if (v instanceof byte[]) {
								c = Functions.encodeStringToBase64((byte[])v);
							} else if (date) {
								c = new SimpleDateFormat(a.a("")).format(vrset.getDate(i));
							} else if (timestamp) {
								c = new SimpleDateFormat(a.a("")).format(vrset.getTimestamp(i));
							} else if (time) {
								c = new SimpleDateFormat(a.a("")).format(vrset.getTime(i));
							} else {
								c = Functions.stringToXMLString(v.toString());
							}
						}
						tab = Functions.formatMessage(DEBUG_XML_FIELD,nme,isnull,c);
						values.append(tab);


					}

				}
				if (itemInList) {
					values.append(a.a(""));
				}
				values.append(a.a(""));
				attributes.append(a.a(""));
				attributes.append(a.a(""));
				sb.append(attributes);
				sb.append(values);
			} catch (SQLException e) {

			}
			// If an SQLException stopped the loop, neither attributes nor values were appended, so
			// the result holds only the fixed opening and closing text.
			sb.append(a.a(""));
			ret = sb.toString();

		}

		return ret;
	}


//	supporto factory
	public static Class<?> getFactory(String cls) throws ClassNotFoundException {
		// The factory class name is cls with a fixed suffix, loaded through WebrunClassLoader.
		return WebrunClassLoader.forName(cls+a.a(""));
	}

	public static Method getFactoryParser(String cls) throws NoSuchMethodException, ClassNotFoundException {
		// The parser is a public method with a fixed name that takes an XMLStreamReader;
		// toObject(Class) invokes it statically.
		return getFactory(cls).getMethod(a.a(""), XMLStreamReader.class);
	}

	/**
	 * Any lookup failure, of the class or of the method, counts as no factory; the lookup runs
	 * again on every call.
	 */
	public static boolean hasFactory(String cls) {
		try {
			getFactoryParser(cls);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Tries three formats in order. Text matching a fixed pattern holds epoch milliseconds between
	 * index 9 and the last character and becomes a Timestamp; time-only text goes through
	 * Functions.getTimeAsDate; anything else is parsed with the thread's resources. A null result
	 * makes the variant NULL through setValue(Date).
	 */
	private void manageDate(String value) {
		Date d=null;
		if (value.matches(a.a(""))) {
			value=value.substring(9, value.length()-1);
			d=new Timestamp(Long.parseLong(value));
		} else if (Functions.isTime(value)) {
			d=Functions.getTimeAsDate(value);
		} else {
			d=Functions.toDate(value,Resources.getThreadResources());
		}
		setValue(d);
	}


	/**
	 * Replaces the first literal occurrence of w, not a regular expression match. A STRING is
	 * edited in its own builder; any other tag is converted to text and retagged STRING, so LONG
	 * 1200 with replaceFirst("2", "5") becomes STRING 1500.
	 */
	public Variant replaceFirst(String w,String s) throws Exception {
		if (this == Variant.VARIANT_NULL) {
			throw new Exception(a.a(""));
		}
		if (isStatic()) {
			throw new Exception(a.a(""));
		}
		StringBuilder in=getStringBuilder();
		int i,j;
		i=in.indexOf(w);
		j=i+w.length();
		if ((i>=0) && (j<=in.length())) {
			in.replace(i, j, s);
		}
		if (type != WFRRuleType.STRING) {
			setValue(in);
		}
		return this;
	}

	/**
	 * Replaces every literal occurrence, and the search resumes after the inserted text. Replacing
	 * - with -- in x-y-z: the first hit is at 1, the scan restarts at 3, the next hit is at 4,
	 * giving x--y--z.
	 */
	public Variant replaceAll(String w,String s) throws Exception {
		if (this == Variant.VARIANT_NULL) {
			throw new Exception(a.a(""));
		}
		if (isStatic()) {
			throw new Exception(a.a(""));
		}
		StringBuilder in=getStringBuilder();
		int from=0,i,j;
		while ((i=in.indexOf(w,from))!= -1) {
			j=i+w.length();
			from=i+s.length();
			if ((i>=0) && (j<=in.length())) {
				in.replace(i, j, s);
			}
		}
		if (type != WFRRuleType.STRING) {
			setValue(in);
		}
		return this;
	}

	/**
	 * Concatenates the arguments' string forms in order. While this is NULL or still holds the
	 * shared STRING_CLEAN, the argument is stored through setValue, which copies it; after that,
	 * text is appended to this variant's own builder. Example: NULL appending ab then cd gives
	 * STRING abcd.
	 */
	public Variant append(Variant...vs) throws Exception {
		if (this == Variant.VARIANT_NULL) {
			throw new Exception(a.a(""));
		}
		if (isStatic()) {
			throw new Exception(a.a(""));
		}
//		append consentito solo a tipi di dato stringa e null
		if ((type != WFRRuleType.STRING) && (type != WFRRuleType.NULL)) {
			throw new Exception(a.a(""));
		}
		for (Variant v:vs) {
			if ((type == WFRRuleType.NULL) || (vstr == STRING_CLEAN)) {
				setValue(v.getStringBuilder());
			} else {
				vstr.append(v.getStringBuilder());
			}
		}
		return this;
	}

	/**
	 * For STRING, appends straight from the internal builder, avoiding a copy.
	 */
	public StringBuilder appendTo(StringBuilder sb) {
		if (type==WFRRuleType.STRING) {

			if (vstr != null) {
				return sb.append(vstr);
			} else {
				return sb;
			}
		} else {
			return sb.append(toString());
		}
	}

	/**
	 * For STRING the live builder is returned, so a caller that edits it changes this variant, or
	 * the shared STRING_CLEAN when the value is empty; other tags get a fresh builder from
	 * getString.
	 */
	public StringBuilder getStringBuilder() {
//		se tipo stringa si ritorna l'oggetto StringBuilder interno
		if (type==WFRRuleType.STRING) {
			return vstr;
		} else {
			return new StringBuilder(getString());
		}
	}

	public String getTrimString() {
		return getString().trim();
	}


	public Object toArray(Class<?> c) throws Exception {
		return this.toArray(c, true);
	}

	/**
	 * Accepts an array class or its component class. NULL gives an empty array, an existing array
	 * (in practice byte[]) is returned whatever c is, a List is copied element by element, and any
	 * other value becomes a one-element array. With use_pool each list element goes through
	 * VariantPool.get; otherwise Variant elements convert via toObject(c). Array.set throws
	 * IllegalArgumentException when an element does not fit c.
	 */
	public Object toArray(Class<?> c,boolean use_pool) throws Exception {

		if (c.isArray()) {
			c=c.getComponentType();
		}

		Object r=getObject();
		if (r == null) {
			return Array.newInstance(c, 0);
		} else {
			if (r.getClass().isArray()) {
				return r;
			} else if (r instanceof List) {
				List<?> il=(List<?>)r;
				Object array=Array.newInstance(c, il.size());
				for (int j=0;j<il.size();j++) {
					if (use_pool) {
						Array.set(array, j, VariantPool.get(il.get(j)));
					} else {
						if (il.get(j) instanceof Variant) {
							Array.set(array, j,((Variant)il.get(j)).toObject(c));
						} else {
							Array.set(array, j,il.get(j));
						}
					}
				}
				return array;
			}
			// Example: STRING abc requested as String[] yields a one-element array holding abc.
			Object array=Array.newInstance(c, 1);
			Array.set(array, 0, r);
			return array;
		}
	}

	public VariantReducedInfo getReducedString() {
		return getReducedString(this, VALUE_MAX_CHARS);
	}

	public VariantReducedInfo getReducedString(int size_limit) {
		return getReducedString(this, size_limit);
	}

	public VariantReducedInfo getReducedString(Variant value) {
		return getReducedString(value, VALUE_MAX_CHARS);
	}

//	rappresentazione ridotta del valore: i tipi complessi sono sostituiti da un segnaposto,
//	le stringhe più lunghe del limite vengono troncate
	public VariantReducedInfo getReducedString(Variant value,int size_limit) {
		// Scalars use getString. Tables, binaries, collections, maps and other objects get a
		// placeholder and are marked reduced, while Clob text is kept in full until the length
		// check.
		VariantReducedInfo vri=new VariantReducedInfo();
		String rval="";
		if (value.isNull() == false) {
			switch(value.type) {
				case LONG:
				case DOUBLE:
				case STRING:
				case BOOLEAN:
				case DATE:
					rval = value.getString();
					break;
				case RESULTSET:
					rval="[Table]";
					vri.reduced=true;
					break;
				case OBJECT:
					if ((value.vobject instanceof byte[])||(value.vobject instanceof Blob)) {
						rval="[Binary]";
						vri.reduced=true;
					} else if ((value.vobject instanceof Iterable) || (value.vobject.getClass().isArray())) {
						rval="[Collection]";
						vri.reduced=true;
					} else if (value.vobject instanceof Map) {
						rval="[Map]";
						vri.reduced=true;
					} else if (value.vobject instanceof Clob) {
						rval=value.getString();
					} else {
						rval=a.a("")+value.vobject.getClass().getSimpleName()+"";
						vri.reduced=true;
					}
					break;
			}
		}

		// il controllo serve perché alcune stringhe possono superare la lunghezza impostata
		if ((vri.reduced == false)&&(size_limit>-1)) {
			// Example: a 150-character string with the default limit of 100 keeps its first 100
			// characters plus a fixed suffix and is marked reduced. Placeholders are never
			// truncated, and NULL gives an empty value that is not reduced.
			if (rval.length()>size_limit) {
				vri.reduced=true;
				rval=rval.substring(0, size_limit)+a.a("");
			}
		}
		vri.value=rval;
		return vri;
	}
}
