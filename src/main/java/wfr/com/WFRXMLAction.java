package wfr.com;

import java.util.List;

import org.jdom.Element;

/**
 * An action of a compiled (XML) system: its kind is the element's TYPE attribute and its parameters are the properties of its
 * first child element, as WFRAction.loadActionsFromXML reads them.
 */
public class WFRXMLAction extends WFRAction {

	private static final long serialVersionUID = 1L;

	public WFRXMLAction(String moment, Element element) throws Exception {
		WebrunProperties params = new WebrunProperties();
		List children = element.getChildren();
		// Parameters come only from the first child. An action with no children gets empty
		// properties.
		if (!children.isEmpty()) {
			params.load((Element) children.get(0));
		}
		create(ActionType.getByDescription(element.getAttributeValue("TYPE")), moment, params);
	}
}
