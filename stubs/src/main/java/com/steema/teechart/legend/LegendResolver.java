/*
 * Stand-in for TeeChart's legend hook (com.steema.teechart.legend.LegendResolver): what HTMLSerie implements to
 * adjust a legend item's text, position and bounds.
 */
package com.steema.teechart.legend;

import com.steema.teechart.Rectangle;

public interface LegendResolver {

	String getItemText(Legend legend, LegendStyle legendStyle, int position, String def);

	LegendItemCoordinates getItemCoordinates(Legend legend, LegendItemCoordinates current);

	Rectangle getBounds(Legend legend, Rectangle current);
}
