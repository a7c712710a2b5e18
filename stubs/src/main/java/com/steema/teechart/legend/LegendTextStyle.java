/*
 * Stand-in for TeeChart's legend text styles (com.steema.teechart.legend.LegendTextStyle): the ones HTMLChart and
 * HTMLSerie use.
 */
package com.steema.teechart.legend;

public enum LegendTextStyle {
	LEFTPERCENT, LEFTVALUE, PERCENT, PLAIN, RIGHTPERCENT, RIGHTVALUE, VALUE, XANDPERCENT, XANDVALUE, XVALUE
}
