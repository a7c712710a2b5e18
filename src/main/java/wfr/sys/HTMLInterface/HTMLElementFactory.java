package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.WFRData;
import wfr.util.Resources;

/**
 * Identifies a factory class for drawing a HTML element
 *
 * 
 */
public class HTMLElementFactory {

	/**
	 * Optional replacement for building type 'A' (chart) elements. When null, getInstance falls
	 * back to HTMLChart. The field is static, so one setting applies to every form in the JVM.
	 */
	private static HTMLElementInstance CHART_CLASS;
	/**
	 * Optional replacement for building type 'S' (series) elements. When null, getInstance falls
	 * back to HTMLSerie. The field is static like CHART_CLASS.
	 */
	private static HTMLElementInstance SERIE_CLASS;

	/**
	 * Sets the chart class for a HTML element
	 *
	 * @param cr - Identifies the HTML element chart
	 */
	public static void setClassChart(HTMLElementInstance cr) {
		// This takes effect only for elements created after the call. Elements already built keep
		// their class.
		CHART_CLASS = cr;
	}

	/**
	 * Sets the series class for a HTML element
	 *
	 * @param cr - Identifies the HTML element series(bars, lines and columns)
	 */
	public static void setClassSerie(HTMLElementInstance cr) {

		// This takes effect only for elements created after the call. Elements already built keep
		// their class.
		SERIE_CLASS = cr;
	}

	/**
	 * Creates a new HTMLElement instance
	 *
	 * @param html
	 * @param dataProvider
	 * @param com - Identifies a HTML element Component
	 * @param sys - Identifies the system
	 * @param rs - Identifies the ResultSet object
	 * @param out - Identifies the PrintWriter object
	 * @return a new HTML element
	 * @throws Exception
	 */
	public static HTMLElement getInstance(HTMLInterface html, WFRData dataProvider, WFRComponent com, WFRSystem sys, ResultSet rs, PrintWriter out)
	        throws Exception {
		HTMLElement Instance = null;
		// The component type code selects the element class. A code not listed here leaves
		// Instance null, and createElements skips such components.
		switch (com.getType()) {
			case 'Z':
				Instance = new HTMLHidden(html, dataProvider, sys, com, rs, out);
				break;
			case 'C':
				Instance = new HTMLComboBox(html, dataProvider, sys, com, rs, out);
				break;
			case 'L':
				Instance = new HTMLLabel(html, dataProvider, sys, com, rs, out);
				break;
			case 'V':
				Instance = new HTMLGroupBox(html, dataProvider, sys, com, rs, out);
				break;
			case 'E':
				Instance = new HTMLEdit(html, dataProvider, sys, com, rs, out);
				break;
			case 'M':
				Instance = new HTMLMemo(html, dataProvider, sys, com, rs, out);
				break;
			case 'D':
				Instance = new HTMLDetailPanel(html, dataProvider, sys, com, rs, out);
				break;
			case 'R':
				Instance = new HTMLRadioGroup(html, dataProvider, sys, com, rs, out);
				break;
			case 'T':
				Instance = new HTMLTreeview(html, dataProvider, sys, com, rs, out);
				break;
			case 'B':
				Instance = new HTMLButton(html, dataProvider, sys, com, rs, out);
				break;
			case 'N':
				Instance = new HTMLTreeViewLevel(html, dataProvider, sys, com, rs, out);
				break;
			case 'U':
				Instance = new HTMLDualList(html, dataProvider, sys, com, rs, out);
				break;
			case 'H':
				Instance = new HTMLCheckbox(html, dataProvider, sys, com, rs, out);
				break;
			case 'G':
				Instance = new HTMLGrid(html, dataProvider, sys, com, rs, out);
				break;
			case 'I':
				Instance = new HTMLImage(html, dataProvider, sys, com, rs, out);
				break;
			case 'K':
				Instance = new HTMLLookup(html, dataProvider, sys, com, rs, out);
				break;
			case 'A':
				// The plugged class is consulted on every call. A null check is all that decides
				// between it and the built-in class.
				if (CHART_CLASS != null) {
					Instance = CHART_CLASS.newInstance(html, dataProvider, sys, com, rs, out);
				}
				else {
					Instance = new HTMLChart(html, dataProvider, sys, com, rs, out);
				}

				break;
			case 'S':
				if (SERIE_CLASS != null) {
					Instance = SERIE_CLASS.newInstance(html, dataProvider, sys, com, rs, out);
				}
				else {
					Instance = new HTMLSerie(html, dataProvider, sys, com, rs, out);
				}
				break;
		}
		// Null for any type code without a case above.
		return Instance;
	}

	/**
	 * Creates a new HTMLElement Hidden
	 *
	 * @param html
	 * @param dataProvider
	 * @param com - Identifies a HTML Component
	 * @param sys - Identifies the system
	 * @param rs - Identifies the ResultSet object
	 * @param o - Identifies the PrintWriter object
	 * @return a new HTML element Hidden
	 * @throws Exception
	 */
	public static HTMLHidden getHiddenInstance(HTMLInterface html, WFRData dataProvider, WFRComponent com, WFRSystem sys, ResultSet rs, PrintWriter o)
	        throws Exception {
		// This always builds an HTMLHidden, whatever type com has.
		return new HTMLHidden(html, dataProvider, sys, com, rs, o);
	}

	/**
	 * Returns the simple class name used as a script dependency key. Types 'N' and 'S' have no
	 * case here and yield null. 'A' always yields HTMLChart's name, even when CHART_CLASS is set.
	 */
	public static String getComponentClassName(WFRComponent component) {

		switch (component.getType()) {
			case 'Z':
				return HTMLHidden.class.getSimpleName();
			case 'C':
				return HTMLComboBox.class.getSimpleName();
			case 'L':
				return HTMLLabel.class.getSimpleName();
			case 'V':
				return HTMLGroupBox.class.getSimpleName();
			case 'E':
				return HTMLEdit.class.getSimpleName();
			case 'M':
				return HTMLMemo.class.getSimpleName();
			case 'D':
				return HTMLDetailPanel.class.getSimpleName();
			case 'R':
				return HTMLRadioGroup.class.getSimpleName();
			case 'T':
				return HTMLTreeview.class.getSimpleName();
			case 'B':
				return HTMLButton.class.getSimpleName();
			case 'U':
				return HTMLDualList.class.getSimpleName();
			case 'H':
				return HTMLCheckbox.class.getSimpleName();
			case 'G':
				return HTMLGrid.class.getSimpleName();
			case 'I':
				return HTMLImage.class.getSimpleName();
			case 'K':
				return HTMLLookup.class.getSimpleName();
			case 'A':
				return HTMLChart.class.getSimpleName();
		}
		return null;
	}

	/**
	 * Returns a localized label for the component type. Unlike getComponentClassName, an unknown
	 * type yields the LABEL_UNKNOWN text rather than null.
	 */
	public static String getComponentName(WFRComponent component, Resources resource) {
		switch (component.getType()) {
			case 'Z':
				return resource.getString(ExceptionMessage.LABEL_HIDDEN_TEXT);
			case 'C':
				return resource.getString(ExceptionMessage.LABEL_LIST);
			case 'L':
				return resource.getString(ExceptionMessage.LABEL_TEXT);
			case 'V':
				return resource.getString(ExceptionMessage.LABEL_FRAME);
			case 'E':
				return resource.getString(ExceptionMessage.LABEL_TEXTBOX);
			case 'M':
				return resource.getString(ExceptionMessage.LABEL_LONG_TEXT);
			case 'D':
				return resource.getString(ExceptionMessage.LABEL_SUBFORM);
			case 'R':
				return resource.getString(ExceptionMessage.LABEL_OPTIONS);
			case 'T':
				return resource.getString(ExceptionMessage.LABEL_TREEVIEW);
			case 'B':
				return resource.getString(ExceptionMessage.LABEL_BUTTON);
			case 'U':
				return resource.getString(ExceptionMessage.LABEL_DUAL_LIST);
			case 'H':
				return resource.getString(ExceptionMessage.LABEL_CHECKING);
			case 'G':
				return resource.getString(ExceptionMessage.LABEL_GRID);
			case 'I':
				return resource.getString(ExceptionMessage.LABEL_IMAGE);
			case 'K':
				return resource.getString(ExceptionMessage.LABEL_DYNAMIC_LIST);
			case 'A':
				return resource.getString(ExceptionMessage.LABEL_CHART);
		}
		return resource.getString(ExceptionMessage.LABEL_UNKNOWN);
	}
}
