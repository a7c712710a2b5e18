/*
 * Stand-in for TeeChart's horizontal area series (com.steema.teechart.styles.HorizArea): an area series on swapped
 * axes.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class HorizArea extends Area {

	public HorizArea(TChart.Model chart) {
		super(chart);
	}
}
