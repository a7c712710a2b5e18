/*
 * Renders a wait component by writing a JavaScript constructor call built from its codes,
 * position, size and display text, followed by an initialisation line. The element is excluded
 * from tabbing.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLWait extends HTMLElement {

    @Override
    public void designJsObject() throws Exception {
        StringBuilder javascriptObject = new StringBuilder();
        // Arguments follow a fixed order: component code, class name, system code, form code,
        // component code again, x, y, width, height, then the text.
        javascriptObject.append(a.a("")).append(component.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));
        javascriptObject.append(component.getForm().getSystem().getCode()).append(a.a(""));
        javascriptObject.append(component.getForm().getCode()).append(a.a(""));
        javascriptObject.append(component.getCode()).append(a.a(""));
        javascriptObject.append(getX()).append(a.a(""));
        javascriptObject.append(getY()).append(a.a(""));
        javascriptObject.append(getWidth()).append(a.a(""));
        javascriptObject.append(getHeight()).append(a.a(""));
        // Database-aware components show their current value, and others show their description.
        if(component.isDBAware())
            javascriptObject.append(getJsShowValue()).append(a.a(""));
        else
            javascriptObject.append(getDescription()).append(a.a(""));
        javascriptObject.append(a.a(""));
        out.println(javascriptObject);
        // Initialisation is written right after the constructor call, so it must follow it in the
        // output.
        initializeComponent(out);
    }
    
    public HTMLWait(HTMLInterface htmlInterface, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception{
        super(htmlInterface, data, sys, component, rs,out);
        // Clearing `tabable` keeps this element out of the tab order.
        tabable = false;
    }
        
    @Override
    public int getWidth() {
        return this.component.getWidth();
    }
    
    public void initializeComponent(PrintWriter pw){
        pw.println(a.a("")+ component.getCode() +a.a("")); 
    }
    
	private static final long serialVersionUID = 1L;
	

}
