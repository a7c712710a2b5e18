/*
 * Stand-in for TeeChart's legend contents (com.steema.teechart.legend.LegendStyle): the ones HTMLChart uses.
 */
package com.steema.teechart.legend;

public enum LegendStyle {
	AUTO, LASTVALUES, PALETTE, SERIES, VALUES
}
