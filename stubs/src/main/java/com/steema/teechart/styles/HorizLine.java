/*
 * Stand-in for TeeChart's horizontal line series (com.steema.teechart.styles.HorizLine): a line series on swapped
 * axes.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class HorizLine extends Line {

	public HorizLine(TChart.Model chart) {
		super(chart);
	}
}
