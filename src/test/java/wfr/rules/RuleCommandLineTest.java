package wfr.rules;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.util.Functions;

/**
 * The command-line runner through its main. Options are key=value, but the separator looked up is "" (index 0), so every argument is
 * kept under the key "" with its first character dropped; that value is read as the path of the options' XML file.
 * The names of the mandatory options are hidden, so validate always stops: the message lists four empty names.
 */
public class RuleCommandLineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void main() throws Exception {
		File xml = folder.newFile("rule.xml");
		Functions.saveBytesToFile("<RULE><FILE>x.wfre</FILE></RULE>", xml.getPath());
		String nl = System.lineSeparator();
		// An empty argument prints two line separators on stdout and nothing on stderr.
		assertArrayEquals(new String[] { nl + nl, "" }, run(""));
		// The first character, "=", is dropped, leaving the file path. validate then prints its
		// four empty names, each followed by a newline.
		assertArrayEquals(new String[] { nl, "\n\n\n\n" + nl }, run("=" + xml.getPath()));
	}

	/**
	 * Captures stdout and stderr while main runs and restores them in finally, even if main
	 * throws.
	 */
	private static String[] run(String... args) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			RuleCommandLine.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}
}
