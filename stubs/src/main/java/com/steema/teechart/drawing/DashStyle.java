/*
 * Stand-in for TeeChart's line dash styles (com.steema.teechart.drawing.DashStyle): the one HTMLSerie uses.
 */
package com.steema.teechart.drawing;

public enum DashStyle {
	DASHDOT
}
