package wfr.util;

/**
 * A mutable int, passed to a method that hands a count back through it.
 */
public class Int {

	/**
	 * This lets a callee report a count while its return value is used for something else.
	 */
	private int value;

	public Int(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
