package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;

/**
 * A sub-form panel (component type 'D'): shows, at its place, the form named by CODIGO_FORM,
 * filtered by its PARAMETROS on the current record, as HTMLGrid does for its rows.
 */
public class HTMLDetailPanel extends HTMLElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Made by getCreationForm and kept. It stays null after a failure, so each later call tries
	 * again.
	 */
	private HTMLForm creationForm;

	public HTMLDetailPanel(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	/** The form shown in the panel, made on first use; null if the panel names no form or it cannot be opened. */
	public HTMLForm getCreationForm() {
		if (creationForm == null && component.hasFormReference()) {
			try {
				// The filter reads the current row of rs at first use. Later moves of rs do not
				// rebuild the form.
				Criteria filter = new Criteria(component.getProperty(ComponentProperty.PARAMETROS), rs, data, request);
				HTMLForm form = new HTMLForm(htmli, sys, component.getProperty(ComponentProperty.CODIGO_FORM), component.getCodeStr(), data, out, filter, false, request);
				form.setHttpServletRequest(request);
				form.setHttpServletResponse(response);
				// The sub-form is placed at the panel's own position.
				form.setOffSetLeft(getX());
				form.setOffSetTop(getY());
				creationForm = form;
			} catch (Exception e) {
				logger.error(htmli.getUser(), sys.getCode(), e);
			}
		}
		return creationForm;
	}

	@Override
	public void designJsObject() throws Exception {
		super.designJsObject();
		// This also builds the form when needed. When it stays null, only the panel itself is
		// drawn.
		if (getCreationForm() != null) {
			creationForm.designJsComponents();
		}
	}
}
