/*
 * Stand-in for TeeChart's line series (com.steema.teechart.styles.Line): it has its line and outline pens and its
 * point marker; its stacking setting changes nothing in this stand-in's plain image and is not kept.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;

public class Line extends Series {

	private final ChartPen linePen = new ChartPen();
	private final ChartPen outLine = new ChartPen();
	private final SeriesPointer pointer = new SeriesPointer();

	public Line(TChart.Model chart) {
		super(chart);
	}

	public ChartPen getLinePen() {
		return linePen;
	}

	public ChartPen getOutLine() {
		return outLine;
	}

	public SeriesPointer getPointer() {
		return pointer;
	}

	public void setStacked(CustomStack stack) {
	}
}
