/*
 * Keeps each user's default field values for one form: a map from field name to
 * WFRFieldDefaultValue, held in the HTMLInterface default-values map under the form code and
 * persisted as XStream XML through Functions.saveDBFile. setFieldDefaultValue takes a field's
 * value from the form's current result set, turns date, time and numeric values into marked
 * strings, saves the map, then turns them back into Date, Time or Double objects so later
 * comparisons see typed values. removeFieldDefaultValue drops one entry and rewrites the file.
 * loadFieldDefaultValuesMap fills a caller's map by parsing that file with JDOM and converting the
 * values the same way.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * <p>Adds / removes default values to form</p>
 *
 */
public class WFRDefaultValue implements Serializable {
    /**
     * Used only to log a failure while reading the stored XML.
     */
    private static Logger logger = Logger.getLogger(WFRDefaultValue.class);

    // html interface
    private HTMLInterface htmlInterface;
    private static final long serialVersionUID = 6538508515137509111L;
    /**
     * Its code keys both the interface map and the stored file path, and its components supply
     * each field's data type.
     */
    private WFRForm form;
    /**
     * Shared by all instances; the aliases registered in the static block set the element names
     * that updateXML writes.
     */
    private static final XStream stream = new XStream();

    public WFRDefaultValue(HTMLInterface htmlInterface, WFRForm form) {
        this.htmlInterface = htmlInterface;
        this.form = form;
    }

    static {
        // Set element parsing
        stream.alias(a.a("") , ArrayList.class);
        stream.alias(a.a("") , WFRFieldDefaultValue.class);
    }

    /*
     * Stores the current field value as String; the other fields' stored values only get their String form again
     */
    private void valuesToString(String currentField) throws Exception {
        // The current request's row is read only for currentField; other fields use the value
        // already stored.
        ResultSet rs = htmlInterface.getData().getFormResultSet(form.getCodeStr(), HTMLInterface.CURRENT_REQUEST.get());
        Map defaultValues = (Map) htmlInterface.getDefaultValuesMap().get(form.getCodeStr());
        // The form's map must already be in the interface map; setFieldDefaultValue puts it there
        // before calling this.
        Iterator it = defaultValues.keySet().iterator();

        while (it.hasNext()) {
            String fieldName = (String) it.next();
            WFRFieldDefaultValue wfrDefaultValue = (WFRFieldDefaultValue) defaultValues.get(fieldName);
            boolean current = fieldName.equals(currentField);
            Object stored = wfrDefaultValue.getFieldValue();
            // Only the current field, and other fields whose stored value is a Date (Time
            // included, as a subclass) or a Double, need conversion; values that are already
            // strings are skipped.
            if (!current && !(stored instanceof Date || stored instanceof Double)) {
                continue;
            }
            WFRComponent component = null;
            // Only the first component bound to the field decides which type branch runs.
            if ((component = form.getComponentsByField2(fieldName).get(0)) != null) {
                WFRDataType type = component.getDataField().getDataType();

                // date/datetime type
                if (type.isDate()) {
                    // A date is kept as epoch milliseconds followed by the marker text, which is
                    // how valuesFromString recognizes it later.
                    Date date = current ? rs.getDate(fieldName) : (Date) stored;
                    wfrDefaultValue.setFieldValue(date == null ? null : date.getTime() + a.a(""));
                    // time
                } else if (type.isTime() && type.getSQLType() != Types.VARCHAR && type.getSQLType() != Types.CHAR) {
                    // Time types backed by VARCHAR or CHAR fall through to the string branch,
                    // since their values are already text.
                    Date time = current ? rs.getTime(fieldName) : (Date) stored;
                    wfrDefaultValue.setFieldValue(time == null ? null : time.getTime() + a.a(""));
                    // numeric type
                } else if (type.isDouble()) {
                    // For the current field, rs.getDouble returns 0.0 on SQL NULL, so an empty
                    // number is stored as 0.0 plus the marker.
                    wfrDefaultValue.setFieldValue((current ? rs.getDouble(fieldName) : (Double) stored) + a.a(""));
                    // String type
                } else {
                    // Other types keep the result set's string, or the already stored object for
                    // other fields.
                    wfrDefaultValue.setFieldValue(current ? rs.getString(fieldName) : stored);
                }
            }
        }
    }

    /*
     * Get stored values from XML-string Don't change String to Object until comparison
     */
    private void valuesFromString(Collection<WFRFieldDefaultValue> fields) {
        // The entries are updated in place, so the caller's map or list ends up holding typed
        // values.
        Iterator it = fields.iterator();
        while (it.hasNext()) {
            WFRFieldDefaultValue wfrDefaultValue = (WFRFieldDefaultValue) it.next();

            WFRComponent component = null;
            Object value = null;

            if ((component = form.getComponentsByField2(wfrDefaultValue.getFieldName()).get(0)) != null) {

                // Null values stay null and need no conversion.
                if ((value = wfrDefaultValue.getFieldValue()) == null) {
                    continue;
                }

                WFRDataType type = component.getDataField().getDataType();

                // convert default-values back to original type
                if (type.isDate()) {
                    // Values whose text lacks the marker are left as they are, so running this
                    // again on converted values changes nothing.
                    if (value.toString().endsWith(a.a(""))) {
                        value = new Date(Long.parseLong(Functions.getIniString(value.toString(), a.a(""))));
                        wfrDefaultValue.setFieldValue(value);
                    }
                } else if (type.isTime() && type.getSQLType() != Types.VARCHAR && type.getSQLType() != Types.CHAR) {
                    if (value.toString().endsWith(a.a(""))) {
                        // Time columns are rebuilt as java.sql.Time rather than a plain Date.
                        value = new Time(Long.parseLong(Functions.getIniString(value.toString(), a.a(""))));
                        wfrDefaultValue.setFieldValue(value);
                    }
                } else if (type.isDouble() && value.toString().endsWith(a.a(""))) {
                    value = Double.valueOf(Functions.getIniString(value.toString(), a.a("")));
                    wfrDefaultValue.setFieldValue(value);
                }
            }
        }
    }

    /**
     * Sets field default values
     *
     * @param fieldName
     * @throws Exception
     */
    public void setFieldDefaultValue(String fieldName) throws Exception {
        // If the interface map has no entry for this form, a new map is started and registered
        // below.
        Map defaultValuesMap = htmlInterface.getDefaultValuesMap();
        Map currentMap;
        if (defaultValuesMap != null && defaultValuesMap.containsKey(form.getCodeStr())) {
            currentMap = (Map) defaultValuesMap.get(form.getCodeStr());
        } else {
            currentMap = new HashMap<String, WFRFieldDefaultValue>();
        }

        // default value key
        WFRFieldDefaultValue fieldDefaultValue = new WFRFieldDefaultValue();
        fieldDefaultValue.setFieldName(fieldName);

        // Get current field value
        ResultSet rs = htmlInterface.getData().getFormResultSet(form.getCodeStr(), HTMLInterface.CURRENT_REQUEST.get());
        // getObject returns the driver's typed value; valuesToString later turns it into text
        // before saving.
        fieldDefaultValue.setFieldValue(rs.getObject(fieldName));
        // A new entry replaces any earlier default for the same field name. Order below matters:
        // valuesToString reads the map back from the interface, updateXML writes strings, and
        // valuesFromString restores typed values in memory.
        currentMap.put(fieldName, fieldDefaultValue);

        // Add defaultValues to htmlInterface map
        defaultValuesMap.put(form.getCodeStr(), currentMap);

        // Save map as string
        valuesToString(fieldName);

        // Store default values in XML
        updateXML(currentMap);

        // Get values from string.... important for comparisson
        valuesFromString(((Map) htmlInterface.getDefaultValuesMap().get(form.getCodeStr())).values());
    }

    /**
     * Removes default values from field
     *
     * @param fieldName
     */
    public void removeFieldDefaultValue(String fieldName) {
        // currentMap is the live map held by the interface, so removing from it also changes the
        // in-memory defaults; the file is then rewritten with the remaining entries.
        Map defaultValuesMap = htmlInterface.getDefaultValuesMap();
        Map currentMap = (Map) defaultValuesMap.get(form.getCodeStr());

        // Remove default value
        currentMap.remove(fieldName);
        defaultValuesMap.put(form.getCodeStr(), currentMap);

        // store default values in XML
        updateXML(currentMap);
    }

    /**
     * Get default values from database for current user
     *
     * @param fdv
     */
    public void loadFieldDefaultValuesMap(Map<String, WFRFieldDefaultValue> fdv) {
        // Same path as updateXML; a user such as DOM\bob becomes DOM_bob, so the backslash does
        // not act as a path separator.
        String fileLocation = WFRConfig.configDir() + a.a("") + htmlInterface.getSystem().getFolderSettingsCode() + a.a("") + htmlInterface.getUser().replace('\\','_') + a.a("") + form.getCodeStr() + a.a("");
        File file = Functions.getDBFile(htmlInterface.getSystem(), htmlInterface.getData().connection(), fileLocation, htmlInterface.isExternalUserOrForm());
        // No stored file: nothing to load
        if (file == null || !file.exists()) {
            // A user with no saved defaults leaves fdv unchanged.
            return;
        }
        // Values come back already converted; when two entries share a field name, the later one
        // wins in fdv.
        List<WFRFieldDefaultValue> defList = readXmlDefaultValues(file);
        for (WFRFieldDefaultValue fieldDefaultValue : defList) {
            fdv.put(fieldDefaultValue.getFieldName(), fieldDefaultValue);
        }
    }

    /**
     * updates the XmlFile to store default values
     */
    private void updateXML(Map<String, WFRFieldDefaultValue> currentMap) {
        ByteArrayOutputStream out = null;
        try {
            String fileLocation = WFRConfig.configDir() + a.a("") + htmlInterface.getSystem().getFolderSettingsCode() + a.a("") + htmlInterface.getUser().replace('\\','_') + a.a("") + form.getCodeStr() + a.a("");
            out = new ByteArrayOutputStream();
            ArrayList<WFRFieldDefaultValue> list = new ArrayList<WFRFieldDefaultValue>();
            // Every entry of the form's map is written together as one list.
            list.addAll(currentMap.values());
            list.trimToSize();
            // Serialized in memory first so the whole document can be handed to saveDBFile as
            // bytes.
            stream.toXML(list, out);
            Functions.saveDBFile(htmlInterface.getSystem(), htmlInterface.getData().connection(), fileLocation, out.toByteArray(), htmlInterface.isExternalUserOrForm());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ie) {
                    // ignore
                }
            }
        }
    }

    /**
     * Read XML of default values
     */
    private List<WFRFieldDefaultValue> readXmlDefaultValues(File xmlFile) {
        ArrayList<WFRFieldDefaultValue> defList = new ArrayList<WFRFieldDefaultValue>();
        // parse file
        try {
            Document doc = Functions.parseXML(xmlFile.getAbsolutePath(), null, false);
            Element root = doc.getRootElement();
            // get all elements
            List<Element> fielElements = root.getChildren();
            Iterator<Element> iterator = fielElements.iterator();
            while (iterator.hasNext()) {
                Element elem = iterator.next();
                WFRFieldDefaultValue wfrDefault = new WFRFieldDefaultValue();
                wfrDefault.setFieldName(elem.getChildTextTrim(a.a("")));
                // The value is read as text and only turned into Date, Time or Double by
                // valuesFromString below.
                wfrDefault.setFieldValue(elem.getChildTextTrim(a.a("")));
                // add value to list
                defList.add(wfrDefault);
            }
            defList.trimToSize();
            // Convert values
            valuesFromString(defList);
        } catch (Exception e) {
            // Any parse or conversion error is logged, and whatever entries were read before it
            // are still returned.
            logger.error(htmlInterface.getUser(), htmlInterface.getSystem().getCode(), e);
        }

        return defList;
    }
}
