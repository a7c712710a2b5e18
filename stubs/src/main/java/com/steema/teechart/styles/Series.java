/*
 * Stand-in for TeeChart's series (com.steema.teechart.styles.Series): the base of every chart type. It collects
 * the points it is given (x, y and label of each); a point given without x gets its position as x, and a date its
 * milliseconds. Its title is its description. Colour, legend, format and marks settings change nothing in this
 * stand-in's plain image, so they are accepted and not kept.
 */
package com.steema.teechart.styles;

import java.util.ArrayList;
import java.util.List;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;

public abstract class Series {

	private final TChart.Model chart;
	private final Marks marks = new Marks();
	private final ValueList xValues = new ValueList();
	private final ValueList yValues = new ValueList();
	private final List<String> labels = new ArrayList<String>();
	private String title;

	protected Series(TChart.Model chart) {
		this.chart = chart;
	}

	public TChart.Model getChart() {
		return chart;
	}

	public Marks getMarks() {
		return marks;
	}

	public void add(double y) {
		add(yValues.size(), y, null);
	}

	public void add(double y, String label) {
		add(yValues.size(), y, label);
	}

	public void add(double x, double y) {
		add(x, y, null);
	}

	public void add(double x, double y, String label) {
		xValues.add(x);
		yValues.add(y);
		labels.add(label);
	}

	public void add(DateTime x, DateTime y) {
		add(x.getTime(), y.getTime(), null);
	}

	public void add(DateTime x, double y, String label) {
		add(x.getTime(), y, label);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return title;
	}

	/**
	 * Empty in this stub; TeeChart sets the series colour.
	 */
	public void setColor(Color color) {
	}

	public void setColorEach(boolean colorEach) {
	}

	/**
	 * Empty in this stub; TeeChart can hide the series from the legend.
	 */
	public void setShowInLegend(boolean showInLegend) {
	}

	public void setValueFormat(String format) {
	}

	// the labels drawn at the points
	public static class Marks {

		public void setVisible(boolean visible) {
		}

		public void setStyle(MarksStyle style) {
		}
	}
}
