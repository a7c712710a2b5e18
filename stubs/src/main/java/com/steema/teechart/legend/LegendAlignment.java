/*
 * Stand-in for TeeChart's legend positions (com.steema.teechart.legend.LegendAlignment): the ones HTMLChart uses.
 */
package com.steema.teechart.legend;

public enum LegendAlignment {
	LEFT, RIGHT, TOP, BOTTOM
}
