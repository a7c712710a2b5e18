/*
 * Stand-in for TeeChart's axis labels (com.steema.teechart.axis.AxisLabels): the label formats change nothing in
 * this stand-in's plain image, so they are accepted and not kept.
 */
package com.steema.teechart.axis;

public class AxisLabels {

	public void setDateTimeFormat(String format) {
	}

	public void setValueFormat(String format) {
	}
}
