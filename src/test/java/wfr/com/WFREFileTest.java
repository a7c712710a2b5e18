package wfr.com;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.DOMException;

import com.oreilly.servlet.Base64Encoder;

import wfr.Behind;
import wfr.database.DBConnection.DBConnectionProperties;
import wfr.sys.WFRLoader;
import wfr.util.Functions;

public class WFREFileTest {

	/**
	 * params holds one setting per line, separated by a newline.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wfre><wfr/><configuration>"
			+ "<database code=\"ABC\" type=\"postgre\" params=\"host=127.0.0.1\nuser=postgres\"/></configuration></wfre>";

	/** A .wfre as WFREFile.saveInMemory writes it: the XML through Functions.fileDescrypt. */
	static File writeWfre(File folder, String name) throws Exception {
		File f = new File(folder, name);
		// fileDescrypt is its own inverse (fileDescryptBothWays), so applying it to the plain XML
		// gives the file form.
		Functions.saveBytesToFile(Functions.fileDescrypt(XML.getBytes("UTF-8")), f.getPath());
		return f;
	}

	/**
	 * What WFREFile.process(Document) would hand on, had it found its elements: code, DBMS type and parameters
	 * (the fields process sets; no constructor can get there).
	 */
	public static WFREFile parsed(String code, String dbtype, Map<String, String> params) throws Exception {
		WFREFile f = Behind.allocate(WFREFile.class);
		// Name and value pairs. Every field is set, since allocate leaves all of them null:
		// strings as empty, collections as empty.
		Object[] values = { "name", "", "file", "", "folder", "", "instance", "", "md5", "", "code", code, "dbtype", dbtype,
				"params", params, "connections", new HashMap<String, WFREFile>(), "connectionsName", new ArrayList<String>() };
		for (int i = 0; i < values.length; i += 2)
			Behind.set(f, (String) values[i], values[i + 1]);
		return f;
	}

	/** A .wfre is read (file, base64) through fileDescrypt and parsed, then its elements are looked up by a hidden name. */
	@Test
	public void readingStopsAtTheHiddenElementName() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		File f = writeWfre(dir, "WFREFileTest.wfre");
		try {
			try {
				new WFREFile(f);
				fail();
			} catch (NullPointerException e) {
				// The first stack frame is process, so reading and parsing succeeded and only the
				// element lookup failed.
				assertEquals("process", e.getStackTrace()[0].getMethodName());
			}
			try {
				// The folder path must end with a separator, because the name is appended to it.
				new WFREFile(dir.getPath() + File.separator, f.getName());
				fail();
			} catch (NullPointerException e) {
			}
			try {
				// Base64 of the file's bytes as they are stored on disk.
				new WFREFile(new StringBuilder(Base64Encoder.encode(Functions.getBytesFromFile(f.getPath()))));
				fail();
			} catch (NullPointerException e) {
			}
			// the loader's own reader swallows it: no system
			assertNull(WFRLoader.createWFREFile(f));
		} finally {
			f.delete();
		}
	}

	/** The writer builds its document with hidden element names, which the DOM refuses. */
	@Test
	public void writingStopsAtTheHiddenElementName() throws Exception {
		DBConnectionProperties p = new DBConnectionProperties();
		p.drivername = "postgre";
		try {
			new WFREFile(new TestSystem(null), p);
			fail();
		} catch (DOMException e) {
			assertEquals(DOMException.INVALID_CHARACTER_ERR, e.code);
		}
	}

	@Test
	public void fileDescryptBothWays() throws Exception {
		byte[] plain = XML.getBytes("UTF-8");
		byte[] file = Functions.fileDescrypt(plain);
		// Byte for byte: output length equals input length.
		assertEquals(plain.length, file.length);
		// ISO-8859-1 maps each byte to one char, so the search runs on the raw bytes.
		assertFalse(new String(file, "ISO-8859-1").contains("<wfre>"));
		assertTrue(Arrays.equals(plain, Functions.fileDescrypt(file)));
		// Empty input gives empty output.
		assertEquals(0, Functions.fileDescrypt(new byte[0]).length);
	}
}
