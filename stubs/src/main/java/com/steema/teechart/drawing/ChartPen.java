/*
 * Stand-in for TeeChart's pen (com.steema.teechart.drawing.ChartPen): how a line is drawn. It keeps its settings
 * so that one pen can take over another's with assign.
 */
package com.steema.teechart.drawing;

public class ChartPen {

	private int width;
	private DashStyle style;
	private Color color;
	private boolean visible;
	private boolean usesVisible;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setStyle(DashStyle style) {
		this.style = style;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setUsesVisible(boolean usesVisible) {
		this.usesVisible = usesVisible;
	}

	public void assign(ChartPen pen) {
		width = pen.width;
		style = pen.style;
		color = pen.color;
		visible = pen.visible;
	}
}
