package wfr.com;

/**
 * Unit of a job schedule entry: FlowJobController matches each entry's unit against the current minute, hour, day, month or weekday.
 */
public enum FlowJobPrecision {
	/**
	 * A new unit here also needs matching support in FlowJobController.
	 */
	MINUTE, HOUR, DAY, MONTH, WEEKDAY
}
