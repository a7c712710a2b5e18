/*
 * Base of the application's checked exceptions. Each instance holds an optional ExceptionMessage
 * label with a numeric code, optional placeholder parameters and free text. getShowMessage turns
 * these into localized text through Resources, falling back to messageStr, then the cause, then
 * the plain message. printStackTrace prints that text to standard output before the normal trace,
 * and toXML fills the shared XML_ERROR template with the code, the message and the trace.
 */
package wfr.exceptions;

import java.io.Serializable;
import java.text.DecimalFormat;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * Class that implements the Exceptions of active System
 *
 */
public abstract class WebrunException extends Exception implements Serializable {
	private static final long serialVersionUID = -3195506377273098927L;
	/**
	 * Built once at class load from a.a parts and Settings.CHARSET; toXML passes it to
	 * Functions.formatMessage as the template for code, message and trace.
	 */
	public static final StringBuilder XML_ERROR = new StringBuilder();

	static {
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(Settings.CHARSET);
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
	}


	protected String messageStr;
	protected ExceptionMessage message;
	/**
	 * Copied from the label at construction; zero when no label is given, as with the String-only
	 * or Throwable-only constructors.
	 */
	protected long code;
	protected Object[] parameters;
	/**
	 * When true, each parameter is first resolved through Resources and the localized strings fill
	 * the label's placeholders.
	 */
	protected boolean localizeParameters;

	public ExceptionMessage getLabelMessage () {
		return this.message;
	}
	
	public String getShowMessage (Resources resources, boolean includeStackTrace) {
		return getShowMessage(resources, includeStackTrace, true);
	}

	public WebrunException (String messageStr){
		this.messageStr = messageStr;

	}

	public WebrunException (ExceptionMessage message) {
		this.message = message;
		this.code = message != null ? message.getCode(): 0; 
	}

	public WebrunException (ExceptionMessage message, String messageStr) {
		this.messageStr = messageStr;
		this.message = message;
		this.code = message != null ? message.getCode(): 0; 
	}

	/**
	 * Chaining to this(message) derives the code before the parameters are stored.
	 */
	public WebrunException (ExceptionMessage message, Object ... parameters){
		this(message);
		this.parameters = parameters;
	}

	public WebrunException (ExceptionMessage message, String messageStr, Object ... parameters){
		this.messageStr = messageStr;
		this.message = message;
		this.code = message != null ? message.getCode(): 0; 
		this.parameters = parameters;
	}
	
	public WebrunException (ExceptionMessage message,  ExceptionMessage ... parameters){
		this(message);
		this.parameters = parameters;
		localizeParameters = true;
	}


	/**
	 * Constructor of custom exception
	 * @param t original exception
	 */
	public WebrunException (Throwable t) {
		// No label is set, so code stays zero and the message comes from Exception's handling of
		// the cause.
		super(t);
	}
	
	public WebrunException (Throwable t, ExceptionMessage message) {
		this(t);
		this.message = message;
		this.code = message != null ? message.getCode(): 0; 
	}
	
	public WebrunException (Throwable t, ExceptionMessage message, ExceptionMessage... messages) {
		this(t, message);
		this.parameters = messages;
		this.localizeParameters = true;
	}
	
	public WebrunException (Throwable t, ExceptionMessage message, Object... parameters) {
		this(t, message);
		this.parameters = parameters;
	}

	public void printStackTrace () {
		Resources resources;
		
		// With thread resources the full localized message, without code text, goes to standard
		// output; otherwise only a non-blank messageStr is printed after an a.a prefix.
		if((resources = Resources.getThreadResources()) != null) {
			System.out.println(this.getShowMessage(resources,true, false));
		}
		else {
			if (messageStr != null && messageStr.trim().length() > 0)
				System.out.println(a.a("") + messageStr);
		}
		
		// Runs in every case, so the standard trace always follows the printed message.
		super.printStackTrace();
	}


	/**
	 * 
	 * @param resources
	 * @param includeStackTrace
	 * @return
	 */
	public String getShowMessage(Resources resources, boolean includeStackTrace, boolean includeCode){
		StringBuilder showMessage = new StringBuilder();

		String remessage = "" ;

		// The order of sources is the label first, then a non-blank messageStr, then the cause,
		// then getMessage; the first source present decides the output.
		if ( this.message != null ) {

			if( this.parameters != null ) {

				if (localizeParameters) {

					Object param[] = new Object[this.parameters.length];

					for (int i = 0; i < parameters.length; i++){

						// A parameter is looked up as an ExceptionMessage when it is one;
						// otherwise it is cast to String and used as a resource key.
						if(this.parameters[i] instanceof ExceptionMessage){
							param[i] = resources.getString((ExceptionMessage) parameters[i]);
						}else{
							param[i] = resources.getString((String) parameters[i]);
						}
					}
					remessage = resources.getString(this.message, param);					
				}
				else {					
					remessage = resources.getString(this.message, this.parameters);
				}
			}
			else{
				remessage = resources.getString(this.message);
			}

			showMessage.append(remessage);

			// Checked before the not-specified fallback is added. Example: an empty label text
			// with messageStr "x" gives the not-specified text followed directly by "x", with no
			// newline between them.
			boolean hasMessage = showMessage.length() > 0;

			if (!hasMessage) {
				showMessage.append(resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED));
			}

			if ( this.messageStr != null && this.messageStr.trim().length() > 0) {				
				if (hasMessage) {
					showMessage.append("\n");
				}
				showMessage.append(this.messageStr);
			}
		}
		else if (this.messageStr != null && this.messageStr.trim().length() > 0) {
			showMessage.append(this.messageStr);
		}
		else if (this.getCause() != null) {

			Throwable cause = this.getCause();

			// A WebrunException cause is formatted recursively with the same flags; any other
			// cause adds its message only when that is not blank.
			if ( cause instanceof WebrunException ) {
				showMessage.append( ((WebrunException) cause).getShowMessage(resources, includeStackTrace, includeCode));
			}
			else if (this.getCauseMessage() != null && this.getCauseMessage().trim().length() > 0) {
				showMessage.append(this.getCauseMessage());
			}
		}
		else if(this.getMessage() != null && this.getMessage().trim().length() > 0){
			showMessage.append(this.getMessage());
		}
		return showMessage.toString();		
	}

	/**
	 * Goes through the two-argument form, so a subclass override of that form is used; the base
	 * form passes includeCode true.
	 */
	public final String getShowMessage(Resources resources){
		return this.getShowMessage(resources, false);		
	}

	/**
	 * Returns null when no cause is set, and otherwise whatever the cause's getMessage returns,
	 * which may also be null.
	 */
	protected String getCauseMessage(){
		if ( this.getCause() != null ){
			return this.getCause().getMessage();
		}
		return null;
	}

	public String toXML(Resources resources){ 
		// The message is built without code text and is escaped for XML, as is the stack trace
		// from Functions.getStackTrace.
		String message = Functions.stringToXMLString(this.getShowMessage(resources, false, false));
		String traceString = Functions.stringToXMLString(Functions.getStackTrace(this, resources, false));
		DecimalFormat decimalFormat = new DecimalFormat(a.a(""));
		// The code is formatted with a DecimalFormat pattern from a.a and an a.a prefix before it
		// fills the template.
		String code = a.a("") + decimalFormat.format(this.code);

		return Functions.formatMessage(XML_ERROR.toString(), code, message, traceString);
	}
	
	public long getCode(){
		return this.code;
	}
	
	public Object[] getParameters () {
		return parameters;
	}
	
	public boolean localizeParameters () {
		return localizeParameters;
	}
	
	@Override
	public String getMessage(){
		if(messageStr != null && messageStr.trim().length() > 0){
			return messageStr;
		}else{
			return super.getMessage();
		}		
	}
	
}
