/*
 * Stand-in for the Bematech driver's text out-parameter (bemajava.BemaString): the driver writes its answer into it
 * and the applet reads it back with getBuffer(). With no printer connected nothing is written, so it stays empty.
 */
package bemajava;

public class BemaString {

	String buffer = "";

	public String getBuffer() {
		return buffer;
	}
}
