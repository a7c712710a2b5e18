/*
 * Builds a menu tree from XML. The constructor reads the code, description and image id. When a
 * form number is present, it finds the matching form element anywhere in the document, builds a
 * WFRXMLForm from it and registers it with the system. Child elements then become submenus
 * recursively, or separators when their marker text matches.
 */
package wfr.com;

import java.util.List;

import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRXMLMenuItem extends WFRMenuItem {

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

    @SuppressWarnings("unchecked")
    private void createSubMenus(List<Element> lSubMenus) throws Exception {
        int size = lSubMenus.size();
        for (int i = 0; i < size; i++) {
            Element el = lSubMenus.get(i);
            // A child without a marker element becomes a real item, and only a matching marker
            // produces a separator.
            if (getString(el, a.a("")) == null || getString(el, a.a("")).compareToIgnoreCase("") != 0) {
                subMenus.add(new WFRXMLMenuItem(el, system, db));
            } else {
                subMenus.add(new wfr.com.WFRMenuSeparator());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public WFRXMLMenuItem(Element element, WFRSystem sys, DBConnection db) throws Exception {
        super(sys);
        this.db = db;
        code = element.getAttributeValue(a.a(""));
        description = getString(element, a.a(""));
        image = new WFRImage(sys, db, getInt(element, a.a("")));
        if (getInt(element, a.a("")) != 0) {
            // The XPath is evaluated against the whole document, so the form element may sit
            // anywhere, not only under this item.
            XPath xpath = XPath.newInstance(a.a("") + getInt(element, a.a("")) + "");
            Element elForm = (Element) xpath.selectSingleNode(element.getDocument());
            if (elForm != null) {
                form = new WFRXMLForm(sys, db, elForm);
                sys.addForm(form, this);
            }
        }
        createSubMenus((List<Element>) element.getChildren(a.a("")));
    }

    /**
     * Unlike the form's getInt, this one has no guid fallback. Missing or blank text gives 0, and
     * non-numeric text throws NumberFormatException out of the constructor.
     */
    private int getInt(Element e, String field) {
        int result = 0;
        String s = getString(e, field);
        if (s != null && s.trim().length() > 0) {
            result = Integer.parseInt(s);
        }
        return result;
    }
}
