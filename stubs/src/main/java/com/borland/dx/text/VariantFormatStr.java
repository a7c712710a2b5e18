/*
 * Stand-in for Borland DataExpress's mask formatter (com.borland.dx.text.VariantFormatStr, from JBuilder's dx.jar,
 * which no registry serves): formats a Variant with a mask by handing on to the JDK: SimpleDateFormat for dates and
 * times, MaskFormatter for text, DecimalFormat for numbers.
 */
package com.borland.dx.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.text.MaskFormatter;

import com.borland.dx.dataset.Variant;

public class VariantFormatStr {

	// type codes as ScriptletReportScriplet passes them
	private static final int DATE = 13;
	private static final int TIME = 14;
	private static final int TIMESTAMP = 15;
	private static final int STRING = 16;

	private final String mask;
	private final int variantType;
	private final Locale locale;

	public VariantFormatStr(String mask, int variantType, Locale locale) {
		this.mask = mask;
		this.variantType = variantType;
		this.locale = locale;
	}

	// the masked value, or null when the variant holds none
	public String format(Variant variant) {
		Object value = variant.getObject();
		if (value == null) {
			return null;
		}
		switch (variantType) {
			case DATE:
			case TIME:
			case TIMESTAMP:
				return new SimpleDateFormat(mask, locale).format(value);
			case STRING:
				try {
					MaskFormatter formatter = new MaskFormatter(mask);
					formatter.setValueContainsLiteralCharacters(false);
					return formatter.valueToString(value);
				} catch (ParseException e) {
					// the text does not fit the mask: shown as it is
					return value.toString();
				}
			default:
				return new DecimalFormat(mask, DecimalFormatSymbols.getInstance(locale)).format(value);
		}
	}
}
