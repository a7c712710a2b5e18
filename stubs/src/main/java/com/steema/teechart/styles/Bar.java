/*
 * Stand-in for TeeChart's bar series (com.steema.teechart.styles.Bar): its stacking setting changes nothing in
 * this stand-in's plain image and is not kept.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class Bar extends Series {

	public Bar(TChart.Model chart) {
		super(chart);
	}

	public void setMultiBar(MultiBars multiBar) {
	}
}
