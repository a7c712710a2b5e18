/*
 * Uniform access to a form's or component's actions grouped by event type, its form and named
 * properties.
 */
package wfr.com;

import java.util.List;
import java.util.Map;

import wfr.sys.HTMLInterface.ComponentProperty;

public interface ComponentInterface {
	public List<WFRAction> getActions(String actionType);

	public WFRForm getForm();

	public Map<String, List<WFRAction>> getAllActions();

	public String getProperty(ComponentProperty propName);
}
