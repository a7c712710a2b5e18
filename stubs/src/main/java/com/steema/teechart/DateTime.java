/*
 * Stand-in for TeeChart's date type (com.steema.teechart.DateTime): a point in time given in milliseconds, as a
 * series takes date values.
 */
package com.steema.teechart;

import java.util.Date;

public class DateTime extends Date {

	private static final long serialVersionUID = 1L;

	public DateTime(long time) {
		super(time);
	}
}
