/*
 * Holds one row of a diagnostic check: a key naming the check, an optional description (obs), the
 * measured value and an error flag. Callers set value and error after construction, and getObs
 * returns obs converted by Functions.stringToJs.
 */
package wfr.web.test;

import java.io.Serializable;

import wfr.util.Functions;

public class AutoTest implements Serializable{
	private static final long serialVersionUID = 7807509564978422268L;

	private String value;
	private String key;
	private boolean error;
	private String obs;
	public void setValue(String value) {
		this.value = value;
	}
	@Override
	public boolean equals(Object arg0) {
		if(arg0 != null && arg0 instanceof AutoTest){
			AutoTest test = (AutoTest) arg0;
			if(key == null){
				return test.getKey() == null;
			}
			if(test.getKey() == null){
				return false;
			}
			// Two null keys are equal; otherwise keys match when their hash codes match, so value,
			// error and obs play no part in equality.
			return key.hashCode() == test.getKey().hashCode(); 
		}
		return false;
	}
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public String getObs() {
		return Functions.stringToJs(obs);
	}
	public String getValue() {
		return value;
	}
	public AutoTest(String key, String info) {
		this(key);
		this.obs = info;
	}
	public AutoTest(String key) {		
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}	

}
