package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;

/**
 * The conversions the jobs rest on: a flow type name to its WFRRuleType (the debugger's values), and a text to a
 * Variant of a type (the command line's inputs, the debugger's values).
 */
public class VariantTest {

	@Test
	public void ruleTypeOfAFlowTypeName() {
		assertEquals(WFRRuleType.LONG, WFRRuleType.get("Inteiro"));
		assertEquals(WFRRuleType.DOUBLE, WFRRuleType.get("numero"));
		assertEquals(WFRRuleType.BOOLEAN, WFRRuleType.get("Lógico"));
		assertEquals(WFRRuleType.STRING, WFRRuleType.get("Formulário"));
		assertEquals(WFRRuleType.DATE, WFRRuleType.get("Hora"));
		assertEquals(WFRRuleType.RESULTSET, WFRRuleType.get("Tabela"));
		assertEquals(WFRRuleType.NULL, WFRRuleType.get(" "));
		assertEquals(WFRRuleType.OBJECT, WFRRuleType.get("Lista"));
		assertEquals("LETRAS", WFRRuleType.STRING.getFlowName());
	}

	@Test
	public void variantOfAText() throws Exception {
		assertEquals(Long.valueOf(42), new Variant(WFRRuleType.LONG, "42").getLong());
		assertEquals(Boolean.TRUE, new Variant(WFRRuleType.BOOLEAN, "true").getBoolean());
		assertTrue(new Variant(WFRRuleType.LONG, "  ").isNull());
		assertEquals(" ", new Variant(WFRRuleType.STRING, " ", false).getString());
		Calendar date = Calendar.getInstance();
		date.setTime(new Variant(WFRRuleType.DATE, "2024-03-05").getDate());
		assertEquals(2024 * 10000 + 205, date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH));
		assertEquals(Long.valueOf(2), new Variant(2.7).getLong());
		assertEquals(Double.valueOf(1), new Variant(true).getDouble());
		assertEquals(Long.valueOf(12), new Variant("12").getLong());
		conversionFails(WFRRuleType.LONG, "4x", ExceptionMessage.ERROR_LONG_CONVERSION);
		// the separators are removed by regular expressions whose hidden prefix ("") leaves '.' matching every character
		conversionFails(WFRRuleType.DOUBLE, "1.5", ExceptionMessage.ERROR_DOUBLE_CONVERSION);
		try {
			new Variant("abc").getDouble();
			fail();
		} catch (WFRRuleException e) {
			assertEquals(ExceptionMessage.ERROR_DOUBLE_CONVERSION, e.getLabelMessage());
		}
	}

	/** A value handed to a parameter of a type (a setter, an array's items): a number parameter takes a fraction. */
	@Test
	public void toAParameterType() throws Exception {
		assertEquals(Double.valueOf(2.5), new Variant(2.5).toObject(Number.class));
		assertEquals(Long.valueOf(3), new Variant(3L).toObject(Number.class));
	}

	/** Variants sort as their values do: false before true. */
	@Test
	public void orderOfLogicalValues() throws Exception {
		assertTrue(new Variant(true).compareTo(new Variant(false)) > 0);
		assertTrue(new Variant(false).compareTo(new Variant(true)) < 0);
		assertEquals(0, new Variant(true).compareTo(new Variant(true)));
	}

	private static void conversionFails(WFRRuleType type, String text, ExceptionMessage message) {
		try {
			new Variant(type, text);
			fail();
		} catch (WFRRuleException e) {
			assertEquals(message, e.getLabelMessage());
		}
	}
}
