/*
 * Carries an exception together with the component, form and element it concerns. toString formats
 * them through Functions.formatError, using the resources stored by setResources and returned by
 * getRequest.
 */
package wfr.sys.HTMLInterface;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.util.Functions;
import wfr.util.Resources;

public class HTMLError {

	public Exception EXCEPTION;
	public WFRComponent COMPONENT;
	public WFRForm FORM;
	public HTMLElement ELEMENT;

	private Resources resources;

	@Override
	public String toString() {
		return Functions.formatError(EXCEPTION, COMPONENT, FORM, resources);
	}

	public Resources getRequest() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

}
