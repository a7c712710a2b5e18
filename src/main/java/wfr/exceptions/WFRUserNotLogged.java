/*
 * Carries the user name and password of a login that was refused, together with a WebrunException
 * label. The two-argument getShowMessage is replaced. A label other than LABEL_EMPTY_STRING is
 * resolved with its parameters, and the getMessage text is the fallback when it comes out empty.
 * Without a label, the cause's message or getMessage is shown. The three-argument form used by
 * printStackTrace and toXML is inherited unchanged.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class WFRUserNotLogged extends WebrunException  {
	public String getUser() {
		return user;
	}
	private String user = "";
	private static final long serialVersionUID = -139342458314448581L;
	/**
	 * Defaults to "" so getPassword returns an empty string when a constructor without credentials
	 * is used.
	 */
	private String pass = "";
	

	public String getPassword() {
		return pass;
	}
	/**
	 * Simple constructor of WFRUserNotLogged
	 */
	public WFRUserNotLogged (Throwable t) {
		super(t);
	}

	public WFRUserNotLogged(Throwable t, ExceptionMessage labelMessage) {
		super(t, labelMessage);
	}
	/**
	 * 
	 * @param labelMessage
	 * @param user
	 * @param pass
	 * @param params
	 */
	public WFRUserNotLogged(ExceptionMessage labelMessage, String user, String pass, Object... params){
		super(labelMessage, params);
		this.user = user;
		this.pass = pass;
	}
	/**
	 * 
	 * @param labelMessage
	 */
	public WFRUserNotLogged(ExceptionMessage labelMessage){
		super(labelMessage);
	}
	/**
	 * 
	 * @param labelMessage
	 * @param user
	 * @param pass
	 */
	public WFRUserNotLogged(ExceptionMessage labelMessage, String user, String pass){
		super(labelMessage);
		this.user = user;
		this.pass = pass;
	}	
	/**
	 * Method to get value from the message of exception
	 * @param mensagem value
	 * @return mensage
	 */
	private String getExceptionMensagem(String mensagem, Resources resources){
		// Non-blank text goes through Functions.handleUserErrorMessage; null or blank text becomes
		// the localized not-specified message.
		if(mensagem != null && mensagem.trim().length() > 0){
			mensagem = Functions.handleUserErrorMessage(mensagem);
		}else{
			mensagem = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}
		return mensagem;
	}	


	public String getShowMessage(Resources resources, boolean includeStackTrace){
		StringBuilder showMessage = new StringBuilder();

		String remessage = "" ;

		if ( this.message != null && this.message != ExceptionMessage.LABEL_EMPTY_STRING ) {

			if( this.parameters != null ) {

				if (localizeParameters) {

					Object param[] = new Object[this.parameters.length];

					for (int i = 0; i < parameters.length; i++){
						param[i] = resources.getString((String)parameters[i]);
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

			// An empty resolved label text adds a newline plus the cleaned getMessage text, or the
			// not-specified text when that is null or blank.
			if (remessage.length() == 0) {
				showMessage.append("\n").append(this.getExceptionMensagem(this.getMessage(), resources));
			}
			if (includeStackTrace) {
				showMessage.append("\n").append(this.getCauseMessage());
			}
		}
		else if (this.getCause() != null) {

			Throwable cause = this.getCause();

			// A WebrunException cause is formatted by its own two-argument method; any other cause
			// contributes its getMessage, when that is non-null.
			if ( cause instanceof WebrunException ) {
				showMessage.append( ((WebrunException) cause).getShowMessage(resources, includeStackTrace));
			}
			else if (this.getCauseMessage() != null) {
				showMessage.append(this.getCauseMessage());
			}
		}
		else if(this.getMessage() != null){
			showMessage.append(this.getMessage());
		}
		return showMessage.toString();		
	}
}
