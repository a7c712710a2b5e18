package wfr.web.actions;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.sys.WFRFormData;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.web.Action;

/**
 * Runs the rule of a form event (HTMLForm.executeRule) or, given the parameter component (its code), of a component
 * event (HTMLInterface.executeRule, on the form's current record as HTMLForm.executeRule fills it).
 */
public class RuleAction extends Action {
	private static final long serialVersionUID = 1L;

	public static final List<String> NAMES = Arrays.asList("rule");

	public RuleAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws Exception {
		super(request, response, servletContext);
		// Rule authorization and external access are set before execute runs, so Action applies
		// them to both the form-event and the component-event paths.
		setCheckRuleAuthorization(true);
		setAllowsExternalAccess(true);
		setCacheable(false);
	}

	protected void execute() throws Exception {
		// the rule that checkRuleAuthorization allowed: the parameter it reads, whose name is hidden ("")
		String rule = getParameter("");
		String component = getParameter("component");
		HTMLForm htmlForm = htmlInterface.createForm(form, out, request, response, "", false);
		// An empty component parameter means a form-event rule; any other value is looked up as a
		// component code of the form.
		if (component.length() == 0)
			htmlForm.executeRule(rule);
		else {
			// A component rule runs on the current record, so it is built from the form's result
			// set and filled before the rule is called.
			WFRFormData record = new WFRFormData(htmlForm.getResultSet(), request, htmlForm.getWFRForm(), data, out);
			record.fill(htmlForm.getResultSet(), false, true);
			htmlInterface.executeRule(htmlForm.getWFRForm().getComponent(component), rule, record, out, request, response);
		}
	}
}
