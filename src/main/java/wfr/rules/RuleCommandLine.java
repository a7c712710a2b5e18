package wfr.rules;

import java.util.Locale;

import unnamed.a;

import wfr.exceptions.WebrunException;
import wfr.util.Functions;
import wfr.util.Resources;

public class RuleCommandLine {

	public static void main(String[] args) throws Exception {
		System.out.println(a.a(""));
		// handling the help parameter
		for(String arg:args){
			if(a.a("").equalsIgnoreCase(arg)){
				System.out.println(help());
				return;
			}
		}
		// creating the command line executor
		RuleCommandLineExecutor executor = null;
		// executing...
		try{
			executor = new RuleCommandLineExecutor(args);
			executor.run();
		}catch(Exception e){
			// loading some basic information for the exception
			String locale = null;
			boolean isDebugMode = false;
			for(String arg:args){
				int idx = arg.indexOf("");
				String key = arg.substring(0, idx);
				String value = arg.substring(idx + 1, arg.length());
				if(a.a("").equals(key) && (value.trim().length() > 0)){
					locale = value;
				}else if(a.a("").equals(key) && (value.trim().length() > 0)){
					isDebugMode = Functions.stringToBoolean(value);
				}
			}
			if(locale == null || locale.trim().length() == 0){
				locale = Locale.US.toString();
			}
			if(executor != null){
				isDebugMode = executor.debug();
			}
			handleException(e, locale);
			if(isDebugMode){
				throw e;
			}
		}
	}
	
	/**
	 * Help text.
	 * 
	 * @return a string containing a help about the command line option.
	 */
	private static String help(){
		StringBuilder sb = new StringBuilder();
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		// final step, converting to string...
		return sb.toString();
	}

	/**
	 * Handling the exception e tying to find the appropriate message
	 * according to exception class and locale.
	 * 
	 * @param e the exception to handle
	 * @param locale the locale to use in the messages
	 */
	private static void handleException(Exception e, String locale) {
		String message = null;
		if(e instanceof WebrunException){
			if(locale == null){
				locale = Locale.US.toString();
			}
			WebrunException we = (WebrunException) e;
			message = we.getShowMessage(Resources.getInstance(null, locale));
		}else{
			message = e.getMessage();
		}
		System.err.println(message);
	}
}
