/*
 * Stand-in for TeeChart's list of point values (com.steema.teechart.styles.ValueList): one number per point of a
 * series.
 */
package com.steema.teechart.styles;

import java.util.ArrayList;
import java.util.List;

public class ValueList {

	private final List<Double> values = new ArrayList<Double>();

	void add(double value) {
		values.add(Double.valueOf(value));
	}

	int size() {
		return values.size();
	}

	public void setValue(int index, double value) {
		values.set(index, Double.valueOf(value));
	}
}
