/*
 * Stand-in for the obfuscator's string decoder: it decodes nothing and hands
 * back its argument unchanged.
 */
package unnamed;

public class StringDecoder {

	public static String decode(String s) {
		return s;
	}
}
