package wfr.sys.HTMLInterface;

import wfr.Behind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import wfr.com.WFRComponent;
import wfr.com.WFRCustomForm;
import wfr.com.WFRDBSystem;
import wfr.com.WFRSystem;

public class HTMLElementFactoryTest {

	/**
	 * The character at index i of TYPES is the type whose class is CLASSES[i] (Z is HTMLHidden, S
	 * is HTMLSerie). Both must keep the same length and order.
	 */
	private static final String TYPES = "ZCLVEMDRTBNUHGIKAS";
	private static final String[] CLASSES = { "HTMLHidden", "HTMLComboBox", "HTMLLabel", "HTMLGroupBox", "HTMLEdit",
			"HTMLMemo", "HTMLDetailPanel", "HTMLRadioGroup", "HTMLTreeview", "HTMLButton", "HTMLTreeViewLevel",
			"HTMLDualList", "HTMLCheckbox", "HTMLGrid", "HTMLImage", "HTMLLookup", "HTMLChart", "HTMLSerie" };

	/*
	 * An open form makes its elements in createElements, through HTMLElementFactory, one per component of its tabs.
	 * The form is begun behind its opening (HTMLForm's constructors need an HTMLInterface, which
	 * HTMLInterface.getInstance cannot make while WFRLoader stops), with a form built in code (WFRCustomForm,
	 * addComponent) on a system begun behind its load. The factory picks each type's class, and every one stops
	 * in HTMLElement's constructor at new Integer(""), before it reads what it was given; so does HTMLWait. A type
	 * the factory does not know makes no element.
	 */
	@Test
	public void everyComponentStopsInHTMLElementsConstructor() throws Exception {
		WFRSystem sys = Behind.allocate(WFRDBSystem.class);
		for (int i = 0; i < TYPES.length(); i++) {
			try {
				form(sys, TYPES.charAt(i)).createElements();
				// The message names the class whose type did not stop.
				fail(CLASSES[i]);
			} catch (NumberFormatException e) {
				assertEquals("For input string: \"\"", e.getMessage());
				assertEquals(CLASSES[i], built(e));
			}
		}
		// X is not in TYPES, so the factory makes no element for it.
		HTMLForm form = form(sys, 'X');
		form.createElements();
		assertTrue(form.getElements().isEmpty());
		try {
			new HTMLWait(null, null, sys, WFRComponent.getComponent(new WFRCustomForm(sys, 1), 'X'), null, form.out);
			fail();
		} catch (NumberFormatException e) {
			assertEquals("HTMLWait", built(e));
		}
	}

	private static HTMLForm form(WFRSystem sys, char type) throws Exception {
		WFRCustomForm form = new WFRCustomForm(sys, 1);
		form.addComponent(WFRComponent.getComponent(form, type), "tab");
		// The form is processed before it is handed to the HTMLForm.
		form.processForm();
		HTMLForm html = Behind.allocate(HTMLForm.class);
		html.form = form;
		html.sys = sys;
		html.out = new PrintWriter(new StringWriter());
		return html;
	}

	// the element class whose constructor called HTMLElement's
	private static String built(Exception e) {
		StackTraceElement[] trace = e.getStackTrace();
		// The loop stops one frame short because the caller frame i + 1 is read.
		for (int i = 0; i < trace.length - 1; i++) {
			if (trace[i].getClassName().equals(HTMLElement.class.getName()) && trace[i].getMethodName().equals("<init>")) {
				// Strips the package and its dot: "wfr.sys.HTMLInterface.HTMLEdit" gives
				// "HTMLEdit".
				return trace[i + 1].getClassName().substring(HTMLElement.class.getPackage().getName().length() + 1);
			}
		}
		// null when HTMLElement's constructor is not on the trace; the assertEquals then fails.
		return null;
	}
}
