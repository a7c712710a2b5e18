/*
 * Stand-in for TeeChart's point label contents (com.steema.teechart.styles.MarksStyle):
 * the ones HTMLSerie uses.
 */
package com.steema.teechart.styles;

public enum MarksStyle {
	LABEL, PERCENT, LABELPERCENT, LEGEND, VALUE, XVALUE, LABELVALUE, PERCENTTOTAL, LABELPERCENTTOTAL, XY
}
