package wfr.com.report;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScriptletReportScripletTest {

	/** The scriptlet's check prints a hidden title and three values formatted with hidden (empty) masks: as they are. */
	@Test
	public void mainPrintsTheValuesUnmasked() throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before System.out is restored.
		System.setOut(new PrintStream(out, true));
		try {
			ScriptletReportScriplet.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		String nl = System.lineSeparator();
		// 1.57777454454E8 is Double.toString of a value of 10^7 or more, hence the exponent form.
		// The date is printed in the local time zone, so it is compared with its own toString.
		assertEquals(nl + nl + "1.57777454454E8" + nl + new java.sql.Date(0) + nl, out.toString());
	}
}
