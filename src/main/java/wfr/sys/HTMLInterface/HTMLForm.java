/*
 * Renders a stored form definition as an HTML page with script output and runs record operations
 * on the result set that backs it. A constructor or `create` loads the form, checks access and
 * gets the result set, either from a data rule cached in `WFRData` or from a filtered query. It
 * then builds the `HTMLFormSearch` and `HTMLAction` helpers. `createElements` lazily turns the
 * form's tab components into `HTMLElement` objects that share the same result set. Navigation,
 * include, edit, post, delete and cancel each change the cursor or the mode stored in
 * `ResultSetProperties`, then forward the call to every element. `design` writes the whole page;
 * `innerHTML` writes a partial refresh after an operation.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.ImageType;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WFRTab;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.Variant;
import wfr.rules.WFRAvailableRuleType;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.ResultSetModes;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRNavigation;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.MergeFiles;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Implements `ResultSetModes` so the mode and refresh constants (`BROWSE_MODE`, `REFRESH_CURRENT`
 * and the rest) can be used without qualification throughout the class.
 */
public class HTMLForm implements ResultSetModes
{
    protected List<HTMLForm> children = new ArrayList<HTMLForm>();
    /**
     * Elements that accept input: those `permit` approves and that are not read-only. Built and
     * sorted in natural order by `createElements`; null until then.
     */
    protected List<HTMLElement> edtelements;
    public static final String DESKTOP_PRESENTATION = "";
    public static final String WEB_PRESENTATION = "";
    /**
     * Shared by every instance. Once a merge succeeds it stays true, so later forms reuse the
     * merged script file instead of merging again, unless `DEBUG` is on.
     */
    protected static boolean merged;
    protected WFRForm form;
    /**
     * Set by `postUpdates` when the current row was inserted. `cancelUpdates` uses it to push that
     * row into a result set that is not cached.
     */
    protected boolean inserted;
    protected WFRData data;
    /**
     * Milliseconds from instance initialisation (`tini`) to the end of constructor or `create`
     * work. For example, `tini` 1000 and a finish at 1250 give 250.
     */
    private long loadTime;
    /**
     * Starts true and is cleared whenever the form opens in include mode or offers neither the
     * alter nor the include button.
     */
    protected boolean browseMode = true;
    protected Criteria filter = Criteria.BLANK_CRITERIA;
    /**
     * Set on the update path of `postUpdates`; `end` then calls `updateRow` on the result set.
     */
    protected boolean update;
    /**
     * Copied from `processRules` in `postUpdates`. When true, `end` cancels pending updates with a
     * refresh before finishing the elements.
     */
    protected boolean refreshData;
    /**
     * Copied from `userIncluded` on the insert path of `postUpdates`. `end` uses it to start a new
     * include after the refresh.
     */
    protected boolean include;
    protected boolean filterMode;
    protected HTMLInterface htmli;
    protected ResultSet rs;
    protected Map<WFRComponent, HTMLElement> elemsByCom;
    /**
     * Component type codes that may become elements. Null means every type is allowed; only
     * manager restrictions then apply.
     */
    private List allowedComponents;
    /**
     * Field names that DB-aware components must stay within. Null disables the check.
     */
    private List allowedFields;
    protected HttpServletRequest request;
    protected PrintWriter out;
    protected List<HTMLElement> elements;
    /**
     * This pattern and the next two classify each parameter line of a client rule in
     * `designExecuteRule`. Group 1 holds the captured literal or name.
     */
    private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));
    private static final Pattern fieldPattern = Pattern.compile(a.a(""));
    private static final Pattern literalPattern = Pattern.compile(a.a(""));
    /**
     * Keyed by component name and filled only by `createElements`, so `getElementByName` finds
     * nothing useful before that method has run.
     */
    protected Map<String, HTMLElement> elemsByName;
    protected HttpServletResponse response;
    protected Resources resources;
    protected WFRSystem sys;
    protected boolean showMenu;
    public WFRForm getWFRForm()
    {
        return form;
    }
    protected HTMLAction action;
    /**
     * One element list per tab, keyed by a prefix joined to the tab's `hashCode`. `designJsTabs`
     * rebuilds the same key to read them back.
     */
    protected Map<String, List<HTMLElement>> tabs;
    /**
     * `tabTop` starts at 42 and `designJsTabs` adjusts it in place, so its value depends on
     * whether that method has already run.
     */
    protected int top, tabTop = 42, tabLeft;
    protected int left;
    protected boolean editMode;
    protected int mode;
    /**
     * Holds ' ' before a post, 'I' during an insert and 'A' during an update. `error` cancels row
     * updates only when it is 'A'.
     */
    protected char type;
    protected AccessType access = AccessType.NORMAL;
    protected HTMLFormSearch search;
    /**
     * This flag and the next keep the insert and edit state found at construction, so `innerHTML`
     * can report the state from before the current operation.
     */
    protected boolean wasIncludeMode;
    protected boolean wasEditMode;
    protected boolean includeMode;
    public boolean isInIncludeMode()
    {
        return this.includeMode;
    }
    /**
     * Component-bound form: the result set is stored under the component id `com` rather than
     * under the form code. See the first `create`.
     */
    public HTMLForm(final HTMLInterface htmli, final WFRSystem sys, final String id, final String com, final WFRData data, final PrintWriter out, final Criteria filter, final boolean refresh, final HttpServletRequest request) throws Exception
    {
        this.create(htmli, sys, id, com, data, out, filter, refresh, request);
    }
    /**
     * Unlike `create`, this constructor reads the filter and link stored for the form in `WFRData`
     * instead of taking a filter argument. It always builds the search and action helpers, even
     * when `resultset` is false and `rs` stays null.
     */
    public HTMLForm(final HTMLInterface htmli, final WFRSystem sys, final String id, final WFRData data, final PrintWriter out, final boolean showMenu, final boolean resultset, final HttpServletRequest request) throws Exception
    {
        this.DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
        this.htmli = htmli;
        this.id = id;
        this.sys = sys;
        this.data = data;
        this.out = out;
        this.showMenu = showMenu;
        this.developmentMode = (this.getHTMLInterface().getAccess() == AccessType.DEVELOPMENT);
        this.resources = Resources.getInstance(request);
        this.request = request;
        this.top = 0;
        this.left = 0;
        // The form must be loaded before `verifySecurity`, which throws `WFRException` when access
        // is denied. That leaves the rest of the object uninitialised.
        this.form = sys.getForm(id, data.connection());
        verifySecurity();
        defineInvisibleFields(request);
        this.rs = null;
        if (resultset)
        {
            // A form that defines this data action gets its rows from a rule; `false` lets a
            // result set already cached in `WFRData` be reused.
            if (this.form.getActions(a.a("")) != null) this.rs = this.onGetDataResultSet(false); else {
                this.rs = data.getFormResultSet(id, request);
            }
        }
        this.includeMode = data.isInInsert(this.rs);
        this.editMode = data.isInEdit(this.rs);
        this.wasIncludeMode = this.includeMode;
        this.wasEditMode = this.editMode;
        this.filter = data.getFormFilter(String.valueOf(this.form.getCode()));
        Criteria link = data.getFormLink(String.valueOf(this.form.getCode()));
        // Filter mode is on when either a stored filter or a stored link criterion has at least
        // one entry.
        if ((filter.size() > 0) || (link.size() > 0)) this.filterMode = true;
        this.search = new HTMLFormSearch(this, this.rs, sys, id, data, out, request);
        this.action = new HTMLAction(data, sys, this.form, this.rs, null);
        // Browse mode is only for an existing record on a form that can be changed. Including, or
        // a form without alter and include buttons, turns it off.
        if (this.includeMode || ! editable()) this.browseMode = false;
        loadTime = System.currentTimeMillis() - tini;
    }
    /**
     * Parses the filter text into a `Criteria` and continues as the `Criteria` overload.
     */
    public HTMLForm(final HTMLInterface htmli, final WFRSystem sys, final String id, final WFRData data, final PrintWriter out, final String filter, final boolean showMenu, final boolean resultset, final boolean refresh, final HttpServletRequest request) throws Exception
    {
        this.create(htmli, sys, id, data, out, new Criteria(filter), showMenu, resultset, refresh, request);
    }
    public HTMLForm(final HTMLInterface htmli, final WFRSystem sys, final String id, final WFRData data, final PrintWriter out, final Criteria filter, final boolean showMenu, final boolean resultset, final boolean refresh, final HttpServletRequest request) throws Exception
    {
        this.create(htmli, sys, id, data, out, filter, showMenu, resultset, refresh, request);
    }
    /**
     * Writes one script line that joins the system code and the form code. The client uses it to
     * create the form controller.
     */
    protected void designJsMakerController() throws Exception
    {
        this.out.println(a.a("") + this.sys.getCode()
            + a.a("") + this.form.getCode() + a.a(""));
    }
    /**
     * Writes the tab container script and each tab's component script, registering onload calls
     * through `addOnLoad`. `image` must already be set by `design`, which calls this method after
     * filling it.
     */
    protected void designJsTabs() throws Exception
    {
        this.createElements();
        // When the tabs property matches, tabs are shown, which moves the tab area down by 20
        // pixels (42 becomes 62) unless the navigation property puts it at 3.
        boolean showtabs = this.form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(a.a(""));
        if (this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) tabTop = 3; else if (showtabs) tabTop += 20;
        // The width written here is the form width less a fixed 174 pixels, e.g. 800 gives 626.
        this.out.println(a.a("") + (this.form.getWidth() - 174) + a.a(""));
        if (this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
        {
            this.out.println(a.a(""));
            this.out.println(a.a(""));
        }
        this.out.println(a.a(""));
        
        this.out.print(a.a("") + this.form.getSystem().getCode() + a.a("") +
        this.form.getCode() + a.a(""));
        // The tab area is at least the components' minimum area and grows to fill the window. With
        // form width 800, `tabLeft` 0 and a 600 minimum, the width is 795. With window height 500,
        // `tabTop` 62 and a 300 minimum, the height is 435.
        int width = this.form.getComponentsMinAreaWidth();
        if (this.form.getWidth() - tabLeft - 5 > width) width = this.form.getWidth() - tabLeft - 5;
        int height = this.form.getComponentsMinAreaHeight();
        int windowsHeight = this.form.getWindowHeight() - tabTop - 3;
        if (windowsHeight > height) height = windowsHeight;
        this.out.println(tabLeft + a.a("") + tabTop + a.a("") + width + a.a("") + height + a.a("") + showtabs + a.a(""));
        if (showtabs)
            this.out.print(a.a(""));
        if (this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
            this.out.println(a.a(""));
        if (image.length() > 0) this.out.println(a.a(""));
        else if (form.getColor() != null) {
            this.out.println(a.a("") + form.getColor() + a.a(""));
        }
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        // `canNavigate` returns true, so the search tab depends only on the conditions tested
        // below.
        boolean showSearch = canNavigate();
        
        // Tabs are visited in sorted order. The search tab gets no components; at most it produces
        // the find panel, and the loop then skips to the next tab.
        Iterator<?> i = this.form.getSortedtabs().iterator();
        while(i.hasNext())
        {
            WFRTab tab = (WFRTab)i.next();
            if (tab.isSearchTab())
            {
                // The find panel appears only when tabs are hidden, the search-tab property does
                // not turn it off, the form has SQL and no data action supplies the rows.
                if (showSearch && !showtabs && !this.form.getProperty(ComponentProperty.ABA_LOCALIZAR).equalsIgnoreCase(a.a(""))
                        && (this.form.getSQL().trim().length() > 0) && this.form.getActions(a.a("")) == null)
                {
                    this.out.print(a.a("") + this.sys.getCode() + a.a("") + this.form.getCode() + a.a("") + this.form.getWidth() + a.a(""));
                    this.out.println(this.form.getHeight() + a.a(""));
                    String name = a.a("");
                    this.out.println(a.a("") +
                            Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_FIND))
                    + a.a("") + name + a.a(""));
                    this.out.println(a.a(""));
                    // An extra line is written when the form opens as a search and no filter is
                    // active.
                    if (this.form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") && filter.size() == 0)
                    {
                        this.out.println(a.a(""));
                    }
                }
                continue;
            }
            // The tab caption is translated with the application resources and then escaped for
            // script before it is written.
            String tabFormName = Functions.translate(tab.getName(), this.form, this.sys.getApplicationResources());
            this.out.println(a.a("") + Functions.stringToJs(tabFormName) + a.a(""));
            // Uses the same key that `createElements` built, so `createElements` (called at the
            // top) must run before this lookup.
            List<?> l = this.tabs.get(a.a("") + tab.hashCode());
            Iterator<?> i2 = l.iterator();
            while(i2.hasNext())
            {
                HTMLElement elm = (HTMLElement)i2.next();
                elm.designJsComponent();
                addOnLoad(elm);
            }
        }
        this.out.println(a.a(""));
    }
    /**
     * Default import set: base script, controller and merged library, without report mode.
     */
    public void designImports()
    {
        this.designImports(true, true, true, false);
    }
    /**
     * Systems set to import all scripts get every file as its own tag; others get the lighter list
     * built from what this form's components need.
     */
    public void designImports(boolean base, boolean controller, boolean merge, boolean report)
    {
        if (this.sys.importAllJSScripts()) 
           designImportFull(base, controller, merge, report);
        else 
           designImportLight(base, controller, merge, report);
    }
    /**
     * Writes script tags one by one. `report` is accepted but not used on this path.
     */
    public void designImportFull(boolean base, boolean controller, boolean merge, boolean report)
    {
        if (base)
        this.out.println(a.a("") +
                JS.getPath(a.a("")) +
        a.a(""));
        
        // Grid styles are included when the system imports everything or any element, including
        // one inside a detail panel, is a grid.
        boolean importGridCss = sys.importAllJSScripts() || importGridCss(elements);
        if (importGridCss) {
            this.out.println(a.a("") +
                    JS.getPath(a.a("")) +
                    a.a(""));    
        }
        
        if (controller)
        {
            this.out.println(a.a("") +
                    JS.getPath(a.a("")) +
            a.a(""));
            // The rule script and the flow functions script are included only when the form's rule
            // manager exists and reports a generated script file.
            if (this.form.getRuleJSManager() != null && this.form.getRuleJSManager().hasJsFile())
            {
                this.out.println(a.a("") +
                        this.sys.getFlowMethodsManager().getRulesFunctionsName() +
                a.a(""));
                this.out.println(a.a("") +
                        this.form.getRuleJSManager().getJsName(this.htmli) +
                a.a(""));
            }
        }
        // The locale script path is added only when resources provide one.
        String i18Path = resources.getI18NFilePath();
        if (i18Path.length() > 0) {
            this.out.println(a.a("") +
                    i18Path +
            a.a("")); 
        }
        // `mergeImports` writes the merged library tag, or each library file when `DEBUG` is on.
        if (merge) mergeImports();
    }
    /**
     * Collects script paths in a list first so the merged library can be placed in it, then prints
     * the paths. It also prints one tag for each component class the form needs.
     */
    public void designImportLight(boolean base, boolean controller, boolean merge, boolean report)
    {
        List<String> imports = new ArrayList<String>();
        if (base)
            imports.add(JS.getPath(a.a("")));
        // Reports never include the grid styles on this path.
        boolean importGridCss = !report && importGridCss(elements);
        if (importGridCss)
            imports.add(JS.getPath(a.a("")));
        String i18Path = resources.getI18NFilePath();
        if (i18Path.length() > 0) 
            imports.add(i18Path);
        // Forms load the controller, the flow functions and this form's rule script; reports skip
        // all three.
        if (!report) {
            imports.add(JS.getPath(a.a("")));
            imports.add(sys.getFlowMethodsManager().getRulesFunctionsName());
            imports.add(form.getRuleJSManager().getJsName(htmli));
        }
        if (merge) {
            try {
                // Elements are built here because `mergeImports` and later design steps read them.
                // A failure is logged and the import list is still written.
                createElements();
            } catch (Exception e) {
                logger.error(this.htmli.getUser(), this.sys.getCode(), e);
            }
            // Adds the merged file path, or each source file when `DEBUG` is on, using the form
            // list or the report list.
            if (!report) mergeImports(DEFAULT_FORM_JS_IMPORT, imports, false);
            else mergeImports(DEFAULT_REPORT_JS_IMPORT, imports, false);
            for (String i: imports)
                this.out.println(a.a("") + i + a.a(""));
        
            // Only when `merge` is true are the needed component classes gathered and written
            // after the imports.
            List<String> components = new ArrayList<String>();
            if (report)
                components.add(a.a(""));
            try {
                // Collects component class names for this form, following referenced forms of
                // editable grids and detail panels.
                setComponentDependences(getWFRForm().getComponents().values(), components);
            } catch (Exception e) {
                logger.error(this.htmli.getUser(), this.sys.getCode(), e);
            }
            // `WFRLoader` expands the list with each class's own dependencies before one script
            // tag is written per entry.
            components = WFRLoader.getComponentDependences(components);
            for (String c: components)
                this.out.println(a.a("") + JS.getPath(a.a("") + c + a.a("")) + a.a(""));
        }
    }
    /**
     * Walks the components depth first and appends each component's class name at most once.
     * Classes from a referenced form are added before the class of the component that references
     * it.
     */
    private void setComponentDependences(Collection<WFRComponent> components, List<String> dependences) throws Exception {
        if (components != null) {
            Iterator<WFRComponent> i1 = components.iterator();
            while(i1.hasNext()) {
                WFRComponent component = i1.next();
                WFRForm form = null;
                // editable grids and detail panels also need the components of the form they reference
                if ((component.getType() == 'G' && component.getPropertyAsBool(ComponentProperty.EDITAVEL) && component.isEnabled() && !component.isReadOnly()) ||
                        (component.getType() == 'D')) {
                    // The reference is followed only when the component has one and the referenced
                    // form is found through the system. Its components are then visited with the
                    // same list.
                    if (component.hasFormReference() && (form = sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), data.connection())) != null) {
                        setComponentDependences(form.getComponents().values(), dependences);
                    }
                }
                String className = HTMLElementFactory.getComponentClassName(component);
                if (!dependences.contains(className))
                    dependences.add(className);         
            }
        }
    }
    /**
     * Same as `designImports`, but in report mode: the light path takes the report file list and
     * leaves out form-only scripts.
     */
    public void designReportImports() {
        this.designImports(true, true, true, true);
    }
    /**
     * Library files merged into one script for ordinary forms on the light import path.
     */
    private static final String[] DEFAULT_FORM_JS_IMPORT = new String[] {
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""), 
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),   
        a.a(""),
        a.a(""),
        a.a("")
    };
    /**
     * Library files merged into one script for reports on the light import path.
     */
    private static final String[] DEFAULT_REPORT_JS_IMPORT = new String[] {
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a(""),
        a.a("")
    };
    /**
     * Read from configuration by every constructor and `create`. When true, no merged file is
     * built and each library file gets its own tag.
     */
    private boolean DEBUG;
    /**
     * Merges the full library list used by the full import path and writes the result to the
     * default merged file name.
     */
    public synchronized void doMergeImports() {
        String[] files = new String[] {
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""), 
            a.a(""),
            a.a(""),
            a.a(""),   
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a("")
        };
        doMergeImports(files, null, true);
    }
    /**
     * Merges `files` into one script under the configuration directory. In `DEBUG` it instead
     * lists each file, printing it when `imports` is null and otherwise adding it to `imports`. A
     * failed merge is printed and leaves `merged` false, so the next request tries again.
     */
    public void doMergeImports(String[] files, List<String> imports, boolean writeOutput)
    {
        // the flag and the merged file are shared by every form
        synchronized (HTMLForm.class)
        {
            // Callers test `merged` before taking the lock. The test is repeated inside the lock
            // so only one thread performs the merge.
            if (!merged || DEBUG) 
            {
                List<String> l = new ArrayList<String>();
                for(int i = 0; i < files.length; i++)
                {
                    l.add(files[i]);
                    if (DEBUG) {
                        if (imports == null)
                            this.out.println(a.a("") + JS.getPath(a.a("") + files[i]) + a.a(""));
                        else 
                            imports.add(JS.getPath(a.a("") + files[i]));
                    }
                }
                try
                {
                    if (!DEBUG)
                    {
                        String fileName = a.a("");
                        // `writeOutput` chooses between two target file names; `mergeImports`
                        // picks its path the same way so it points at the file just written.
                        if (!writeOutput) fileName = a.a("");
                        MergeFiles.merge(WFRConfig.dir() + a.a(""), l, fileName);
                        // The script hash is reloaded after the file changes so pages refer to the
                        // new content. Only after that is `merged` set.
                        JS.reloadHash(a.a("") + fileName);
                        merged = true;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * `imports` must not be null outside `DEBUG`, because the merged file path is added to it. In
     * `DEBUG`, `doMergeImports` has already added every source file.
     */
    public void mergeImports(String[] files, List<String> imports, boolean writeOutput) {
        if (!merged || DEBUG) doMergeImports(files, imports, writeOutput);
        if (!DEBUG)
        {
            if (writeOutput) 
                imports.add(JS.getPath(a.a("")));
            else 
                imports.add(JS.getPath(a.a("")));
        }
    }
    /**
     * Writes the merged library tag straight to the output. In `DEBUG`, `doMergeImports` prints
     * the individual tags instead.
     */
    public void mergeImports()
    {
        if (!merged || DEBUG) doMergeImports();
        if (!DEBUG)
            this.out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
    }
    /**
     * Writes a client call for every action of code 12 bound to `method` whose rule runs as
     * script. Each call is wrapped in `sJS` and `eJS` and carries arguments built from the
     * action's parameter lines.
     */
    public void designExecuteRule(String method, String sJS, String eJS) throws Exception
    {
        List<?> l = this.form.getActions(method);
        if (l != null)
        {
        Iterator<?> i =  l.iterator();
        while (i.hasNext())
        {
            WFRAction act = (WFRAction)i.next();
            if (act.getCode() == 12)
            {
                String rule = act.getParam(a.a(""));
                boolean isJS = true;
                String js = act.getParam(a.a(""));
                // An explicit parameter decides whether the rule is script. Without one, the
                // form's rule manager is asked about the rule name.
                if (js != null && js.length() > 0)
                    isJS = js.equals("");
                else isJS = this.form.getRuleJSManager().isJSRule(rule);
                if (isJS)
                {
                    // Each parameter is one line of the parameter text; the lines are turned into
                    // call arguments in order.
                    List<String> rules = Functions.stringToList(act.getParam(a.a("")), "\n", a.a(""));
                    StringBuilder jsRule = new StringBuilder();
                    jsRule.append("");
                    Iterator<?> i2 = rules.iterator();
                    while (i2.hasNext())
                    {
                        // each parameter is either a literal, a component name or a field name
                        String line = (String)i2.next();
                        // The patterns are tried in a fixed order, and the first match wins. A
                        // literal becomes an escaped string. A component name becomes that
                        // component's code. A field name becomes the code of the first component
                        // bound to it, and fallbacks cover missing components or empty names.
                        Matcher m = literalPattern.matcher(line);
                        if (m.find())
                        {
                            jsRule.append(a.a("")).append(Functions.stringToJs(m.group(1))).append(a.a(""));
                        }
                        else
                        {
                            m = fieldNoDBAwarePattern.matcher(line);
                            if (m.find())
                            {
                                String c = m.group(1);
                                WFRComponent com = this.form.getComponentByName(c);
                                if (com != null) jsRule.append(com.getCode());
                                else jsRule.append(a.a(""));
                            }
                            else
                            {
                            	m = fieldPattern.matcher(line);
                            	if (m.find())
                            	{
                            		String c = m.group(1);
                            		if (c.length() > 0)
                            		{
                            			// When several components are bound to the field, only the
                            			// first one in the list is used.
                            			List<?> components = this.form.getComponentsByField2(c);
                            			if (components == null || components.isEmpty() || components.get(0) == null)
                                            jsRule.append(a.a(""));
                            			else
                            			{
                            				WFRComponent com = (WFRComponent)components.get(0);
                            				jsRule.append(com.getCode());
                            			}
                            		}
                            		else jsRule.append(a.a(""));
                            	}
                            }
                        }
                        // Separators go only between arguments, so three parameter lines give two
                        // separators.
                        if (i2.hasNext()) jsRule.append(a.a(""));
                    }
                    jsRule.append("");
                    // The call joins the system code, the form code, the rule name reduced by
                    // `RulesFunctions` and the argument list.
                    this.out.println(sJS + a.a("") + this.sys.getCode() + a.a("")
                            + this.form.getCode() + a.a("") + RulesFunctions.reduceVariable(rule, false) + a.a("")
                    + jsRule + a.a("") + eJS);
                }
            }
        }
        }
    }
    /**
     * Writes the calls with no prefix and a line break after each one.
     */
    public void designExecuteRule(String method) throws Exception
    {
        designExecuteRule(method, "", "\n");
    }
    /**
     * Writes every element's script. Elements hidden by the remove-invisible-fields permission
     * still get their script but are not registered for onload.
     */
    public void designJsComponents() throws Exception
    {
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
        {
            HTMLElement elm = this.elements.get(i);
            elm.designJsComponent();
            if (!elm.securityPermissionRemoveInvisibleFields())
                addOnLoad(elm);
        }
    }
    /**
     * Also writes one line per visible element that starts with `s` and names the component code,
     * e.g. so the client can register it in a container.
     */
    public void designJsComponents(String s) throws Exception
    {
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
        {
            HTMLElement elm = this.elements.get(i);
            elm.designJsComponent();
            if (!elm.securityPermissionRemoveInvisibleFields()) {
                this.out.println(s + a.a("") + elm.getComponent().getCode() + a.a(""));
                addOnLoad(elm);
            }
        }
    }
    /**
     * Same as the previous overload, but passes `child` through to each element's script.
     */
    public void designJsComponents(String s, boolean child) throws Exception
    {
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
        {
            HTMLElement elm = this.elements.get(i);
            elm.designJsComponent(child);
            if (!elm.securityPermissionRemoveInvisibleFields()) {
                this.out.println(s + a.a("") + elm.getComponent().getCode() + a.a(""));
                addOnLoad(elm);
            }
        }
    }
    /**
     * Lines collected by `addOnLoad` while components are designed and printed by `designOnload`,
     * so component design has to happen first.
     */
    protected List<String> onLoad = new ArrayList<String>();
    
    /**
     * Writes the navigation toolbar settings, using 1 to show and -1 to hide each button. Insert,
     * alter and delete need both the user's form permission and the form's button flag. PERMISSION
     * access shows those three regardless.
     */
    protected void designJsNavigation() throws Exception
    {
        this.out.println(a.a("") + this.sys.getCode() + a.a("") + form.getCode() + a.a(""));
        this.out.println(a.a("") + (access == AccessType.DEVELOPMENT) + a.a(""));
        this.out.println(a.a("") + sys.isEditable() + a.a(""));
        this.out.println(a.a("") + form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("") + a.a(""));
        if (this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
        {
            this.out.println(a.a(""));
            this.out.println(a.a(""));
        } 
        this.out.println(a.a(""));
        this.out.print(a.a(""));
        this.out.print(((this.getFormPermission().getInclude() && this.form.getIMGInclude()) || this.htmli.getAccess() == AccessType.PERMISSION)?1:-1);
        this.out.print(a.a(""));
        this.out.print(((!this.getFormPermission().getReadOnly() && this.form.getIMGAlter()) || this.htmli.getAccess() == AccessType.PERMISSION)?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGFirst()?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGPrevious()?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGNext()?1:-1);
        this.out.print(a.a(""));
        // The last-record button also needs the enter-as-search property not to match, or the
        // system's advanced property to be true.
        this.out.print(this.form.getIMGLast() && ((!this.form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("")) || Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a(""))))?1:-1);
        this.out.print(a.a(""));
        this.out.print((this.getFormPermission().getDelete() && this.form.getIMGDelete()) || this.htmli.getAccess() == AccessType.PERMISSION?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGUpdate()?1:-1);
        this.out.print(a.a(""));
        // The log button is for managers only and also needs a log table in the access schema.
        this.out.print((this.htmli.isManager() && this.sys.getAccess().hasLogTable() && this.form.getIMGLog())?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGDefaultValues()?1:-1);
        this.out.print(a.a(""));
        // Print needs the button flag and a linked report code above zero. The report's id and
        // name are written next only if the system finds that report.
        this.out.print((this.form.getIMGPrint() && this.form.getReportCode() > 0) ?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGHelp()?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGExit()?1:-1);
        this.out.println(a.a(""));
        if (this.form.getReportCode() > 0)
        {
            WFRReport report = this.sys.getReport(String.valueOf(this.form.getReportCode()), data.connection());
            if (report != null)
            {
                this.out.println(a.a("") + report.getID() + a.a(""));
                this.out.println(a.a("") + report.getName() + a.a(""));
            }
        }
        // Save and cancel flags are written twice: once alone and once together with the save-more
        // flag, for two different button sets.
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGSave()?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGCancel()?1:-1);
        this.out.println(a.a(""));
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGSave()?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGCancel()?1:-1);
        this.out.print(a.a(""));
        this.out.print(this.form.getIMGSaveMore()?1:-1);
        this.out.println(a.a(""));
    }
    public int getTabLeft()
    {
        return this.tabLeft;
    }
    public void setTabTop(int tabTop)
    {
        this.tabTop = tabTop;
    }
    public int getTabTop()
    {
        return this.tabTop;
    }
    public void setTabLeft(int left)
    {
        this.tabLeft = left;
    }
    /**
     * Moves the shared cursor, rebinds the result set through `createElements`, then lets each
     * element follow. Returns what `rs.next` returned, so false means the cursor went past the
     * last row.
     */
    public boolean next() throws Exception
    {
        boolean bol = this.rs.next();
        this.createElements();
        Iterator<?> i = this.elements.iterator();
        while(i.hasNext())
        {
            HTMLElement elm = (HTMLElement)i.next();
            elm.next();
        }
        return bol;
    }
    /**
     * Steps the cursor back and lets each element follow. Unlike `next`, the move's result is not
     * returned.
     */
    public void previous() throws Exception
    {
        this.rs.previous();
        this.createElements();
        Iterator<?> i = this.elements.iterator();
        while(i.hasNext())
        {
            HTMLElement elm = (HTMLElement)i.next();
            elm.previous();    
        }
    }
    public void first() throws Exception
    {
        this.rs.first();
        this.createElements();
        Iterator<?> i = this.elements.iterator();
        while(i.hasNext())
        {
            HTMLElement elm = (HTMLElement)i.next();
            elm.first();
        }
    }
    public void last() throws Exception
    {
        this.rs.last();
        this.createElements();
        Iterator<?> i = this.elements.iterator();
        while(i.hasNext())
        {
            HTMLElement elm = (HTMLElement)i.next();
            elm.last();    
        }
    }
    /**
     * Row numbers are 1-based. A row of 0 or less, or the current row, leaves the cursor where it
     * is but still syncs the elements. A pending insert is cancelled before the move. A row past
     * the end lands on the last row: 50 in a 10-row set ends on 10.
     */
    public void absolute(int row) throws Exception
    {
        if (row > 0 && this.getRow() != row)
        {
            if (this.data.isInInsert(this.rs)) this.cancelUpdates();
            this.rs.beforeFirst();
            this.rs.absolute(row);
            if (this.rs.isAfterLast()) this.rs.last();
            if (this.rs.isBeforeFirst()) this.rs.first();
        }
        this.createElements();
        Iterator<?> i = this.elements.iterator();
        while(i.hasNext())
        {
            HTMLElement elm = (HTMLElement)i.next();
            elm.absolute(row);    
        }
    }
    /**
     * Returns -1 when there is no result set, otherwise the driver's current row number (0 when
     * not on a row).
     */
    public int getRow() throws Exception
    {
        int row = -1;
        if (this.rs != null)
            row = this.rs.getRow();
        return row;
    }
    /**
     * Runs the form's data rule when `refresh` is set or no properties are cached for the form,
     * and wraps its result in a `CachedResultSet` stored in `WFRData`. Otherwise it reuses the
     * stored set. It returns null when the rule yields nothing or a value that is not a result
     * set.
     */
    @SuppressWarnings("resource")
    private ResultSet onGetDataResultSet(boolean refresh) throws Exception {
        ResultSet rs = null;
        ResultSetProperties str = this.data.getFormResultSetProperties(form.getCodeStr());
        if (refresh || str == null) {
            // Rule output goes to a `StringWriter` that is thrown away, so nothing the rule prints
            // reaches the page.
            WFRFormData formData = new WFRFormData(null, this.request, this.form, this.data, new PrintWriter(new StringWriter()));
            formData.setDevelopmentMode(developmentMode);
            Variant rsV = formData.executeRule(a.a(""));      
            if (rsV != null && ! rsV.isNull() && rsV.getType() == WFRRuleType.RESULTSET) {
                rs = new CachedResultSet("", data.connection());
                ((CachedResultSet)rs).open(rsV.getResultSet());
                // Moves to the first row so the form opens on a record; an empty result leaves the
                // cursor after the end.
                rs.next();
                this.data.setFormResultSet(form.getCodeStr(), rs);
            }   
        } else rs = str.getResultSet();
        return rs;
    }
    /**
     * Component-bound setup: the result set and filter are stored under the component id `comp`,
     * with the filter key joining form id and component id. `comID` being non-null later sends
     * `refreshPK` back through this method.
     */
    public void create(HTMLInterface htmli, WFRSystem sys, String id, String comp, WFRData data, PrintWriter out, Criteria fil, boolean refresh, HttpServletRequest request)  throws Exception
    {
        this.DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
        this.comID = comp;
        this.htmli = htmli;
        this.id = id;
        this.sys = sys;
        this.data = data;
        this.out = out;
        this.developmentMode = (this.getHTMLInterface().getAccess() == AccessType.DEVELOPMENT);
        this.resources = Resources.getInstance(request);
        this.request = request;
        this.top = 0;
        this.left = 0;
        this.filterMode = true;
        if (fil == null) fil = Criteria.BLANK_CRITERIA;
        this.filter = fil;
        this.form = sys.getForm(id, data.connection());
        verifySecurity();
        // The negation of `refresh` is passed, so a call with `refresh` false makes the data rule
        // run again.
        if (this.form.getActions(a.a("")) != null) this.rs = this.onGetDataResultSet(!refresh); else {
            this.rs = this.data.getObjectResultSet(comp);
            if (!refresh)
            {
                // Without refresh, the stored result set is reused when the filter stored for this
                // component equals `fil`. Otherwise the form SQL is searched with `fil` and both
                // the new set and the filter are stored.
                if (this.rs != null && (this.rs == null || this.data.getFormFilter(id + a.a("") + comp).equals(fil)))
                {
                    this.rs = data.getObjectResultSet(comp);
                }
                else
                {
                    this.rs = this.data.search(null, this.data.parseSystemParams(this.form.getSQL()), fil, fil.getJoinType(), false, this.form.getConnection(data.connection()), request);
                    this.data.setFormFilter(id + a.a("") + comp, fil);
                    this.data.setObjectResultSet(comp, this.rs);
                }
            }
        }
        // A cursor past the end is moved back to the last row. Any exception is ignored, including
        // a null result set.
        try
        {
            if (this.rs.isAfterLast()) this.rs.previous();
        }
        catch(Exception e){
        }
        this.search = new HTMLFormSearch(this, this.rs, sys, id, data, out, request);
        this.action = new HTMLAction(data, sys, this.form, this.rs, null);
        this.includeMode = data.isInInsert(this.rs);
        if (this.includeMode || ! editable()) this.browseMode = false;
        loadTime = System.currentTimeMillis() - tini;
    }
    /**
     * Form-level setup. With `resultset` false, `rs`, `search` and `action` are not set here. With
     * it true, the stored form result set is reused only when no refresh is asked and the stored
     * filter equals `fil`; otherwise it is re-queried with `fil`.
     */
    public void create(HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out, Criteria fil, boolean showMenu, boolean resultset, boolean refresh, HttpServletRequest request) throws Exception
    {
        this.DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
        this.htmli = htmli;
        this.id = id;
        this.sys = sys;
        this.data = data;
        this.out = out;
        this.showMenu = showMenu;
        this.developmentMode = (this.getHTMLInterface().getAccess() == AccessType.DEVELOPMENT);
        this.resources = Resources.getInstance(request);
        this.request = request;
        this.top = 0;
        this.left = 0;
        this.filterMode = true;
        if (fil == null) fil = Criteria.BLANK_CRITERIA;
        this.filter = fil;
        this.form = sys.getForm(id, data.connection());
        verifySecurity();
        defineInvisibleFields(request);
        this.rs = null;
        if (resultset)
        {
            if (this.form.getActions(a.a("")) != null) this.rs = this.onGetDataResultSet(refresh);
            else if (!refresh)
            {
                if (data.getFormFilter(this.form.getCodeStr()).equals(fil))
                    this.rs = data.getFormResultSet(this.form.getCodeStr(), request);
                else {
                    this.rs = data.getFormResultSet(this.form, fil, request);
                }
            }
            else
            {
                this.rs = data.getFormResultSet(this.form, fil, request);
            }
            try
            {
                if (this.rs.isAfterLast()) this.rs.previous();
            }
            catch(Exception e){
            }
            this.search = new HTMLFormSearch(this, this.rs, sys, id, data, out, request);
            this.action = new HTMLAction(data, sys, this.form, this.rs, null);
        }
        this.includeMode = data.isInInsert(this.rs);
        this.editMode = data.isInEdit(this.rs);
        this.wasIncludeMode = this.includeMode;
        this.wasEditMode = this.editMode;
        if (this.includeMode || ! editable()) this.browseMode = false;
        loadTime = System.currentTimeMillis() - tini;
    }
    /**
     * Reads a request parameter holding component names joined by a separator and marks each name
     * the form knows as invisible. Unknown names are skipped, and a missing parameter changes
     * nothing.
     */
    private void defineInvisibleFields(HttpServletRequest request) {
        String s = request.getParameter(a.a(""));
        if (s != null) {
            String[] names = s.split(a.a(""));
            if (names!=null) {
                for (int i=0; i<names.length; i++) { 
                    WFRComponent c = form.getComponent(names[i]);
                    if (c!=null) form.addInvisibleComponent(c);
                }
            }
        }
    }
    /**
     * Set during instance initialisation, before any constructor body runs, so `loadTime` covers
     * the whole construction.
     */
    private long tini = System.currentTimeMillis();
    protected String url = "";
    public HTMLInterface getHTMLInterface()
    {
        return this.htmli;
    }
    /**
     * The form may use its own connection; it is resolved from the session's data connection.
     */
    public DBConnection getConnection() throws Exception
    {
     return form.getConnection(data.connection());
    }
    public void close() throws Exception {
    }
    /**
     * Form-level errors come first, then each element's errors. Elements are included only if they
     * have been built.
     */
    public List<Object> getErrors()
    {
        List<Object> errors = new ArrayList<Object>();
        errors.addAll(this.form.getErrors());
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
                errors.addAll(this.elements.get(i).getErrors());
        }
        return errors;
    }
    /**
     * Recovery after a failed post or delete. An insert clears the auto-increment values so a
     * retry gets new ones. A started transaction is rolled back, with errors ignored, and an
     * update also cancels its row changes. Then each element owned by this form undoes its own
     * state.
     */
    public void error() throws Exception
    {
        if (isInIncludeMode())
            ((CachedResultSet)rs).setNullAutoincValues();
        
        if (this.transactionStarted) 
        {
            try
            {
                this.getConnection().rollbackTransaction();
            }
            catch(Exception e)
            {}
            if (this.type == 'A')
                this.rs.cancelRowUpdates();
        }
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
            {
                if (!this.own(this.elements.get(i)))
                       continue;
                this.elements.get(i).error();
            }
        }
    }
    /**
     * Joins the primary key values of the current row with a separator, in key order. The result
     * is empty when there is no data or a row is being inserted. A null or unreadable value adds
     * an empty part, so keys 5 and null give "5", the separator, then nothing.
     */
    private String primaryKeys() throws Exception
    {
        List<?> primaryKeys = this.form.getPrimaryKeys();
        String p = "";
        if (data.hasData(rs) && ! data.isInInsert(rs))
        {
            for(int i = 0; i < primaryKeys.size(); i++)
            {
                if(p.length() > 0) p += a.a("");
                String v = "";
                try
                {
                    if (this.rs.getString(((WFRMetaData)primaryKeys.get(i)).getField()) != null) 
                        v = this.rs.getString(((WFRMetaData)primaryKeys.get(i)).getField());
                }catch(Exception e){
                }
                p += v;
            }
        }
        return p;
    }
    public void setFilterMode(boolean f)
    {
        this.filterMode = f;
    }
    public boolean isFilterMode()
    {
        return this.filterMode;
    }
    public void setAllowedComponets(List components)
    {
        this.allowedComponents = components;
    }
    /**
     * Root-manager-only and manager-only components are dropped for other users before the type
     * list is checked. A null type list allows every type that passes.
     */
    private boolean isAllowedComponent(WFRComponent com)
    {
        if (com.onlyRootManager() && ! htmli.isRootManager()) return false;
        if (com.onlyManager() && ! htmli.isManager()) return false;
        if(this.allowedComponents == null) return true;
        return this.allowedComponents.contains(com.getType());
    }
    /**
     * When a field list is set, a component passes only if it is DB-aware and every one of its
     * fields is in the list. A DB-aware component with no fields passes.
     */
    private boolean isAllowedField(WFRComponent com)
    {
        if (this.allowedFields == null) return true;
        String[] fields = com.getFields();
        boolean allow = com.isDBAware();
        String[] aString = fields;
        int cFields = aString.length;
        int iFields = 0;
        while(iFields < cFields)
        {
            String field = aString[iFields];
            allow = allow && this.allowedFields.contains(field);
            iFields++;
        }
        return allow;
    }
    public void setAllowedField(List fields)
    {
        this.allowedFields = fields;
    }
    /**
     * Identity comparison: elements that belong to a sub-form's component are excluded, even when
     * the sub-form has the same definition.
     */
    private boolean own(Object o)
    {
        return ((HTMLElement)o).getComponent().getForm() == this.form;
    }
    private WFRAccessPermission getPerm(String com) throws Exception
    {
        return this.getFormPermission();
    }
    /**
     * PERMISSION access always shows. Otherwise the form-level permission must be visible, not
     * read-only and enabled.
     */
    public boolean getShowPerm(String com) throws Exception
    {
        if (this.htmli.getAccess() != AccessType.PERMISSION)
        {
            WFRAccessPermission p = getPerm(com);
            return p.getVisible() && ! p.getReadOnly() && p.getEnabled();
        }
        return true;
    }
    private WFRAccessPermission getFormPermission() throws Exception
    {
        return this.sys.getAccess().getFormPermission(this.htmli.getAcessUser(), this.form.getCodeStr());
    }
    public boolean isInEditMode()
    {
        return this.editMode;
    }
    public void setHTMLInterface(HTMLInterface htmli)
    {
        this.htmli = htmli;
    }
    public List<HTMLElement> getElements()
    {
        return this.elements;
    }
    public List<HTMLElement> getEditableElements()
    {
        return this.edtelements;
    }
    /**
     * Returns null for unknown names.
     */
    public HTMLElement getElementByName(String name)
    {
        return this.elemsByName.get(name);
    }
    /**
     * Builds the elements first if needed, then looks up the element by its component,
     * identity-compared by the map's equality.
     */
    public HTMLElement getElementByCom(WFRComponent c) throws Exception
    {
        this.createElements();
        return this.elemsByCom.get(c);
    }
    /**
     * The first call builds the elements from the sorted tabs, keeping only allowed components of
     * this form that the factory can render. Later calls only rebind every element to the current
     * `rs`. Setting `elements` to null forces a rebuild.
     */
    public void createElements() throws Exception
    {
        if (this.elements == null)
        {
            this.edtelements = new ArrayList<HTMLElement>();
            this.tabs = new HashMap<String, List<HTMLElement>>();
            this.elements = new ArrayList<HTMLElement>();
            List<?> formTabs = this.form.getSortedtabs();
            this.elemsByCom = new HashMap<WFRComponent, HTMLElement>();
            this.elemsByName = new HashMap<String, HTMLElement>();
            for(int i = 0; i < formTabs.size(); i++)
            {
                WFRTab tab = (WFRTab)formTabs.get(i);
                List<?> l = tab.getComponents();
                List<HTMLElement> l2 = new ArrayList<HTMLElement>();
                this.tabs.put(a.a("") + tab.hashCode(), l2);
                Iterator<?> i2 = l.iterator();
                while(i2.hasNext())
                {
                    WFRComponent com = (WFRComponent)i2.next();
                    if (!isAllowedComponent(com) || !isAllowedField(com))
                        continue;
                    // Components drawn on this form's tabs but owned by another form get no
                    // element here.
                    boolean sameForm = com.getForm() == this.form;
                    HTMLElement elm = null;
                    if (sameForm)
                    {
                        elm = HTMLElementFactory.getInstance(this.htmli, this.data, com, this.sys, this.rs, this.out);
                        if (elm != null)
                        {
                            this.elemsByName.put(com.getName(), elm);
                            this.elemsByCom.put(com, elm);
                            // Offsets and request objects are copied at creation. `setOffSetTop`,
                            // `setOffSetLeft`, `setHttpServletRequest` and
                            // `setHttpServletResponse` pass later changes on.
                            elm.setOffSetTop(this.top);
                            elm.setOffSetLeft(this.left);
                            elm.setParentForm(this);
                            elm.setHttpServletRequest(this.request);
                            elm.setHttpServletResponse(this.response);
                            this.elements.add(elm);
                            l2.add(elm);
                            if (permit(elm) && ! elm.isReadOnly()) this.edtelements.add(elm);
                        }
                    }
                }
                // Each tab's list is sorted by the elements' natural order.
                Collections.sort(l2);
            }
            Collections.sort(this.edtelements);
            // detail grids are placed after their master grid
            Collections.sort(this.elements, new Comparator<HTMLElement>()
            {
                @Override
                public int compare(HTMLElement e1, HTMLElement e2)
                {
                    // Two grids where one is the other's master are ordered master first. Every
                    // other pair, including grids that are not related, falls back to natural
                    // order.
                    if (e1 instanceof HTMLGrid && e2 instanceof HTMLGrid) {  
                        HTMLGrid h1 = (HTMLGrid) e1;
                        HTMLGrid h2 = (HTMLGrid) e2;
                        if (h1.getMasterGridComponent() != null && h1.getMasterGridComponent().getCode() == h2.getComponent().getCode())
                            return 1;
                        if (h2.getMasterGridComponent() != null && h2.getMasterGridComponent().getCode() == h1.getComponent().getCode())
                            return -1;
                    }
                    return e1.compareTo(e2);
                }
            });
        }
        else
            for(Iterator<?> i = this.elements.iterator(); i.hasNext(); ((HTMLElement)i.next()).setResultSet(this.rs));
    }
    /**
     * Only edit, combo, lookup, checkbox, memo, radio group and detail panel elements that are not
     * read-only count as editable.
     */
    private boolean permit(HTMLElement elm) throws Exception
    {
        return !elm.isReadOnly() && (elm instanceof HTMLEdit || (elm instanceof HTMLComboBox) || (elm instanceof HTMLLookup)
            || (elm instanceof HTMLCheckbox) || (elm instanceof HTMLMemo) || (elm instanceof HTMLRadioGroup) || (elm instanceof HTMLDetailPanel));
    }
    /**
     * Abandons pending changes according to the result set's refresh mode, returns to browse mode
     * and cancels every element. When the current row cannot be re-read, it reloads either the
     * whole set (`refreshAll` true) or by primary key.
     */
    public void cancelUpdates(boolean refresh, boolean refreshAll) throws Exception
    {
        ResultSetProperties str = this.data.getResultSetProperties(this.rs);
        // After an insert into a result set that is not cached, the new row is added to it.
        // Success needs only the current row refreshed; failure needs a full reload.
        if (!((CachedResultSet)rs).isCached() && inserted) { 
            if (((CachedResultSet)rs).insertRow(form.getPrimaryKeys(), this.data, this.form.getSQL())) str.setRefreshMode(REFRESH_CURRENT); 
            else str.setRefreshMode(REFRESH_ALL);
        }    
        boolean refreshPK = false;
        if (str.getRefreshMode() == REFRESH_ALL)
        {
            // A full refresh on a result set that is not cached is deferred until after the
            // elements cancel; a cached set just leaves the insert row.
            if (!((CachedResultSet)rs).isCached()) refreshPK = true; else rs.moveToCurrentRow();
        }
        else if (str.getRefreshMode() == REFRESH_CURRENT)
        {
            rs.moveToCurrentRow();
            // The current row is re-read by primary key. If that fails, for example because the
            // row was deleted, a reload follows.
            if (!((CachedResultSet)rs).refreshRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL(), request))
                refreshPK = true;
        }
        else if (str.getRefreshMode() == REFRESH_NONE)
        {
            // With no refresh, image changes are rolled back and row updates cancelled. The row is
            // re-read from the database only when `refresh` is true.
            this.data.rollBackImages(this.form, this.rs);
            this.rs.moveToCurrentRow();
            this.rs.cancelRowUpdates();
            if (refresh) ((CachedResultSet)rs).refreshRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL(), request);
        }
        else if (str.getRefreshMode() == REFRESH_CACHED)
        { 
            this.rs.moveToCurrentRow();
        }
        str.setMode(BROWSE_MODE);
        this.editMode = false;
        this.includeMode = false;
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
        {
            HTMLElement elm = this.elements.get(i);
            elm.cancel();
        }
        // The reload runs after the elements cancel, so they rebind to the new result set through
        // `setResultSet`.
        if (refreshPK)
        {
            if (refreshAll) refreshAll();
            else refreshPK();
        }
        this.browseMode = true;
    }
    /**
     * Equivalent to `cancelUpdates(false, true)`: no re-read in REFRESH_NONE mode, and a full
     * reload when one is needed.
     */
    public void cancelUpdates() throws Exception
    {
        this.cancelUpdates(false);
    }
    /**
     * A component-bound form (with `comID` set) rebuilds itself through `create` with its current
     * filter, then stores the result under the form code. Other forms re-read the current row.
     */
    public void refreshPK() throws Exception
    {
        if (this.comID != null) 
        {
            this.create(this.htmli, this.sys, this.id, this.comID, this.data, this.out, this.filter, false, this.request);
            this.setResultSet(rs);
        }
        else
            this.refreshRow();
    }
    /**
     * Replaces the result set with a fresh load for the form code and rebinds the elements.
     */
    public void refreshAll() throws Exception
    {
        this.setResultSet(this.data.refreshData(String.valueOf(this.form.getCode()), (WFRResultSet)this.rs));
    }
    /**
     * Re-reads the current row by primary key. If it is gone and the set still has rows, a notice
     * is written for the user before the whole set is reloaded.
     */
    public void refreshRow() throws Exception
    {
        if (!((CachedResultSet)this.rs).refreshRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL(), request))
        {
            if (this.data.hasData(rs))
            {
                this.out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.INFO_DELETED_RECORD_UPDATED_FORM)) + a.a(""));
            }
            this.setResultSet(this.data.refreshData(String.valueOf(this.form.getCode()), (WFRResultSet)this.rs));
        }
    }
    /**
     * Stores the set in `WFRData` under the form code, so later requests for this form find it,
     * and rebinds any built elements.
     */
    public void setResultSet(ResultSet rrs) throws Exception
    {
        this.rs = rrs;
        this.data.setFormResultSet(String.valueOf(this.form.getCode()), rrs);
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
                this.elements.get(i).setResultSet(rrs);
        }
    }
    public void include() throws Exception
    {
        this.include(true);
    }
    /**
     * Starts a new record. From browse mode the stored mode changes to include and the cursor
     * moves to the insert row. An existing insert moves there again. Other modes such as edit do
     * not move. Defaults are written only after a move and when `initialized` is true.
     */
    @SuppressWarnings("rawtypes")
	public void include(boolean initialized) throws Exception
    {
        verifySecurity();
        boolean fillDB = false;
        ResultSetProperties resultSetP;
        if ((resultSetP = this.data.getResultSetProperties(this.rs)).getMode() == BROWSE_MODE)
        {
            fillDB = true;
            resultSetP.setMode(INCLUDE_MODE);
            this.rs.moveToInsertRow();
        }
        else if (this.data.isInInsert(this.rs))
        {
            fillDB = true;
            this.rs.moveToInsertRow();
        }
        this.includeMode = true;
        if (fillDB && initialized)
        {
            // Each table and field pair gets one default at most. User defaults are applied in the
            // first pass and component defaults in the second, so a user default takes precedence.
            List<String> fieldsDefaultUsed = new ArrayList<String>();
            
            // user defined default values take precedence over the component defaults
            WFRFieldDefaultValue element;
            List<WFRComponent> allComponents = this.form.getAllComponents();
            for (Iterator<WFRComponent> iterator = allComponents.iterator(); iterator.hasNext();)
            {
                WFRComponent c = iterator.next();
                if (c.isDBAware())
                {
                    String[] fields = c.getFields();
                    for(int i = 0; i < fields.length; i++)
                        if ( fieldsDefaultUsed.indexOf (c.getTables()[i] + fields[i]) == -1 && (element = htmli.getFieldDefaultValue(this.form, fields[i])) != null) {
                            fieldsDefaultUsed.add(c.getTables()[i] + fields[i]);
                            c.getDataFields()[i].getDataType().updateObjectResultSet(fields[i],
                                    element.getFieldValue(), rs);
                        }
                }
            }
            for(Iterator<WFRComponent> i2 = allComponents.iterator(); i2.hasNext();)
            {
                WFRComponent c = i2.next();
                if (c.isDBAware())
                {
                    String[] fields = c.getFields();
                    for(int i = 0; i < fields.length; i++)
                    {
                        if (fieldsDefaultUsed.indexOf (c.getTables()[i] + fields[i]) == -1 && c.getDataFields()[i].hasDefaultValue())
                        {
                            Object o2 = c.getDataFields()[i].getDefaultValue(this.htmli, this.form.getProperty(ComponentProperty.FONTEDEDADOS), request);
                            // Defaults of encrypted components are encrypted before they are
                            // stored.
                            if (c.isCrypt() && o2 != null)
                                o2 = Functions.encrypt(o2.toString());
                            
                            fieldsDefaultUsed.add(c.getTables()[i] + fields[i]);
                            // A null or blank default stores SQL NULL. A byte array is also
                            // written to the field's stream storage.
                            if (o2 != null && o2.toString().trim().length() != 0){
                                this.rs.updateObject(fields[i], o2);
                                if (o2 instanceof byte[])
                                    this.data.writeBytesToStream(fields[i], (byte[])o2, this.form, this.rs);
                            } else this.rs.updateNull(fields[i]);
                        }
                    }
                }
            }
        }
        // Filter values are copied into the new row so it matches the criteria the form was opened
        // with. Elements are then told to include.
        applyFilters();
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
        {
            HTMLElement elm = this.elements.get(i);
            elm.include(initialized);
        }
        this.browseMode = false;
    }
    /**
     * Set by `delete` and `postUpdates` only when they started the transaction; `error` and the
     * commit step check it.
     */
    private boolean transactionStarted;
    /**
     * Writes which navigation moves are possible from the current row, then the data flag (written
     * twice) and the filter mode.
     */
    public void printNavigation() throws Exception
    {
        WFRNavigation navigation = new WFRNavigation(this.rs, this.data);
        this.out.println(a.a("") + navigation.hasFirst() + a.a(""));
        this.out.println(a.a("") + navigation.hasPrev() + a.a(""));
        this.out.println(a.a("") + navigation.hasNext() + a.a(""));
        this.out.println(a.a("") + navigation.hasLast() + a.a(""));
        this.out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
        this.out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
        this.out.println(a.a("") + this.filterMode + a.a(""));
    }
    private boolean canNavigate()
    {
        return true;
    }
    /**
     * Three checks, each throwing the same denied-access exception: manager-only forms,
     * root-manager-only forms, and a form permission that is hidden or disabled.
     */
    private void verifySecurity() throws Exception {
        if (this.form.onlyManager() && ! htmli.isManager())
            throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
        if (this.form.onlyRootManager() && ! htmli.isRootManager())
            throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
        if (!this.getFormPermission().getVisible() || !this.getFormPermission().getEnabled())
            throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
    }
    /**
     * A form counts as editable when it shows either the alter or the include button.
     */
    private boolean editable() {
        return this.form.getIMGAlter() || this.form.getIMGInclude();
    }
    /**
     * The cast fails with `ClassCastException` when the set is not a `CachedResultSet`.
     */
    public CachedResultSet getResultSet() {
        return (CachedResultSet)rs;
    }
    public void setFormFilter(Criteria filter) {
        this.filter = filter;
    }
    /**
     * Runs only when the result set has data. For each filter key, the first component metadata
     * whose real field matches the key, ignoring case, receives the value under its field name.
     * Unmatched keys are written directly, using the text after the last separator if there is
     * one. A failure is logged and the next key is still processed.
     */
    public void applyFilters() throws Exception {
        if (data.hasData(rs)) {
            Iterator k = filter.getKeys();
            while(k.hasNext()) {
                String name = (String)k.next();
                String fieldName = name;
                boolean set = false;
                try {
                    Iterator components = this.form.getAllComponents().iterator();
                    while(components.hasNext()) {
                        WFRComponent component = (WFRComponent)components.next(); 
                        WFRMetaData[] mds = component.getMetaDatas();
                        for(int i = 0, cli = mds.length; i < cli; ++i) {
                            WFRMetaData metadata = mds[i];
                            if (metadata.getRealField().equalsIgnoreCase(name))
                            {
                                rs.updateObject(metadata.getField(), filter.getItem(name).value);
                                set = true;
                                break;
                            }
                        }
                        if (set) break;
                    }
                } catch (Exception e) {
                	logger.error(this.htmli.getUser(), this.sys.getCode(), e);
                }
                if (!set) {
                    try
                    {
                        if (name.indexOf(a.a("")) != -1) {
                        	fieldName = name.substring(name.lastIndexOf(a.a("")) + 1, name.length());
						} 
                        rs.updateObject(fieldName, filter.getItem(name).value);
                    } 
                    catch (Exception e) {
                    	logger.error(this.htmli.getUser(), this.sys.getCode(), e);
                    }
                }
            }
        }
    }
    /**
     * Writes the page's load handler, in order: toolbar position from the request, system and form
     * script load actions, server load rules, collected errors, onload lines, then synchronous
     * load actions. `createElements` must have run, because the error loop reads `elements`
     * directly.
     */
    public void designOnload() throws Exception
    {
        this.out.println(a.a(""));
        String topNavigation = request.getParameter(a.a(""));
        topNavigation = (topNavigation == null)?"":topNavigation;
        // An absent parameter means 0. A value that is not a number throws
        // `NumberFormatException`. Only 1, 2 and 99 write anything.
        int nTopNavigation = topNavigation.length() == 0 ? 0 : Integer.parseInt(topNavigation);
        switch (nTopNavigation) {
            case 1:
                this.out.println(a.a(""));
                this.out.println(a.a("") + this.filterMode + a.a(""));
                break;
            case 2:
                this.out.println(a.a(""));
                this.out.println(a.a("") + this.filterMode + a.a(""));
                break;
            case 99:
                this.out.println(a.a(""));
                break;
            default:
                break;
        }
        // System-level load actions run only for the system's main form and only when the request
        // asks for them.
        boolean systemLoadAction = getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")));
        if (systemLoadAction) {
	        HTMLAction systemAction = new HTMLAction(this.data, this.sys, this.sys, null, null);
	        List methods = systemAction.getAction(a.a(""), WFRAvailableRuleType.JS);
			if (!methods.isEmpty()) {
				this.out.println(a.a(""));
				for (Iterator i = methods.iterator(); i.hasNext();) {
					String line = (String)i.next();
					this.out.println("  " + line + a.a(""));
				}
		    }
        }
        List methodsForm = action.getAction(a.a(""), WFRAvailableRuleType.JS);
        if (!methodsForm.isEmpty()) {
			this.out.println(a.a(""));
			for (Iterator i = methodsForm.iterator(); i.hasNext();) {
				String line = (String)i.next();
				this.out.println("  " + line + a.a(""));
			}
	    }
        
        boolean formLoadedFirst = this.getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")));
        if (formLoadedFirst) {
            // The system's main form code property must be numeric. The system load rule runs only
            // when this form is that main form.
            int mainFormCode = Integer.parseInt(this.sys.getProperty(ComponentProperty.CODIGO_FORM));
            if (this.getWFRForm().getCode() == mainFormCode)
                this.htmli.executeRule(this.sys, a.a(""), new WFRFormData(), new InnerPrintWriter(out), request, response);
        }
        this.executeRule(a.a(""));
        this.executeRule(a.a(""));       
        if (htmli.isDevelopmentMode())
        {
            this.out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_LOAD_TIME)) + a.a(""));
            this.out.println(a.a(""));
        }
        this.out.println(a.a(""));
        // Errors from the form, each of its sub-forms and each element are collected and written
        // as user messages; error objects use the resources for their text.
        List<Object> errors = new ArrayList<Object>();
        errors.addAll(this.form.getErrors());
        for(int i = 0; i < this.form.getSubForms().size(); i++)
            errors.addAll(this.form.getSubForms().get(i).getErrors());
        for(int i = 0; i < this.elements.size(); i++)
            errors.addAll(this.elements.get(i).getErrors());
        this.out.println(a.a(""));
        for (Iterator i = errors.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof HTMLError)
                this.out.println("  " + Functions.getInteractionErrorMessage((HTMLError)o, resources));
            else
                this.out.println("  " + Functions.getInteractionErrorMessage(o.toString()));
        }
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        if (errors.size() > 0)
        	this.out.println(a.a(""));
        for (Iterator i = onLoad.iterator(); i.hasNext();) {
            String line = (String)i.next();
            this.out.println("  " + line + a.a(""));
        }        
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        // Load actions are read again in synchronous mode, then the action's default mode is
        // restored so later calls are not affected.
        action.setExecuteRuleType(HTMLAction.SYNC_EXECUTE_RULE);
        methodsForm = action.getAction(a.a(""));
        if (!methodsForm.isEmpty()) {
			this.out.println(a.a(""));
			for (Iterator i = methodsForm.iterator(); i.hasNext();) {
				String line = (String)i.next();
				this.out.println("  " + line + a.a(""));
			}
	    }
        action.setExecuteRuleTypeAsDefault();    
        if (getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")))) {
	        HTMLAction systemAction = new HTMLAction(this.data, this.sys, this.sys, null, null);
	        systemAction.setExecuteRuleType(HTMLAction.SYNC_EXECUTE_RULE);
	        List methods = systemAction.getAction(a.a(""));
			if (!methods.isEmpty()) {
				this.out.println(a.a(""));
				for (Iterator i = methods.iterator(); i.hasNext();) {
					String line = (String)i.next();
					this.out.println("  " + line + a.a(""));
				}
		    }
			systemAction.setExecuteRuleTypeAsDefault();
        }
        
        this.out.println(a.a(""));
    }
    /**
     * Only when the system option is on: combo, lookup and checkbox elements that are not removed
     * as invisible and have handlers for the click event get a line that fires it on load. Detail
     * panels pass the call on to each element of their inner form.
     */
    protected void addOnLoad(HTMLElement elm) throws Exception
    {
        if (this.sys.getAdvancedProperties().callOnClickOnFormEnter)
        {
            if ((elm instanceof HTMLComboBox) || (elm instanceof HTMLLookup) || (elm instanceof HTMLCheckbox))
            {
                if (! elm.securityPermissionRemoveInvisibleFields()) {
                    List events = new ArrayList();
                    elm.processEvents(a.a(""), events);
                    if (events != null && ! events.isEmpty()) {
                        String com = elm.getComponent().getCodeStr();
                        this.onLoad.add(a.a("") + com + a.a("") + com + a.a(""));
                    }
                }
            }
            else if ((elm instanceof HTMLDetailPanel) && ((HTMLDetailPanel)elm).getCreationForm() != null)
            {
                List l = ((HTMLDetailPanel)elm).getCreationForm().getElements();
                for (int i = 0; i < l.size(); i++)
                {
                    HTMLElement elmDetail = (HTMLElement)l.get(i);
                    addOnLoad(elmDetail);
                }
            }
        }
    }
    
    /**
     * Depth first over the elements and the inner forms of detail panels, building those inner
     * elements first. It stops at the first memo whose rich text property is 1 or 2. A property
     * that is not numeric throws `NumberFormatException`.
     */
    public boolean findRichText(List<HTMLElement> elements) throws Exception {
        for(int i = 0; i < elements.size(); ++i) {
            HTMLElement elm = elements.get(i);
            if (elm instanceof HTMLDetailPanel) {
                HTMLDetailPanel detailPanel = (HTMLDetailPanel) elm;
                detailPanel.getCreationForm().createElements();
                if (findRichText(detailPanel.getCreationForm().getElements()))
                    return true;
            } else if (elm instanceof HTMLMemo) {
                HTMLMemo memo = (HTMLMemo) elm;
                String richText = memo.getComponent().getProperty(ComponentProperty.TEXTO_RICO).trim();
                if (richText.length() > 0 && (Integer.parseInt(richText) == 1 || Integer.parseInt(richText) == 2) ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Finishing step after `postUpdates`. A refresh and a new include happen first when the post
     * asked for them. Then every element owned by this form finishes, and the row is written when
     * an update was posted.
     */
    public void end() throws Exception
    {
        this.createElements();
        if (this.refreshData)
        {
            this.cancelUpdates(true); 
            if (this.include) this.include();
        }
        for(int i = 0; i < this.elements.size(); i++)
        {
            if (!this.own(this.elements.get(i)))
                  continue;
            this.elements.get(i).end();
        }
        if (this.update) this.rs.updateRow();
    }
    /**
     * The row is deleted from the result set only when there is data, the mode is browse and no
     * insert is pending. Owned elements then finish their own delete.
     */
    public void endDelete() throws Exception
    {
        ResultSetProperties str = this.data.getResultSetProperties(this.rs);
        if (this.data.hasData(this.rs) && str.getMode() == BROWSE_MODE && !this.data.isInInsert(this.rs))
            this.rs.deleteRow();
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
        {
            if (!this.own(this.elements.get(i)))
                  continue;
            this.elements.get(i).endDelete();
        }
    }
    /**
     * Switching to REFRESH_NONE makes a later `cancelUpdates` roll back in memory instead of
     * re-reading from the database.
     */
    public void startModify() throws Exception
    {
        this.data.getResultSetProperties(this.rs).setRefreshMode(REFRESH_NONE);
        this.createElements();
        for(int i = 0; i < this.elements.size(); i++)
            this.elements.get(i).startModify();
    }
    public void setAccess(AccessType access) throws Exception
    {
        this.access = access;
    }    
    public AccessType getAccess()
    {
        return this.access;
    }
    public void setHttpServletResponse(HttpServletResponse response)
    {
        this.response = response;
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
                this.elements.get(i).setHttpServletResponse(response);
        }
    }
    /**
     * `search` must exist: every constructor builds it, but `create` with `resultset` false does
     * not.
     */
    public void setHttpServletRequest(HttpServletRequest request)
    {
        this.request = request;
        this.search.setRequest(request);
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
                this.elements.get(i).setHttpServletRequest(request);
        }
    }
    /**
     * Writes the partial refresh after an operation. Each element writes its HTML through a
     * wrapper writer, with per-element timing in development mode. Then come lines that depend on
     * `method`, the mode flags, a rule, navigation, row, primary key, element errors and the total
     * time. `recursiveStep` is not used.
     */
    public void innerHTML(String method, int recursiveStep) throws Exception
    {
        long tini = System.currentTimeMillis();
        this.createElements();
        List<HTMLElement> elements = this.getElements();
        List<Object> errors = new ArrayList<Object>();
        this.out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
        for(Iterator<?> i = elements.iterator(); i.hasNext(); )
        {
            HTMLElement elm = (HTMLElement)i.next();
            long tiniComp = System.currentTimeMillis();
            elm.setHttpServletRequest(this.request);
            elm.setHttpServletResponse(this.response);
            elm.setResultSet(this.rs);

            WFRPrintWriter zout = new WFRPrintWriter(this.out);
            elm.innerHTML(zout, method);
            if(developmentMode)
                this.out.println(a.a("") + elm.getComponent().getCode() + a.a("") + (System.currentTimeMillis() - tiniComp));
        }
        // Errors are gathered after every element has rendered, so errors raised during rendering
        // are included.
        for(Iterator<?> i = elements.iterator(); i.hasNext();)
        {
            HTMLElement elm = (HTMLElement)i.next();
            errors.addAll(elm.getErrors());
        }
        this.out.println(a.a(""));
        if (method.equalsIgnoreCase(a.a("")) || method.equalsIgnoreCase(a.a("")))
        {
            // For these methods, the state from construction is reported, which reflects the mode
            // before the operation that this request performed.
            if(this.wasEditMode)
                this.out.println(a.a(""));
            if (this.wasIncludeMode)
                this.out.println(a.a(""));
        }
        if (method.equalsIgnoreCase(a.a("")))
            this.out.println(a.a(""));
        if (method.equalsIgnoreCase(a.a("")))
        {
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
        }
        else if (method.equalsIgnoreCase(a.a("")))
            this.out.println(a.a(""));
        else if (method.equalsIgnoreCase(a.a("")))
            this.out.println(a.a(""));
        else if (method.equalsIgnoreCase(a.a("")))
        {
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
        }
        else if (method.equalsIgnoreCase(a.a("")) && this.includeMode)
            this.out.println(a.a(""));
        // These flags are read from the result set now, after the operation, unlike the captured
        // `was` flags above.
        this.out.println(a.a("") + this.data.isInEdit(this.rs) + a.a(""));
        this.out.println(a.a("") + this.data.isInInsert(this.rs) + a.a(""));
        this.out.println(a.a(""));
        this.executeRule(a.a(""));        
        this.printNavigation();
        this.out.println(a.a("") + this.getRow() + a.a(""));
        this.out.println(a.a("") + Functions.stringToJs(this.primaryKeys()) + a.a(""));
        for (Iterator<Object> i = errors.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof HTMLError)
                this.out.println("  " + Functions.getInteractionErrorMessage((HTMLError)o, this.resources));
            else
                this.out.println("  " + Functions.getInteractionErrorMessage(o.toString()));
        }
        this.out.println(a.a(""));
        this.out.println(a.a("") + (System.currentTimeMillis() - tini));
    }
    public void innerHTML(String method) throws Exception
    {
        this.innerHTML(method, 0);
    }
    /**
     * The new offset is passed to built elements. Elements built later get it through
     * `createElements`.
     */
    public void setOffSetLeft(int l)
    {
        this.left = l;
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
                this.elements.get(i).setOffSetLeft(l);
        }
    }
    public int getOffSetLeft()
    {
        return this.left;
    }
    public void setOffSetTop(int t)
    {
        this.top = t;
        if (this.elements != null)
        {
            for(int i = 0; i < this.elements.size(); i++)
                this.elements.get(i).setOffSetTop(t);
        }
    }
    public int getOffSetTop()
    {
        return this.top;
    }
    public HTMLAction getAction()
    {
        return this.action;
    }
    public long getLoadTime()
    {
        return this.loadTime;
    }
    public String getURL()
    {
        return this.url;
    }
    public HTMLFormSearch getSearch()
    {
        return this.search;
    }
    
    public void writeFileToStream(String field, File file) throws Exception
    {
        this.data.writeFileToStream(field, file, this.form, this.rs);
    }
    public void writeDigitalToStream(String field, String fileName, byte[] image, String hash, boolean storeOnFileSystem) throws Exception
    {
        this.data.writeDigitalToStream(field, fileName, image, hash, storeOnFileSystem, this.form, this.rs);
    }
    /**
     * Deletes without forced logging: the log id starts at -1 and the form itself is the log form.
     */
    public void delete() throws Exception
    {
        this.delete(false, new Int(-1), null);
    }
    public void delete(boolean logAll, Int logs, WFRForm form) throws Exception
    {
        this.delete(logAll, logs, form, true);
    }
    /**
     * Deletes the current record, optionally inside a new transaction. Elements delete first, in
     * reverse order (with three elements: 2, 1, 0). The row is then deleted and logged as 'E'. Any
     * failure rolls back the transaction if this method started it, logs the error and rethrows.
     */
    public void delete(boolean logAll, Int logs, WFRForm logForm, boolean startTransaction) throws Exception
    {
        this.verifySecurity();
        WFRFormData formData = null;
        this.transactionStarted = false;
        if (startTransaction)
        {
            this.getConnection().startTransaction();
            this.transactionStarted = true;
        }
        try
        {
            if (logForm == null)
                logForm = this.form;
            // A form marked as logable always logs, whatever the caller passed.
            if (this.form.getLogable())
                logAll = true;
            this.createElements();
            for(int i = this.elements.size() - 1; i >= 0; i--)
                this.elements.get(i).delete(logAll, logs, logForm);
            StringBuffer logBuffer = null;
            ResultSetProperties str = this.data.getResultSetProperties(this.rs);
            // The record is deleted only when there is data in browse or edit mode. Before that, a
            // log line of caption and shortened value is built for each field-bound element.
            if (this.data.hasData(this.rs) && (str.getMode() == BROWSE_MODE || str.getMode() == EDIT_MODE))
            {
                logBuffer = new StringBuffer();
                for(int i = 0; i < this.elements.size(); i++)
                {
                    HTMLElement elm = this.elements.get(i);
                    if (elm.getField().length() > 0)
                    {
                        if (logBuffer.length() > 0)
                            logBuffer.append("\n");
                        logBuffer.append(elm.getCaption() + a.a("") + limitLog(elm.getShowValue()) + a.a(""));
                    }
                }
                formData = this.data.doDelete(this.form, (WFRResultSet)this.rs, this.request, this.out, false, developmentMode);
            }
            if (logBuffer != null && (this.form.getLogable() || logAll))
                logs.setValue(this.sys.getAccess().doLog(this.data.connection(), logForm, this.data, new Date(), 'E', this.htmli.getUser(), logBuffer, logs.getValue()));
            // The rule state returned by the delete is used to run the after-delete rule inside
            // the same transaction.
            if (formData != null)
                formData.executeRule("");
        }
        catch(Exception e)
        {
            try
            {
                if (this.transactionStarted)
                    this.getConnection().rollbackTransaction();
            }
            catch(Exception e2)
            {
                logger.error(e2);
            }
            logger.error(this.htmli.getUser(), this.sys.getCode(), e);
            throw e;
        }
        if (this.transactionStarted)
            this.getConnection().commitTransaction();
        // Elements are rebuilt after the commit so they bind to the result set as it is after the
        // deletion.
        this.elements = null;
        this.createElements();
    }
    public void designTabComponents() throws Exception
    {
        this.createElements();
    }
    public void addChild(HTMLForm form)
    {
        this.children.add(form);
    }


    /**
     * Always reloads the whole set when the current row cannot be re-read.
     */
    public void cancelUpdates(boolean refresh) throws Exception
    {
        this.cancelUpdates(refresh, true);
    }
    public void setBrowseMode(boolean browseMode)
    {
        this.browseMode = browseMode;
    }
    public boolean isInBrowseMode()
    {
        return this.browseMode;
    }
    private void designFlashInteraction()
    {
        this.out.println(a.a(""));      
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
    }
    public ResultSetProperties getResultSetProperties()
    {
        return this.data.getResultSetProperties(this.rs);
    }
    /**
     * Marks the form and the stored result set properties as editing, then puts every element into
     * edit.
     */
    public void edit() throws Exception
    {
        this.verifySecurity();
        this.editMode = true;
        this.browseMode = false;
        ResultSetProperties resultSetP;
        if ((resultSetP = this.data.getResultSetProperties(this.rs)) != null)
            resultSetP.setMode(EDIT_MODE);
        this.createElements();
        if (this.elements != null)
            for(int i = 0; i < this.elements.size(); i++)
                   this.elements.get(i).edit();
    }
    /**
     * Runs a server rule with form data filled from the current row. Failures are written as a
     * formatted message and not thrown, so design and refresh output goes on.
     */
    public void executeRule(String rule) throws Exception
    {
        try
        {
            WFRFormData formData = new WFRFormData((WFRResultSet)this.rs, this.request, this.form, this.data, this.out);
            formData.fill(this.getResultSet(), false, true);
            this.htmli.executeRule(this.form, rule, formData, new InnerPrintWriter(this.out), this.request, this.response);
        }
        catch(Exception e)
        {
            Functions.formatFinalException(e, new InnerPrintWriter(this.out), this.response, this.resources, this.form,
                    this.sys.getApplicationResources());
        }
    }
    /**
     * Default post: the user started it, no forced log, a new log id, the form itself as log form,
     * its own transaction, and rules processed.
     */
    public int postUpdates() throws Exception
    {
        return this.postUpdates(true, false, -1, null, true, true);
    }
    /**
     * Each of these six methods wraps the client rule calls for one data event in an opening and a
     * closing line.
     */
    public void afterUpdateClientMethod() throws Exception
    {
		this.out.println(a.a(""));
        designExecuteRule("");
		this.out.println(a.a(""));
    }
    public void beforeUpdateClientMethod() throws Exception
    {
		this.out.println(a.a(""));
        designExecuteRule("");
		this.out.println(a.a(""));
    }
    public void beforeInsertClientMethod() throws Exception
    {
		this.out.println(a.a(""));
        designExecuteRule("");
		this.out.println(a.a(""));
    }
    public void afterInsertClientMethod() throws Exception
    {
		this.out.println(a.a(""));
        designExecuteRule("");
		this.out.println(a.a(""));
    }
    public void beforeDeleteClientMethod() throws Exception
    {
		this.out.println(a.a(""));
        designExecuteRule("");
		this.out.println(a.a(""));
    }
    public void afterDeleteClientMethod() throws Exception
    {
		this.out.println(a.a(""));
        designExecuteRule("");
		this.out.println(a.a(""));
    }
    /**
     * Writes the component preparation script: the before and after handlers for update, insert
     * and delete, then the script load actions. It also writes state variables (primary key, row,
     * skin, data, filter, edit, insert) and, when a further action exists, its rule calls.
     */
    public void prepareComponents() throws Exception
    {
        this.createElements();
        this.out.println("");
        this.out.println(a.a(""));
        this.beforeUpdateClientMethod();
        this.beforeInsertClientMethod();
        this.beforeDeleteClientMethod();
        this.afterUpdateClientMethod();
        this.afterInsertClientMethod();
        this.afterDeleteClientMethod();
        this.out.println(a.a(""));
        for (Iterator<?> i = this.action.getAction(a.a(""), WFRAvailableRuleType.JS).iterator(); i.hasNext();)
        {
            String line = (String)i.next();
            this.out.println("  " + line + a.a(""));
        }
        this.out.println(a.a(""));
        this.out.println(a.a("") + Functions.stringToJs(this.primaryKeys()) + a.a(""));
        this.out.println(a.a("") + this.getRow() + a.a(""));
        this.out.println(a.a("") + this.htmli.getSkin().getDir() + a.a(""));
        this.out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
        this.out.println(a.a("") + this.filterMode + a.a(""));
        this.out.println(a.a("") + this.data.isInEdit(this.rs) + a.a(""));
        this.out.println(a.a("") + this.data.isInInsert(this.rs) + a.a(""));
        List<?> l = this.action.getAction(a.a(""), WFRAvailableRuleType.JS);
        if (l.size() > 0)
            designExecuteRule(a.a(""), a.a(""), a.a(""));
        this.out.println(a.a(""));
        this.out.println("");
    }
    /**
     * Writes the form code and GUID. Development access also gets the description and the measured
     * `loadTime`.
     */
    public void addFormLoadInformations()
    {
        this.out.println(a.a("") + this.form.getCode() + a.a("") + this.form.getGuid() + a.a(""));
        if (this.htmli.getAccess() == AccessType.DEVELOPMENT)
            this.out.println(a.a("") + Functions.stringToJs(this.form.getDescription()) + a.a("")
                    + this.form.getCode() + a.a("") + this.form.getGuid() + a.a("") + loadTime + a.a(""));
    }
    /**
     * Saves the current record. An insert row is inserted; any other row is updated. Log lines are
     * built: old and new values of changed elements on update, every field-bound element on
     * insert. Logging happens when required, elements post, and the matching after rule runs.
     * Returns INCLUDE_MODE or EDIT_MODE. `closeLogAtEnd` decides whether this method opens and
     * commits the transaction.
     */
    public int postUpdates(boolean userIncluded, boolean logIncluded, int logCode, WFRForm customForm, boolean closeLogAtEnd, boolean processRules) throws Exception
    {
        this.verifySecurity();
        int mode = BROWSE_MODE;
        int id = logCode;
        this.include = false;
        this.inserted = false;
        this.refreshData = processRules;
        if (customForm == null)
            customForm = this.form;
        this.type = ' ';
        this.transactionStarted = false;
        if (closeLogAtEnd)
        {
            this.getConnection().startTransaction();
            transactionStarted = true;
        }
        // REFRESH_CURRENT makes a later cancel re-read this row from the database rather than only
        // move the cursor.
        this.data.getResultSetProperties(this.rs).setRefreshMode(REFRESH_CURRENT);
        WFRFormData formData = null;
        try
        {
            if(this.data.isInInsert(this.rs))
            {
                this.type = 'I';
                this.include = userIncluded;
                formData = this.data.doInclude(this.form, (WFRResultSet)this.rs, this.request, this.out, developmentMode);
                this.inserted = true;
                mode = INCLUDE_MODE;
            }
            else
            {
                this.type = 'A';
                mode = EDIT_MODE;
                formData = this.data.doUpdate(this.form, (WFRResultSet)this.rs, this.request, this.out, developmentMode);
                this.update = true;
            }
            this.includeMode = false;
            this.createElements();
            StringBuffer logBuffer = new StringBuffer();
            for(int i = 0; i < this.elements.size(); i++)
            {
                HTMLElement elm = this.elements.get(i);
                if(this.type == 'A')
                {
                    if(elm.changed())
                    {
                        if(logBuffer.length() > 0)
                            logBuffer.append("\n");
                        logBuffer.append(elm.getCaption() + a.a("") + limitLog(elm.getOldShowValue()) + a.a("") + limitLog(elm.getShowValue()));
                    }
                }
                else
                if((this.type == 'I') && (elm.getField().length() > 0))
                {
                    if(logBuffer.length() > 0)
                        logBuffer.append("\n");
                    logBuffer.append(elm.getCaption() + a.a("") + limitLog(elm.getShowValue()));
                }
            }
            boolean doLog = false;
            if ((this.form.getLogable()) || logIncluded)
            {
                // A log entry is written for an insert or a changed update. The id it returns
                // links the element posts to that entry, while `doLog` is true even when nothing
                // changed.
                if ((this.type == 'I') || ((WFRResultSet)this.rs).changed())
                {
                    id = this.sys.getAccess().doLog(this.data.connection(), customForm, this.data, new Date(), this.type, this.htmli.getUser(), logBuffer, id);
                }
                doLog = true;
            }
            for(int i = 0; i < this.elements.size(); i++)
            {
                if(!this.own(this.elements.get(i)))
                       continue;
                this.elements.get(i).post(userIncluded, doLog, id, customForm);
            }
            if (this.type == 'I')
                formData.executeRule("");
            else if (this.type == 'A')
                formData.executeRule("");
            // A cached set must also be written to locally so it shows the saved values.
            if (((CachedResultSet)this.rs).isCached()) 
                this.rs.updateRow();
        }
        catch(Exception e)
        {
            // `error` rolls back the transaction and resets the row and elements before the
            // exception is logged and rethrown.
            this.error();
            logger.error(this.htmli.getUser(), this.sys.getCode(), e);
            throw e;
        }
        if(transactionStarted)
            this.getConnection().commitTransaction();
        return mode;
    }
    /**
     * Values longer than 200 characters keep their first 200 characters plus a marker, so 250
     * characters shrink to 200 and the marker. Line breaks and one further pattern are removed.
     * Null gives an empty string.
     */
    private String limitLog(String v)
    {
        if(v != null)
        {
            if(v.length() > 200)
                return (v.substring(0, 200) + a.a("")).replaceAll("\n", "").replaceAll(a.a(""), "");
            else
                return v.replaceAll("\n", "").replaceAll(a.a(""), "");
        }
        else
            return "";
    }
    /**
     * Writes the complete form page. It covers head, imports and styles, locale settings, element
     * variables, component preparation, background, load information, and the permission frame
     * when that access applies. Then come the controller, the toolbar and tabs when the menu is
     * shown, the load handler and the interaction script. Elements are built first because several
     * of these steps read them.
     */
    public void design() throws Exception
    {
        this.createElements();
        this.out.println("");
        this.out.println(a.a(""));
        if (!Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a(""))))
            Functions.createLoading(this.out, this.htmli.getSkin().getDir(), false, this.resources);
        this.out.println("");
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a("") + Functions.stringToHTMLString(this.form.getDescription()) + a.a(""));
        this.out.println(a.a("") + Settings.CHARSET + a.a(""));
        this.designImports();
        this.designCss();
        this.out.println(a.a(""));
        this.out.println("");
        this.out.println(a.a(""));
        this.out.println(a.a("") + resources.getDecimalSymbols().getDecimalSeparator() + a.a(""));
        this.out.println(a.a("") + resources.getDecimalSymbols().getGroupingSeparator() + a.a(""));
        this.out.println(a.a("") + resources.getDatePattern() + a.a(""));
        
        // Inner forms of detail panels are searched too, so a rich text memo on any of them sets
        // the page flag.
        boolean htmlRichText = findRichText(this.elements);
        this.out.println(a.a("") + htmlRichText + a.a(""));
        this.out.println(a.a(""));

        this.out.println(a.a(""));
        this.out.println(a.a("") + sys.getCode() + a.a(""));
        this.out.println(a.a("") + id + a.a(""));
        this.out.println(a.a("") + form.getGuid() + a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        
        // Declares one client variable per element, named from its component code, and one for
        // each element of a detail panel's inner form.
        for (Iterator<?> i = this.getElements().iterator(); i.hasNext();)
        {
            HTMLElement elm = (HTMLElement)i.next();
            String name = a.a("") + elm.getComponent().getCode();
            this.out.print(a.a(""));
            this.out.print(name);
            this.out.print(a.a(""));
            this.out.print(name);
            this.out.println(a.a(""));
            // `isAssignableFrom` is true only when the element's runtime class is
            // `HTMLDetailPanel` or a supertype of it, so subclasses of `HTMLDetailPanel` do not
            // get their inner elements declared here.
            if (elm.getClass().isAssignableFrom(HTMLDetailPanel.class)
                    && ((HTMLDetailPanel)elm).getCreationForm() != null)
            {
                for (Iterator<?> i2 = ((HTMLDetailPanel)elm).getCreationForm().getElements().iterator(); i2.hasNext();)
                {
                    HTMLElement elmDetail = (HTMLElement)i2.next();
                    name = a.a("") + elmDetail.getComponent().getCode();
                    this.out.print(a.a(""));
                    this.out.print(name);
                    this.out.print(a.a(""));
                    this.out.print(name);
                    this.out.println(a.a(""));
                }
            }
        }
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a("")
                + !this.sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) + a.a(""));
        this.out.println(a.a("") + (this.htmli.getAcessUser() != WFRAccessUser.DEFAULT_USER) + a.a(""));
        this.out.println(a.a(""));
        this.out.println("");
        this.prepareComponents();
        String color = "";
        if (this.form.getColor() != null && this.form.getColor().length() > 0)
            color = a.a("") + this.form.getColor() + a.a("");
        // The background image path joins the system code, the form code and the image property.
        // `designJsTabs` reads it later, so it must be set before `designJsTabs` runs.
        if (this.form.getProperty(ComponentProperty.IMAGEM).length() > 0
                && !this.form.getProperty(ComponentProperty.IMAGEM).equals(""))
            image = a.a("") + this.sys.getCode() + a.a("")
                    + this.form.getCodeStr() + a.a("") + this.form.getProperty(ComponentProperty.IMAGEM);
        this.out.print(a.a("") + color);
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a("") + this.sys.getCode() + a.a(""));
        this.out.println(a.a("") + this.form.getCode() + a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a("") + this.getRow() + a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.print(a.a("") + color + a.a("") + color + a.a(""));
        this.out.println(a.a(""));
        if (!this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
        {
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
            this.out.println(a.a(""));
        }
        if (image.length() > 0)
        {
            ImageType imageType = null;
            if (this.form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO).length() > 0)
                imageType = ImageType.getByDescription(this.form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO));
            // A display type other than stretch becomes a CSS background with repeat settings.
            // Stretch, or no type, uses an image element sized to the form.
            if (imageType != null && imageType != ImageType.STRETCH)
            {
                String repeat = a.a("");
                if (imageType.getCssKey().equals(a.a("")))
                    repeat = a.a("");
                String style = "";
                style = style + a.a("") + image + a.a("");
                style = style + a.a("") + repeat + a.a("");
                style = style + a.a("") + imageType.getCssKey() + a.a("");
                this.out.println(a.a("") + style + a.a(""));
            }
            else
            {
                if (!this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
                    this.out.println(a.a("") + (this.form.getHeight() - 62) + a.a(""));
                else
                    this.out.println(a.a(""));
                this.out.println(a.a("") + image + a.a(""));
                this.out.println(a.a(""));
            }
        }
        this.out.println("");
        this.addFormLoadInformations();
        if (access == AccessType.PERMISSION)
        {
            this.out.print(a.a(""));
            this.out.print(this.sys.getCode() + a.a("") + this.form.getCodeStr() + a.a("") + this.form.getWidth() + a.a("")
                    + tabTop + a.a(""));
            this.out.println(Functions.stringToJs(this.form.getDescription()) + a.a("") + this.form.getWindowHeight() + a.a(""));
            if (this.form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
            {
                this.out.println(a.a(""));
            }
            this.out.println(a.a(""));
        }
        this.out.println(a.a(""));
        designJsMakerController();
        this.out.println(a.a("") + Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a(""))) + a.a(""));
        this.out.println(a.a("") + this.sys.getSecurityVersion() + a.a(""));
        this.out.println(a.a(""));
        // Toolbar, tabs and navigation state are written only when the menu is shown. Tab design
        // fills `onLoad`, so it runs before `designOnload`.
        if (showMenu)
        {
            this.designJsNavigation();
            this.designJsTabs();
            this.printNavigation();
        }
        if (access == AccessType.PERMISSION)
            this.out.println(a.a(""));
        this.designOnload();
        this.designFlashInteraction();
        this.out.println(a.a(""));
        this.out.println("");
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println(a.a(""));
        this.out.println("");
        this.out.println(a.a(""));
        this.out.println("");
    }
    
    public String getFormOpenCommand()
    {
        return HTMLForm.getFormOpenCommand(this.form, this.filter.toString());
    }
    public static String getFormOpenCommand(WFRForm form, String filter) {
        return HTMLForm.getFormOpenCommand(form, filter, -1);
    }
    public static String getFormOpenCommand(WFRForm form, String filter, int type) {
        return HTMLForm.getFormOpenCommand(form, filter, type, false);
    }
    /**
     * Builds the client command that opens a form window. Each property left empty keeps its
     * default: a form not in web presentation is navigable, with scroll bars and maximize button,
     * centred and not modal. `isUrl` leaves out the surrounding wrapper, and the filter is escaped
     * and added only when it is not empty.
     */
    public static String getFormOpenCommand(WFRForm form, String filter, int type, boolean isUrl) {
        boolean isNavigable2 = ! form.getProperty(ComponentProperty.APRESENTACAO).equalsIgnoreCase(WEB_PRESENTATION);
        boolean showScrollBars = ! isNavigable2;
        boolean isModal = false;
        if (form.getProperty(ComponentProperty.MODAL).length() > 0)
            isModal = form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("");
        if (form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length() > 0)
            showScrollBars = form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
        boolean centered = true;
        if (form.getProperty(ComponentProperty.CENTRALIZADO).length() > 0)
            centered = form.getProperty(ComponentProperty.CENTRALIZADO).equalsIgnoreCase("");
        boolean showMaximizeButton = ! isNavigable2;
        if (form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).length() > 0)
            showMaximizeButton = form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).equalsIgnoreCase("");
        int height = form.getWindowHeight();
        WFRSystem system = form.getSystem();
        StringBuffer line = new StringBuffer();
        if(!isUrl)
            line.append(a.a(""));
        line.append(a.a("") + system.getCode() + a.a(""));
        line.append(a.a("") + form.getCodeStr() + a.a(""));
        line.append(a.a("") + form.getWidth() + a.a(""));
        line.append(a.a("") + height + a.a(""));
        line.append(a.a("") + centered + a.a(""));
        line.append(a.a("") + form.getX() + a.a(""));
        line.append(a.a("") + form.getY() + a.a(""));
        line.append(a.a(""));
        line.append(a.a("") + !isNavigable2 + a.a(""));
        line.append(a.a(""));
        line.append(a.a("") + !isNavigable2 + a.a(""));
        line.append(a.a("") + showScrollBars + a.a(""));
        line.append(a.a("") + showMaximizeButton + a.a(""));
        line.append(a.a("") + !isNavigable2 + a.a(""));
        line.append(a.a("") + type + a.a(""));
        line.append(a.a("") + isModal + a.a(""));
        if (filter != null && filter.length() > 0)
            line.append(a.a("") + Functions.stringToJs(filter) + a.a(""));
        // The window name joins the system code and the form code with no separator, e.g. system 1
        // and form 23 give "123".
        line.append(a.a("") + system.getCode() + form.getCode() + a.a(""));
        if(!isUrl)
        	line.append(a.a(""));
        return line.toString();
    }
    /**
     * Writes the skin stylesheet and, when needed, the grid stylesheet, using the same test as the
     * full import path.
     */
    public void designCss() {
		this.out.println(a.a("") + htmli.getSkin().getCss() + a.a(""));
		boolean importGridCss = sys.importAllJSScripts() || importGridCss(elements);
        if (importGridCss) {
			this.out.println(a.a(""));
		}
    }
    /**
     * Searches elements and the inner forms of detail panels for any grid. A null list counts as
     * none.
     */
    public boolean importGridCss(List<HTMLElement> elements) {
        if (elements != null) {
            for (HTMLElement elm: elements) {
                if (elm instanceof HTMLGrid)
                    return true;
                else if (elm instanceof HTMLDetailPanel && importGridCss(((HTMLDetailPanel) elm).getCreationForm().getElements()))
                        return true;
            }
        }
        return false;
    }
    private static Logger logger = Logger.getLogger(HTMLForm.class);
    protected String id;
    /**
     * Empty until `design` builds the background path; `designJsTabs` and `design` read it.
     */
    private String image = "";
    /**
     * True for development access. It is passed to data operations and turns on per-element timing
     * output in `innerHTML`.
     */
    protected boolean developmentMode;
    /**
     * Component id for forms made by the component-bound `create`; null for form-level instances.
     */
    protected String comID;
}
