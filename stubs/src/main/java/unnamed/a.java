/*
 * Stand-in for the obfuscator's string decoder: it decodes nothing and hands
 * back its argument unchanged.
 */
package unnamed;

public class a {

	public static String a(String s) {
		return s;
	}
}
