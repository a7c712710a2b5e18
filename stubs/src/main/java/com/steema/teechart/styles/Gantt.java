/*
 * Stand-in for TeeChart's Gantt series (com.steema.teechart.styles.Gantt): each task is a point from its start
 * date (x) to its end date, on row y; getNextTasks() holds, per task, the position of the task that follows it
 * (-1: none).
 */
package com.steema.teechart.styles;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;

public class Gantt extends Series {

	private final ValueList endValues = new ValueList();
	private final ValueList nextTasks = new ValueList();
	private final ChartPen linePen = new ChartPen();
	private final ChartPen connectingPen = new ChartPen();

	public Gantt(TChart.Model chart) {
		super(chart);
	}

	public void add(DateTime start, DateTime end, int y, String label) {
		add(start.getTime(), y, label);
		endValues.add(end.getTime());
		nextTasks.add(-1);
	}

	public ValueList getNextTasks() {
		return nextTasks;
	}

	public ChartPen getLinePen() {
		return linePen;
	}

	// the pen of the lines that join a task to the next
	public ChartPen getConnectingPen() {
		return connectingPen;
	}
}
