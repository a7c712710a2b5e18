/*
 * Stand-in for the obfuscator's string decoder: it decodes nothing and hands
 * back its argument unchanged.
 */
package unnamed;

public class Texts {

	public static String get(String s) {
		return s;
	}
}
