/*
 * Checks JsonConverter's typed getters on one JSON object, including the answers for a missing
 * key, a null value and a value of the wrong kind.
 */
package wfr.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class JsonConverterTest {

	@Test
	public void typedValues() throws Exception {
		JsonConverter json = new JsonConverter("{\"n\":\"42\",\"f\":2.5,\"b\":true,\"d\":\"31/01/2024\",\"t\":\"2024-01-31 10:00:00\",\"o\":{\"a\":1},\"z\":null}");
		assertEquals(42, json.getValueAsInt("n"));
		assertEquals(42L, json.getValueAsLong("n"));
		assertEquals(2.5, json.getValueAsDouble("f"), 0);
		// The value 2.5 does not read as an int, so the getter answers 0, which is also its answer
		// for a missing key.
		assertEquals(0, json.getValueAsInt("f"));
		assertEquals(0, json.getValueAsInt("missing"));
		assertTrue(json.getValueAsBoolean("b"));
		// A nested object comes back as its JSON text, not as a map.
		assertEquals("{\"a\":1}", json.getValue("o"));
		assertNull(json.getValue("z"));
		assertNull(json.getValueAsDate("z"));
		assertEquals("2024-01-31", new SimpleDateFormat("yyyy-MM-dd").format(json.getValueAsDate("d", "dd/MM/yyyy")));
		// no format: the resources' patterns do not take the whole value, the JDBC timestamp does
		assertEquals("2024-01-31 10:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(json.getValueAsDate("t")));
		// Seven keys, so z counts even though its value is null.
		assertEquals(7, json.getKeys().size());
	}
}
