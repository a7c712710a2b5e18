/*
 * Builds one form component from a JDOM element. The constructor gives it a new code from a
 * process-wide counter and takes its type from the first character of an attribute. It reads
 * properties from child elements and groups action children by event attribute, then passes both
 * to create. element and form must be assigned before the property and action builders run,
 * because both read them.
 */
package wfr.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import unnamed.a;

public class WFRXMLComponent extends WFRComponent {
    private static final long serialVersionUID = -740108140627706904L;

    private Element element;

    /**
     * The counter starts above the range used for other component codes, so the first generated
     * code is 100000001. The method is synchronized so that concurrent form loads never receive
     * the same code.
     */
    private static int maxXMLCode = 100000000;
    protected static synchronized int getXMLGenCode() {
        maxXMLCode++;
        return maxXMLCode;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
        WebrunProperties m = new WebrunProperties();
        for(Iterator it = element.getChildren(a.a("")).iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            String value = "";
            value = e.getValue();
            // A missing value is stored as an empty string, so the properties never hold null.
            if (value == null) {
                value = "";
            }
            if (e.getAttribute(a.a("")).getValue().equalsIgnoreCase(a.a(""))) {
                // For one attribute value the raw text is replaced by the system's guid code for
                // it, and is stored as a string.
                value = String.valueOf(form.getSystem().getGuidCode(e.getValue()));
            }
            m.put(e.getAttribute(a.a("")).getValue(), value);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
        actions = new HashMap<String, List<WFRAction>>();

        dependentFields = new ArrayList<>();
        List<Element> eActions = element.getChildren(a.a(""));
        for (int i = 0; i < eActions.size(); i++) {
            Element ea = eActions.get(i);
            // Elements that share the same attribute value add to one list, so an event keeps all
            // its actions in document order.
            List<WFRAction> listaAcoes = actions.get(ea.getAttribute(a.a("")).getValue());
            if (listaAcoes == null) {
                listaAcoes = new ArrayList<WFRAction>();
                actions.put(ea.getAttribute(a.a("")).getValue(), listaAcoes);
            }
            List<Element> eListaEt = ea.getChildren(a.a(""));
            for (int j = 0; j < eListaEt.size(); j++) {
                listaAcoes.add(new WFRXMLAction(ea.getAttribute(a.a("")).getValue(), eListaEt.get(j)));
            }
        }

        return actions;
    }

    public WFRXMLComponent(WFRForm form, Element element)  throws Exception {
        this.element = element;
        code = getXMLGenCode();
        // An empty type attribute makes charAt(0) throw StringIndexOutOfBoundsException.
        type = element.getAttribute(a.a("")).getValue().charAt(0);
        formCode = form.getCode();
        this.form = form;
        WebrunProperties properties = createComponentProperties();
        create(db, form, properties, createComponentActions());
    }
}
