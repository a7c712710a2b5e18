/*
 * Stand-in for TeeChart's legend item position (com.steema.teechart.legend.LegendItemCoordinates): HTMLSerie's
 * legend resolver only passes one through, so it has no members.
 */
package com.steema.teechart.legend;

public class LegendItemCoordinates {
}
