/*
 * Base class for form elements that write their client-side JavaScript to a PrintWriter and read
 * or write the values of their bound fields. The main constructor takes its setup from a
 * WFRComponent: tab order, access permission, name, content type, and an HTMLAction that supplies
 * event rules. Rendering runs designJsComponent, then designJs(true), which creates the object,
 * merges action rules into the event lists, writes event, state, mask, z-index, init and
 * dependence statements, and records any failure in errors. Every value accessor reads through rs
 * when it is set and through WFRData's per-form cache otherwise, and joins multi-field values with
 * Functions.createCompositeValue. In PERMISSION access mode the read-only, enabled and visible
 * checks all return permissive answers.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.Base64Decoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRComponent;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRGridShowInterface;
import wfr.com.WFRSystem;
import wfr.com.WFRTabable;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.Logger;
import wfr.util.Resources;

public abstract class HTMLElement implements Comparable<HTMLElement>, Cloneable, Serializable, WFRGridShowInterface {

    private static final long serialVersionUID = 7434101934140084726L;
    /**
     * One-character type codes for elements; getField compares component.getType() with LOOKUP to
     * choose the list field over the bound field names.
     */
    public final static char EDIT = 'E';
    public final static char MEMO = 'M';
    public final static char COMBOBOX = 'C';
    public final static char GRID = 'G';
    public final static char LABEL = 'L';
    public final static char BUTTON = 'B';
    public final static char HIDDEN = 'Z';
    public final static char CHECKBOX = 'H';
    public final static char RADIOGROUP = 'R';
    public final static char IMAGE = 'I';
    public final static char DETAILPANEL = 'D';
    public final static char DUALLIST = 'U';
    public final static char TREEVIEWLEVEL = 'N';
    public final static char CHART = 'A';
    public final static char LOOKUP = 'K';
    public final static char BEVEL = 'V';
    /**
     * Content type codes. contentType is parsed from the CONTEUDO property, and designJsMask
     * switches on it; any other number falls to the default branch, which writes a mask only when
     * MASCARA_JS is set.
     */
    public final static int CONTENT_TYPE_FREE = 0;
    public final static int CONTENT_TYPE_NUMBER = 1;
    public final static int CONTENT_TYPE_DATE = 2;
    public final static int CONTENT_TYPE_UPPERCASE = 3;
    public final static int CONTENT_TYPE_LOWERCASE = 4;
    public final static int CONTENT_TYPE_NUMBER_TWO_DECIMALS = 5;
    /**
     * Shared by every instance and assigned once in the static block; designJsComponent and
     * isTabable log through it.
     */
    protected static Logger logger;
    protected PrintWriter out;
    /**
     * Offsets that getX and getY add to the position, whether that position comes from fX/fY or
     * from the component.
     */
    protected int left;
    protected int top;
    protected HTMLForm parentForm;
    /**
     * Sort key for compareTo. The main constructor sets it to TABULACAO plus (tab + 1) * 1000, so
     * each component tab gets its own block of a thousand.
     */
    protected Integer tabIndex;
    protected String name;
    protected WFRData data;
    /**
     * When non-null, every value accessor and setter goes through this result set; when null they
     * use data's cached values for the component's form.
     */
    protected ResultSet rs;
    protected HTMLInterface htmli;
    protected WFRSystem sys;
    protected WFRComponent component;
    private boolean gridshow;
    /**
     * Starts as the component width (0 when there is no component) and can be replaced with
     * setGridWidth.
     */
    protected int grid_width;
    /**
     * Filled by designJsComponent with HTMLError records instead of rethrowing, so callers must
     * inspect getErrors after rendering.
     */
    protected List<Object> errors;
    protected HTMLAction action;
    protected List<String> onClick;
    protected List<String> onDblClick;
    protected List<String> onChange;
    /**
     * Points to the same list object as onChange, so rules added through addOnChange or
     * processEvents also appear through getOnChange.
     */
    protected List<String> onChangeIsolated;
    protected List<String> onBlur;
    protected List<String> onFocus;
    protected List<String> onKeyPress;
    protected List<String> onGetDataList;
    protected WFRAccessPermission perm;
    protected boolean tabable;
    protected boolean dBAware;
    /**
     * Explicit position and stacking order. The value -1 means unset, and getX, getY, getZIndex
     * and setZIndexJS then fall back to the component's own values.
     */
    protected int fX;
    protected int fY;
    protected int fzIndex;
    protected String div;
    protected boolean report;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    /**
     * Reset at the start of each designJsComponent call; in DEVELOPMENT access mode designJs
     * writes the milliseconds elapsed since then.
     */
    protected long tini;
    protected boolean visible;
    protected boolean enabled;
    /**
     * Set to true by cancel, error and post, which also clear includeMode.
     */
    protected boolean cancelEdit;
    protected int contentType;
    protected boolean includeMode;
    /**
     * Set by setReadOnly; isReadOnly makes the element read-only when this is true, whatever the
     * permission and component say.
     */
    protected boolean forceReadonly;

    static {
        logger = Logger.getLogger(HTMLElement.class);
    }

    /**
     * No-argument form: sets the same defaults as the main constructor but has no interface, data,
     * system, component or action.
     */
    public HTMLElement() {
        this.left        = 0;
        this.top         = 0;
        this.tabIndex    = new Integer("");
        this.gridshow    = true;
        this.errors      = new ArrayList();
        this.tabable     = true;
        this.fX = -1;
        this.fY = -1;
        this.fzIndex = -1;
        this.div = "";
        this.tini = System.currentTimeMillis();
        this.visible = true;
        this.enabled = true;
        this.contentType = CONTENT_TYPE_FREE;
        this.onClick = new ArrayList();
        this.onDblClick = new ArrayList();
        this.onChange = new ArrayList();
        this.onBlur = new ArrayList();
        this.onFocus = new ArrayList();
        this.onKeyPress = new ArrayList();
        // Makes onChangeIsolated the same list as onChange rather than a copy.
        this.onChangeIsolated = this.onChange;
        this.name = "";
    }

    /**
     * Builds an element for a component. The component may be null; in that case the tab index,
     * permission, name and content type keep their defaults and grid_width is 0.
     */
    public HTMLElement(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {

        this.left             = 0;
        this.top              = 0;
        this.tabIndex         = new Integer("");
        this.gridshow         = true;
        this.errors           = new ArrayList();
        this.tabable          = true;
        this.fX = -1;
        this.fY = -1;
        this.fzIndex = -1;
        this.div = "";
        this.tini = System.currentTimeMillis();
        this.visible = true;
        this.enabled = true;
        this.contentType = CONTENT_TYPE_FREE;

        this.htmli            = htmli;
        this.data             = data;
        this.sys              = sys;
        this.component        = component;
        this.out              = out;
        this.rs               = rs;
        this.onClick = new ArrayList();
        this.onDblClick = new ArrayList();
        this.onChange = new ArrayList();
        this.onBlur = new ArrayList();
        this.onFocus = new ArrayList();
        this.onKeyPress = new ArrayList();
        this.onGetDataList = new ArrayList();
        this.onChangeIsolated = this.onChange;

        if (component != null) {

            // The TABULAR property decides the starting value of tabable;
            // designJsComponent(boolean) and designJsInit can only turn it off later.
            this.tabable = component.getPropertyAsBool(ComponentProperty.TABULAR);

            String tab = component.getProperty(ComponentProperty.TABULACAO);
            if (tab.length() > 0) {
                // Example: TABULACAO "5" on component tab 0 gives 5 + 1 * 1000 = 1005, and on tab
                // 2 gives 5 + 3 * 1000 = 3005. A non-numeric value makes parseInt throw out of the
                // constructor.
                this.tabIndex = new Integer(Integer.parseInt(tab) + (component.getTab() + 1) * 1000);
            }

            if (htmli != null) {
                // Looked up only when an HTMLInterface is present. Without it perm stays null, and
                // accessVisible, accessEnabled and accessReadOnly then return true, true and
                // false.
                this.perm = sys.getAccess().getComponentPermission(htmli.getAcessUser(), component.getForm().getCodeStr(), component.getCodeStr());
            }

            this.name = a.a("") + component.getCode();
        }

        // Created even without a component; it receives this element, and processEvents later asks
        // it for the rules of each event.
        this.action = new HTMLAction(data, sys, component, rs, this);

        // getWidth reads the component, hence the null guard.
        this.grid_width = (component != null ? this.getWidth() : 0);

        if (component != null) {

            String cont_type = component.getProperty(ComponentProperty.CONTEUDO);
            if (cont_type != null && cont_type.trim().length() > 0) {
                // Blank or missing CONTEUDO keeps CONTENT_TYPE_FREE; a non-numeric value throws
                // NumberFormatException.
                this.contentType = Integer.parseInt(cont_type.trim());
            }
        }
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public boolean isReport() {
        return report;
    }

    /**
     * Writes the object-creation script from getDefaultScript. designJs calls this before any
     * other statement for the component.
     */
    public void designJsObject() throws Exception {
        out.println(this.getDefaultScript());
    }

    protected String getDiv() {
        return this.div;
    }

    public Object clone() throws CloneNotSupportedException {
        return this;
    }

    /**
     * Escapes the display value for a JavaScript string through Functions.stringToJs.
     */
    public String getJsShowValue() {
        return toJs(getShowValue());
    }

    /**
     * Returns the display value escaped and wrapped in single quotes; the grid, row and column are
     * not used.
     */
    public String getGridShowValue(HTMLElement grid, int row, int col) {
        return '\'' + Functions.stringToJs(getShowValue(), true) + '\'';
    }

    /**
     * Record-navigation hooks; they do nothing here.
     */
    public void first() throws Exception {}

    public void next() throws Exception {}

    public void previous() throws Exception {}

    public void last() throws Exception {}

    /**
     * Reports whether any bound field has changed in the current row. It needs rs to be a
     * WFRResultSet, and returns false for elements that are not DB-aware or have no result set.
     */
    public boolean changed() {
        if (this.component.isDBAware() && rs != null) {
            for (String field : this.component.getFields()) {
                if (((WFRResultSet) rs).changed(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    public HTMLForm getParentForm() {
        return this.parentForm;
    }

    /**
     * Builds the JavaScript for one event of this element inside a grid cell. It returns an empty
     * string when the element is read-only or disabled, and also ends up empty when the event list
     * produces no command.
     */
    public String getGridCommand(HTMLElement grid, List<String> onEvent, int row, int col, boolean escape)
            throws Exception {
        if ((!isReadOnly()) && (isEnabled())) {
            String cmd = getJsEvent(onEvent);
            StringBuffer js = new StringBuffer();
            js.append(a.a(""));
            if ((cmd != null) && (!cmd.equals(a.a("")))) {
                // With rule actions, the command is wrapped. First comes the script of a hidden
                // copy of each allowed element of the grid's creation form, plus a row and column
                // statement for non-DB-aware selected elements. Then comes the command, then one
                // trailing statement per allowed element.
                if (hasRuleAction()) {
                    // This branch assumes grid is an HTMLGrid; another type makes the cast throw
                    // ClassCastException.
                    HTMLGrid g = (HTMLGrid) grid;
                    List<HTMLElement> elements = g.getCreationForm().getElements();
                    List<HTMLElement> selElements = g.getSelectedElements();
                    for (HTMLElement e : elements) {
                        if (HTMLGrid.isCommandAllowed(e)) {
                            HTMLElement clone = e.getHiddenElement();
                            // A local writer hides the out field. The hidden copy renders into it,
                            // and its text is read back with getSaida and trimmed instead of going
                            // to the page.
                            WFRPrintWriter out = new WFRPrintWriter(this.out, false);
                            clone.setPrintWriter(out);
                            clone.designJsComponent();
                            js.append(out.getSaida().trim().replaceAll(a.a(""), a.a("")) + a.a(""));
                            if ((!e.isDBAware()) && (selElements.contains(e))) {
                                // The second number is the element's position in the grid's
                                // selected list, so the row and position address one cell; for
                                // example row 3 and the second selected element give 3 and 1.
                                js.append(a.a("") + e.getComponent().getCode() +
                                        a.a("") + grid.getComponent().getCode() + a.a("") + row + a.a("") + selElements.indexOf(e) + a.a(""));
                            }
                        }
                    }
                    js.append(cmd + a.a(""));
                    for (HTMLElement e : elements) {
                        if (HTMLGrid.isCommandAllowed(e)) {
                            js.append(a.a("") + e.getComponent().getCode() + a.a(""));
                        }
                    }
                } else {
                    js.append(cmd);
                }
            }
            // escape chooses whether the finished text is escaped once more with stringToJs before
            // it is returned.
            return escape ? Functions.stringToJs(js.toString().replaceAll(a.a(""), "")) : js.toString().replaceAll(a.a(""), "");
        } else {
            return "";
        }
    }

    public int getGridWidth() {
        return this.grid_width;
    }

    public List<String> getOnClick() {
        return this.onClick;
    }

    /**
     * Browse mode is decided by the parent form; an element without a parent form is never in
     * browse mode.
     */
    public boolean isInBrowseMode() {
        if (this.parentForm != null) {
            return this.parentForm.isInBrowseMode();
        } else {
            return false;
        }
    }

    public boolean getGridShow() {
        return this.gridshow;
    }

    /**
     * Writes a client value into the bound field or fields and returns true when getValue differs
     * afterwards. The value is converted by the field's data type and written to rs only when data
     * reports a current row; with no result set it goes to the form cache.
     */
    public boolean setValue(String newValue) throws Exception {
        if (!this.component.isMultipleField()) {

            Object oldValue = getValue();
            Object value = this.component.getDataField().getDataType().getUpdateObjectValue(newValue);

            if (rs != null) {
                if (data.hasData(rs)) {
                    this.component.getDataField().getDataType().updateObjectResultSet(this.component.getField(), value, rs);
                }
            } else {
                data.setCachedValue(this.component.getForm(), this.component.getField(), value);
            }

            // For single fields getValue returns "" instead of null, so oldValue is never null
            // here.
            return !oldValue.equals(getValue());

        } else {

            String oldValue = this.getValue().toString();

            // Multi-field values arrive as one composite string and are split into a
            // field-to-value map. A field missing from the map gets a null value passed to the
            // data type.
            Map<String, String> mapValue = Functions.extractCompositeValue(newValue);
            for (String field : this.component.getFields()) {
                Object value = this.component.getDataField(field).getDataType().getUpdateObjectValue(mapValue.get(field));
                if (rs != null) {
                    if (data.hasData(rs)) {
                        this.component.getDataField(field).getDataType().updateObjectResultSet(field, value, rs);
                    }
                } else {
                    if (mapValue.get(field) != null && !mapValue.get(field).equals("")) {
                        // The cache branch stores getUpdateValue's string form of each non-empty
                        // value, not the converted object computed above for the result-set
                        // branch.
                        mapValue.put(field, this.component.getDataField(field).getDataType().getUpdateValue(mapValue.get(field), true, false));
                    }
                    data.setCachedValue(this.component.getForm(), field, mapValue.get(field));
                }
            }

            // Compares string forms because multi-field values come back as composites.
            return !oldValue.equals(this.getValue().toString());
        }
    }

    public boolean isDBAware() {
        return this.component.isDBAware();
    }

    public boolean hasRestrictions() {
        // Can be true only in PERMISSION access mode, where the system records restrictions per
        // form and component code.
        return htmli.getAccess() == AccessType.PERMISSION && this.sys.getAccess().hasComRestrictions(component.getForm().getCodeStr(), component.getCodeStr());
    }

    public WFRComponent getComponent() {
        return this.component;
    }

    /**
     * Entry point for rendering. It is final so that every element gets the same timing and error
     * capture. An element flagged dBAware whose component is not DB-aware fails at once. Every
     * exception, including those from designJs, becomes an HTMLError in errors and is logged; none
     * reach the caller.
     */
    public final void designJsComponent() throws Exception {
        tini = System.currentTimeMillis();
        try {
            if ((dBAware) && (!component.isDBAware())) {
                throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_SELECT_QUERY_FIELD);
            }
            designJs();
        } catch (Exception e) {
            HTMLError la = new HTMLError();
            la.COMPONENT = this.component;
            la.ELEMENT = this;
            la.FORM = this.component.getForm();
            la.EXCEPTION = e;
            errors.add(la);
            logger.error(this.htmli.getUser(), sys.getCode(), e);
        }
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = new Integer(tabIndex);
    }

    public void addOnChange(String rule) {
        this.onChange.add(rule);
    }

    public void startModify() throws Exception {}

    public String getDescription() {
        return this.component.getDescription();
    }

    /**
     * Builds a message from the form description and code, the component description and code, and
     * the caller's element description, in that order.
     */
    protected String formatError(String descrElem) {
        return Functions.formatMessage(a.a(""),
                this.component.getForm().getDescription(),
                this.component.getForm().getCodeStr(),
                this.component.getDescription(),
                this.component.getCodeStr(),
                descrElem);
    }

    public void setZIndex(int zi) {
        this.fzIndex = zi;
    }

    public void addOnKeyPress(String rule) {
        this.onKeyPress.add(rule);
    }

    /**
     * Visible unless, outside PERMISSION mode, a loaded permission says otherwise.
     */
    public boolean accessVisible() {
        boolean flag = true;
        if ((htmli.getAccess() != AccessType.PERMISSION) && (perm != null)) {
            flag = perm.getVisible();
        }
        return flag;
    }

    public void setY(int fy) {
        this.fY = fy;
    }

    /**
     * Always throws; the message comes from formatError.
     */
    protected void showError(String descrElem) throws Exception {
        throw new Exception(formatError(descrElem));
    }

    /**
     * For DB-aware elements, writes one statement with the component code and the escaped display
     * value to the element's own out field. The out and innerHTML arguments are not used.
     */
    public void innerHTML(WFRPrintWriter out, String innerHTML) throws Exception {
        if (component.isDBAware()) {
        	String componentCode = component.getCodeStr();
        	String jsHtml = getJsShowValue();
        	this.out.println(a.a("") + componentCode + a.a("") + jsHtml + a.a(""));
        }
    }

    public String getGridClickCommand(HTMLElement grid, int row, int col, boolean escape) throws Exception {
        return getGridCommand(grid, onClick, row, col, escape);
    }

    public void setHttpServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Uses fzIndex when it was set. Otherwise it parses the ORDEM property: "3" gives 3, and a
     * null or empty value gives 0. A non-numeric ORDEM throws.
     */
    public int getZIndex() {
        if (fzIndex != -1) {
            return fzIndex;
        } else {
            String order = component.getProperty(ComponentProperty.ORDEM);
            if ((order == null) || (order.equals(""))) {
                return 0;
            } else {
                return Integer.parseInt(order);
            }
        }
    }

    protected void setDiv(String div) throws Exception {
        this.div = div;
    }

    public void setX(int fx) {
        this.fX = fx;
    }

    public String getName() {
        return name;
    }

    public void absolute(int mode) throws Exception {}

    public void end() throws Exception {}

    /**
     * Writes an event binding. With at least one rule and a non-empty event name it writes a
     * header, each non-empty rule followed by a separator, and a closing line. Otherwise it still
     * writes a single statement with the code and event name, unlike doJsEvent, which writes
     * nothing.
     */
    protected void doInnerJsEvent(String evt, List<String> evtCall) {
        if ((evtCall.size() > 0) && (evt.length() > 0)) {
            out.print(a.a("") + this.component.getCodeStr() + a.a("") + evt + a.a(""));
            for (int i = 0; i < evtCall.size(); i++) {
                if (evtCall.get(i).length() > 0) {
                    out.print(evtCall.get(i) + a.a(""));
                }
            }
            out.println(a.a(""));
        } else {
            out.print(a.a("") + this.component.getCodeStr() + a.a("") + evt + a.a(""));
        }
    }

    /**
     * With a font set, writes the font name, size, the bold, italic, underline and strikeout
     * flags, the component color or a fallback, and the font color, all in one statement. Without
     * a font it writes only the component color, and only when that color is non-empty.
     */
    protected void setDecoration() {
        if (this.component.getFont() != null) {
            out.print(a.a("") + this.component.getCode() + a.a(""));
            out.print(a.a("") + (this.component.getFont().FONT.length() > 0 ? this.component.getFont().FONT : "") + a.a(""));
            out.print(a.a("") + (this.component.getFont().SIZE.length() > 0 ? this.component.getFont().SIZE : "") + a.a(""));
            out.print(this.component.getFont().BOLD + a.a(""));
            out.print(this.component.getFont().ITALIC + a.a(""));
            out.print(this.component.getFont().UNDERLINE + a.a(""));
            out.print(this.component.getFont().STRIKEOUT + a.a(""));
            if (this.component.getColor() != null) {
                out.print(a.a("") + (this.component.getColor().length() > 0 ? this.component.getColor() : "") + a.a(""));
            } else {
                out.print(a.a(""));
            }
            out.print(a.a("") + (this.component.getFont().COLOR.length() > 0 ? this.component.getFont().COLOR : "") + a.a(""));
            out.println(a.a(""));
        } else {
            if ((this.component.getColor() != null) && (this.component.getColor().length() > 0)) {
                out.print(a.a("") + this.component.getCode() + a.a(""));
                out.print(a.a("") + this.component.getColor() + a.a(""));
                out.println(a.a(""));
            }
        }
    }

    public int getWidth() {
        return this.component.getWidth();
    }

    public int getHeight() {
        return this.component.getHeight();
    }

    /**
     * Defaults escape to true.
     */
    public String getGridChangeCommand(HTMLElement grid, int row, int col) throws Exception {
        return getGridChangeCommand(grid, row, col, true);
    }

    /**
     * Writes the same choice as getZIndex would return, but writes nothing when neither fzIndex
     * nor ORDEM is set, where getZIndex returns 0.
     */
    protected void setZIndexJS() {
        if (fzIndex != -1) {
            out.println(a.a("") + component.getCode() + a.a("") + fzIndex + a.a(""));
        } else {
            String order = component.getProperty(ComponentProperty.ORDEM);
            if ((order != null) && (!order.equals(""))) {
                out.println(a.a("") + component.getCode() + a.a("") + order + a.a(""));
            }
        }
    }

    /**
     * Builds the enabled and read-only flags and the translated, escaped hint for a grid cell. The
     * hint is translated only when it is non-empty.
     */
    protected String getGridJSONProperties() {
        String hint = component.getProperty(ComponentProperty.DICA);
        if ((hint != null) && (hint.length() > 0)) {
            hint = Functions.translate(hint, this.component.getForm(), sys.getApplicationResources());
        }
        StringBuilder json = new StringBuilder();
        json.append(a.a(""));
        json.append(a.a("")).append(isEnabled());
        json.append(a.a(""));
        json.append(a.a("")).append(isReadOnly());
        json.append(a.a(""));
        json.append(a.a("")).append(Functions.stringToJs(hint)).append(a.a(""));
        json.append(a.a(""));
        return json.toString();
    }

    /**
     * In PERMISSION mode an element is always enabled. Otherwise both the permission and the
     * component must allow it.
     */
    protected boolean isEnabled() {
        if (htmli.getAccess() != AccessType.PERMISSION) {
            return accessEnabled() && component.isEnabled();
        } else {
            return true;
        }
    }

    /**
     * Writes nothing when there are no rules or no event name. When there is exactly one rule, an
     * extra piece is written before it. Empty rule strings are skipped but still count toward the
     * size check.
     */
    protected void doJsEvent(String evt, List<String> evtCall) {
        if ((evtCall.size() > 0) && (evt.length() > 0)) {
        	out.print(a.a("") + this.component.getCodeStr() + a.a("") + evt + a.a(""));
            if (evtCall.size() == 1) {
                out.print(a.a(""));
            }
            for (int i = 0; i < evtCall.size(); i++) {
                if (evtCall.get(i).length() > 0) {
                    out.print(evtCall.get(i) + a.a(""));
                }
            }
            out.println(a.a(""));
        }
    }

    /**
     * An element is tabable unless its component code appears in the form's list of non-tabable
     * fields. That list is cached in htmli's map by form code and loaded through WFRTabable when
     * it is missing or empty, so an empty list is reloaded on every call.
     */
    public Boolean isTabable() {
        boolean flag = true;
        List<WFRTabableField> fields = htmli.getTabableFieldMap().get(component.getForm().getCodeStr());
        try {
            if (fields == null || fields.isEmpty()) {
                fields = new ArrayList<WFRTabableField>();
                WFRTabable t = new WFRTabable(this.htmli);
                t.loadTabableFieldMap(fields, component.getForm().getCodeStr(), sys.getCode());
                htmli.getTabableFieldMap().put(component.getForm().getCodeStr(), fields);
            }
            WFRTabableField t = new WFRTabableField();
            t.setCodigo(this.component.getCodeStr());
            // The probe WFRTabableField carries only the component code, so contains depends on
            // WFRTabableField's equality matching on that code.
            flag = (fields.contains(t) ? false : flag);
        } catch (IOException io) {
            // On an IOException the element stays tabable.
            logger.error(this.htmli.getUser(), sys.getCode(), io.getMessage(), io);
        }
        return (flag);
    }

    /**
     * Returns the value before editing, taken from WFRResultSet.getOldObject. A field whose read
     * fails gives "". With no result set there is no old value, and the current cached value is
     * returned. It returns null for a single DB-aware field when there is no current row, or when
     * rs is set but the component is not DB-aware.
     */
    public Object getOldObjectValue() {
    	Object value = null;
        if (rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if ((data != null) && (data.hasData(rs))) {
                        try {
                            value = ((WFRResultSet) rs).getOldObject(component.getField());
                        } catch (Exception e) {
                            value = "";
                        }
                    }
                } else {
                    String[] v = new String[this.component.getFields().length];
                    for (int i = 0; i < v.length; i++) {
                        if ((data != null) && (data.hasData(rs))) {
                            try {
                                Object o = ((WFRResultSet) rs).getOldObject(this.component.getFields()[i]);
                                v[i] = (o != null ? o.toString() : null);
                            } catch (Exception e) {
                                v[i] = "";
                            }
                        }
                        // Missing or empty parts become "" so that the composite always has one
                        // entry per field.
                        v[i] = (v[i] == null || v[i].length() == 0 ? "" : v[i]);
                    }
                    value = Functions.createCompositeValue(this.component.getFields(), v);
                }
            }
        } else {
            if (!this.component.isMultipleField()) {
                if (data != null && data.getCachedValue(this.component.getForm(), this.component.getField()) != null) {
                    value = data.getCachedValue(this.component.getForm(), this.component.getField());
                }
            } else {
                String[] v = new String[this.component.getFields().length];
                for (int i = 0; i < v.length; i++) {
                    if (data != null) {
                        Object o = data.getCachedValue(this.component.getForm(), this.component.getFields()[i]);
                        if (o != null) {
                            v[i] = o.toString();
                        } else {
                            v[i] = "";
                        }
                    }
                }
                value = Functions.createCompositeValue(this.component.getFields(), v);
            }
        }
        return value;
    }

    /**
     * cancel, error and post all leave include mode and mark the edit as cancelled; include only
     * enters include mode and does not use its argument.
     */
    public void cancel() throws Exception {
        this.includeMode = false;
        this.cancelEdit = true;
    }

    public void include(boolean str) throws Exception {
        this.includeMode = true;
    }

    public void error() throws Exception {
        this.includeMode = false;
        this.cancelEdit = true;
    }

    public void post(boolean b, boolean b1, int i, WFRForm form) throws Exception {
        this.includeMode = false;
        this.cancelEdit = true;
    }

    public void delete(boolean str, Int i, WFRForm form) throws Exception {
    }

    public void edit() throws Exception {
    }

    /**
     * Orders elements by tabIndex in ascending order, so sorting a form's elements gives the tab
     * sequence, for example 1005 before 3005.
     */
    public int compareTo(HTMLElement o) {
        return this.tabIndex.compareTo(o.getTabIndex());
    }

    public void setPrintWriter(PrintWriter out) {
        this.out = out;
    }

    protected int getContentType() {
        return this.contentType;
    }

    /**
     * Outside PERMISSION mode an element is read-only when the permission says so, when the
     * component is read-only, when setReadOnly forced it, or when any bound field in the current
     * row holds a Criteria.AutoincValue placeholder. Any exception during the check gives false.
     */
    protected boolean isReadOnly() {
        try {
            if (htmli.getAccess() == AccessType.PERMISSION) {
                return false;
            }
            boolean hasAutoincValue = false;
            if (rs != null && data.hasData(rs) && this.component.isDBAware()) {
                for (String field : this.component.getFields()) {
                    // Keeps checking the remaining fields even after a placeholder is found,
                    // because the result is combined with OR.
                    hasAutoincValue = hasAutoincValue || rs.getObject(field) instanceof Criteria.AutoincValue;
                }
            }
            return ((accessReadOnly()) ||
                    (this.component.isReadOnly()) ||
                    (forceReadonly) ||
                    (hasAutoincValue));

        } catch (Exception e) {
            return false;
        }
    }

    public List<String> getOnDblClick() {
        return this.onDblClick;
    }

    /**
     * Sets a named field on any form component bound to it, found by field name plus a separator
     * plus form code. Two special forms of newValue are resolved first. Nothing is written when no
     * component is bound to the field, but the change test still runs.
     */
    public boolean setValue(String field, String newValue) throws Exception {
        Object oldValue = this.getValue();
        List<WFRComponent> cmps = this.component.getForm().getComponentsGroupByField2().get(field + a.a("") + this.component.getForm().getCode());
        if (cmps != null && cmps.size() > 0) {
            if (newValue.startsWith(a.a(""))) {
                // The value carries an encoded query whose first column becomes the new value
                String[] values = newValue.split(a.a(""));
                // The second part is Base64-decoded into SQL text; its placeholder is replaced by
                // the third part when there is one and removed otherwise.
                String q = Base64Decoder.decode(values[1]);
                if (values.length > 2) {
                    q = q.replaceAll(a.a(""), values[2]);
                } else {
                    q = q.replaceAll(a.a(""), "");
                }
                ResultSet rs = null;
                try {
                    rs = data.connection().getResultSet(q, 1);
                    // When the query returns no rows the new value becomes "". The local result
                    // set is closed in finally even when reading fails.
                    newValue = "";
                    if (rs.next()) {
                        newValue = rs.getString(1);
                    }
                } finally {
                    DBConnection.close(rs);
                }
            } else if (newValue.equals(a.a(""))) {
                // This special value is replaced by an MD5 string computed from a column of the
                // element's current row with a fixed suffix, so it requires this.rs to be set.
                newValue = Functions.MD5AsString(this.rs.getString(a.a("")) + a.a(""));
            }
            // Only the first component bound to the field is updated
            for (WFRComponent cmp : cmps) {
                WFRField dataField = cmp.getDataField(field);
                if (dataField != null) {
                    Object value = dataField.getDataType().getUpdateObjectValue(newValue);
                    // This rs is the field again, since the query result set was local to the
                    // block above.
                    if (rs != null) {
                        if (data.hasData(rs)) {
                            dataField.getDataType().updateObjectResultSet(field, value, rs);
                        }
                    } else {
                        data.setCachedValue(cmp.getForm(), field, value);
                    }
                    break;
                }
            }
        }
        // The change test uses this element's own getValue, so it reports false when the field
        // that was set is not one this element shows.
        return !oldValue.equals(this.getValue());
    }

    public void setHttpServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    /**
     * Example: with fY unset, component Y 40 and top offset 10 the result is 50; with fY 5 it is
     * 15.
     */
    public int getY() {
        if (fY != -1) {
            return fY + top;
        } else {
            return component.getY() + top;
        }
    }

    public String getGridChangeCommand(HTMLElement grid, int row, int col, boolean escape) throws Exception {
        return getGridCommand(grid, onChange, row, col, escape);
    }

    /**
     * Returns the alias of onChange, so changes to the returned list also change onChange.
     */
    public List<String> getOnChange() {
        return this.onChangeIsolated;
    }

    /**
     * Computes the display value: tt 1 reads the current value, any other number reads the old
     * value through WFRResultSet. The value is formatted with the data type's mask, a read error
     * gives "", and the result is trimmed. Crypt components always return the same fixed text
     * instead of their value.
     */
    private String getShowValue(int tt) {
        String value = "";

        if (rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if ((data != null) && (data.hasData(rs))) {
                        try {
                            Object object;
                            if (tt == 1) {
                                if (WFRData.isBinary(rs, component.getField())) {
                                    // Binary columns are turned into a String with the platform
                                    // default charset before masking.
                                    object = new String(rs.getBytes(component.getField()));
                                } else {
                                    object = (rs.getObject(component.getField()));
                                }
                            } else {
                                object = (((WFRResultSet) rs).getOldObject(component.getField()));
                            }
                            value = this.component.getDataField().getDataType().getMaskedValue(object);
                        } catch (Exception e) {
                            value = "";
                        }
                    }
                    value = (value == null ? "" : value);
                } else {
                    // Unlike the single-field branch, this branch does not check for a current
                    // row; a failed read just leaves that part as "".
                    String[] v = new String[this.component.getFields().length];
                    for (int i = 0; i < v.length; i++) {
                        try {
                            Object object;
                            if (tt == 1) {
                                if (WFRData.isBinary(rs, component.getFields()[i])) {
                                    object = new String(rs.getBytes(component.getFields()[i]));
                                } else {
                                    object = rs.getObject(component.getFields()[i]);
                                }
                            } else {
                                object = ((WFRResultSet) rs).getOldObject(component.getFields()[i]);
                            }
                            v[i] = this.component.getDataFields()[i].getDataType().getMaskedValue(object);
                        } catch (Exception e) {
                            v[i] = "";
                        }
                    }
                    value = Functions.createCompositeValue(this.component.getFields(), v);
                }
            }
        } else {
            // Cached values have no separate old value, so tt makes no difference on this path.
            // Only DB-aware components are masked; others use toString.
            if (!this.component.isMultipleField()) {
                if (data != null) {
                    Object cachedValue;
                    if ((cachedValue = data.getCachedValue(this.component.getForm(), this.component.getField())) != null) {
                        if (this.component.isDBAware()) {
                            value = this.component.getDataField().getDataType().getMaskedValue(cachedValue);
                        } else {
                            value = cachedValue.toString();
                        }
                    }
                }
            } else {
                String[] values = new String[this.component.getFields().length];
                for (int i = 0; i < values.length; i++) {
                    if (data != null) {
                        Object cachedValue;
                        if ((cachedValue = data.getCachedValue(this.component.getForm(), this.component.getFields()[i])) != null) {
                            if (component.isDBAware()) {
                                values[i] = this.component.getDataFields()[i].getDataType().getMaskedValue(cachedValue);
                            } else {
                                values[i] = cachedValue.toString();
                            }
                        } else {
                            values[i] = "";
                        }
                    }
                }
                value = Functions.createCompositeValue(this.component.getFields(), values);
            }
            value = (value == null ? "" : value);
        }

        // Checked after the value is read, so the fixed text is returned even when the read
        // failed.
        if (component.isCrypt()) {
            return a.a("");
        }
        return value.trim();
    }

    public String getJsValue() {
        return toJs(getValue().toString());
    }

    public String getGridClickCommand(HTMLElement grid, int row, int col) throws Exception {
        return getGridClickCommand(grid, row, col, true);
    }

    public void endDelete() throws Exception {
    }

    /**
     * Returns the raw stored value. A single field gives "" instead of null. Multiple fields give
     * a composite of their string values with null or empty parts as "". An element with a result
     * set that is not DB-aware gives "".
     */
    public Object getValue() {
        Object value = "";
        if (rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if ((data != null) && (data.hasData(rs))) {
                        try {
                            value = rs.getObject(component.getField());
                        } catch (Exception e) {
                            value = "";
                        }
                    }
                    value = (value == null ? "" : value);
                } else {
                    String[] v = new String[this.component.getFields().length];
                    for (int i = 0; i < v.length; i++) {
                        if ((data != null) && (data.hasData(rs))) {
                            try {
                                v[i] = rs.getString(this.component.getFields()[i]);
                            } catch (Exception e) {
                                v[i] = "";
                            }
                        }
                        v[i] = (v[i] == null || v[i].length() == 0 ? "" : v[i]);
                    }
                    value = Functions.createCompositeValue(this.component.getFields(), v);
                }
            }
        } else {
            if (!this.component.isMultipleField()) {
                if (data != null && data.getCachedValue(this.component.getForm(), this.component.getField()) != null) {
                    value = data.getCachedValue(this.component.getForm(), this.component.getField());
                }
            } else {
                String[] v = new String[this.component.getFields().length];
                for (int i = 0; i < v.length; i++) {
                    if (data != null) {
                        Object o = data.getCachedValue(this.component.getForm(), this.component.getFields()[i]);
                        if (o != null) {
                            v[i] = o.toString();
                        } else {
                            v[i] = "";
                        }
                    }
                }
                value = Functions.createCompositeValue(this.component.getFields(), v);
            }
        }
        return value;
    }

    /**
     * Appends the action's rules for each event to the matching list. The lists are never cleared,
     * so each call to designJs adds the same rules again.
     */
    public void processEvents() throws Exception {
        processEvents(a.a(""), onDblClick);
        processEvents(a.a(""), onClick);
        processEvents(a.a(""), onBlur);
        processEvents(a.a(""), onFocus);
        processEvents(a.a(""), onChange);
        processEvents(a.a(""), onKeyPress);
        processEvents(a.a(""), onGetDataList);
    }

    /**
     * The value as it was before editing, formatted like getShowValue.
     */
    public String getOldShowValue() {
        return getShowValue(2);
    }

    public String getShowValue() {
        return getShowValue(1);
    }

    public void setOffSetLeft(int deltaX) {
        this.left = deltaX;
    }

    public void setResultSet(ResultSet rs) {
        this.rs = rs;
    }

    /**
     * Only adds a condition to isReadOnly; it cannot make an element writable when the permission
     * or the component marks it read-only.
     */
    public void setReadOnly(boolean ro) {
        this.forceReadonly = ro;
    }

    /**
     * Enabled in PERMISSION mode or when no permission was loaded; otherwise the permission
     * decides.
     */
    public boolean accessEnabled() {
        boolean flag = false;
        if ((htmli.getAccess() != AccessType.PERMISSION) && (perm != null)) {
            flag = perm.getEnabled();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * When true, designJs returns before writing anything, so the field never reaches the page.
     */
    public boolean securityPermissionRemoveInvisibleFields() {
        return (sys.getSecurityProperties().permissionRemoveInvisibleFields() && !this.accessVisible());
    }

    /**
     * Like getValue but reads the pre-edit value as a string through WFRResultSet.getOldString,
     * using each field's date-time pattern. Without a result set it returns the current cached
     * value.
     */
    public Object getOldValue() {
        Object value = "";
        if (rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if ((data != null) && (data.hasData(rs))) {
                        try {
                            value = ((WFRResultSet) rs).getOldString(component.getField(), this.component.getDataField().getDataType().getDateTimePattern());
                        } catch (Exception e) {
                            value = "";
                        }
                    }
                    value = (value == null ? "" : value);
                } else {
                    String[] v = new String[this.component.getFields().length];
                    for (int i = 0; i < v.length; i++) {
                        if ((data != null) && (data.hasData(rs))) {
                            try {
                                v[i] = ((WFRResultSet) rs).getOldString(this.component.getFields()[i], this.component.getDataFields()[i].getDataType().getDateTimePattern());
                            } catch (Exception e) {
                                v[i] = "";
                            }
                        }
                        v[i] = (v[i] == null || v[i].length() == 0 ? "" : v[i]);
                    }
                    value = Functions.createCompositeValue(this.component.getFields(), v);
                }
            }
        } else {
            if (!this.component.isMultipleField()) {
                if (data != null && data.getCachedValue(this.component.getForm(), this.component.getField()) != null) {
                    value = data.getCachedValue(this.component.getForm(), this.component.getField());
                }
            } else {
                String[] v = new String[this.component.getFields().length];
                for (int i = 0; i < v.length; i++) {
                    if (data != null) {
                        Object o = data.getCachedValue(this.component.getForm(), this.component.getFields()[i]);
                        if (o != null) {
                            v[i] = o.toString();
                        } else {
                            v[i] = "";
                        }
                    }
                }
                value = Functions.createCompositeValue(this.component.getFields(), v);
            }
        }
        return value;
    }

    /**
     * Visible in PERMISSION mode; otherwise both the permission and the component must allow it.
     */
    protected boolean isVisible() {
        if (htmli.getAccess() != AccessType.PERMISSION) {
            return accessVisible() && component.isVisible();
        }
        return true;
    }

    /**
     * Returns the first non-null of capture groups 1 to 4, so it expects a pattern with four
     * groups. It returns null when none of them matched.
     */
    private String getComponentName(Matcher matcher) {
        String paramName = null;
        if ((paramName = matcher.group(1)) == null) {
            if ((paramName = matcher.group(2)) == null) {
                if ((paramName = matcher.group(3)) == null) {
                    paramName = matcher.group(4);
                }
            }
        }
        return paramName;
    }

    public List<String> getOnKeyPress() {
        return this.onKeyPress;
    }

    public Integer getTabIndex() {
        return this.tabIndex;
    }

    public void setGridWidth(int gridWidth) {
        this.grid_width = gridWidth;
    }

    public void setOffSetTop(int deltaY) {
        this.top = deltaY;
    }

    protected String toJs(String str) {
        return Functions.stringToJs(str);
    }

    /**
     * innerHTML writes to the element's own out, so the wrapper created here is not what receives
     * the output.
     */
    public void refresh() throws Exception {
        innerHTML(new WFRPrintWriter(out), "");
    }

    /**
     * Dependence is turned off while the parent form is browsing.
     */
    public boolean getDependence() {
        if (!isInBrowseMode()) {
            return component.getDependence();
        }
        return false;
    }

    /**
     * false for multi-field components and whenever the data field or its type is missing;
     * isNumeric and isTime follow the same rule.
     */
    public boolean isDate() {
        if (this.component.isMultipleField()) {
            return false;
        }
        if (this.component.getDataFields() != null && this.component.getDataField() != null && this.component.getDataField().getDataType() != null) {
            return this.component.getDataField().getDataType().isDate();
        }
        return false;
    }

    public boolean isNumeric() {
        if (this.component.isMultipleField()) {
            return false;
        }
        if (this.component.getDataFields() != null && this.component.getDataField() != null && this.component.getDataField().getDataType() != null) {
            return this.component.getDataField().getDataType().isNumeric();
        }
        return false;
    }

    public boolean isTime() {
        if (this.component.isMultipleField()) {
            return false;
        }
        if (this.component.getDataFields() != null && this.component.getDataField() != null && this.component.getDataField().getDataType() != null) {
            return this.component.getDataField().getDataType().isTime();
        }
        return false;
    }

    public List<Object> getErrors() {
        return this.errors;
    }

    /**
     * Renders all statements for the component in a fixed order after the object is created.
     * Manager-only and root-manager-only components are skipped for users without that role, and
     * so are invisible fields when the security setting removes them. isGrid decides whether the
     * init and dependence statements are written.
     */
    public final void designJs(boolean isGrid) throws Exception {

    	if ((component.onlyManager()) && (!this.htmli.isManager())) {
            return;
        }
        if ((component.onlyRootManager()) && (!this.htmli.isRootManager())) {
            return;
        }

        if (securityPermissionRemoveInvisibleFields()) {
            return;
        }

        designJsObject();

        // Runs before the doJsEvent calls so that the action's rules are already in the lists
        // being written.
        processEvents();

        doJsEvent(a.a(""), onClick);
        doJsEvent(a.a(""), onKeyPress);
        doJsEvent(a.a(""), onDblClick);
        doJsEvent(a.a(""), onChange);
        doJsEvent(a.a(""), onBlur);
        doJsEvent(a.a(""), onFocus);

        // Dependence is written only for editable elements.
        if ((component.getDependence()) && (!isReadOnly())) {
            out.println(a.a("") + component.getCode() + a.a(""));
        }

        // The required flag is skipped while the value is still an autoincrement placeholder,
        // because that value is filled in later.
        if ((component.isDBAware()) && (!component.getHidden()) && (component.isRequired()) && (!(getObjectValue() instanceof Criteria.AutoincValue))) {
            out.println(a.a("") + component.getCode() + a.a(""));
        }

        if (isReadOnly()) {
            out.println(a.a("") + component.getCode() + a.a(""));
        }

        if (!isVisible()) {
            out.println(a.a("") + component.getCode() + a.a(""));
        }

        if (!isEnabled()) {
            out.println(a.a("") + component.getCode() + a.a(""));
        }

        if (isReport()) {
            out.println(a.a("") + component.getCode() + a.a(""));
        }

        if (component.isDBAware()) {
            String fields = null;
            // Bound field names are joined with a separator and written, unless the security
            // setting removes database names; a fixed text is written instead in that case.
            if (!this.sys.getSecurityProperties().formRemoveDBName()) {
                fields = "";
                for (String field : component.getFields()) {
                    if (fields.length() > 0) {
                        fields = fields.concat(a.a("")).concat(field);
                    } else {
                        fields = field;
                    }
                }
            } else {
                fields = a.a("");
            }
            this.out.println(a.a("") + this.component.getCode() + a.a("") + fields + a.a(""));

            // The CPF and CNPJ statements are written for single-field DB-aware components when
            // the data type name matches or the matching property compares as equal; non-DB-aware
            // components check the properties alone.
            if (!component.isMultipleField()) {
                if ((component.getDataField().getDataType().getType().compareToIgnoreCase(a.a("")) == 0) ||
                        (component.getProperty(ComponentProperty.CPF).equalsIgnoreCase(""))) {
                    this.out.println(a.a("") + this.component.getCode() + a.a(""));
                }
                if ((component.getDataField().getDataType().getType().compareToIgnoreCase(a.a("")) == 0) ||
                        (component.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase(""))) {
                    this.out.println(a.a("") + this.component.getCode() + a.a(""));
                }
            }
        } else {
            if (component.getProperty(ComponentProperty.CPF).equalsIgnoreCase("")) {
                this.out.println(a.a("") + this.component.getCode() + a.a(""));
            }
            if (component.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase("")) {
                this.out.println(a.a("") + this.component.getCode() + a.a(""));
            }
        }

        this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component.getName() + a.a(""));

        setDecoration();
        designJsMask();

        if (htmli.getAccess() == AccessType.PERMISSION) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + (htmli.getAccess() == AccessType.PERMISSION) + a.a(""));
        }
        // hasRestrictions is evaluated twice, once for the test and once for the printed value.
        if (hasRestrictions()) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + hasRestrictions() + a.a(""));
        }

        setZIndexJS();

        if (htmli.getAccess() == AccessType.DEVELOPMENT) {
            // Reports how long rendering took since designJsComponent reset tini.
            this.out.println(a.a("") + this.component.getCode() + a.a("") + (System.currentTimeMillis() - tini) + a.a(""));
        }

        if (isGrid) {
            // Uses the element's div and tab setting; see designJsInit.
            this.designJsInit(getDiv());
        }

        String hint = component.getProperty(ComponentProperty.DICA);
        if ((hint != null) && (hint.length() > 0)) {
            // The hint is translated through the application resources for the component's form,
            // then escaped.
            hint = Functions.translate(hint, this.component.getForm(), sys.getApplicationResources());
            this.out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(hint, false) + a.a(""));
        }

        if (isGrid) {
            this.handleComponentDependence();
        }
    }

    /**
     * Writes input mask and pattern statements for single-field components; multi-field components
     * get none. The data type's web mask is used when the element is editable, DB-aware, not
     * hidden and has such a mask. Otherwise, for editable visible elements, contentType picks a
     * mask, with MASCARA_JS overriding its default.
     */
    private void designJsMask() throws Exception {
        if (!component.isMultipleField()) {
            if ((!isReadOnly()) && (component.isDBAware()) && (!component.getHidden()) &&
                    component.getDataField().getDataType().getWebMask() != null && component.getDataField().getDataType().getWebMask().length() > 0) {
                out.println(a.a("") + component.getCode() + a.a("") + component.getDataField().getDataType().getTypeName() + a.a(""));
                out.print(a.a("") + component.getCode() + a.a(""));
                // Date fields use the lowercased date pattern when the type marks its mask as a
                // date mask, and the raw web mask otherwise.
                if (isDate() || component.getSQLTypeProperty() == Types.DATE) {
                    if (component.getDataField().getDataType().isDateMask()) {
                        out.println(a.a("") + component.getDataField().getDataType().getDatePattern().toLowerCase() + a.a(""));
                    } else {
                        out.println(a.a("") + component.getDataField().getDataType().getWebMask() + a.a(""));
                    }
                } else {
                    // Mask type 1 and all other mask types write the web mask in different
                    // statements.
                    if (component.getDataField().getDataType().getMaskType() == 1) {
                        out.println(a.a("") + component.getDataField().getDataType().getWebMask() + a.a(""));
                    } else {
                        out.println(a.a("") + component.getDataField().getDataType().getWebMask() + a.a(""));
                    }
                }
            } else {
                if ((!isReadOnly()) && (!component.getHidden())) {
                    String mask = component.getProperty(ComponentProperty.MASCARA_JS);
                    switch (contentType) {
                        case CONTENT_TYPE_NUMBER:
                            if (mask == null || mask.length() == 0) {
                                mask = a.a("");
                            }
                            out.println(a.a("") + component.getCode() + a.a(""));
                            out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
                            break;
                        case CONTENT_TYPE_DATE:
                            if (mask == null || mask.length() == 0) {
                                mask = "";
                            }
                            out.println(a.a("") + component.getCode() + a.a(""));
                            out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
                            break;
                        case CONTENT_TYPE_UPPERCASE:
                            if (mask == null || mask.length() == 0) {
                                mask = a.a("");
                            }
                            out.println(a.a("") + component.getCode() + a.a(""));
                            out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
                            break;
                        case CONTENT_TYPE_LOWERCASE:
                            if (mask == null || mask.length() == 0) {
                                mask = a.a("");
                            }
                            out.println(a.a("") + component.getCode() + a.a(""));
                            out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
                            break;
                        case CONTENT_TYPE_NUMBER_TWO_DECIMALS:
                            if (mask == null || mask.length() == 0) {
                                mask = a.a("");
                            }
                            out.println(a.a("") + component.getCode() + a.a(""));
                            out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
                            break;
                        default:
                            // Free content and unknown content types write a mask only when
                            // MASCARA_JS gives one.
                            if (mask != null && mask.length() > 0) {
                                out.println(a.a("") + component.getCode() + a.a(""));
                                out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
                            }
                            break;
                    }
                }
            }
            // Runs even for read-only or hidden elements. The REGULAR_EXPRESSION property takes
            // priority over the data type's own expression.
            String regExp = component.getProperty(ComponentProperty.REGULAR_EXPRESSION);
            if (regExp != null && regExp.length() > 0) {
                out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(regExp) + a.a(""));
            } else if (component.getDataField() != null && component.getDataField().getDataType() != null && component.getDataField().getDataType().getRegularExpression().length() > 0) {
                out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(component.getDataField().getDataType().getRegularExpression()) + a.a(""));
            }
        }
    }

    public final void designJsComponent(boolean tab) throws Exception {
        // Combined with AND and stored, so passing false once keeps the element out of tab order
        // on every later render.
        tabable = tabable && tab;
        designJsComponent();
    }

    /**
     * Writes one dependence statement for each distinct component of the same form that this
     * element's queries or parameter properties refer to. Names that do not match a component are
     * ignored, and aList removes duplicates across both passes.
     */
    public void handleComponentDependence() throws Exception {

        // These tests match when the runtime class is the named class or one of its supertypes, so
        // a subclass of a named class falls through to a later branch.
        if (this.getClass().isAssignableFrom(HTMLSerie.class)) {
            return;
        }

        List<String> sqls = new ArrayList();

        // Grids and detail panels use the SQL of the form they create; dual lists use both of
        // their queries; charts use each series' SQL; other elements use their own SQL property.
        if (this.getClass().isAssignableFrom(HTMLGrid.class)) {
            HTMLGrid htmlgrid = (HTMLGrid) this;
            HTMLForm htmlform = htmlgrid.getCreationForm();
            String sql = "";
            if (htmlform != null && htmlform.getWFRForm() != null && htmlform.getWFRForm().getSQL() != null) {
                sql = htmlform.getWFRForm().getSQL().trim();
            }
            sqls.add(sql);
        } else if (this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
            HTMLDetailPanel htmldetailpanel = (HTMLDetailPanel) this;
            HTMLForm htmlform = htmldetailpanel.getCreationForm();
            String sql = "";
            if (htmlform != null && htmlform.getWFRForm() != null && htmlform.getWFRForm().getSQL() != null) {
                sql = htmlform.getWFRForm().getSQL().trim();
            }
            sqls.add(sql);
        } else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
            HTMLDualList htmldualList = (HTMLDualList) this;
            String principal = htmldualList.getSQL(ComponentProperty.SQL_PRINCIPAL);
            sqls.add(principal);
            String selecionados = htmldualList.getSQL(ComponentProperty.SQL_SELECIONADOS);
            sqls.add(selecionados);
        } else if (this.getClass().isAssignableFrom(HTMLChart.class)) {
            HTMLChart htmlChart = (HTMLChart) this;
            List<HTMLSerie> htmlSeries = htmlChart.getSeries();
            for (HTMLSerie htmlSerie : htmlSeries) {
                sqls.add(htmlSerie.getComponent().getProperty(ComponentProperty.SQL).trim());
            }
        } else {
            String sql = this.component.getProperty(ComponentProperty.SQL).trim();
            sqls.add(sql);
        }

        List<String> aList = new ArrayList<String>();
        for (String q : sqls) {
            List<String> l = WFRData.getParams(q);
            if (l.size() > 0) {
                for (String s : l) {
                    // Each query parameter is matched against PreparedSQL's component pattern, and
                    // the component name comes from whichever of its groups matched.
                    Matcher matcher = PreparedSQL.COMPONENT_PATTERN.matcher(s);
                    if (matcher.find()) {
                        String paramName = getComponentName(matcher);
                        WFRComponent depComp = null;
                        if (!aList.contains(paramName) && (depComp = this.component.getForm().getComponentByName(paramName)) != null) {
                            aList.add(paramName);
                            this.out.println(a.a("") + this.component.getCode() + a.a("") + depComp.getCode() + a.a(""));
                        }
                    }
                }
            }
        }

        List<String> params = new ArrayList<String>();

        // Second pass: grids, detail panels and tree views read their parameter properties, and
        // dual lists read both of theirs; other kinds add none.
        if (this.getClass().isAssignableFrom(HTMLGrid.class)) {
            HTMLGrid htmlgrid = (HTMLGrid) this;
            String and_param = htmlgrid.getComponent().getProperty(ComponentProperty.PARAMETROS);
            params.add(and_param);
        } else if (this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
            HTMLDetailPanel htmlDetailPanel = (HTMLDetailPanel) this;
            String and_param = htmlDetailPanel.getComponent().getProperty(ComponentProperty.PARAMETROS);
            params.add(and_param);
        } else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
            HTMLDualList htmldualList = (HTMLDualList) this;
            String and_prin = htmldualList.getComponent().getProperty(ComponentProperty.PARAMETROS_PRINCIPAL);
            params.add(and_prin);
            String and_cli = htmldualList.getComponent().getProperty(ComponentProperty.PARAMETROS_SELECIONADOS);
            params.add(and_cli);
        } else if (this.getClass().isAssignableFrom(HTMLTreeview.class)) {
            HTMLTreeview htmltree = (HTMLTreeview) this;
            String and_param = htmltree.getComponent().getProperty(ComponentProperty.PARAMETROS);
            params.add(and_param);
        }

        for (String and : params) {
            Matcher matcher = Criteria.COMPONENT_PATTERN.matcher(and);
            // Every match of Criteria's pattern in the property is taken, using group 1 as the
            // component name.
            while (matcher.find()) {
                String paramName = matcher.group(1);
                WFRComponent depComp = null;
                if (!aList.contains(paramName) && (depComp = this.component.getForm().getComponentByName(paramName)) != null) {
                    aList.add(paramName);
                    this.out.println(a.a("") + this.component.getCode() + a.a("") + depComp.getCode() + a.a(""));
                }
            }
        }
    }

    /**
     * Appends every rule the action returns for evt; a null result leaves the list unchanged.
     */
    protected void processEvents(String evt, List<String> evtCall) throws Exception {
        List list = action.getAction(evt);
        if (list != null) {
            evtCall.addAll(list);
        }
    }

    public void designJsInit(String div) throws Exception {
        // Asks isTabable only while the element is still tabable, so a component that was already
        // turned off skips the lookup.
        if (tabable) {
            tabable = isTabable();
        }
        out.println(a.a("") + this.component.getCode() + a.a("") + div + a.a("") + tabable + a.a(""));
    }

    public void addOnClick(String newValue) {
        this.onClick.add(newValue);
    }

    /**
     * Joins non-empty rules, each followed by a separator. An empty list returns a fixed text
     * instead of the empty string, and getGridCommand checks for that text.
     */
    protected String getJsEvent(List<String> evtCall) {
        if (evtCall.size() > 0) {
            StringBuffer js = new StringBuffer();
            for (int i = 0; i < evtCall.size(); i++) {
                if (evtCall.get(i).length() > 0) {
                    js.append(evtCall.get(i) + a.a(""));
                }
            }
            return js.toString();
        }
        return a.a("");
    }

    /**
     * Read-only only when, outside PERMISSION mode, a loaded permission says so.
     */
    public boolean accessReadOnly() {
        boolean flag = false;
        if ((htmli.getAccess() != AccessType.PERMISSION) && (perm != null)) {
            flag = perm.getReadOnly();
        }
        return flag;
    }
    
    /**
     * Uses DESCRICAO when it is non-empty, falls back to the joined field names for DB-aware
     * components, and gives "" otherwise.
     */
    public String getCaption() {
        if (this.component.getProperty(ComponentProperty.DESCRICAO).length() > 0) {
            return this.component.getProperty(ComponentProperty.DESCRICAO);
        } else if (component.isDBAware()) {
            String fields = "";
            for (String field : component.getFields()) {
                if (fields.length() > 0) {
                    fields = fields.concat(a.a("")).concat(field);
                } else {
                    fields = field;
                }
            }
            return fields;
        } else {
            return "";
        }
    }

    public Resources getResources() {
        return this.htmli == null ? null : this.htmli.getResources();
    }

    /**
     * Always renders the init and dependence statements, which is how designJsComponent renders.
     */
    public final void designJs() throws Exception {
        designJs(true);
    }

    public String getGridField() {
        return this.component.getName();
    }

    /**
     * Like getValue, but a single field with no current row, no cached value, a failed read or no
     * DB binding yields null instead of "". Multi-field results are still composites with "" for
     * missing parts.
     */
    public Object getObjectValue() {
        if (rs != null) {
            if (this.component.isDBAware()) {
                if (this.component.isMultipleField()) {
                    String[] v = new String[this.component.getFields().length];
                    for (int i = 0; i < v.length; i++) {
                        if ((data != null) && (data.hasData(rs))) {
                            try {
                                Object o = rs.getObject(this.component.getFields()[i]);
                                v[i] = (o != null ? o.toString() : null);
                            } catch (Exception e) {
                                v[i] = "";
                            }
                        }
                        if (v[i] == null) {
                            v[i] = "";
                        }
                    }
                    return Functions.createCompositeValue(this.component.getFields(), v);
                } else {
                    if ((data != null) && (data.hasData(rs))) {
                        try {
                            return (rs.getObject(component.getField()));
                        } catch (Exception e) {
                            return (null);
                        }
                    }
                }
            }
        } else {
            if (this.component.isMultipleField()) {
                String[] v = new String[this.component.getFields().length];
                for (int i = 0; i < v.length; i++) {
                    if (data != null) {
                        Object o = data.getCachedValue(this.component.getForm(), this.component.getFields()[i]);
                        if (o != null) {
                            v[i] = o.toString();
                        } else {
                            v[i] = "";
                        }
                    }
                }
                return (Functions.createCompositeValue(this.component.getFields(), v));
            } else {
                if (data != null && data.getCachedValue(this.component.getForm(), this.component.getField()) != null) {
                    return (data.getCachedValue(this.component.getForm(), this.component.getField()));
                }
            }
        }
        return null;
    }

    /**
     * Same rule as getY, using fX, the component's X and the left offset.
     */
    public int getX() {
        if (fX != -1) {
            return fX + left;
        } else {
            return component.getX() + left;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Lookups report their list field from CAMPO_LISTA; every other element joins its bound field
     * names with a separator.
     */
    public String getField() {
        if (component.getType() == HTMLElement.LOOKUP) {
            return component.getProperty(ComponentProperty.CAMPO_LISTA);
        }
        String fields = "";
        for (String field : this.component.getFields()) {
            if (fields.length() > 0) {
                fields = fields.concat(a.a("")).concat(field);
            } else {
                fields = field;
            }
        }
        return fields;
    }

    public void setParentForm(HTMLForm parentForm) {
        this.parentForm = parentForm;
    }

    public String transHTML(String str) {
        return Functions.stringToHTMLString(str);
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public void setGridShow(boolean gridshow) {
        this.gridshow = gridshow;
    }

    public boolean hasRuleAction() {
        boolean flag = false;
        if (action != null)
            flag = this.action.hasRuleAction();

        return flag;
    }

    /**
     * Builds the object-creation statement from the component code, the runtime class's simple
     * name, the system code, the form code, the code again, position, size, the escaped
     * description and the escaped display value, in that order.
     */
    protected String getDefaultScript() {
        StringBuilder sb = new StringBuilder();
        // The runtime simple class name is part of the output, so renaming a subclass changes the
        // script written for it.
        sb.append(a.a("")).append(component.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));
        sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
        sb.append(component.getForm().getCode()).append(a.a(""));
        sb.append(component.getCode()).append(a.a(""));
        sb.append(getX()).append(a.a(""));
        sb.append(getY()).append(a.a(""));
        sb.append(getWidth()).append(a.a(""));
        sb.append(getHeight()).append(a.a(""));
        sb.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
        sb.append(getJsShowValue()).append(a.a(""));
        sb.append(a.a(""));
        return sb.toString();
    }

    /**
     * The hidden element shares this element's interface, data, component, result set and writer;
     * getGridCommand replaces its writer before rendering it.
     */
    public HTMLHidden getHiddenElement() throws Exception {
        return HTMLElementFactory.getHiddenInstance(htmli, data, this.component, sys, rs, out);
    }
}
