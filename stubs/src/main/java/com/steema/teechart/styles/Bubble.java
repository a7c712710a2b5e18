/*
 * Stand-in for TeeChart's bubble series (com.steema.teechart.styles.Bubble): each point also has a radius, collected
 * beside its x and y.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class Bubble extends Series {

	private final ValueList radiusValues = new ValueList();
	private final SeriesPointer pointer = new SeriesPointer();

	public Bubble(TChart.Model chart) {
		super(chart);
	}

	public void add(double x, double y, double radius) {
		add(x, y, radius, null);
	}

	public void add(double x, double y, double radius, String label) {
		add(x, y, label);
		radiusValues.add(radius);
	}

	public SeriesPointer getPointer() {
		return pointer;
	}
}
