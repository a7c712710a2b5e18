/*
 * Stand-in for Borland DataExpress's Variant (com.borland.dx.dataset.Variant, from JBuilder's dx.jar, which no
 * registry serves): holds the one value ScriptletReportScriplet hands to VariantFormatStr.
 */
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class Variant {

	private Object value;

	public void setInt(Integer value) {
		this.value = value;
	}

	public void setDouble(Double value) {
		this.value = value;
	}

	public void setBigDecimal(BigDecimal value) {
		this.value = value;
	}

	public void setDate(Date value) {
		this.value = value;
	}

	public void setTime(Time value) {
		this.value = value;
	}

	public void setTimestamp(Timestamp value) {
		this.value = value;
	}

	public void setString(String value) {
		this.value = value;
	}

	// the value held, or null when none was set
	public Object getObject() {
		return value;
	}

	// the value unformatted; null when none was set (the scriptlet turns that into "")
	@Override
	public String toString() {
		return value == null ? null : value.toString();
	}
}
