/*
 * Stand-in for TeeChart's ways of placing several area series (com.steema.teechart.styles.MultiAreas):
 * the ones HTMLSerie uses.
 */
package com.steema.teechart.styles;

public enum MultiAreas {
	STACKED, NONE, STACKED100
}
