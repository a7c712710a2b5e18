/*
 * Builds a form and its components from XML. The source is either an element passed in directly,
 * as menu items do, or a file whose root holds the form element. createFormProperties reads root
 * attributes and child texts by XPath into WebrunProperties. The component builders wrap each
 * component element in a WFRXMLComponent. createComponents keeps a component that has a creation
 * condition only if that query returns at least one row. The element field must be set before
 * create runs, because every builder reads it.
 */
package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRXMLForm extends WFRForm {

    private static Logger logger = Logger.getLogger(WFRXMLForm.class);

    private static final long serialVersionUID = 8576098794966250779L;

    public WFRXMLForm(WFRSystem sys, DBConnection db, Element element) throws Exception {
        this.db = db;
        this.sys = sys;
        this.element = element;
        resources = sys.getResources();
        formProperties = createFormProperties();
        create(formProperties);
    }

    /**
     * Builds an XPath from the field name and evaluates it relative to e. It returns the text of
     * the first matching element, or null when nothing matches or the expression fails.
     */
    private String getString(Element e, String field) {
        String result = null;
        try {
            XPath xpath = XPath.newInstance(a.a("") + field + a.a(""));
            Element elVal = (Element) xpath.selectSingleNode(e);
            if (elVal != null) {
                result = elVal.getValue();
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    private int getInt(Element e, String field) {
        int result = 0;
        String s = getString(e, field);
        // Numeric text such as "12" is parsed to 12. Any other text, including null or blank, goes
        // to sys.getGuidCode, so symbolic references resolve to the system's numeric codes.
        if (s != null && s.trim().length() > 0 && Functions.isNumeric(s)) {
            result = Integer.parseInt(s);
        } else {
            result = sys.getGuidCode(s);
        }
        return result;
    }

    /**
     * Set by either constructor, and read by the property and component builders and by updateLog.
     */
    private Element element;

    @Override
    protected WebrunProperties createFormProperties() throws Exception {
        WebrunProperties p = new WebrunProperties();
        p.put(a.a(""), sys.getGuidCode(element.getAttribute(a.a("")).getValue()));
        p.put(a.a(""), element.getAttribute(a.a("")).getValue());
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        // Each of these three entries is put only when its source text is not blank. When the
        // source is absent, the key stays absent instead of getting a getGuidCode result.
        String sFonte = null;
        if ((sFonte = getString(element, a.a(""))) != null && sFonte.trim().length() > 0) {
            p.put(a.a(""), getInt(element, a.a("")));
        }
        if ((sFonte = getString(element, a.a(""))) != null && sFonte.trim().length() > 0) {
            p.put(a.a(""), getInt(element, a.a("")));
        }
        if ((sFonte = getString(element, a.a(""))) != null && sFonte.trim().length() > 0) {
            p.put(a.a(""), getInt(element, a.a("")));
        }
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getInt(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        p.put(a.a(""), getString(element, a.a("")));
        return p;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<WFRComponent> createComponentsList() throws Exception {
        ArrayList<WFRComponent> components = new ArrayList<WFRComponent>();
        // The children are copied into a separate list, so the loop does not iterate the live JDOM
        // child list.
        ArrayList<Element> children = new ArrayList<Element>(element.getChildren(a.a("")));
        children.trimToSize();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element e = children.get(i);
            components.add(new WFRXMLComponent(this, e));
        }
        components.trimToSize();
        return components;
    }

    @SuppressWarnings("unchecked")
    protected void createComponents(Element e) throws Exception {
        // Each call starts a new tab map, so components from an earlier call are dropped from the
        // tabs.
        tabs = new HashMap<>();

        List<Element> children = e.getChildren(a.a(""));
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element el = children.get(i);
            WFRComponent component = new WFRXMLComponent(this, el);
            boolean redraw = true;
            if (component.getProperty(ComponentProperty.CONDICAO_CRIACAO).length() > 0) {
                try {
                    ResultSet res = null;
                    try {
                        // The component is drawn only if the condition query returns a row, and
                        // the result set is closed in finally before the outer catch runs.
                        res = db.getResultSet(component.getProperty(ComponentProperty.CONDICAO_CRIACAO), 1);
                        redraw = res.next();
                    } finally {
                        DBConnection.close(res);
                    }
                } catch (Exception exc) {
                    // Any failure, such as bad SQL or a lost connection, hides the component
                    // instead of aborting the form.
                    redraw = false;
                }
            }
            if (redraw) {
                ownComponents.add(component);
                // Kept components go both to the form's own list and to the tab named by the ABA
                // property.
                addComponent(component, component.getProperty(ComponentProperty.ABA));
            }
        }
    }

    public WFRXMLForm(WFRSystem sys, DBConnection db, String xmlFn) throws Exception {
        this.db = db;
        this.sys = sys;
        resources = sys.getResources();
        Document xmlDoc = null;
        try {
            SAXBuilder builder = new SAXBuilder();
            xmlDoc = builder.build(new File(xmlFn));
            element = xmlDoc.getRootElement().getChild(a.a(""));
            create(createFormProperties());
        } catch (Exception e) {
            // All errors are logged and swallowed, so the object can exist without properties. For
            // example, a missing form child leaves element null, and createFormProperties then
            // fails inside this try.
            logger.error("", sys.getCode(), e);
        }
    }

    @Override
    protected void updateLog(boolean sucesso, DBConnection db) throws Exception {
        // Only the in-memory element changes, to one of two texts chosen by sucesso. Nothing is
        // written to disk and the db argument is not used.
        XPath xpath = XPath.newInstance(a.a(""));
        Element elVal = (Element) xpath.selectSingleNode(element);
        if (elVal != null) {
            elVal.setText(sucesso ? "" : "");
        }
    }

}
