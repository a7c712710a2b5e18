/*
 * Stand-in for TeeChart's point marker shapes (com.steema.teechart.styles.PointerStyle):
 * the ones HTMLSerie uses.
 */
package com.steema.teechart.styles;

public enum PointerStyle {
	RECTANGLE, CIRCLE, TRIANGLE, DOWNTRIANGLE, CROSS, DIAGCROSS, STAR, DIAMOND, SMALLDOT, NOTHING,
	LEFTTRIANGLE, RIGHTTRIANGLE, POLISHEDSPHERE
}
