/*
 * A system variant whose overridden hooks return empty lists or null, or do nothing. Callers of
 * getAllActions, getActions, getReport, getForm and getProperty must handle null. The one method
 * with real work is updateSubconection, which rewrites a node in an XML file stored next to this
 * class.
 */
package wfr.com;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

public class WFRXMLSystem extends WFRSystem {

    private static final long serialVersionUID = 5232477742527221518L;

    @Override
    public Map<String, List<WFRAction>> getAllActions() {
        return null;
    }

    @Override
    protected List<WFRMenu> createSystemMenus(DBConnection db) throws Exception {
        return new ArrayList<WFRMenu>();
    }

    protected void createSystemParameters() throws Exception {
    }

    protected WFRComponent createSystemComponent() throws Exception {
        return null;
    }

    public WFRXMLSystem(WFREFile wfeFile) throws Exception {
        super(wfeFile);
    }

    @Override
    protected List<WFRForm> createFormList() throws Exception {
        return new ArrayList<WFRForm>();
    }

    @Override
    public void reloadReport(String path) throws Exception {
    }

    @Override
    public WFRReport getReport(String code, DBConnection db) throws Exception {
        return null;
    }

    @Override
    protected void createSystemProperties() throws Exception {
    }

    @Override
    public void reloadForm(String codeForm, DBConnection db) throws Exception {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<WebrunProperties> createSystemDataTypes() throws Exception {
        return new ArrayList<WebrunProperties>();
    }

    @Override
    protected WFRForm loadForm(DBConnection db, String formFn) throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
        return new ArrayList<WebrunProperties>();
    }

    @Override
    public void updateSubconection(Integer uk, String subconnection, WFREFile wfreFileSystem, Boolean b) throws Exception {
        if (!b) {
            // The file sits in the class folder and is named after the simple class name plus a
            // fixed suffix. When b is true, nothing is read or written.
            String arquivoWEB = Functions.classFolder(getClass()) + File.separator + getClass().getSimpleName() + a.a("");
            Document doc = new SAXBuilder().build(arquivoWEB);
            // The node path is built from uk, so each subconnection is addressed by its numeric
            // key.
            String sNo = a.a("") + uk + a.a("");
            XPath xpath = XPath.newInstance(a.a("") + sNo + a.a(""));
            Element eForm = (Element) xpath.selectSingleNode(doc);
            if (eForm != null) {
                // The node's text is replaced with the Base64 form of the given WFRE file.
                eForm.setText(wfreFileSystem.getBase64WFRE());
            } else {
                // A missing node throws before the save below runs, so the file stays unchanged.
                throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
            }
            // The whole document is written back over the same file it was read from.
            Functions.documentToXMLFile(doc, arquivoWEB);
        }
    }

    @Override
    public List<WFRAction> getActions(String code) {
        return null;
    }

    @Override
    public String getProperty(ComponentProperty property) {
        return null;
    }

    @Override
    public WFRForm getForm() {
        return null;
    }
}
