package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleStopException;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.JS;

/**
 * Sends the client-side commands of a rule to the client.
 *
 */
public class WFRRuleClient {

	private PrintWriter out;

	private WFRData data;

	private WFRSystem sys;

	private String sessionID;

	private HttpServletRequest request;

	/**
	 * Define the print writer that is "connected to client".
	 * 
	 * @param out The print writer to be set.  
	 **/
	public void setPrintWriter(PrintWriter out) {
		this.out	=	out;
		// if passed param is null
		if (this.out == null)
			this.out	=	new PrintWriter(new StringWriter());
		// include specific functions 
		includeJS(a.a(""));
		includeJS(a.a(""));
	}

	public void openFilteredForm(WFRForm fo, String fil){
		openFilteredForm(fo, fil, -1);
	}

	/**
	 * Returns PrintWriter object
	 * @return PrintWriter object
	 */
	public PrintWriter getPrintWriter() {
		return out;
	}

	/**
	 * Set the focus of client to specified component 
	 * @param focus The name of component
	 */
	public void setFocus(String focus) {
		this.increaseBuffer();
		command(parent() + a.a("") + focus + a.a(""));
		out.flush();
	}

	/**
	 * Set the color for a component
	 * @param string The name of the client component
	 * @param color The color in HTML color format (Ex. blue, #FF0000, ...)
	 */
	public void setColor(String string, String color){
		this.increaseBuffer();
		command(parent() + a.a("") + string + a.a("") + color + a.a(""));
		out.flush();
	}

	/**
	 * Set the height for a component
	 * @param string The name of the client component
	 * @param value The height to be set (in pixels)
	 */
	public void setHeight(String string, Long value){
		this.increaseBuffer();
		command(parent() + a.a("") + string + a.a("") + value + a.a(""));
		out.flush();
	}

	/**
	 * Opens a form
	 * @param fo The form to open
	 */
	public void openForm(WFRForm fo){
		openForm(fo, 0);
	}

	public Object getAttribute(String string) {
		if (getRequest() == null)
			return null;
		else
			return getRequest().getSession().getAttribute(string);
	}

	/**
	 * Resturn the system that is "connected to client".
	 * 
	 * @return The system that is "connected to client".
	 */
	public WFRSystem getSystem() {		
		return sys;
	}

	/**
	 * Set the position of a component
	 * @param comp The name of the client component
	 * @param left The horizontal position, in pixels
	 * @param top The vertical position, in pixels
	 */
	public void setPosition(String comp, Long left, Long top){	
		this.increaseBuffer();
		command(a.a("") + parent() + a.a("") + comp + a.a(""));
		command(a.a("") + left + a.a(""));
		command(a.a("") + top + a.a(""));
		out.flush();
	}

	/**
	 * Set the properties of a tab
	 * @param t Tab name
	 * @param b True if the tab is visible, false otherwise
	 */
	public void showTab(String t, boolean b) {		
		this.increaseBuffer();
		command(parent() + a.a("") + t + a.a("") + b + a.a(""));
		out.flush();
	}

	/**
	 * Display a message in the client as "alert"
	 * @param message The displayed text
	 */
	public void alertMessage(String message) {		
		this.increaseBuffer();
		command(a.a("") + Functions.stringToJs(message) + a.a(""));
		out.flush();
	}

	private void increaseBuffer(){
		if (!(out instanceof InnerPrintWriter)){
			this.out.print(a.a(""));
			for (int i = 0; i < 500 ; i++)
				this.out.print(a.a(""));
			this.out.println(a.a(""));
		}
	}

	public void setInsertMode() {
		this.increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	/**
	 * Set the displaying state of a component
	 * @param comp The name of the component
	 * @param b True if the component is visible, false otherwise
	 */
	public void setVisible(String comp, boolean b){		
		this.increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + b + a.a(""));
		out.flush();
	}

	/**
	 * Open the specified tab
	 * @param t The tab to open
	 */
	public void openTab(String t) {	
		this.increaseBuffer();
		command(parent() + a.a("") + t + a.a(""));
		out.flush();
	}

	/**
	 * Set the current form mode to normal form status
	 */
	public void setNormalMode() {
		this.increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	public HttpServletRequest getRequest(){
		if (request != null)
			return request;
		return HTMLInterface.CURRENT_REQUEST.get();
	}

	/**
	 * Set the current form mode to edit
	 */
	public void setEditMode() {
		this.increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	/**
	 * Prints "error" to client.
	 * @param msg The message to print.
	 */
	public void showError(String msg) {		
		increaseBuffer();
		command(parent() + Functions.getInteractionErrorMessage(msg));
		out.flush();
	}

	/** 
	 * Exectes a javascript content inside a especific context.
	 * @param javascript The javascript to be executed. 
	 * @param rule The WFRRule object.
	 */
	public void executeJavascript(String javascript, WFRRule rule) {	
		if (!(out instanceof InnerPrintWriter))
			out.println("");
		this.increaseBuffer();
		out.println(a.a(""));
		out.println(a.a(""));
		int i, j;
		for (j = i = 0; i < rule.getVariableNames().length; i = ++j)
			if(javascript.contains(a.a("") + rule.getVariableNames()[j] + a.a("")) || javascript.contains(a.a("") + rule.getVariableNames()[j] + a.a("")))
				out.println(a.a("") + rule.getVariableNames()[j] + a.a("") + rule.getCurrentVariables()[j].toJS() + a.a(""));
		for (j = i = 0; i < rule.getInputNames().length; i = ++j)
			if(javascript.contains(a.a("") + rule.getInputNames()[j] + a.a("")) || javascript.contains(a.a("") + rule.getInputNames()[j] + a.a("")))
				out.println(a.a("") + rule.getInputNames()[j] + a.a("") + rule.getCurrentInputs()[j].toJS() + a.a(""));
		out.println(a.a("") + Functions.stringToJs(javascript) + a.a(""));
		if (!(out instanceof InnerPrintWriter))
			out.println();
	}

	/**
	 * Exectes a javascript content.
	 * @param javascript The javascript to be executed. 
	 */
	public void executeJavascript(String javascript) {			
		this.increaseBuffer();
		command(javascript);
	}

	/**
	 * Initializes a WFRRuleClient.
	 * @param sys
	 * @param data
	 * @param out
	 * @param request
	 */
	public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out, HttpServletRequest request) {				
		this.sys		=	sys;
		this.data		=	data;
		this.request	=	request;
		defineSessionID();
		setPrintWriter(out);
	}

	/**
	 * Increment the progress bar by the given percentage.
	 * @param value The amount you want to progress, in percents
	 */
	public void incProgressBar(double value){	
		this.increaseBuffer();
		command(parent() + a.a("") + Math.round(value) + a.a(""));
		out.flush();
	}

	/**
	 * Call a rule on client execution-side.
	 * @param rule the name of the rule to be executed
	 * @param data the WFRFormData where the rule will be executed 
	 * @param variables the variables that will be passed to the rule. 
	 */
	public void callJSRule(String rule, WFRFormData data, List<Variant> variables){
		Variant[] vars	=	new Variant[variables.size()];
		callJSRule(rule, data, variables.toArray(vars));
	}

	/**
	 * Closes a custom progress bar if it is open.
	 */
	public void closeProgressBar(){
		this.increaseBuffer();
		command(parent() + a.a(""));
		command(parent() + a.a(""));
		out.flush();
	}

	/**
	 * Set your request
	 * @param request
	 */
	public void setRequest(HttpServletRequest request) {
		this.request	=	request;
		defineSessionID();
	}

	/**
	 * Execute a command at client-side
	 * @param string The command to be passed to the client
	 */
	public void command(String string){
		if (!(out instanceof InnerPrintWriter))
			out.println("");
		out.println(a.a("") + string + a.a(""));
		if (!(out instanceof InnerPrintWriter))
			out.println();
	}

	/**
	 * Show a progress bar for a process.
	 * @param text The text of the progress bar.
	 */
	public void showProgressBar(String text){	
		this.increaseBuffer();
		Random random = new Random();
		command(parent() + a.a("") +
				parent() + a.a("") + sys.getCode() + a.a("") +
				random.nextInt(100000) + a.a("") + Functions.stringToJs(text) + a.a(""));
		command(parent() + a.a("") + parent() + a.a(""));
		out.flush();
	}

	/**
	 * Set the enabled state of a component
	 * @param comp The name of the client component
	 * @param b True if the component is enabled, false otherwise.
	 */
	public void setEnabled(String comp, boolean b) {
		this.increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + b + a.a(""));
		out.flush();
	}

	/**
	 * Set an attribute in the client.
	 * @param key The key of the attribute to be set
	 * @param object The object to be set
	 */
	public void setAttribute(String key, Object object) {	
		if (getRequest() != null)
			getRequest().getSession().setAttribute(key, object);
	}

	/**
	 * Get a request attribute
	 * @param key The key of the request attribute
	 */
	public Object getRequestAttribute(String key){
		if (getRequest() == null)
			return null;
		else
			return getRequest().getAttribute(key);
	}
	
	/**
	 * Prints "warning" in client.
	 * @param warnigMsg the message to be displayed in client. 
	 */
	public void showWarning(String warnigMsg) {		
		this.increaseBuffer();
		command(parent() + a.a("") + Functions.stringToJs(warnigMsg) + a.a(""));
		out.flush();
	}

	/**
	 * Set the current form mode to design
	 */
	public void setDesignMode() {		
		this.increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	/**
	 * Throws an exception that stops rule execution.
	 * @param message The message of the exception.
	 * @throws WFRRuleStopException	 
	 */
	public void stopRuleExecution(String message) throws WFRRuleStopException{
		throw new WFRRuleStopException(ExceptionMessage.ERROR_RULE_EXECUTION_FAILED, message);
	}

	/**
	 * 
	 * Call a rule on client execution-side.
	 * @param rule The rule to execute.
	 * @param data The WFRFormData object.
	 * @param variables
	 */
	public void callJSRule(String rule, WFRFormData data, Variant ... variables){
		StringBuilder build = new StringBuilder();
		build.append(parent()).append(a.a("")).append(rule).append(a.a(""));
		build.append(sys.getCode()).append(a.a(""));
		if (data != null && data.getForm() != null)
			build.append(data.getForm().getCode());
		else
			build.append(a.a(""));
		// add parameters
		if (variables != null && variables.length > 0){
			build.append(a.a(""));
			boolean first	=	true;
			for (Variant v :variables){
				if (first)
					first	=	false;
				else
					build.append(a.a(""));
				build.append(v.toJS());
			}
			build.append("");
		} else
			build.append(a.a(""));
		build.append(a.a(""));
		this.increaseBuffer();
		command(build.toString());
		out.flush();	
	}

	/**
	 * Removes an attribute from current session.
	 * @param key The key of the attribute to be removed.
	 */
	public void removeAttribute(String key) {	
		if (getRequest() != null)
			getRequest().getSession().removeAttribute(key);		
	}

	/**
	 * Set the Width of a component
	 * @param comp The name of the component.
	 * @param value The width of the component, in pixels.
	 */
	public void setWidth(String comp, Long value){		
		this.increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + value + a.a(""));
		out.flush();
	}

	/**
	 * Initializes a WFRRuleClient.
	 * @param sys The WFRSystem "connected to client".
	 * @param data The WFRData
	 * @param out	 
	 */
	public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out){
		this.sys	=	sys;
		this.data	=	data;
		setPrintWriter(out);
	}

	/**
	 * Set the text of a progress bar opened by any method of WFRRuleClient.
	 * @param text The text to be set.
	 */
	public void setTextProgressBar(String text) {		
		this.increaseBuffer();
		command(parent() + a.a("") + Functions.stringToJs(text) + a.a(""));
		out.flush();
	}
	public void openForm(WFRForm fo, int o){
		openFilteredForm(fo, "");
	}
	public void refreshComponent(String code){
		this.increaseBuffer();
		command(parent() + a.a("") + code + a.a(""));
		out.flush();
	}
	
	public String getSessionID() {
		defineSessionID();
		return (sessionID != null) ? sessionID : "";
	}

	/**
	 * Provides a String to access parent.
	 * @return a String to access parent.
	 */
	public String parent() {
		if (!(out instanceof InnerPrintWriter))
			return a.a("");
		else
			return "";
	}

	private void defineSessionID() {
		if (sessionID == null)
			try {
				sessionID = getRequest().getSession().getId();
			} catch (Exception e) {
			}
	}
	public void openFilteredForm(WFRForm fo, String fil, int index){		
		this.increaseBuffer();
		command(parent() + HTMLForm.getFormOpenCommand(fo, fil.toString(), index));
		out.flush();
	}

	/**
	 * Prints a command that includes the given JS file.
	 * @param address The JS file to include.
	 */
	public void includeJS(String address) {
		if (out != null && !(out instanceof InnerPrintWriter))
			out.println(a.a("") + JS.getPath(address) + a.a(""));
	}

	public void setBGColor(String comp, String color){
		this.increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + color + a.a(""));
		out.flush();
	}

	/**
	 * Return the data object
	 * @return The WFRData
	 */	
	public WFRData getData() {
		return data;
	}
}
