/*
 * Stand-in for TeeChart's ways of placing several bar series (com.steema.teechart.styles.MultiBars):
 * the ones HTMLSerie uses.
 */
package com.steema.teechart.styles;

public enum MultiBars {
	SIDE, STACKED, SELFSTACK, NONE, STACKED100, SIDEALL
}
