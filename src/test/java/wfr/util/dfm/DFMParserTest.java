package wfr.util.dfm;

import static org.junit.Assert.*;

import org.junit.Test;

public class DFMParserTest {

	/** The token patterns are hidden (empty): the first object never ends, and an empty form has no first character. */
	@Test
	public void parsingStopsAtTheHiddenTokenPatterns() throws Exception {
		try {
			// The parser recurses without end here, so the error is a StackOverflowError rather
			// than an exception.
			new DFMParser("object Form1: TForm1\n  Caption = 'A'\nend");
			fail();
		} catch (StackOverflowError e) {
		}
		try {
			// An empty form has no character at index 0.
			new DFMParser("");
			fail();
		} catch (StringIndexOutOfBoundsException e) {
		}
	}
}
