/*
 * Stand-in for TeeChart's fast line series (com.steema.teechart.styles.FastLine): its drawing setting changes nothing
 * in this stand-in's plain image and is not kept.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class FastLine extends Series {

	public FastLine(TChart.Model chart) {
		super(chart);
	}

	public void setDrawAllPoints(boolean drawAll) {
	}
}
