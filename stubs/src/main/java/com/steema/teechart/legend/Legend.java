/*
 * Stand-in for TeeChart's legend (com.steema.teechart.legend.Legend): keeps its text style, which HTMLSerie's
 * legend resolver reads back; the other settings change nothing in this stand-in's plain image and are not kept.
 */
package com.steema.teechart.legend;

import com.steema.teechart.drawing.Color;

public class Legend {

	private LegendTextStyle textStyle;

	public LegendTextStyle getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(LegendTextStyle textStyle) {
		this.textStyle = textStyle;
	}

	public void setVisible(boolean visible) {
	}

	public void setAlignment(LegendAlignment alignment) {
	}

	public void setLegendStyle(LegendStyle style) {
	}

	public void setColor(Color color) {
	}
}
