/*
 * Stand-in for TeeChart's size type (com.steema.teechart.Dimension): the size of an exported chart image.
 */
package com.steema.teechart;

public class Dimension extends java.awt.Dimension {

	private static final long serialVersionUID = 1L;

	public Dimension(int width, int height) {
		super(width, height);
	}
}
