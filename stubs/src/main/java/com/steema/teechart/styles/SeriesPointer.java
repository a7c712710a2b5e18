/*
 * Stand-in for TeeChart's point marker (com.steema.teechart.styles.SeriesPointer): how the points of a line or
 * bubble series are drawn; the settings change nothing in this stand-in's plain image and are not kept.
 */
package com.steema.teechart.styles;

public class SeriesPointer {

	/**
	 * Empty in this stub; TeeChart shows or hides pointers.
	 */
	public void setVisible(boolean visible) {
	}

	public void setStyle(PointerStyle style) {
	}

	public void setInflateMargins(boolean inflate) {
	}

	public void setDark3D(boolean dark3D) {
	}

	public void setDraw3D(boolean draw3D) {
	}

	public void setTransparency(int transparency) {
	}
}
