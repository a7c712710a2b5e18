/*
 * Stand-in for TeeChart's font (com.steema.teechart.drawing.ChartFont): this stand-in's plain image has no text,
 * so the settings are accepted and not kept.
 */
package com.steema.teechart.drawing;

public class ChartFont {

	public void setName(String name) {
	}

	public void setSize(int size) {
	}

	public void setBold(boolean bold) {
	}

	public void setItalic(boolean italic) {
	}

	public void setStrikeout(boolean strikeout) {
	}

	public void setUnderline(boolean underline) {
	}

	public void setColor(Color color) {
	}
}
