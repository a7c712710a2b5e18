/*
 * Stand-in for TeeChart's area series (com.steema.teechart.styles.Area): its stacking and stairs settings
 * change nothing in this stand-in's plain image and are not kept.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class Area extends Series {

	public Area(TChart.Model chart) {
		super(chart);
	}

	public void setMultiArea(MultiAreas multiArea) {
	}

	public void setStairs(boolean stairs) {
	}
}
