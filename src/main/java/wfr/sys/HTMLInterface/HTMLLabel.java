/*
 * Emits JavaScript statements through this.out that create and set up the client-side object for a
 * label component. designJsObject writes one creation statement from the component, system and
 * form codes, the class's simple name, position, size and shown text. It then adds optional
 * horizontal alignment, vertical alignment and wrap statements. innerHTML writes only the
 * refreshed value, and only for database-bound labels. Both methods read the wrap and
 * scriptDisabled flags, which the constructor fixes.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLLabel extends HTMLElement {
    /**
     * Read from the automatic line-break property; it controls the extra wrap statement and,
     * together with scriptDisabled, HTML-escaping of the value.
     */
    private boolean wrap;
    /**
     * True when either of two advanced system properties parses as true.
     */
    private boolean scriptDisabled;
    private static final long serialVersionUID = -1539993806327604851L;

    @Override
    public void designJsObject() throws Exception {
        String value;
        StringBuilder buf;
        (buf = new StringBuilder()).append(a.a("")).append(this.component.getCode()).append(a.a(""))
                .append(this.getClass().getSimpleName()).append(a.a(""));
        buf.append(this.component.getForm().getSystem().getCode()).append(a.a(""));
        buf.append(this.component.getForm().getCode()).append(a.a(""));
        buf.append(this.component.getCode()).append(a.a(""));
        buf.append(this.getX()).append(a.a(""));
        buf.append(this.getY()).append(a.a(""));
        buf.append(this.getWidth()).append(a.a(""));
        buf.append(this.getHeight()).append(a.a(""));
        buf.append(a.a(""));
        // Database-bound labels show the current field value, HTML-escaped only when wrap and
        // scriptDisabled are both set. Other labels show their fixed description converted with
        // toJs.
        if (this.component.isDBAware()) {
            value = getJsShowValue();
            if (this.wrap && this.scriptDisabled)
                value = Functions.stringToHTMLString(value);
        } else {
            value = toJs(this.getDescription());
        }
        buf.append(value);
        buf.append(a.a(""));
        buf.append(a.a(""));
        this.out.println(buf);
        String align;
        // An alignment statement is written only when the property is non-blank after trimming,
        // and the value is sent lowercased and trimmed, so " Center " becomes "center".
        if ((align = this.component.getProperty(ComponentProperty.HORIZONTAL_ALIGNMENT)).trim().length() > 0) {
            this.out.println(a.a("") + this.component.getCode() + a.a("")
                    + align.toLowerCase().trim() + a.a(""));
        }
        if ((align = this.component.getProperty(ComponentProperty.VERTICAL_ALIGNMENT)).trim().length() > 0) {
            this.out.println(a.a("") + this.component.getCode() + a.a("")
                    + align.toLowerCase().trim() + a.a(""));
        }
        if (this.wrap)
            this.out.println(a.a("") + this.component.getCode()
                    + a.a(""));
    }

    public HTMLLabel(HTMLInterface htmlInterface, WFRData data, WFRSystem system, WFRComponent component, ResultSet dset,
                 PrintWriter outStream) throws Exception {
        super(htmlInterface, data, system, component, dset, outStream);
        this.tabable = false;
        // Reading both flags here lets designJsObject and innerHTML apply the same escaping rule.
        this.scriptDisabled = Functions.stringToBoolean(system.getAdvancedProperty(a.a("")))
                || Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
        this.wrap = component.getPropertyAsBool(ComponentProperty.QUEBRA_AUTOMATICA_DE_LINHA);
    }

    @Override
    public int getWidth() {
        // Width comes straight from the component, and designJsObject writes this value into the
        // creation statement.
        return this.component.getWidth();
    }

    @Override
    public void innerHTML(WFRPrintWriter output, String parameters) throws Exception {
        // Labels that are not database-bound write nothing here, because their fixed text was
        // already sent by designJsObject.
        if (this.component.isDBAware()) {
            String value = getJsShowValue();
            if (this.wrap && this.scriptDisabled)
                value = Functions.stringToHTMLString(value);
            this.out.println(a.a("") + this.component.getCode()
                                              + a.a("") + value + a.a(""));
        }
    }
}
