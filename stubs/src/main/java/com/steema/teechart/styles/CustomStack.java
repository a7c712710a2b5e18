/*
 * Stand-in for TeeChart's ways of stacking several line series (com.steema.teechart.styles.CustomStack):
 * the ones HTMLSerie uses.
 */
package com.steema.teechart.styles;

public enum CustomStack {
	STACK, NONE, STACK100, OVERLAP
}
