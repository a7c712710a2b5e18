/*
 * Static helpers called across the runtime: escaping text for JavaScript, Java source, XML and
 * HTML; splitting and joining lists and maps; copying and deleting files and folders; MD5 hashing
 * and a repeating-key XOR; JDOM parsing and output; date and version parsing; JDBC parameter
 * binding and a dBase table writer; request, HTTP and proxy helpers; and error text for pages.
 * Many helpers build on stringToList, escapeMarkup, copy and readBytes, and most text is encoded
 * with Settings.CHARSET. Shared state is limited to KEY and the two folder overrides, which
 * setClassFolder and setSourceFolder change for all later callers. setProxyServer changes JVM-wide
 * settings.
 */
package wfr.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.Normalizer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WebrunException;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLError;

/**
 * The runtime's static helpers: strings and escaping, lists and maps, files and folders, hashing and this runtime's
 * own self-inverse cipher, XML, dates and numbers, SQL parameters and types, requests, and error formatting.
 */
public class Functions {

	/**
	 * Shared logger. Several catch blocks below log failures here and then carry on with a
	 * fallback result instead of rethrowing.
	 */
	private static Logger logger = Logger.getLogger(Functions.class);

	/** Byte pattern of the self-inverse cipher used by xorDecrypt and fileDescrypt (this runtime's own). */
	private static final byte[] KEY = { 0x3B, 0x60, 0x32, 0x1D, 0x04, 0x7F, 0x73, 0x79 };

	/**
	 * Matches a placeholder such as {0} or {12}. Group 1 holds its decimal index, which
	 * formatMessage reads.
	 */
	private static final Pattern MESSAGE_PARAM = Pattern.compile("\\{(\\d+)\\}");

	/**
	 * Override set by setClassFolder. While it is null, classFolder() asks WebrunClassLoader for
	 * the folder on each call.
	 */
	private static String classFolder;
	/**
	 * Override set by setSourceFolder. While it is null, rulesSourceFolder() falls back to
	 * classFolder().
	 */
	private static String sourceFolder;

	// ---- strings

	public static boolean stringToBoolean(String s) {
		// A null is false, like any word not in the list below.
		if (s == null)
			return false;
		// Blanks around the text and letter case are ignored, so " YES " and "Sim" are true, while
		// "2" and "no" are false.
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("t") || s.equals("1") || s.equals("s") || s.equals("sim")
				|| s.equals("y") || s.equals("yes") || s.equals("on");
	}

	public static boolean isNumeric(Object o) {
		// A Number passes by its type. Any other object passes only when its trimmed text is an
		// optional sign, digits, and an optional fraction with digits after the point. So "-12.5"
		// passes, but "1e3", "1,5", ".5" and "5." do not.
		return o instanceof Number || (o != null && o.toString().trim().matches("[-+]?\\d+(\\.\\d+)?"));
	}

	/** The number written in s (a Long when it has no fraction), or null when s is not a number. */
	public static Number toNumber(String s) {
		// Because of isNumeric's pattern, the parsing below never sees exponents or grouping
		// separators.
		if (!isNumeric(s))
			return null;
		s = s.trim();
		try {
			// A whole number goes to Long first, so "12" yields Long 12, while "12.5" makes
			// Long.valueOf throw and falls through to Double. Digits beyond the long range also
			// throw here and come back as a Double, so "99999999999999999999" yields about 1.0E20.
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return Double.valueOf(s);
		}
	}

	public static String invert(String s) {
		// Reverses through StringBuilder, which keeps each surrogate pair in its order. A null s
		// throws.
		return new StringBuilder(s).reverse().toString();
	}

	public static String firstToUpper(String s) {
		// An empty string comes back as it is, and a null throws. Only the first char changes; the
		// rest keeps its case.
		return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String stringRepeat(String s, int times) {
		StringBuilder sb = new StringBuilder();
		// A times of zero or less yields the empty string.
		for (int i = 0; i < times; i++)
			sb.append(s);
		return sb.toString();
	}

	public static String stringToJs(String s) {
		// Single-line form: each line break becomes a \n escape and does not continue the source
		// line.
		return stringToJs(s, false);
	}

	/** Escapes s for a JavaScript string literal; a multiline string also keeps its line breaks in the source. */
	public static String stringToJs(String s, boolean multiline) {
		// Null becomes the empty string, so callers can concatenate the result straight into
		// script.
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Backslash and both quote marks get a backslash, so the text fits either quote style.
			// A newline becomes \n, and in multiline mode it also gets a backslash-newline
			// continuation. A slash right after '<' becomes \/, so a "</script>" in the text
			// cannot end an enclosing script element. Carriage returns are dropped, and every
			// other char passes unchanged.
			if (c == '\\' || c == '\'' || c == '"')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append(multiline ? "\\n\\\n" : "\\n");
			else if (c == '/' && i > 0 && s.charAt(i - 1) == '<')
				sb.append("\\/");
			else if (c != '\r')
				sb.append(c);
		}
		return sb.toString();
	}

	/** Escapes s for a Java string literal in generated source. */
	public static String stringToJava(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else if (c < 32 || c > 126)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String stringToXMLString(String s) {
		// XML gets the &apos; entity for apostrophes.
		return escapeMarkup(s, "&apos;");
	}

	public static String stringToHTMLString(String s) {
		// HTML gets the numeric &#39; reference for apostrophes, since &apos; is not defined in
		// HTML 4.
		return escapeMarkup(s, "&#39;");
	}

	/**
	 * Shared body of the two markup escapers; only the apostrophe's replacement differs. Null
	 * becomes empty. Each char is handled once, so existing entities are escaped again: "&lt;"
	 * becomes "&amp;lt;".
	 */
	private static String escapeMarkup(String s, String apostrophe) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append(apostrophe); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** s without its accents (the combining marks of its canonical decomposition). */
	public static String translateAcentos(String s) {
		// NFD splits a letter such as 'ã' into 'a' plus a combining tilde. Removing the
		// combining-mark block then turns "ação" into "acao". A letter without a canonical
		// decomposition, such as 'ß', stays as it is.
		return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public static String reduceVariable(String s) {
		// Keeps the letter case of the input.
		return reduceVariable(s, false);
	}

	/** Reduces a name to a Java/JavaScript identifier: accents stripped, only ASCII letters, digits and '_'. */
	public static String reduceVariable(String s, boolean upperCase) {
		// Null stays null.
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		String plain = translateAcentos(s);
		for (int i = 0; i < plain.length(); i++) {
			char c = plain.charAt(i);
			// Accents are stripped first, so 'é' survives as 'e'. Then every char that is not an
			// ASCII letter, an ASCII digit or '_' is dropped, spaces and punctuation included:
			// "Código do Cliente" becomes "CodigodoCliente". If every char is dropped, the result
			// is empty.
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_')
				sb.append(c);
		}
		// An identifier cannot start with a digit, so a leading digit gets '_' in front: "1st"
		// becomes "_1st".
		if (sb.length() > 0 && Character.isDigit(sb.charAt(0)))
			sb.insert(0, '_');
		// Upper-casing comes last, after the filtering.
		return upperCase ? sb.toString().toUpperCase() : sb.toString();
	}

	public static String normalizeExpression(String expression) {
		// Each CR and LF becomes a space, so a CRLF becomes two spaces. Then the blanks at both
		// ends are trimmed. A null expression throws.
		return expression.replace('\r', ' ').replace('\n', ' ').trim();
	}

	/** The value of an "ini" entry: the text before its type suffix. */
	public static String getIniString(String value, String suffix) {
		// With suffix "px", "10 px" gives "10"; a value without the suffix is only trimmed. The
		// suffix is tested before trimming, so a blank after the suffix keeps it from being found.
		return value.endsWith(suffix) ? value.substring(0, value.length() - suffix.length()).trim() : value.trim();
	}

	public static String formatMessage(String pattern, Object... params) {
		// A null pattern or a null params array returns the pattern untouched.
		if (pattern == null || params == null)
			return pattern;
		// Only plain {digits} placeholders are recognised; "{0,number}" stays as written.
		Matcher m = MESSAGE_PARAM.matcher(pattern);
		// appendReplacement copies the text between matches into this buffer, and appendTail adds
		// what follows the last placeholder.
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int i = Integer.parseInt(m.group(1));
			// formatMessage("{0} of {1}", 3) gives "3 of {1}", because an index beyond params
			// keeps its placeholder text. quoteReplacement stops a '$' or '\' in a value from
			// being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(i < params.length ? String.valueOf(params[i]) : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String translate(String literal, WFRForm form, ApplicationResources resources) {
		// The cast picks the Object[] overload with no params, so no placeholders are filled.
		return translate(literal, form, resources, (Object[]) null);
	}

	/** Translates literal from the form's base language into the current one. */
	public static String translate(String literal, WFRForm form, ApplicationResources resources, Object[] params) {
		// A null form leaves the source language null, and that null is passed on to
		// resources.translate.
		return translate(literal, form != null ? form.getProperty(ComponentProperty.IDIOMA_BASE) : null, resources, params);
	}

	public static String translate(String literal, String from, ApplicationResources resources) {
		return translate(literal, from, resources, (Object[]) null);
	}

	/** Translates literal from the language from (the system's base language when empty) into the current one. */
	public static String translate(String literal, String from, ApplicationResources resources, Object[] params) {
		String result = literal;
		// A null or empty literal, or missing resources, skips translation. The target language is
		// the current thread locale's text, such as "pt_BR".
		if (literal != null && literal.length() > 0 && resources != null)
			result = resources.translate(literal, from, Resources.getThreadResources().getLocale().toString());
		// Placeholders are filled after translation, so a translated text has to keep its {n}
		// markers.
		return params != null && params.length > 0 ? formatMessage(result, params) : result;
	}

	public static String fromISOtoBASE(String s) {
		if (s == null)
			return null;
		try {
			// Turns the chars back into ISO-8859-1 bytes and decodes those bytes with
			// Settings.CHARSET. This recovers text whose bytes were first decoded as Latin-1. A
			// char above U+00FF has no Latin-1 byte and becomes '?'. If the charset is not
			// supported, the input comes back unchanged.
			return new String(s.getBytes("ISO-8859-1"), Settings.CHARSET);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// ---- lists and maps

	public static List<String> stringToList(String s, String separator) {
		List<String> list = new ArrayList<String>();
		// Null or empty input gives an empty list, not a list with one empty item.
		if (s == null || s.length() == 0)
			return list;
		// Without a separator, the whole string is one item.
		if (separator == null || separator.length() == 0) {
			list.add(s);
			return list;
		}
		int start = 0;
		// The separator is matched literally, not as a regex. Empty items between adjacent
		// separators are kept, so ",a" gives ["", a]. With ",", "a,,b," gives [a, "", b].
		for (int p; (p = s.indexOf(separator, start)) >= 0; start = p + separator.length())
			list.add(s.substring(start, p));
		// The text after the last separator is added only when it is non-empty, so a trailing
		// separator adds no item.
		if (start < s.length())
			list.add(s.substring(start));
		return list;
	}

	/** Splits s at either separator. */
	public static List<String> stringToList(String s, String separator, String separator2) {
		// Folds the second separator into the first and then splits once: "a;b,c" with "," and ";"
		// gives [a, b, c]. When only the second separator is given, it is used alone.
		if (s != null && separator2 != null && separator2.length() > 0) {
			if (separator == null || separator.length() == 0)
				separator = separator2;
			else
				s = s.replace(separator2, separator);
		}
		return stringToList(s, separator);
	}

	/** The trimmed, non-empty items of s. */
	public static List<String> clearStringToList(String s, String separator) {
		List<String> list = new ArrayList<String>();
		// Blank items are dropped, including the empty ones stringToList keeps between adjacent
		// separators: " a , ,b" gives [a, b].
		for (String item : stringToList(s, separator))
			if (item.trim().length() > 0)
				list.add(item.trim());
		return list;
	}

	public static String listToString(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		// A separator goes in front of an item only once some text has been written, so ["", "b"]
		// joins to "b", not ",b". A null item is written as "null".
		for (String item : list) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	/** One entry per line: the key before keySeparator, the value after it. */
	public static Map<String, String> stringToMap(String s, String separator, String keySeparator) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : stringToList(s, separator)) {
			// With no key separator, each whole line becomes a key with an empty value.
			int p = keySeparator != null && keySeparator.length() > 0 ? line.indexOf(keySeparator) : -1;
			String key = (p < 0 ? line : line.substring(0, p)).trim();
			// Blank keys are skipped. Only the first key separator splits, so "a=b=c" gives key a
			// and value "b=c". A repeated key keeps its last value but its first position:
			// "a=1;b=2;a=3" gives {a=3, b=2}.
			if (key.length() > 0)
				map.put(key, p < 0 ? "" : line.substring(p + keySeparator.length()).trim());
		}
		return map;
	}

	public static String mapToString(Map<String, String> map, String keySeparator, String separator) {
		// Every entry, the last one too, is followed by separator, so {a=1, b=2} with "=" and ";"
		// gives "a=1;b=2;". stringToMap reads that back unchanged, because it drops the trailing
		// empty item.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet())
			sb.append(e.getKey()).append(keySeparator).append(e.getValue()).append(separator);
		return sb.toString();
	}

	public static <T> List<T> extractDistinctList(List<T> list) {
		// LinkedHashSet keeps the first occurrence of each item, in the original order. Equality
		// follows the items' equals and hashCode.
		return new ArrayList<T>(new LinkedHashSet<T>(list));
	}

	/** One value for several fields: name=value pairs, URL-encoded, joined by '&'. */
	public static String createCompositeValue(String[] names, String[] values) {
		StringBuilder sb = new StringBuilder();
		// values needs at least as many entries as names. A null value is written as empty.
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append('&');
			// Both sides are URL-encoded, so '&' and '=' inside a value cannot break the pairs.
			// Names {a, b} with values {"x&y", null} give "a=x%26y&b=".
			sb.append(urlCode(names[i], true)).append('=').append(urlCode(values[i] == null ? "" : values[i], true));
		}
		return sb.toString();
	}

	public static Map<String, String> extractCompositeValue(String value) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String item : stringToList(value, "&")) {
			// Each pair is split at its first '='. An item with no '=', or with an empty name, is
			// skipped.
			int p = item.indexOf('=');
			if (p > 0)
				map.put(urlCode(item.substring(0, p), false), urlCode(item.substring(p + 1), false));
		}
		return map;
	}

	private static String urlCode(String s, boolean encode) {
		try {
			// UTF-8 is a charset every Java platform must provide, so the checked exception is
			// only wrapped. URLDecoder still throws IllegalArgumentException on a malformed '%'
			// sequence.
			return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Null-safe equality; numbers are compared by value, other objects also by their text. */
	public static boolean objectEquals(Object o1, Object o2) {
		// The same reference is equal, and that includes both being null.
		if (o1 == o2)
			return true;
		if (o1 == null || o2 == null)
			return false;
		// Numbers compare by their double value, so Integer 1 equals Long 1 and BigDecimal 1.00.
		if (o1 instanceof Number && o2 instanceof Number)
			return ((Number) o1).doubleValue() == ((Number) o2).doubleValue();
		// Falls back to comparing text, so the String "1" equals Integer 1 here, although equals
		// alone would say no.
		return o1.equals(o2) || o1.toString().equals(o2.toString());
	}

	/** The readable bean properties of o. */
	public static Map<String, Object> objectToMap(Object o) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		try {
			// Introspection stops at Object, so getClass is not listed. A null o throws inside the
			// try and yields an empty map. If a getter throws, the properties read before it are
			// returned.
			for (PropertyDescriptor p : Introspector.getBeanInfo(o.getClass(), Object.class).getPropertyDescriptors())
				if (p.getReadMethod() != null)
					map.put(p.getName(), p.getReadMethod().invoke(o));
		} catch (Exception e) {
			logger.error("", "", e);
		}
		return map;
	}

	/** The members of a JSON object, each as text. */
	public static Map<String, String> fromJson(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Null or blank JSON gives an empty map. JSON that is not an object makes getAsJsonObject
		// throw.
		if (json != null && json.trim().length() > 0)
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				// A primitive becomes its plain text: a string without its quotes, and 5 as "5". A
				// JSON null becomes a Java null. Nested arrays and objects stay as their JSON
				// text.
				map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		return map;
	}

	/** Whether list holds an item whose properties (read through their getters) equal those of object. */
	public static boolean listFindObject(List<?> list, Object object, String property) throws Exception {
		// Compares on one property, case-sensitive, without trimming or reducing.
		return listFindObject(list, object, false, false, false, new String[] { property });
	}

	public static boolean listFindObject(List<?> list, Object object, boolean ignoreCase, boolean trim, boolean reduce,
			String[] properties) throws Exception {
		// An item matches only when every listed property matches. An empty properties array makes
		// the first item match; an empty list never matches.
		for (Object item : list) {
			boolean equal = true;
			for (int i = 0; equal && i < properties.length; i++) {
				String v1 = propertyText(item, properties[i], trim, reduce);
				String v2 = propertyText(object, properties[i], trim, reduce);
				// Values are compared as text through String.valueOf, so a null getter result
				// reads "null" and matches another null.
				equal = ignoreCase ? v1.equalsIgnoreCase(v2) : v1.equals(v2);
			}
			if (equal)
				return true;
		}
		return false;
	}

	private static String propertyText(Object o, String property, boolean trim, boolean reduce) throws Exception {
		// Reads the property through its public no-argument getter: "name" calls getName(). A
		// boolean isX getter is not found, and getMethod throws NoSuchMethodException.
		String s = String.valueOf(o.getClass().getMethod("get" + firstToUpper(property)).invoke(o));
		if (trim)
			s = s.trim();
		return reduce ? reduceVariable(s) : s;
	}

	// ---- hashing, encoding, cipher

	public static String MD5AsString(String s) {
		// An empty encoding means Settings.CHARSET.
		return MD5AsString(s, "");
	}

	/** Hex MD5 of s encoded in encoding (Settings.CHARSET when empty). */
	public static String MD5AsString(String s, String encoding) {
		try {
			// Hashes the text's bytes in the chosen charset, so text with non-ASCII chars hashes
			// differently under different charsets.
			return MD5AsString(s.getBytes(encoding == null || encoding.length() == 0 ? Settings.CHARSET : encoding));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String MD5AsString(byte[] bytes) {
		byte[] digest;
		try {
			// Every Java platform has to provide MD5, so the wrapped exception is not expected.
			digest = MessageDigest.getInstance("MD5").digest(bytes);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		// Writes two lowercase hex digits per byte, high nibble first. Masking with 15 after the
		// shift drops the sign bits, so byte 0xAB gives "ab". The result is always 32 chars.
		for (byte b : digest)
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString();
	}

	public static String hashCode(String s) {
		// Same as MD5AsString with Settings.CHARSET.
		return MD5AsString(s);
	}

	/** The stored form of a crypt field's value (as WFRData stores them: its MD5). */
	public static String encrypt(String value) {
		// Null stays null. Any other value is stored only as its hash, so it cannot be read back.
		return value == null ? null : MD5AsString(value);
	}

	public static String getSignatureFromFile(File file) throws IOException {
		// The whole file is read into memory before hashing.
		return MD5AsString(getBytesFromFile(file.getAbsolutePath()));
	}

	/** Self-inverse: the same call enciphers and deciphers. */
	public static String xorDecrypt(String s) {
		// XORs each UTF-16 char with the KEY byte at its index modulo the key length. Only the low
		// eight bits of a char change, so applying the method twice returns the input.
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
			c[i] ^= KEY[i % KEY.length] & 0xFF;
		return new String(c);
	}

	/** The .wfre file cipher; self-inverse, used both to read and to write the files. */
	public static byte[] fileDescrypt(byte[] bytes) {
		// Uses the same key cycle as xorDecrypt, but over bytes and counted from index 0 of the
		// array. A new array is returned, and the input is left as it is. The key position depends
		// on the absolute offset, so a file must be processed whole, starting at offset 0.
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			result[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
		return result;
	}

	public static String encodeStringToBase64(byte[] bytes) {
		return Base64Encoder.encode(bytes);
	}

	public static byte[] getFromBase64(String s) {
		return Base64Decoder.decodeToBytes(s);
	}

	public static String getStringFromBase64(String s) throws UnsupportedEncodingException {
		// The decoded bytes are read as Settings.CHARSET text.
		return new String(getFromBase64(s), Settings.CHARSET);
	}

	public static boolean isGZipCompressed(byte[] bytes) {
		// Checks the two GZIP magic bytes, 1F 8B. Masking with 0xFF compares them as unsigned,
		// since Java bytes are signed.
		return bytes != null && bytes.length > 1 && (bytes[0] & 0xFF) == 0x1F && (bytes[1] & 0xFF) == 0x8B;
	}

	public static String uncompressing(byte[] bytes) throws IOException {
		// Inflates the whole buffer in memory and decodes it with Settings.CHARSET. Input that is
		// not GZIP throws IOException.
		return new String(readBytes(new GZIPInputStream(new ByteArrayInputStream(bytes))), Settings.CHARSET);
	}

	public static void compressWithGZIP(File from, File to) throws IOException {
		// The nested try blocks close the output first, which writes the GZIP trailer, and then
		// the input. Both close even when the copy fails.
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new GZIPOutputStream(new FileOutputStream(to));
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// ---- files and folders

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Copies 8 KB at a time until the end of the stream. Neither stream is closed here;
		// callers own them.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		// Reads to the end and closes in even on failure, so the caller hands over the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	public static byte[] getBytesFromFile(String path) throws IOException {
		// Reads the whole file into memory.
		return readBytes(new FileInputStream(path));
	}

	public static StringBuffer getFileContent(String path) throws IOException {
		// Decodes the whole file with Settings.CHARSET.
		return new StringBuffer(new String(getBytesFromFile(path), Settings.CHARSET));
	}

	public static void saveBytesToFile(byte[] bytes, File file) throws IOException {
		// Creates missing parent folders first, so a save into a new path does not fail. An
		// existing file is overwritten.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	public static void saveBytesToFile(byte[] bytes, String path) throws IOException {
		saveBytesToFile(bytes, new File(path));
	}

	public static void saveBytesToFile(CharSequence text, String path) throws IOException {
		// The text is encoded with Settings.CHARSET.
		saveBytesToFile(text.toString().getBytes(Settings.CHARSET), new File(path));
	}

	public static void appendBytesToFile(String text, String path) throws IOException {
		// Opens in append mode, so the existing content is kept. Unlike saveBytesToFile, it
		// creates no parent folders, so a missing folder throws FileNotFoundException.
		OutputStream out = new FileOutputStream(path, true);
		try {
			out.write(text.getBytes(Settings.CHARSET));
		} finally {
			out.close();
		}
	}

	public static void copyFileTo(File from, File to) throws IOException {
		// The target's parent folders are created, and an existing target is overwritten.
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Copies the content of folder from into to (into to/from's name when includeFolder), replacing files. */
	public static void copyFolderTo(File from, File to, boolean includeFolder) {
		// With includeFolder, copying /a/img into /b makes /b/img. Without it, the contents of img
		// land directly in /b.
		copyFolder(from, includeFolder ? new File(to, from.getName()) : to, true);
	}

	/** As copyFolderTo, but keeps the files that already exist in the target. */
	public static void copyIfNotExistsFolderTo(File from, File to, boolean includeFolder) {
		copyFolder(from, includeFolder ? new File(to, from.getName()) : to, false);
	}

	private static void copyFolder(File from, File to, boolean replace) {
		// listFiles returns null when from is not a readable folder. Then nothing is copied and to
		// is not created.
		File[] files = from.listFiles();
		if (files == null)
			return;
		// The target folder is created even when from is empty, so empty subfolders are
		// reproduced.
		to.mkdirs();
		for (File f : files) {
			File target = new File(to, f.getName());
			// In keep mode, an existing target file is left alone. Subfolders are still walked, so
			// new files inside them are added.
			if (f.isDirectory())
				copyFolder(f, target, replace);
			else if (replace || !target.exists()) {
				try {
					copyFileTo(f, target);
				} catch (IOException e) {
					// A failed file is logged and the walk goes on with the next one, so the copy
					// can end up partial without an exception.
					logger.error("", "", e);
				}
			}
		}
	}

	/** Deletes folder with everything in it. */
	public static void deleteFolder(File folder) {
		// Empties the folder first, because File.delete removes only empty folders. deleteFolder
		// and cleanPath recurse into each other, and the results of the delete calls are not
		// checked.
		cleanPath(folder);
		folder.delete();
	}

	/** Deletes everything inside folder, keeping the folder. */
	public static void cleanPath(File folder) {
		// listFiles returns null when folder is not a folder, and then there is nothing to do.
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory())
					deleteFolder(f);
				else
					f.delete();
			}
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean extensionIS(File file, String extension) {
		return file.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	public static File generateTempFile(String prefix, String suffix, File folder) throws IOException {
		// File.createTempFile rejects prefixes shorter than three chars, so a short prefix is
		// padded with underscores: "a" becomes "a__". A null suffix means ".tmp", and a null
		// folder means the system temporary folder.
		return File.createTempFile(prefix.length() < 3 ? (prefix + "___").substring(0, 3) : prefix, suffix, folder);
	}

	public static String fixPath(String path) {
		// Both kinds of slash become the platform separator, so "a/b\c" is a\b\c on Windows and
		// a/b/c elsewhere.
		return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/** fixPath, without a trailing separator nor (on Windows) a separator before the drive letter. */
	public static String adjustPath(String path) {
		path = fixPath(path);
		// On Windows, drops a leading separator before a drive letter, as a URL path yields:
		// "/C:/x" becomes "C:\x".
		if (isWindows() && path.length() > 2 && path.charAt(0) == File.separatorChar && path.charAt(2) == ':')
			path = path.substring(1);
		// Trailing separators are removed, but a lone root separator is kept. Unlike fixPath, a
		// null path throws here.
		while (path.length() > 1 && path.endsWith(File.separator))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	/** The canonical path of folder, a relative one taken from the web folder. */
	public static String getAbsoluteFolder(String folder) {
		File f = new File(folder);
		// A relative folder is taken under WFRConfig.dir(). Canonicalization resolves ".." and
		// links; if the file system cannot resolve the path, the plain absolute path is returned.
		if (!f.isAbsolute())
			f = new File(WFRConfig.dir(), folder);
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}

	public static String temporaryFolder() {
		return System.getProperty("java.io.tmpdir");
	}

	/** The folder shared by every user of the machine. */
	public static String sharedFolder() {
		// The environment is read only on Windows. Elsewhere, or when the variable is missing, the
		// user's home folder is used.
		String shared = isWindows() ? System.getenv("ALLUSERSPROFILE") : null;
		return shared != null ? shared : System.getProperty("user.home");
	}

	/** The operating system's own folder. */
	public static String systemFolder() {
		String system = isWindows() ? System.getenv("SystemRoot") : null;
		// Outside Windows, or when SystemRoot is unset, the result is /etc.
		return system != null ? system : File.separator + "etc";
	}

	/** The folder of the application's classes (where rules are compiled), unless set by setClassFolder. */
	public static String classFolder() {
		if (classFolder != null)
			return classFolder;
		try {
			// A WebrunClassLoader failure is wrapped unchecked, so callers such as compileFile
			// need not declare it.
			return WebrunClassLoader.classFolder(Functions.class, false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The folder of clazz's package. */
	public static String classFolder(Class<?> clazz) throws Exception {
		return WebrunClassLoader.classFolder(clazz, true);
	}

	public static void setClassFolder(String folder) {
		classFolder = folder;
	}

	/** The folder of the generated rule sources, the class folder unless set by setSourceFolder. */
	public static String rulesSourceFolder() {
		return sourceFolder != null ? sourceFolder : classFolder();
	}

	public static void setSourceFolder(String folder) {
		sourceFolder = folder;
	}

	public static boolean isWindows() {
		// Decided by the path separator: true exactly where File.separatorChar is a backslash.
		return File.separatorChar == '\\';
	}

	public static boolean isLinux() {
		// Compares the os.name prefix with case.
		return System.getProperty("os.name").startsWith("Linux");
	}

	public static boolean isDotNetPlatform() {
		// A missing property reads as empty and gives false.
		return System.getProperty("java.vm.name", "").indexOf(".NET") >= 0;
	}

	/** The number at the end of the comment line where a generated file keeps its hash; 0 when there is none. */
	public static int getHashInFileComment(String path) {
		try {
			if (new File(path).exists()) {
				// Finds the first line of any kind whose end is an integer, optionally negative
				// and followed by blanks. MULTILINE lets $ match at each line end, so "//
				// generated 12345" yields 12345.
				Matcher m = Pattern.compile("(-?\\d+)\\s*$", Pattern.MULTILINE).matcher(getFileContent(path));
				// A number too big for an int throws NumberFormatException, which the catch below
				// logs before 0 is returned.
				if (m.find())
					return Integer.parseInt(m.group(1));
			}
		} catch (Exception e) {
			logger.error("", "", e);
		}
		// A missing file also gives 0, so callers cannot tell an absent file from a stored 0.
		return 0;
	}

	// ---- XML

	public static Document parseXML(String path, Object schema, boolean validate) throws Exception {
		File file = new File(path);
		// A missing path, or a path to a folder, gives null instead of an exception.
		return file.isFile() ? xmlBuilder(schema, validate).build(file) : null;
	}

	public static Document parseXMLString(String xml, Object schema, boolean validate) throws Exception {
		// Parses from a Reader, so the text is already chars and its encoding declaration does not
		// drive decoding.
		return xmlBuilder(schema, validate).build(new StringReader(xml));
	}

	private static SAXBuilder xmlBuilder(Object schema, boolean validate) {
		SAXBuilder builder = new SAXBuilder(validate);
		// validate is passed to the parser. With a schema, Xerces schema validation is switched on
		// and the schema becomes the no-namespace schema location.
		if (validate && schema != null) {
			builder.setFeature("http://apache.org/xml/features/validation/schema", true);
			// The schema's text is read as a file path and turned into a file: URI.
			builder.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
					new File(schema.toString()).toURI().toString());
		}
		return builder;
	}

	private static XMLOutputter xmlOutputter() {
		// Pretty format indents the output and trims text whitespace. The XML declaration names
		// Settings.CHARSET.
		return new XMLOutputter(Format.getPrettyFormat().setEncoding(Settings.CHARSET));
	}

	public static String documentToString(Document doc) {
		// The string's declaration names Settings.CHARSET even though the string is not encoded
		// yet.
		return xmlOutputter().outputString(doc);
	}

	public static void documentToXMLFile(Document doc, String path) throws IOException {
		// The writer encodes with the same charset the declaration names, so the file matches its
		// header.
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), Settings.CHARSET);
		try {
			xmlOutputter().output(doc, writer);
		} finally {
			writer.close();
		}
	}

	// ---- dates, numbers, versions

	public static Date toDate(String value) {
		return toDate(value, Resources.getThreadResources());
	}

	/** value read with the date-time, then the date pattern of resources, then as JDBC timestamp or date. */
	public static Date toDate(String value, Resources resources) {
		// A null or blank value gives null.
		if (value == null || value.trim().length() == 0)
			return null;
		if (resources == null)
			resources = Resources.getThreadResources();
		value = value.trim();
		// The date-time pattern is tried first. parseDate demands that the whole text be consumed,
		// so a value carrying a time would be rejected by the date-only pattern.
		Date d = parseDate(value, resources.getDateTimePattern());
		if (d == null)
			d = parseDate(value, resources.getDatePattern());
		try {
			// The last resorts are the JDBC escape forms, a timestamp "yyyy-[m]m-[d]d
			// hh:mm:ss[.f...]" and then a date "yyyy-[m]m-[d]d". Anything else gives null.
			return d != null ? d : Timestamp.valueOf(value);
		} catch (IllegalArgumentException e) {
			try {
				return java.sql.Date.valueOf(value);
			} catch (IllegalArgumentException e2) {
				return null;
			}
		}
	}

	/** value read with format (the current language's patterns when format is empty); null when it does not fit. */
	public static Date toDate(String value, String format) {
		if (format == null || format.length() == 0)
			return toDate(value, Resources.getThreadResources());
		// With an explicit format, only that pattern is tried, with none of the JDBC fallbacks.
		return value == null ? null : parseDate(value.trim(), format);
	}

	private static Date parseDate(String value, String pattern) {
		if (pattern == null || pattern.length() == 0)
			return null;
		// A new SimpleDateFormat is made on each call, since its instances are not thread-safe.
		// Non-lenient parsing rejects day 32 or month 13 instead of rolling them over.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value, position);
		// The whole text must be consumed. Trailing characters, which a plain parse would ignore,
		// give null.
		return position.getIndex() == value.length() ? date : null;
	}

	public static boolean isTime(String value) {
		// Accepts hours of one or two digits and minutes and optional seconds of two digits each:
		// "9:05" and "09:05:30" pass, "9:5" does not. Ranges are not checked here.
		return value != null && value.trim().matches("\\d{1,2}:\\d{2}(:\\d{2})?");
	}

	public static Date getTimeAsDate(String value) {
		value = value.trim();
		// More than five chars means seconds are present; "9:05:30" has seven. The date part is
		// the parser's default epoch day, and strict parsing rejects an hour of 25.
		return parseDate(value, value.length() > 5 ? "HH:mm:ss" : "HH:mm");
	}

	public static String formatDateTime(Date date, String pattern) {
		// Uses the JVM's default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** "a.b.c.d" as a * 10^12 + b * 10^8 + c * 10^4 + d (1.0.0.0 is 1000000000000). */
	public static long convertVersion(String version) {
		String[] parts = version.trim().split("\\.");
		long result = 0;
		// Each of the four parts takes four decimal digits. "2.1.3" gives
		// ((2*10000+1)*10000+3)*10000+0 = 2000100030000. Missing parts count as 0, and parts
		// beyond the fourth are ignored. A part of 10000 or more spills into the next one, so
		// "1.10000" equals "2.0". A non-numeric part throws.
		for (int i = 0; i < 4; i++)
			result = result * 10000 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
		return result;
	}

	// ---- SQL

	public static boolean isSQLDate(int type) {
		return WFRData.isSQLDate(type);
	}

	public static boolean isSQLTimestamp(int type) {
		return type == Types.TIMESTAMP;
	}

	public static boolean isSQLTime(int type) {
		return type == Types.TIME;
	}

	public static boolean isSQLBoolean(int type) {
		return type == Types.BIT || type == Types.BOOLEAN;
	}

	/** Integer types, and NUMERIC/DECIMAL without fraction that fit a long. */
	public static boolean isSQLInteger(int type, int scale, int size) {
		// NUMERIC or DECIMAL with no scale and 1 to 18 digits counts as an integer, since 18
		// digits always fit a long, whose maximum is about 9.2e18; 19 digits might not.
		return type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT
				|| ((type == Types.NUMERIC || type == Types.DECIMAL) && scale == 0 && size > 0 && size <= 18);
	}

	public static boolean isSQLDouble(int type, int scale, int size) {
		// scale and size are not read; only the three floating types count.
		return type == Types.FLOAT || type == Types.REAL || type == Types.DOUBLE;
	}

	public static boolean isSQLNumeric(int type, int scale, int size) {
		// Every NUMERIC and DECIMAL counts, so a NUMERIC(10,0) column is both integer and numeric
		// by these tests.
		return type == Types.NUMERIC || type == Types.DECIMAL;
	}

	public static void setParam(PreparedStatement ps, int index, Object value) throws SQLException {
		// An autoincrement placeholder is bound as the value it carries.
		if (value instanceof Criteria.AutoincValue)
			value = ((Criteria.AutoincValue) value).getObject();
		// A Data holding null binds NULL with that Data's own SQL type. A value that
		// Data.getObject unwraps to null binds NULL as Types.NULL. A java.util.Date that is not a
		// java.sql.Date or Time is bound as a Timestamp, which keeps its time of day. Everything
		// else goes through setObject.
		if (value instanceof Data && ((Data) value).getValue() == null)
			ps.setNull(index, ((Data) value).getType());
		else if ((value = Data.getObject(value)) == null)
			ps.setNull(index, Types.NULL);
		else if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time))
			ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
		else
			ps.setObject(index, value);
	}

	public static void setParams(PreparedStatement ps, List<?> params) throws SQLException {
		setParams(ps, params, null);
	}

	/** Sets the parameters in order, listing them in log when given. */
	public static void setParams(PreparedStatement ps, List<?> params, StringBuffer log) throws SQLException {
		// JDBC parameters start at 1, so list item i fills placeholder i + 1.
		for (int i = 0; i < params.size(); i++) {
			setParam(ps, i + 1, params.get(i));
			// The log shows each raw value's toString, before any Data unwrapping.
			if (log != null)
				log.append('\n').append(i + 1).append(": ").append(params.get(i));
		}
	}

	public static boolean tableExists(String table, DBConnection db) throws Exception {
		// no table has an empty name (PostgreSQL's driver reads an empty name pattern as "any table")
		if (table.length() == 0)
			return false;
		java.sql.DatabaseMetaData md = db.getConnection().getMetaData();
		// The name is tried as given, in upper case and in lower case, because catalogs may store
		// unquoted names in either case. getTables takes a pattern, so '_' and '%' in table act as
		// wildcards.
		String[] names = { table, table.toUpperCase(), table.toLowerCase() };
		for (String name : names) {
			// Catalog and schema are not restricted, so a table of that name in any schema counts.
			// Each result set is closed before the next lookup or the return.
			ResultSet rs = md.getTables(null, null, name, null);
			try {
				if (rs.next())
					return true;
			} finally {
				DBConnection.close(rs);
			}
		}
		return false;
	}

	public static String replaceParam(String s, String param, String value) {
		// Replaces every literal occurrence. An empty param leaves s unchanged, since replacing ""
		// would insert value between every pair of chars. A null value removes param.
		return param == null || param.length() == 0 ? s : s.replace(param, value == null ? "" : value);
	}

	/** Writes rs as a dBase III table. */
	public static void exportResultSetToDBF(ResultSet rs, String path) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		char[] types = new char[n];
		int[] sizes = new int[n], decimals = new int[n];
		// The record size starts at 1 for the deletion flag byte that begins each record.
		int recordSize = 1;
		for (int i = 0; i < n; i++) {
			int type = md.getColumnType(i + 1);
			// Logical columns take one char, and dates take eight, as yyyyMMdd.
			if (isSQLBoolean(type)) {
				types[i] = 'L';
				sizes[i] = 1;
			} else if (isSQLDate(type)) {
				types[i] = 'D';
				sizes[i] = 8;
			} else if (WFRData.isSQLNumber(type)) {
				types[i] = 'N';
				// Decimals are the column scale, clamped to 0..15.
				decimals[i] = Math.max(0, Math.min(md.getScale(i + 1), 15));
				int precision = md.getPrecision(i + 1);
				// The width is the precision plus room for sign and point, capped at 20, and at
				// least decimals + 2. Precision 10 with scale 2 gives 12; an unknown precision
				// gives 20.
				sizes[i] = Math.max(decimals[i] + 2, Math.min(precision > 0 ? precision + 2 : 20, 20));
			} else {
				types[i] = 'C';
				// Character fields use the display size clamped to 1..254, since a field length
				// must fit the header's single length byte.
				sizes[i] = Math.max(1, Math.min(md.getColumnDisplaySize(i + 1), 254));
			}
			// The widths plus the flag byte give the fixed record length that the header records.
			recordSize += sizes[i];
		}
		// Records are buffered in memory, because the header needs the record count, which is
		// known only after the scan.
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		int count = 0;
		while (rs.next()) {
			count++;
			// A space is the live-record flag.
			records.write(' ');
			for (int i = 0; i < n; i++) {
				Object v = rs.getObject(i + 1);
				String s = "";
				if (v != null) {
					// A null value becomes blanks. Logical values go through stringToBoolean, so
					// Boolean true gives "T". Dates are read again with getDate and written as
					// yyyyMMdd. Numbers are rounded half-up to the field's decimals and written
					// without an exponent. Everything else uses toString.
					if (types[i] == 'L')
						s = stringToBoolean(v.toString()) ? "T" : "F";
					else if (types[i] == 'D')
						s = dateFormat.format(rs.getDate(i + 1));
					else if (types[i] == 'N')
						s = new BigDecimal(v.toString()).setScale(decimals[i], BigDecimal.ROUND_HALF_UP).toPlainString();
					else
						s = v.toString();
				}
				// Widths count encoded bytes, and a value longer than its field is cut to the
				// field's byte width.
				byte[] b = s.getBytes(Settings.CHARSET);
				int len = Math.min(b.length, sizes[i]);
				// Numbers are right-aligned with leading spaces; other types are left-aligned with
				// trailing spaces. Either way each field takes exactly its width, so 42 in a
				// 5-wide N field is "   42".
				if (types[i] == 'N')
					for (int k = len; k < sizes[i]; k++)
						records.write(' ');
				records.write(b, 0, len);
				if (types[i] != 'N')
					for (int k = len; k < sizes[i]; k++)
						records.write(' ');
			}
		}
		// 0x1A marks the end of the file after the last record.
		records.write(0x1A);
		Calendar now = Calendar.getInstance();
		// The header is 32 bytes, plus one 32-byte descriptor per column, plus the 0x0D
		// terminator. The count and lengths are little-endian.
		ByteBuffer header = ByteBuffer.allocate(32 + 32 * n + 1).order(ByteOrder.LITTLE_ENDIAN);
		// Version byte 3 comes first, then the last-update date as one byte each: years since
		// 1900, month, and day. Calendar months start at 0, hence the + 1.
		header.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
				.put((byte) now.get(Calendar.DAY_OF_MONTH));
		// Writes the record count in 4 bytes, then the header length and the record length in 2
		// bytes each.
		header.putInt(count).putShort((short) (32 + 32 * n + 1)).putShort((short) recordSize);
		for (int i = 0; i < n; i++) {
			// Names are the column labels in upper case, cut to 10 bytes. Byte 10 stays 0 as a
			// terminator, since the buffer starts zeroed. Chars outside ASCII become '?'.
			byte[] name = md.getColumnLabel(i + 1).toUpperCase().getBytes("US-ASCII");
			// Each descriptor is written at absolute positions: the name at offset 0, the type at
			// 11, and the length and decimals at 16 and 17. The other bytes stay zero.
			header.position(32 + 32 * i);
			header.put(name, 0, Math.min(name.length, 10));
			header.position(32 + 32 * i + 11);
			header.put((byte) types[i]);
			header.position(32 + 32 * i + 16);
			header.put((byte) sizes[i]).put((byte) decimals[i]);
		}
		// The absolute put writes the terminator without moving the buffer's position.
		header.put(32 + 32 * n, (byte) 0x0D);
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(header.array());
			records.writeTo(out);
		} finally {
			out.close();
		}
	}

	// ---- requests and the web

	public static String getCookie(HttpServletRequest request, String name) {
		// Null when the request carries no cookies or none with that name. The first match wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
			for (Cookie c : cookies)
				if (c.getName().equals(name))
					return c.getValue();
		return null;
	}

	/** The first of the request's languages that the runtime offers, or the default one. */
	public static Locale getLocale(HttpServletRequest request) {
		if (request != null)
			for (Enumeration<?> e = request.getLocales(); e.hasMoreElements();) {
				Locale locale = (Locale) e.nextElement();
				if (Resources.getLanguages().containsKey(locale.toString()))
					return locale;
			}
		// A null request, or no offered language, gives Resources.DEFAULT_LOCALE.
		return Resources.DEFAULT_LOCALE;
	}

	/** The locale named language ("pt_BR", "en-US", "fr"). */
	public static Locale getLocale(String language) {
		// Both '_' and '-' split, so "en-US" and "en_US" give the same locale. A third part is
		// ignored.
		String[] parts = language.trim().split("[_-]");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static String getSessionID(HttpServletRequest request) {
		// getSession(false) does not create a session just to read its id. With no session, the
		// result is the empty string.
		HttpSession session = request != null ? request.getSession(false) : null;
		return session != null ? session.getId() : "";
	}

	/** The address of the web application: scheme, host, port and context path. */
	public static String getURL(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
	}

	public static String getURLTotal(HttpServletRequest request) {
		String query = request.getQueryString();
		// getRequestURL leaves out the query, so it is added back after '?' when there is one.
		return request.getRequestURL() + (query != null ? "?" + query : "");
	}

	public static String adjustReportDir(String url) {
		return url.replace('\\', '/');
	}

	public static String getContentType(String fileName) {
		// The type is looked up from the file name in the JDK's file-name map. Unknown names get a
		// generic binary type.
		String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		return type != null ? type : "application/octet-stream";
	}

	/** Sends file as the response. */
	public static void forwardResource(HttpServletRequest request, HttpServletResponse response, File file) throws IOException {
		response.setContentType(getContentType(file.getName()));
		// The type and length are set before any body bytes are written.
		response.setContentLength((int) file.length());
		InputStream in = new FileInputStream(file);
		try {
			// Only the file stream is closed here; the response's stream is left open.
			copy(in, response.getOutputStream());
		} finally {
			in.close();
		}
	}

	public static String getURLContent(String url) throws IOException {
		// Reads the whole body and decodes it with Settings.CHARSET, whatever charset the server
		// declares.
		return new String(readBytes(new URL(url).openStream()), Settings.CHARSET);
	}

	/** GETs url (on port when the URL names none), with basic authentication when user is given; timeout in seconds. */
	public static String getURL(String url, String user, Long port, String password, String timeout) throws IOException {
		URL u = new URL(url);
		if (port != null && port.longValue() > 0 && u.getPort() < 0)
			u = new URL(u.getProtocol(), u.getHost(), port.intValue(), u.getFile());
		URLConnection c = u.openConnection();
		// user and password are joined with ':' and Base64-encoded for HTTP Basic. A null password
		// is written as the text "null".
		if (user != null && user.length() > 0)
			c.setRequestProperty("Authorization", "Basic " + Base64Encoder.encode(user + ":" + password));
		// A numeric timeout counts seconds, so "2.5" sets 2500 ms for both connecting and reading.
		// Any other value keeps the defaults.
		if (isNumeric(timeout)) {
			int millis = (int) (Double.parseDouble(timeout.trim()) * 1000);
			c.setConnectTimeout(millis);
			c.setReadTimeout(millis);
		}
		return new String(readBytes(c.getInputStream()), Settings.CHARSET);
	}

	/** Sends HTTP(S) connections through the proxy at host:port, answering its authentication with user. */
	public static void setProxyServer(String host, String port, final String user, final String password) {
		if (host == null || host.trim().length() == 0)
			return;
		// These are JVM-wide system properties, so every later HTTP and HTTPS connection in the
		// process uses this proxy.
		System.setProperty("http.proxyHost", host.trim());
		System.setProperty("https.proxyHost", host.trim());
		if (port != null && port.trim().length() > 0) {
			System.setProperty("http.proxyPort", port.trim());
			System.setProperty("https.proxyPort", port.trim());
		}
		// Replacing the default Authenticator is also JVM-wide. It answers only proxy challenges
		// and returns null to servers.
		if (user != null && user.length() > 0)
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return getRequestorType() != RequestorType.PROXY ? null
							: new PasswordAuthentication(user, (password == null ? "" : password).toCharArray());
				}
			});
	}

	/** No reCAPTCHA keys are configured in this runtime, so the logon never asks for one. */
	public static boolean isReCaptchaDefined(int tries) {
		return false;
	}

	/** A reCAPTCHA answer cannot be verified here (no keys), so a logon that needs one is refused. */
	public static void checkLoginReCaptcha(HttpServletRequest request) throws WFRException {
		throw new WFRException(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED);
	}

	/** A user that has not logged in (external forms). */
	public static boolean isExternalUserOrForm(String user) {
		// A null or blank user name.
		return user == null || user.trim().length() == 0;
	}

	/** A user's settings file; external users keep none. */
	public static File getDBFile(WFRSystem sys, DBConnection db, String path, boolean external) {
		// sys and db are not read. The result is path as a file, or null for external users.
		return external ? null : new File(path);
	}

	public static File getDBFile(WFRSystem sys, DBConnection db, String path, boolean external, boolean load) {
		// load is not read; the result is the same as the four-argument form's.
		return getDBFile(sys, db, path, external);
	}

	public static void saveDBFile(WFRSystem sys, DBConnection db, String path, byte[] bytes, boolean external) {
		if (external)
			return;
		try {
			// A failure is logged under the system's code instead of being thrown.
			saveBytesToFile(bytes, path);
		} catch (IOException e) {
			logger.error("", sys.getCode(), e);
		}
	}

	/** The gallery's table and query are not known, so no image is written. */
	public static void writeImageFromGalery(DBConnection db, String code, File destination) {
		logger.error("", code, destination.getAbsolutePath());
	}

	public static String getMemoryReportSubconnectionFolder(WFRSystem system) {
		// A folder under the temporary folder for each system, named by its code in lower case.
		return temporaryFolder() + File.separator + system.getCode().toLowerCase();
	}

	public static boolean reportHasBridge(WFRSystem system, String id) {
		// True only when a regular file exists at reportsDir/code/id.
		return new File(WFRConfig.reportsDir() + File.separator + system.getCode() + File.separator + id).isFile();
	}

	/** Compiles a Java source into the class folder; name (a rule or class name) heads the compiler's errors. */
	public static void compileFile(String fileName, String name) throws Exception {
		compileFile(fileName, name, classFolder());
	}

	public static void compileFile(String fileName, String name, String destination) throws Exception {
		// ToolProvider returns null when the JVM has no compiler, and that case becomes a compile
		// exception.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null)
			throw new WFRCompileException(new IllegalStateException("no system Java compiler"));
		// The class path is the JVM's own class path plus the file: URLs of every URLClassLoader
		// from this class's loader up to the root. This adds jars known only to those loaders.
		// Non-file URLs are skipped.
		StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
		for (ClassLoader l = Functions.class.getClassLoader(); l != null; l = l.getParent())
			if (l instanceof URLClassLoader)
				for (URL u : ((URLClassLoader) l).getURLs())
					if ("file".equals(u.getProtocol()))
						classPath.append(File.pathSeparator).append(new File(u.toURI()).getPath());
		// The class folder goes last, so sources can refer to rules already compiled there.
		classPath.append(File.pathSeparator).append(classFolder());
		// The destination folder is created before the compiler runs.
		new File(destination).mkdirs();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Output and errors collect in one buffer. A nonzero exit code raises WFRCompileException
		// with name on the first line, followed by the compiler's text. -nowarn keeps most
		// warnings out of that text.
		if (compiler.run(null, errors, errors, "-nowarn", "-encoding", Settings.CHARSET, "-d", destination, "-classpath",
				classPath.toString(), fileName) != 0)
			throw new WFRCompileException(new Exception(name + "\n" + errors.toString()));
	}

	// ---- errors

	public static HTMLError formatHTMLError(Exception e, WFRComponent component, WFRForm form) {
		// Only packages the parts; formatError and getInteractionErrorMessage build the text from
		// these fields later.
		HTMLError error = new HTMLError();
		error.EXCEPTION = e;
		error.COMPONENT = component;
		error.FORM = form;
		// Uses the current thread's resources.
		error.setResources(Resources.getThreadResources());
		return error;
	}

	public static HTMLError formatHTMLError(Exception e, WFRForm form) {
		return formatHTMLError(e, null, form);
	}

	/** The message of e, after the form's and the component's descriptions. */
	public static String formatError(Exception e, WFRComponent component, WFRForm form, Resources resources) {
		StringBuilder sb = new StringBuilder();
		// Each part present adds its description and ": ", so a form, a component and an error
		// give "Form: Field: message".
		if (form != null)
			sb.append(form.getDescription()).append(": ");
		if (component != null)
			sb.append(component.getDescription()).append(": ");
		return sb.append(getExceptionMessage(e, resources)).toString();
	}

	/** The message shown for e: a WebrunException's own, localized with resources. */
	public static String getExceptionMessage(Throwable e, Resources resources) {
		if (e == null)
			return "";
		// A WebrunException supplies its own localized text, using the thread's resources when
		// none are given.
		if (e instanceof WebrunException)
			return ((WebrunException) e).getShowMessage(resources != null ? resources : Resources.getThreadResources());
		// Other throwables use their message, or toString when the message is null.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/** A message raised by the database for the user: its text stands between two pipes. */
	public static boolean isPipeUserErrorMessage(String message) {
		int p;
		// Needs an opening pipe and a later one: "ERROR: |Stock too low| at x" qualifies, while
		// text with a single pipe does not.
		return message != null && (p = message.indexOf('|')) >= 0 && message.indexOf('|', p + 1) > p;
	}

	/** The user's part of a pipe message, otherwise the message itself. */
	public static String handleUserErrorMessage(String message) {
		if (!isPipeUserErrorMessage(message))
			return message;
		int p = message.indexOf('|');
		// Returns the text between the first two pipes, so that example gives "Stock too low". Any
		// pipes after the second are ignored.
		return message.substring(p + 1, message.indexOf('|', p + 1));
	}

	public static String handleUserErrorMessage(Exception e, Resources resources) {
		return handleUserErrorMessage(getExceptionMessage(e, resources));
	}

	/** The JavaScript statement that shows message to the user. */
	public static String getInteractionErrorMessage(String message) {
		// stringToJs escapes quotes, backslashes and newlines, which keeps the message inside the
		// single-quoted alert argument.
		return "alert('" + stringToJs(message) + "');";
	}

	public static String getInteractionErrorMessage(HTMLError error, Resources resources) {
		return getInteractionErrorMessage(formatError(error.EXCEPTION, error.COMPONENT, error.FORM, resources));
	}

	public static String getInteractionErrorMessage(Exception e, Resources resources) {
		return getInteractionErrorMessage(getExceptionMessage(e, resources));
	}

	public static String getInteractionErrorMessage(String message, Exception e, Resources resources) {
		// The caller's message comes first, then the exception's text on a new line.
		return getInteractionErrorMessage(message + "\n" + getExceptionMessage(e, resources));
	}

	public static String getStackTrace(Throwable e, Resources resources) {
		return getStackTrace(e, resources, true);
	}

	/** The stack trace of e, headed by its shown message when includeMessage. */
	public static String getStackTrace(Throwable e, Resources resources, boolean includeMessage) {
		StringWriter trace = new StringWriter();
		PrintWriter out = new PrintWriter(trace);
		// Only a WebrunException gets a header line; for other throwables, printStackTrace already
		// starts with toString, which includes the message.
		if (includeMessage && e instanceof WebrunException)
			out.println(getExceptionMessage(e, resources));
		// printStackTrace also writes the cause chain.
		e.printStackTrace(out);
		out.flush();
		return trace.toString();
	}

	public static String exceptionToXML(WFRException e, Resources resources) {
		return e.toXML(resources);
	}

	/** Shows t to the user as the answer (or, inside a page, as one more script statement). */
	public static void formatFinalException(Throwable t, PrintWriter out, HttpServletResponse response, Resources resources,
			WFRForm form, ApplicationResources applicationResources) {
		// With no writer there is nowhere to show the error, so nothing happens.
		if (out == null)
			return;
		// The exception text is translated from the form's base language and then wrapped as an
		// alert statement.
		String script = getInteractionErrorMessage(translate(getExceptionMessage(t, resources), form, applicationResources));
		// An InnerPrintWriter gets the bare statement. Any other writer gets it inside a script
		// element.
		if (out instanceof InnerPrintWriter)
			out.println(script);
		else {
			// The content type can be set only before the response is committed; after that, the
			// headers are already sent and the call is skipped.
			if (response != null && !response.isCommitted())
				response.setContentType("text/html; charset=" + Settings.CHARSET);
			out.println("<script>" + script + "</script>");
		}
		out.flush();
	}

	/** The "loading" notice shown while a form builds. */
	public static void createLoading(PrintWriter out, String skinDir, boolean hidden, Resources resources) {
		// The label is HTML-escaped. With hidden, the notice is rendered with display:none.
		out.println("<div id=\"loading\"" + (hidden ? " style=\"display:none\"" : "") + ">"
				+ stringToHTMLString(resources.getString(ExceptionMessage.LABEL_LOADING)) + "</div>");
	}
}
