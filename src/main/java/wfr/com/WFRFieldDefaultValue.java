package wfr.com;

import java.io.Serializable;

/**
 * A default value a user set for a field of a form; WFRDefaultValue keeps them per form and stores them as XML (XStream).
 */
public class WFRFieldDefaultValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	/**
	 * Held as Object, so a value keeps the runtime type it was set with.
	 */
	private Object fieldValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}
}
