package wfr.web.test;

import java.util.ArrayList;

/**
 * The results of an installation self-test, in order, for the result page; a test put again (same key) replaces the old one.
 */
public class AutoTestResult extends ArrayList<AutoTest> {
	private static final long serialVersionUID = 1L;

	public void put(AutoTest test) {
		// The lookup uses AutoTest's equals; a replaced test keeps its place in the order.
		int i = indexOf(test);
		if (i >= 0) {
			set(i, test);
		} else {
			add(test);
		}
	}
}
