/*
 * Stand-in for TeeChart's horizontal bar series (com.steema.teechart.styles.HorizBar): a bar series on swapped axes.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class HorizBar extends Bar {

	public HorizBar(TChart.Model chart) {
		super(chart);
	}
}
