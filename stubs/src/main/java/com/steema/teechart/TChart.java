/*
 * Stand-in for TeeChart's chart component (com.steema.teechart.TChart; TeeChart for Java is a commercial chart
 * renderer that no registry serves): only the members HTMLChart and HTMLSerie call. It draws no chart: the series
 * collect the points they are given, and the image export writes a plain image of the requested size in the
 * chart's background colour. Title, view and visibility settings change nothing in that image, so they are
 * accepted and not kept.
 */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.legend.Legend;
import com.steema.teechart.legend.LegendResolver;

public class TChart {

	private final Model chart = new Model(this);
	private final Legend legend = new Legend();
	private final View aspect = new View();
	private final Part header = new Part();
	private final Part axes = new Part();
	private java.awt.Color backColor = java.awt.Color.WHITE;

	public Model getChart() {
		return chart;
	}

	public Legend getLegend() {
		return legend;
	}

	public View getAspect() {
		return aspect;
	}

	public Part getHeader() {
		return header;
	}

	public Part getAxes() {
		return axes;
	}

	public Export getExport() {
		return new Export();
	}

	public void setText(String text) {
	}

	public void setBackColor(Color color) {
		backColor = color;
	}

	public void setLegendResolver(LegendResolver resolver) {
	}

	// the chart the series are added to; its parent is the component
	public static class Model {

		private final TChart parent;

		Model(TChart parent) {
			this.parent = parent;
		}

		public TChart getParent() {
			return parent;
		}
	}

	// 3D view settings
	public static class View {

		public void setView3D(boolean view3D) {
		}

		public void setPerspective(int perspective) {
		}

		public void setOrthogonal(boolean orthogonal) {
		}

		public void setOrthoAngle(int angle) {
		}

		public void setRotation(int rotation) {
		}

		public void setChart3DPercent(int percent) {
		}

		public void setElevation(int elevation) {
		}

		public void setSmoothingMode(boolean smoothing) {
		}
	}

	// a part of the chart that can be shown or hidden (header, axes)
	public static class Part {

		public void setVisible(boolean visible) {
		}
	}

	public class Export {

		// an image of the chart as it is now
		public ImageExport getImage() {
			return new ImageExport(backColor);
		}
	}
}
