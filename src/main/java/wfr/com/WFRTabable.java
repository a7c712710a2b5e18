/*
 * Keeps, for each form tab, the ordered list of field codes the cursor moves through, and saves
 * that list as XML through the per-user file storage. readXmlTabableField parses a stored file
 * with JDOM, and loadTabableFieldMap uses it to append the codes from one file to a caller's list.
 * saveTabableField and removeTabableField change the list kept under a key in htmlInterface's
 * tabable map, then call updateXML, which serializes the whole list with the shared XStream and
 * stores it through Functions.saveDBFile. Every method reads user, system and connection from the
 * htmlInterface given to the constructor.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Classe que manipula a ordem de posicionamento do cursor nos componentes de uma aba de um formulário.
 */
public class WFRTabable implements Serializable {

    private static Logger logger = Logger.getLogger(WFRDefaultValue.class);
    private static final long serialVersionUID = -8996170888567444257L;
    private HTMLInterface htmlInterface;
    /**
     * One static XStream is shared by every instance, and its aliases are registered once in the
     * static block below. Aliases make the written XML use short element names instead of fully
     * qualified class names for the list and for each field.
     */
    private final static XStream stream = new XStream();
    
    static {
        stream.alias(a.a(""), ArrayList.class);
        stream.alias(a.a(""), WFRTabableField.class);
    };
    
    /**
     * Carrega um xml e retorna o objeto correspondente a ele.
     */
    @SuppressWarnings("unchecked")
    public List<WFRTabableField> readXmlTabableField(File file) throws Exception {
        SAXBuilder builder = null;
        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new FileReader(file));
        inputSource.setEncoding(Settings.CHARSET);
        builder = new SAXBuilder();
        // Entidades externas não são resolvidas
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document xmlDoc = builder.build(inputSource);
        Element root = xmlDoc.getRootElement();
        List<WFRTabableField> nodes = new ArrayList<WFRTabableField>();
        // Each direct child of the root becomes one field, in document order. A child without the
        // expected inner element makes getChild return null, and the resulting
        // NullPointerException propagates to the caller.
        for(int i = 0; i < root.getChildren().size(); i++) {
            WFRTabableField tabableField = new WFRTabableField();
            Element element = (Element) root.getChildren().get(i);
            tabableField.setCodigo(element.getChild(a.a("")).getValue());
            nodes.add(tabableField);
        }
        return nodes;
    }

    /**
     * Popula a lista com os códigos dos campos "tabable" lidos do arquivo.
     */
    @SuppressWarnings("unchecked")
    public void loadTabableFieldMap(List<WFRTabableField> tabableFieldList,String formCode, String code) throws IOException {
        List<WFRTabableField> resultAux = null;
        try {
            // The file name is the config directory, then the code argument, the user and the form
            // code, joined with fixed pieces. The same name must be used when the file is written,
            // or the load will not find it.
            String fileName = WFRConfig.configDir() + a.a("") + code + a.a("") + htmlInterface.getUser() +
                            a.a("") + formCode + a.a("");
            File f = Functions.getDBFile(htmlInterface.getSystem(), htmlInterface.getData().connection(), fileName, htmlInterface.isExternalUserOrForm());
            // A missing file leaves the list untouched. Results are appended rather than replacing
            // the list, so loading the same file twice duplicates the codes.
            if (f != null && f.exists()) {
                resultAux = readXmlTabableField(f);
                Iterator<WFRTabableField> itResultAux = resultAux.iterator();
                while (itResultAux.hasNext()) {
                    tabableFieldList.add(itResultAux.next());
                }
            }
        } catch (Exception e) {
            // Any failure, including a parse error, is logged and swallowed. Parsing finishes
            // before anything is appended, so a failed load adds nothing to the list.
            logger.error(htmlInterface.getUser(), htmlInterface.getSystem().getCode(), e);
        }
    }

    /**
     * Remove o campo tabable do arquivo .xml.
     */
    public void removeTabableField(String key, WFRTabableField field) {
        try {
            Map<String, List<WFRTabableField>> map = htmlInterface.getTabableFieldMap();
            // The key must already be in the map. Otherwise grid is null, and the
            // NullPointerException is not caught here, because only IOException is.
            List<WFRTabableField> grid = map.get(key);
            // Removal goes through WFRTabableField.equals, so it drops the first entry with the
            // same codigo, not necessarily the same object.
            grid.remove(field);
            map.put(key, grid);
            // The whole remaining list is rewritten, so the file always mirrors the list in the
            // map.
            updateXML(grid, key);
        } catch (IOException e) {
            logger.error("", htmlInterface.getSystem().getCode(), e.getMessage(), e);
        }
    }

    public WFRTabable(HTMLInterface htmlInterface) {
        this.htmlInterface = htmlInterface;
    }

    /**
     * Salva o ArrayList como um arquivo .xml.
     */
    private void updateXML(List<WFRTabableField> grid, String gridIndex) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            String fileName = WFRConfig.configDir() + a.a("") + htmlInterface.getSystem().getCode() + a.a("") + htmlInterface.getUser() +
                            a.a("") + gridIndex + a.a("");
            baos = new ByteArrayOutputStream();
            // The list is serialized into memory first, then handed as bytes to saveDBFile under
            // the system code, user and key.
            stream.toXML(grid, baos);
            Functions.saveDBFile(htmlInterface.getSystem(), htmlInterface.getData().connection(), fileName, baos.toByteArray(), htmlInterface.isExternalUserOrForm());
        } finally {
            if (baos != null) {
                baos.close();
            }
        }
    }

    /**
     * Salva o campo tabable no arquivo .xml.
     */
    public void saveTabableField(String key, WFRTabableField field) {
       try {
            ArrayList<WFRTabableField> arrayList = null;
            Map<String, List<WFRTabableField>> map = htmlInterface.getTabableFieldMap();
            if(map != null && map.containsKey(key)) {
                // The stored list must be an ArrayList, or this cast throws a ClassCastException,
                // which is not caught here.
                arrayList = (ArrayList<WFRTabableField>) map.get(key);
            }
            else {
                arrayList = new ArrayList<WFRTabableField>();
            }
            // No duplicate check is made, so saving the same code twice stores it twice.
            arrayList.add(field);
            // When the interface has no map, the new list is only written to the file and is not
            // kept in memory.
            if (map != null) {
                map.put(key, arrayList);
            }
            arrayList.trimToSize();
            updateXML(arrayList, key);
        } catch (IOException e) {
            logger.error("", htmlInterface.getSystem().getCode(), e.getMessage(), e);
        }
    }
    
}
