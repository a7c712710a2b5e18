/*
 * Pairs a Locale with a display description. Instances sort by description, ignoring case, and
 * print as the locale's code.
 */
package wfr.util;

import java.io.Serializable;
import java.util.Locale;

public class Language implements Serializable, Comparable<Language>{

	/** Serial Version UID */
	private static final long serialVersionUID = -1978276323282942717L;

	/**
	 * Unicode escapes keep the accented letters independent of the source file's encoding.
	 */
	public static final String PORTUGUESE = "Portugu\u00eas (Brasil)";
	public static final String SPANISH    = "Espa\u00f1ol";
	public static final String ENGLISH    = "English (USA)";
	public static final String FRENCH    = "Fran\u00e7ais";

	private Locale locale;

	private String description;

	/**
	 * Constructor
	 * 
	 * @param locale
	 */
	public Language(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * The one-argument constructor leaves the description null, yet compareTo calls methods on the
	 * descriptions of both this instance and the argument, so both need one.
	 */
	public Language(Locale locale, String description) {
		this(locale);
		this.description = description;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * A null argument sorts before this instance.
	 */
	public int compareTo(Language obj) {
		if (obj == null){
			return 1;
		}
		return this.getDescription().compareToIgnoreCase(obj.getDescription());
	}

	/** Text returned by toString() when no locale is set */
	private static final String UNDEFINED_LOCALE = "Undefined Locale";
	
	@Override
	public String toString() {
		return (this.getLocale() == null ? UNDEFINED_LOCALE : this.getLocale().toString());
	}

	public String getDescription() {
		return description;
	}



}
