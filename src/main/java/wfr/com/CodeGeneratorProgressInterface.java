/*
 * Callbacks a code generator uses to open, update, message and close a progress display.
 */
package wfr.com;

import wfr.exceptions.ExceptionMessage;

public interface CodeGeneratorProgressInterface{
	public void setPercent(int percent);
	public void closeProgressBar();
	public void setMessage(ExceptionMessage key, Object ... params);
	public void showProgressBar(ExceptionMessage key, Object ... params);
}
