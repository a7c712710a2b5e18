/*
 * Adds the rule name, component code and component description of a failing rule to a
 * WebrunException. The three-argument getShowMessage puts a labelled line for each non-blank value
 * before the base message. The includeCode flag adds extra text around each label. The base
 * printStackTrace calls that overridden form with includeCode false, so these lines reach standard
 * output whenever thread resources exist.
 */
package wfr.exceptions;

import unnamed.a;

import wfr.util.Resources;

/**
 *
 * Class that represents Exception of WFRRule
 *
 */
public class WFRRuleException extends WebrunException  {
	private static final long serialVersionUID = 6636051583787149575L;
	private String ruleName;
	private String componentName;
	private String componentDescription;

	/**
	 * Simple constructor of WFRRuleException
	 */
	public WFRRuleException(ExceptionMessage labelMessage, Object... parameters){
		super(labelMessage, parameters);
	}

	public WFRRuleException (Throwable t) {
		super(t);
	}

	public WFRRuleException (ExceptionMessage m, ExceptionMessage... messages) {
		super(m, messages);
	}

	
	/**
	 * Uses the String-only base constructor, so no label or code is set and the base formatter
	 * shows this text.
	 */
	public WFRRuleException (String message, String ruleName) {
		super(message);
		this.ruleName = ruleName;
	}

	/**
	 * Simple constructor of WFRRuleException
	 */
	public WFRRuleException(ExceptionMessage labelMessage, String ruleName, Object... parameters){
		super(labelMessage, parameters);
		this.ruleName = ruleName;
	}

	public WFRRuleException(ExceptionMessage labelMessage){
		super(labelMessage);
	}
	
	/**
	 * Sets the rule name, and the messages become parameters that are localized when the message
	 * is shown.
	 */
	public WFRRuleException (ExceptionMessage m, String ruleName, ExceptionMessage... messages) {
		super(m, messages);
		this.ruleName = ruleName;
		this.localizeParameters = true;
	}
	
	public WFRRuleException (String message){
		super(message);
	}
	
	public WFRRuleException(ExceptionMessage labelMessage, String ruleName, String codeComponent, String descriptionComponent){
		super(labelMessage);
		this.ruleName = ruleName;
		this.componentName = codeComponent;
		this.componentDescription = descriptionComponent;
	}

	public String getRuleName(){
		return this.ruleName;
	}

	public String getComponentDescription(){
		return this.componentDescription;
	}

	public String getComponentName(){
		return this.componentName;
	}

	/**
	 * Without thread resources it prints the rule name through a format string from a.a. The base
	 * method then prints messageStr and the stack trace.
	 */
	public void printStackTrace() {
		if(Resources.getThreadResources() == null) {
			System.out.printf(a.a(""), this.ruleName);	
		}		
		super.printStackTrace();
	}
	
	public String getShowMessage(Resources resources, boolean includeStackTrace, boolean includeCode) {
		StringBuilder showMessage = new StringBuilder();

		// Each flag is true only for a non-null value that is not blank after trimming, so
		// whitespace-only names add no line.
		boolean rule = this.getRuleName() != null && this.getRuleName().trim().length() > 0, 
				component = this.getComponentName() != null && this.getComponentName().trim().length() > 0,
				description = this.getComponentDescription() != null && this.getComponentDescription().trim().length() > 0; 

		if ( rule ) {
			// Each line has the optional includeCode text, the localized label, a separator from
			// a.a, the optional text again, the value and a newline.
			showMessage.append(includeCode ? a.a("") : "" )
			.append(resources.getString(ExceptionMessage.LABEL_RULE))
			.append(a.a(""))
			.append(includeCode ? a.a("") : "" )
			.append(this.getRuleName()).append("\n" );
		}
		
		if ( component ) {
			showMessage.append(includeCode ? a.a("") : "" )
			.append(resources.getString(ExceptionMessage.LABEL_COMPONENT_CODE))
			.append(a.a(""))
			.append(includeCode ? a.a("") : "" )
			.append(this.getComponentName()).append("\n");
		}
		
		if (description ) {
			showMessage.append(includeCode ? a.a("") : "" )
			.append(resources.getString(ExceptionMessage.LABEL_COMPONENT_DESCRIPTION))
			.append(a.a(""))
			.append(includeCode ? a.a("") : "" )
			.append(this.getComponentDescription()).append("\n");			
		}
		
		// The message label line gets no newline, so the base message follows on the same line.
		if ( rule || component || description ) {
			showMessage.append(includeCode ? a.a("") : "" )
			.append(resources.getString(ExceptionMessage.LABEL_MESSAGE))
			.append(a.a("")).append(includeCode ? a.a("") : "" );
		}

		showMessage.append(super.getShowMessage(resources, includeStackTrace, includeCode));

		return showMessage.toString();

	}	
}
