/*
 * Stand-in for TeeChart's colour (com.steema.teechart.drawing.Color): a java.awt.Color made from the hex code
 * WFRAppearance.getColor gives (RRGGBB, maybe after a '#').
 */
package com.steema.teechart.drawing;

public class Color extends java.awt.Color {

	private static final long serialVersionUID = 1L;

	public static final Color BLACK = new Color(0x000000);

	private Color(int rgb) {
		super(rgb);
	}

	// the colour of a code; null when the code is empty (no colour)
	public static Color fromCode(String code) {
		String hex = code.startsWith("#") ? code.substring(1) : code;
		return hex.length() == 0 ? null : new Color(Integer.parseInt(hex, 16));
	}
}
