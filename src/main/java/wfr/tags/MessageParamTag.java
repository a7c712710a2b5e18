/*
 * Adds one parameter to an enclosing MessageTag. The text is the trimmed body if that is
 * non-blank, otherwise the value attribute. It is optionally looked up as a resource key, then
 * optionally escaped for JavaScript, and finally appended through addList. Parameters reach the
 * parent in the order these tags run.
 */
package wfr.tags;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;

public class MessageParamTag extends SimpleTagSupport {
  
  private String value;
  private boolean useProperties = false;
  private boolean js = false;

  public String getValue() {
    return value;
  }

  public boolean getUseProperties() {
    return useProperties;
  }

  public boolean getJs() {
    return js;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void doTag() throws JspException, IOException {
    PageContext pageContext = (PageContext) getJspContext();
    Resources r = Resources.getInstance((HttpServletRequest) pageContext.getRequest());
    // The search walks up the parent chain, so the param may be nested below a direct child. With
    // no MessageTag ancestor, a localized JspException is thrown.
    MessageTag tag = (MessageTag) findAncestorWithClass(this, MessageTag.class);
    if (tag == null) {
      throw new JspException(r.getString(ExceptionMessage.ERROR_UNDEFINED_MESSAGE_TAG));
    }
    String s = value;
    if (getJspBody() != null) {
      Writer sw = new StringWriter();
      getJspBody().invoke(sw);
      // A whitespace-only body leaves value in place, e.g. body "  " with value "x" gives "x".
      if (sw.toString().trim().length() > 0) {
        s = sw.toString().trim();
      }
    }
    // The lookup runs before JS escaping, so it is the resolved text that gets escaped.
    if (useProperties) {
      s = r.getString(s);
    }
    if (js) {
      s = Functions.stringToJs(s);
    }
    tag.addList(s);
  }

  public void setUseProperties(boolean useProperties) {
    this.useProperties = useProperties;
  }

  public void setJs(boolean js) {
    this.js = js;
  }
}
