package wfr.sys.HTMLInterface;

import wfr.Behind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.steema.teechart.TChart;
import com.steema.teechart.legend.LegendTextStyle;

import wfr.com.WFRComponent;
import wfr.com.WFRCustomForm;
import wfr.com.WFRDBSystem;
import wfr.com.WFRSystem;
import wfr.util.WFRConfig;

public class HTMLChartTest {

	/*
	 * HTMLChart's constructor stops at HTMLElement's new Integer("") (HTMLElementFactoryTest), before it makes its
	 * TChart and its series (which stop there too). Behind it, with the fields it sets and no series: generateChart
	 * sets the chart's properties on the TeeChart stand-in (colours as Delphi numbers: any other colour text stops
	 * in WFRAppearance.getColor at its hidden prefix), then the image goes to WFRConfig.reportsGeneratedDir(), whose
	 * configuration folder is read from the system property with the hidden name, in the webapp's context: stop.
	 */
	@Test
	public void chartImageStopsAtTheGeneratedFolder() throws Exception {
		WFRSystem sys = Behind.allocate(WFRDBSystem.class);
		Map<ComponentProperty, String> properties = new HashMap<ComponentProperty, String>();
		// The legend text style is checked on the TChart after the stop, showing the properties
		// were set before it.
		properties.put(ComponentProperty.ESTILO_TEXTO_LEGENDA, String.valueOf(HTMLChart.XVALUE));
		// Colours are given as Delphi numbers; any other colour text stops in
		// WFRAppearance.getColor.
		properties.put(ComponentProperty.COR_LEGENDA, "255");
		properties.put(ComponentProperty.COR, "16777215");
		properties.put(ComponentProperty.TAMANHO, "300");
		properties.put(ComponentProperty.ALTURA, "200");
		HTMLChart chart = Behind.allocate(HTMLChart.class);
		chart.component = new WFRComponent(new WFRCustomForm(sys, 1), properties, HTMLElement.CHART);
		chart.sys = sys;
		TChart tchart = new TChart();
		Behind.set(chart, "chart", tchart);
		Behind.set(chart, "series", new ArrayList<HTMLSerie>());
		// With no webapp context, the temporary folder is set so the call gets as far as
		// configDir. The old value is restored in finally.
		String webdir = WFRConfig.dir();
		if (webdir == null) {
			WFRConfig.setContext(System.getProperty("java.io.tmpdir"));
		}
		try {
			chart.generateChart();
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("key can't be empty", e.getMessage());
			// Frames 0 and 1 are inside System's property lookup; frame 2 is its caller.
			assertEquals("configDir", e.getStackTrace()[2].getMethodName());
		} finally {
			WFRConfig.setContext(webdir);
		}
		assertEquals(LegendTextStyle.XVALUE, tchart.getLegend().getTextStyle());
	}

	/** The pairs a rule hands a series as a map are read as rows of its key and list fields, from the first. */
	@Test
	public void seriesRowsFromARuleMap() throws Exception {
		Map<ComponentProperty, String> properties = new HashMap<ComponentProperty, String>();
		properties.put(ComponentProperty.CAMPO_CHAVE, "K");
		properties.put(ComponentProperty.CAMPO_LISTA, "L");
		HTMLSerie serie = Behind.allocate(HTMLSerie.class);
		serie.component = new WFRComponent(new WFRCustomForm(Behind.allocate(WFRDBSystem.class), 1), properties, HTMLElement.CHART);
		// A TreeMap gives the rows in key order: a, then b.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		ResultSet rs = serie.getResultSetFromMap(map, 0);
		assertTrue(rs.next());
		assertEquals("a", rs.getString("K"));
		assertEquals("1", rs.getString("L"));
		assertTrue(rs.next());
		// Two pairs give exactly two rows.
		assertFalse(rs.next());
	}
}
