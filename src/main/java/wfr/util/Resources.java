/*
 * Resolves a locale for each request and serves localized strings, date and time patterns and
 * number symbols from a resource bundle for that locale. The static languages map starts with four
 * built-in locales. On the first getInstance call it may be replaced by languages read from the
 * config, and if exactly one is configured it also becomes DEFAULT_LOCALE. When given a non-null
 * request, each request-bound constructor stores the new instance in the session under "locale"
 * and always in a thread-local, so getThreadResources later returns it on that thread.
 * getInstance(request) chooses the locale from, in order, a request parameter, the session, a
 * cookie and then a config value.
 */
package wfr.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSSystemManager;

public class Resources implements Serializable {

	private static final long serialVersionUID = 2054095487678069664L;

	public static final boolean I18N_FIXED = false;

	public static final Locale BRAZIL = new Locale(a.a(""), a.a(""));

	public static final Locale SPANISH = new Locale(a.a(""), a.a(""));

	/**
	 * Not final: fillLanguagesMap replaces it when exactly one language is configured. getBundle,
	 * getLocaleByLanguage and both i18n path lookups fall back to it.
	 */
	public static Locale DEFAULT_LOCALE = BRAZIL;

	private DecimalFormatSymbols decimalSymbols;

	/**
	 * Transient, so after deserialization it is null and getBundle rebuilds it with DEFAULT_LOCALE
	 * rather than the locale it had before; that rebuild also replaces decimalSymbols and
	 * dateFormat.
	 */
	private transient ResourceBundle bundle;

	/**
	 * Keyed by Locale.toString(), the same key the constructors check, and kept in insertion
	 * order.
	 */
	private static LinkedHashMap<String, Language> languages = new LinkedHashMap<String, Language>();

	private static final ThreadLocal<Resources> CURRENT_RESOURCES = new ThreadLocal<Resources>();

	private SimpleDateFormat dateFormat;

	/**
	 * Makes fillLanguagesMap read the config once; only reset clears it.
	 */
	private static boolean hasFillLanguages = false;

	/**
	 * Static initializers run in textual order, so this instance is built before the static block
	 * fills languages. The empty map fails containsKey, and the constructor falls back to
	 * DEFAULT_LOCALE, which is BRAZIL at that point.
	 */
	private static Resources DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);

	static {
		defaultLanguages();
	}

	private static Locale getLocale(HttpServletRequest request, String language) {
		// A null or whitespace-only language means the locale comes from the request instead.
		return (language == null || language.trim().length() <= 0) ? Functions.getLocale(request) : Functions.getLocale(language);
	}

	// Pads the short date pattern to a four-digit year and two-digit month and day
	public String getDatePattern() {
		// Counts how many of each pattern letter the locale's short format already has, then
		// inserts only the shortfall.
		StringBuilder pattern = new StringBuilder(dateFormat.toPattern());
		int yCount = 0;
		int dCount = 0;
		int MCount = 0;
		for (int i = 0; i < pattern.length(); i++)
			switch (pattern.charAt(i)) {
			case 'y':
				yCount++;
				break;
			case 'd':
				dCount++;
				break;
			case 'M':
				MCount++;
				break;
			}
		// For example, a pattern with "yy" gives yCount 2, so two 'y' are inserted; a count
		// already at or above the target runs zero iterations.
		for (int i = 0; i < (4 - yCount); i++)
			pattern.insert(pattern.indexOf(a.a("")), 'y');
		for (int i = 0; i < (2 - MCount); i++)
			pattern.insert(pattern.indexOf(a.a("")), 'M');
		for (int i = 0; i < (2 - dCount); i++)
			pattern.insert(pattern.indexOf(a.a("")), 'd');
		return pattern.toString();
	}

	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public static Resources getInstance(HttpServletRequest request, String language) {
		fillLanguagesMap();
		// The constructor still checks the resolved locale against languages and drops back to the
		// request's locale if it is not listed.
		return new Resources(request, getLocale(request, language));
	}

	public String getString(ExceptionMessage key, ExceptionMessage... params) {
		// Each ExceptionMessage argument is first turned into its own localized text and then used
		// as a MessageFormat argument of the key's pattern.
		return getString(key, toObjectArray(params));
	}

	public static String i18nFilePath(Locale locale) {
		// Falls back to the default locale's path when the current locale has none or only blanks.
		String path = WFRRuleJSSystemManager.getI18NJs(locale.toString());
		if (path == null || path.trim().length() == 0)
			path = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		return path.trim();
	}

	public static Locale getLocale(HttpServletRequest request) {
		return getInstance(request).getLocale();
	}

	public static Resources getThreadResources() {
		Resources res = CURRENT_RESOURCES.get();
		// Threads that never built or were never given an instance share the one default instance.
		if (res == null)
			return DEFAULT_RESOURCES;
		return res;
	}

	public String getI18NFilePath() {
		String path = WFRRuleJSSystemManager.getI18NJs(getLocale().toString());
		if (path == null || path.trim().length() == 0)
			path = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		return path.trim();
	}

	private void setBundle(Locale locale) {
		// All three locale-dependent fields are reset together, so the bundle, number symbols and
		// date format always match one locale.
		this.bundle = ResourceBundle.getBundle(a.a(""), locale);
		this.decimalSymbols = new DecimalFormatSymbols(locale);
		this.dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
	}

	private Resources(HttpServletRequest request, String language) {
		Locale loc;
		// Here the string is a key of the languages map; an unknown key falls back to the
		// request's locale.
		if (languages.containsKey(language)) {
			loc = languages.get(language).getLocale();
		} else {
			loc = Functions.getLocale(request);
		}
		setBundle(loc);
		if (request != null)
			request.getSession().setAttribute("locale", this);
		setThreadResources(this);
	}

	public String getString(String key) {
		String result;
		try {
			result = getBundle().getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a bracketed text built from the bundle's locale and the key
			// instead of throwing.
			result = handleMissingResource(key);
		}
		result = replaceUnicodeQuote(result);
		return result;
	}

	private Object[] toObjectArray(ExceptionMessage... values) {
		String[] myMessages = new String[values.length];
		for (int i = 0; i < values.length; i++)
			myMessages[i] = getString(values[i]);
		// Returned as an Object[] so it is passed as the argument array of the Object... overload
		// rather than as one element.
		return (Object[])myMessages;
	}

	public String getString(ExceptionMessage key) {
		return (key == null) ? a.a("") : getString(key.getValue());
	}

	/**
	 * The locale is accepted only if its toString() is a key in languages; otherwise the request's
	 * locale is used unchecked.
	 */
	private Resources(HttpServletRequest request, Locale locale) {
		if (!languages.containsKey(locale.toString()))
			locale = Functions.getLocale(request);
		setBundle(locale);
		if (request != null)
			request.getSession().setAttribute("locale", this);
		setThreadResources(this);
	}

	private String handleMissingResource(String key) {
		return "[" + getBundle().getLocale().toString() + a.a("") + key + "]";
	}

	protected static void reset() {
		// The order matters: the config may set DEFAULT_LOCALE, so the default instance must be
		// rebuilt after fillLanguagesMap runs.
		hasFillLanguages = false;
		languages = new LinkedHashMap<String, Language>();
		defaultLanguages();
		fillLanguagesMap();
		DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
	}

	public String getString(String key, String defaultValue) {
		String result;
		try {
			result = getBundle().getString(key);
		} catch (MissingResourceException e) {
			// Unlike the other overloads, a missing key gives the caller's value, not a bracketed
			// placeholder.
			result = defaultValue;
		}
		result = replaceUnicodeQuote(result);
		return result;
	}

	public static void setThreadResources(Resources resources) {
		CURRENT_RESOURCES.set(resources);
	}

	private String replaceUnicodeQuote(String myString) {
		return myString.replace(a.a(""), a.a(""));
	}

	private static void fillLanguagesMap() {
		if (!hasFillLanguages) {
			hasFillLanguages = true;
			// Each entry maps a language code to a list whose first element is used as the display
			// name.
			Map localesList = WFRConfig.config().getList(a.a(""));
			// An empty config keeps the four built-in languages; any entries replace them entirely
			// through the clear below.
			if (localesList.size() > 0) {
				boolean onlyOne = (localesList.size() == 1);
				languages.clear();
				for (Iterator iterator = localesList.keySet().iterator(); iterator.hasNext();) {
					String language = (String)iterator.next();
					Locale locale = Functions.getLocale(language);
					Language langObj = new Language(locale, (String)((List)localesList.get(language)).get(0));
					languages.put(language, langObj);
					if (onlyOne)
						DEFAULT_LOCALE = locale;
				}
			}
		}
	}

	public String getTimePattern() {
		// Style 13 falls through to the default branch; styles 10 and 11 share one pattern, and 12
		// and 14 each have their own.
		return getTimePattern(13);
	}

	public String getDateTimePattern(int timeStyle) {
		return getDatePattern() + a.a("") + getTimePattern(timeStyle);
	}

	public ResourceBundle getBundle() {
		// Covers a deserialized instance, whose transient bundle is null.
		if (this.bundle == null)
			setBundle(DEFAULT_LOCALE);
		return this.bundle;
	}

	public Locale getLocale() {
		return getBundle().getLocale();
	}

	public String getString(String key, ExceptionMessage... params) {
		return getString(key, toObjectArray(params));
	}

	public String getTimePattern(int timeStyle) {
		String result;
		switch (timeStyle) {
			case 11:
			case 10:
				result = a.a("");
				break;
			case 14:
				result = a.a("");
				break;
			case 12:
				result = a.a("");
				break;
			default:
				result = a.a("");
		} 
		return result;
	}

	public static Resources getInstance(HttpServletRequest request) {
		fillLanguagesMap();
		// Unlike the constructors, this dereferences the request directly, so it needs a non-null
		// request.
		String language = request.getParameter("locale");
		if (language != null && language.trim().length() > 0)
			return new Resources(request, language);
		Resources resources = (Resources)request.getSession().getAttribute("locale");
		// A session instance is reused and rebound to this thread without rebuilding the bundle.
		if (resources != null) {
			setThreadResources(resources);
			return resources;
		}
		String cookieLocale = Functions.getCookie(request, "WebrunLocale");
		if (cookieLocale != null && cookieLocale.trim().length() > 0)
			return new Resources(request, cookieLocale);
		return new Resources(request, WFRConfig.config().get(a.a(""), a.a("")));
	}

	private static void defaultLanguages() {
		languages.put(BRAZIL.toString(), new Language(BRAZIL, "Portugu\u00eas (Brasil)"));
		languages.put(Locale.US.toString(), new Language(Locale.US, "English (USA)"));
		languages.put(SPANISH.toString(), new Language(SPANISH, "Espa\u00f1ol"));
		languages.put(Locale.FRANCE.toString(), new Language(Locale.FRANCE, "Fran\u00e7ais"));
	}

	public String getString(ExceptionMessage key, Object... params) {
		String result;
		try {
			String pattern = getBundle().getString(key.getValue());
			// The formatter uses the bundle's locale, so numbers and dates in the arguments are
			// formatted for that locale.
			MessageFormat formatter = new MessageFormat(pattern, getLocale());
			result = formatter.format(params);
		} catch (MissingResourceException e) {
			result = handleMissingResource(key.getValue());
		}
		result = replaceUnicodeQuote(result);
		return result;
	}

	public static Locale getLocaleByLanguage(String language) {
		Language lang = languages.get(language);
		if (lang == null)
			return DEFAULT_LOCALE;
		return lang.getLocale();
	}

	/**
	 * Unlike the request constructors, this one touches neither the session nor the thread-local.
	 */
	private Resources(Locale locale) {
		if (!languages.containsKey(locale.toString()))
			locale = DEFAULT_LOCALE;
		setBundle(locale);
	}

	public static Map<String, Language> getLanguages() {
		// Returns the live static map, not a copy.
		return languages;
	}

	private Resources(HttpServletRequest request) {
		// The request's locale is used without checking it against languages.
		Locale loc = Functions.getLocale(request);
		setBundle(loc);
		if (request != null)
			request.getSession().setAttribute("locale", this);
		setThreadResources(this);
	}

	public String getDateTimePattern() {
		return getDateTimePattern(13);
	}

	public String getString(String key, Object... params) {
		String result;
		try {
			String pattern = getBundle().getString(key);
			MessageFormat formatter = new MessageFormat(pattern, getLocale());
			result = formatter.format(params);
		} catch (MissingResourceException e) {
			result = handleMissingResource(key);
		}
		result = replaceUnicodeQuote(result);
		return result;
	}

	public DecimalFormatSymbols getDecimalSymbols() {
		return this.decimalSymbols;
	}
}
