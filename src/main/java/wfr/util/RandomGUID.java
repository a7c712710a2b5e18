package wfr.util;

import java.util.UUID;

/**
 * A random globally unique identifier (a random UUID in its usual text form).
 */
public class RandomGUID {

	/**
	 * The value is fixed at construction, so toString always returns the same text.
	 */
	private final String value = UUID.randomUUID().toString();

	public static String newGUID() {
		return new RandomGUID().toString();
	}

	public String toString() {
		return value;
	}
}
