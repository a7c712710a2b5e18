/*
 * Renders a message. The body runs first, so nested MessageParamTag children fill the parameter
 * list through addList. The key is then either looked up in Resources or used as a literal
 * pattern, with the parameters applied when any were collected. A character substitution and
 * JavaScript escaping may follow, and the result is printed or stored in the page attribute named
 * by var.
 */
package wfr.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;

public class MessageTag extends SimpleTagSupport {
  
  private String key;
  private List<String> parameters;
  private String var;
  private boolean useProperties = true;
  private boolean useSingleQuotes = false;
  private boolean js = false;

  public boolean getUseProperties() {
    return useProperties;
  }

  public void setUseSingleQuotes(boolean useSingleQuotes) {
    this.useSingleQuotes = useSingleQuotes;
  }

  public void doTag() throws JspException, IOException {
    PageContext pageContext = (PageContext) getJspContext();
    JspWriter out = pageContext.getOut();
    Resources r = Resources.getInstance((HttpServletRequest) pageContext.getRequest());
    // The body goes to the page output as well, so any plain text in it appears before the
    // message.
    if (getJspBody() != null) {
      getJspBody().invoke(out);
    }
    String s;
    if (useProperties) {
      // With no collected parameters, the single-argument lookup is used. With useProperties off,
      // the key itself is then the output.
      if (parameters.size() > 0) {
        s = r.getString(key, parameters.toArray());
      }
      else {
        s = r.getString(key);
      }
    }
    else {
      if (parameters.size() > 0) {
        s = Functions.formatMessage(key, parameters.toArray());
      }
      else {
        s = key;
      }
    }
    if (useSingleQuotes) {
      s = s.replace(a.a(""), a.a(""));
    }
    if (js) {
      s = Functions.stringToJs(s);
    }
    // When var is set, the message is stored in page scope and nothing is printed.
    if (var == null) {
      out.print(s);
    }
    else {
      pageContext.setAttribute(var, s);
    }
  }

  public String getVar() {
    return var;
  }

  public MessageTag() {
    this.useSingleQuotes = false;
    // The list is created here, so it exists before the body's param tags call addList.
    this.parameters = new LinkedList<String>();
  }

  public void addList(String s) {
    parameters.add(s);
  }

  public void setKey(String key) {
    this.key = key;
  }

  public boolean getJs() {
    return js;
  }

  public String getKey() {
    return key;
  }

  public void setVar(String var) {
    this.var = var;
  }

  public void setJs(boolean js) {
    this.js = js;
  }

  public boolean getUseSingleQuotes() {
    return useSingleQuotes;
  }

  public void setUseProperties(boolean useProperties) {
    this.useProperties = useProperties;
  }
}
