/*
 * Stand-in for the Bematech driver's number out-parameter (bemajava.BemaInteger): the driver writes its answer into
 * it and the applet reads it back with getNumber(). With no printer connected nothing is written, so it stays 0.
 */
package bemajava;

public class BemaInteger {

	int number;

	public int getNumber() {
		return number;
	}
}
