/*
 * Stand-in for TeeChart's pie series (com.steema.teechart.styles.Pie): its shape settings change
 * nothing in this stand-in's plain image and are not kept.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class Pie extends Series {

	public Pie(TChart.Model chart) {
		super(chart);
	}

	public void setCircled(boolean circled) {
	}

	public void setExplodeBiggest(int distance) {
	}
}
