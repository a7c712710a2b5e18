/*
 * Holds the user name, current password and new password of a failed password change next to a
 * WebrunException message label, and formats that label for display. The two-argument
 * getShowMessage is replaced here. A label other than LABEL_EMPTY_STRING is shown as its localized
 * text, with the getMessage text as a fallback when that text is empty; otherwise the cause or
 * getMessage supplies the text. WebrunException.printStackTrace and toXML call the three-argument
 * form, which is inherited unchanged and ignores this override.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class ChangePasswordException extends WebrunException  {
	public String getUser() {
		return user;
	}
	/**
	 * Starts as an empty string, so the getters return "" rather than null unless a constructor
	 * stores a null argument.
	 */
	private String user = "";
	private static final long serialVersionUID = 792080059029109860L;
	private String password = "";
	private String newPassword = "";
	

	public String getPassword() {
		return password;
	}
	/**
	 * Simple constructor of ChangePasswordException
	 */
	public ChangePasswordException (Throwable t) {
		super(t);
	}

	public ChangePasswordException(Throwable t, ExceptionMessage labelMessage) {
		super(t, labelMessage);
	}
	/**
	 * 
	 * @param labelMessage
	 * @param user
	 * @param pass
	 * @param newPass
	 * @param params
	 */
	public ChangePasswordException(ExceptionMessage labelMessage, String user, String pass, String newPass, Object... params){
		super(labelMessage, params);
		this.user = user;
		this.password = pass;
		this.newPassword = newPass;
	}
	/**
	 * 
	 * @param labelMessage
	 */
	public ChangePasswordException(ExceptionMessage labelMessage){
		super(labelMessage);
	}
	/**
	 * 
	 * @param labelMessage
	 * @param user
	 * @param pass
	 * @param newPass
	 */
	public ChangePasswordException(ExceptionMessage labelMessage, String user, String pass, String newPass){
		super(labelMessage);
		this.user = user;
		this.password = pass;
		this.newPassword = newPass;
	}	
	
	/**
	 * Method to get the password (new) to exception
	 * @return new password
	 */
	public String getNewPassword(){
		return this.newPassword;
	}
	/**
	 * Method to get value from the message of exception
	 * @param mensagem value
	 * @return mensage
	 */
	private String getExceptionMensagem(String mensagem, Resources resources){
		// A null or blank message becomes the localized ERROR_ERROR_NOT_SPECIFIED text; any other
		// text goes through Functions.handleUserErrorMessage.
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

				// In this branch each parameter is cast to String and looked up as a resource key
				// before it fills the label's placeholders.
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

			// Example: a label whose text resolves to "" with no messageStr gives a null
			// getMessage, so the output is a newline followed by the not-specified text.
			if (remessage.length() == 0) {
				showMessage.append("\n").append(this.getExceptionMensagem(this.getMessage(), resources));
			}
			if (includeStackTrace) {
				showMessage.append("\n").append(this.getCauseMessage());
			}
		}
		else if (this.getCause() != null) {

			// Reached when the label is null or is the empty-string label. A WebrunException cause
			// formats itself through its own two-argument getShowMessage, and any other cause
			// contributes its getMessage text.
			Throwable cause = this.getCause();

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
