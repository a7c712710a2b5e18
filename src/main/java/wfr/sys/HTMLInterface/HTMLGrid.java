/*
 * Shows the rows of another form as a grid inside this component and keeps that grid in step with
 * edits and with master grids. getCreationForm lazily opens an HTMLForm over the form named by
 * CODIGO_FORM, selectColumns picks which of its elements become columns, and an HTMLNavigation
 * built with pagingSize pages through the form's result set. Rendering runs showResultsTop, then
 * showResult for each row, then showResultsDown, all writing to the shared PrintWriter. Edits,
 * inserts, posts and deletes go through the HTMLForm, then the page is reloaded and
 * refreshDependentsGrid re-renders every grid whose master is this grid. The master's open result
 * set supplies the filter criteria for such child grids.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Faz a construção das grades
 * 
 */
public class HTMLGrid extends HTMLElement implements HTMLNavigationShow
{
    /**
     * True when the PARAMETROS property is non-empty; gates setValue and the name test in
     * innerHTML, and, with the parent in insert mode, turns on result-set caching in
     * searchResults.
     */
    private boolean hasParams = true;
	
	/**
	 * Set to true by innerHTML and written out by showResultsDown only during an inner re-render.
	 */
	private boolean notFocusGrid = true;
	
	/**
	 * Component type codes allowed as grid columns; handed to every HTMLForm this class creates
	 * and tested by isAllowed, nonEditableGridElem and editableGridElem. It is static and public,
	 * so a change here affects every grid.
	 */
	public static List<Character> ALLOWED_COMPONENTS = new ArrayList<Character>();
	static {
		ALLOWED_COMPONENTS.add('E');
		ALLOWED_COMPONENTS.add('C');
		ALLOWED_COMPONENTS.add('H');
		ALLOWED_COMPONENTS.add('K');
		ALLOWED_COMPONENTS.add('M');
		ALLOWED_COMPONENTS.add('Z');
		ALLOWED_COMPONENTS.add('I');
		ALLOWED_COMPONENTS.add('B');
	}

	/**
	 * Pager over the form's result set; checkNavigation reports its first, previous, next and last
	 * states.
	 */
	private HTMLNavigation nav;
	/**
	 * Metadata of the referenced form, loaded by getCreationForm or searchResults; the key and
	 * field array builders need one of them to have run first.
	 */
	private WFRForm form;
	/**
	 * Number of rows passed to showResult; the current row's zero-based index is rows - 1, and
	 * gridValues lists grow to this length.
	 */
	private int rows;
	/**
	 * Lazily created by getCreationForm, replaced by a criteria-bearing form in searchResults, and
	 * set to null by refresh to force reopening.
	 */
	private HTMLForm htmlForm;
	/**
	 * Shown-column candidates and all form elements, both set once by selectColumns; outside
	 * development mode both pass through the user's saved grid customization.
	 */
	private List<HTMLElement> gridElements;
	private List<HTMLElement> formElements;
	/**
	 * When true, navigateResults also refreshes dependent grids; refreshPage, innerHTML and
	 * searchResults clear it.
	 */
	private boolean forNavigation = true;
    /**
     * Column names from the COLUNAS property, one per line; an empty list means every allowed
     * element qualifies in a non-editable grid.
     */
    private List<String> showColumns;
    /**
     * True while re-rendering into an existing grid; it suppresses the full setup output in
     * navigateResults and designJsInit and adds the focus flag and navigation state in
     * showResultsDown.
     */
    private boolean forInner;
    /**
     * Per-row key and value arrays accumulated by showResult; a separator is added only when the
     * buffer does not end in '[', so the opening text written by showResultsTop is expected to end
     * with '['.
     */
    protected StringBuilder scriptPrimayKeys = new StringBuilder();
	protected StringBuilder scriptQueryValues = new StringBuilder();
	/**
	 * Guards selectColumns so columns are computed once per instance.
	 */
	private boolean selected;
	private String row = "";
	private boolean resizable;
	/**
	 * Becomes true once showResult writes any shown cell.
	 */
	private boolean hasData;
	/**
	 * Page size from the PAGINACAO property, otherwise from the configuration default.
	 */
	private int pagingSize;
	List<String> onFocus2 = new ArrayList<String>();
	List<String> onBlur2 = new ArrayList<String>();
	/**
	 * Number of showResult calls so far; used to start every row but the first on a new line.
	 */
	private int ci;
	/**
	 * columns counts shown columns; th adds height plus 15 per shown element; showResultsDown
	 * resets th and tw to fixed values.
	 */
	private int columns;
	private int th;
	private int tw;
	/**
	 * Read from EDITAVEL; chooses between editableGridElem and nonEditableGridElem when deciding
	 * which columns show.
	 */
	private boolean editable;
	/**
	 * When true, a child grid filters by the master's current row instead of moving the master to
	 * the first row of its page; refreshDependentsGrid sets it when bringFromServer is true.
	 */
	private boolean masterOnCurrent;

	private boolean filteredByMaster;
	/**
	 * Set by filter; while true, searchResults skips master-grid filtering.
	 */
	private boolean forFilter;
	/**
	 * Filter parts of every GRID_PAI entry, joined with a separator; read by Criteria against the
	 * master result set.
	 */
	private String masterGridFilter = "";
	/**
	 * Component named by the first GRID_PAI entry; null when the grid has no master.
	 */
	private WFRComponent masterGridComponent;
	private boolean execOnChangeOnNavigate;

	/**
	 * When either of two advanced properties is set, cell text is HTML-escaped with
	 * stringToHTMLString before output.
	 */
	private boolean scriptDisabled;
	private ConditionalColor ccolor;
	/**
	 * Extra arrays that grid events receive; getPrimaryKeysArray and getQueryValuesArray output
	 * values only when the matching entry is listed here.
	 */
	private List<GridEventParam> eventParams;
	private StringBuilder cellColors = new StringBuilder();
	/**
	 * One value list per element name, filled once per rendered row in insertion order; the
	 * conditional color painters read row i from each list.
	 */
	private Map<String, List<Variant>> gridValues;
	/**
	 * Names of shown columns in display order; a name's index here is the column index written by
	 * the color painters.
	 */
	private List<String> showFormColumns;
	/**
	 * Result-set row number of the last row rendered, written out by showResultsDown.
	 */
	private int lastGridRowNo;

    private static final long serialVersionUID = 3798227923424193635L;
	
	/**
	 * Reads component properties in order: paging size, navigation, conditional colors,
	 * editability, master grid, then advanced options. GRID_PAI is split into entries and each
	 * entry into a name and an optional filter; the first entry's name becomes the master and
	 * every filter part is appended. For example, entries (M, f1) and (N, f2) make M the master
	 * and join f1 and f2 with the separator.
	 */
	public HTMLGrid(HTMLInterface htmli, WFRData dbController, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
	{
		super(htmli, dbController, sys, com, rs, out);
		hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
		// Integer.parseInt throws NumberFormatException on a non-numeric PAGINACAO value, so
		// construction fails.
		if (com.getProperty(ComponentProperty.PAGINACAO).length() > 0 && !com.getProperty(ComponentProperty.PAGINACAO).equals(""))
			pagingSize = Integer.parseInt(com.getProperty(ComponentProperty.PAGINACAO));
		else
			pagingSize = WFRConfig.config().getInt(a.a(""), a.a(""));
		
		// This grid is passed to the navigation as its display target, and the navigation type is
		// set right after.
		nav = new HTMLNavigation(htmli, this, pagingSize, dbController, sys, com, rs, a.a(""), out);
		nav.setNavigationType(HTMLNavigation.NAV_TYPE_CUST);
		ccolor = new ConditionalColor();
		editable = com.getProperty(ComponentProperty.EDITAVEL).compareToIgnoreCase("") == 0;
		
		if (com.getProperty(ComponentProperty.GRID_PAI).length() > 0 && !forFilter) {
			String masterName = "";
			String []masters = com.getProperty(ComponentProperty.GRID_PAI).split(a.a("")); 
			masterGridFilter = ""; 
			// If splitting yields no entries, the whole property is treated as a single entry.
			if (masters.length == 0) {
				masters = new String[] { com.getProperty(ComponentProperty.GRID_PAI) };
			}
			for (int i = 0; i < masters.length; i++) {
				String []master = masters[i].split("");
				if (master.length > 0) { 
					if (masterName.length() == 0) masterName = master[0].trim();
					if (master.length > 1) {
						if (masterGridFilter.length() > 0) masterGridFilter += a.a("");
						masterGridFilter += master[1].trim();
					}
				}
			}
			masterGridComponent = com.getForm().getComponentByName(masterName);
		}
		scriptDisabled = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))
						 ||	Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		eventParams = GridEventParam.asList(com.getProperty(ComponentProperty.PARAMETROS_DOS_EVENTOS));
		execOnChangeOnNavigate = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
	}

	/**
	 * Also moves the navigation to the new writer, so output written through it keeps going to the
	 * same place as the grid's own output.
	 */
	@Override
	public void setPrintWriter(PrintWriter out)
	{
		super.setPrintWriter(out);
		nav.setPrintWriter(out);
	}
	
	/**
	 * Leaves include mode and, only when the form result set is caching updates, writes the
	 * pending changes over the data connection.
	 */
	public void post(boolean postAllLines, boolean postLastOnly, int rowNo, WFRForm form) throws Exception
	{
		includeMode = false;
		getCreationForm();
		CachedResultSet crs = htmlForm.getResultSet();
		if (crs != null && crs.isCached())
		{
			crs.applyCachedUpdates(data.connection(), out);
		}
	}

/**
 * Metodo cancelUpdates cancela a atualizacao
 */
	public void cancelUpdates() throws Exception
	{
		// startModify must precede cancelUpdates so the HTMLForm is in a modifiable state when it
		// discards pending changes.
		getCreationForm();
		htmlForm.startModify();
		htmlForm.cancelUpdates();
	}

	/**
	 * Posts the edited or inserted row, then writes the row, key and value arrays. Include mode is
	 * read before posting because posting changes it. If conditional colors are configured and the
	 * result set is not cached, the page is reloaded so colors are recomputed over all rows, and
	 * the cursor is restored. Child grids are then refreshed. On any exception an error line is
	 * written before rethrowing.
	 */
	public void postUpdates() throws Exception //Atualiza a linha
	{
		try
		{
			getCreationForm();
			boolean wasInIncludeMode = htmlForm.isInIncludeMode();
			htmlForm.setHttpServletRequest(request);
			htmlForm.setHttpServletResponse(response);
			htmlForm.startModify();
			htmlForm.postUpdates(false,false, -1, null, true, true);
			htmlForm.end();

			selectColumns();
			out.println(a.a("") + component.getCode() + a.a("") + getRowArray() + a.a("")
					+ getPrimaryKeysArray() + a.a("") + getQueryValuesArray() + a.a(""));
			if (wasInIncludeMode)
				out.println(a.a("") + component.getCode() + a.a(""));
			boolean update = true;

			// Boolean.valueOf returns false for a missing parameter, so update stays true unless
			// the request flag is set and names a component of type 'H' that is not DB-aware.
			String requestFlag = request.getParameter(a.a(""));
			if (Boolean.valueOf(requestFlag)) {
				String componentCode = request.getParameter(a.a(""));
				if (componentCode != null && componentCode.length() > 0) {
					for (HTMLElement element: htmlForm.getElements()) {
						if (element.getComponent().getType() == 'H' && 
								element.getComponent().getCodeStr().equals(componentCode)) {
							update = element.getComponent().isDBAware();
							break;
						}
					}
				}
			}			
			
			if (update && !htmlForm.getResultSet().isCached() && component.getProperty(ComponentProperty.COR_CONDICIONAL).length() > 0) { //Se o componente tiver cor condicional
				// The row number is saved first because refreshPage re-navigates and moves the
				// cursor; a row of 0 means there was no current row to restore.
				int row = htmlForm.getResultSet().getRow();
				refreshPage();
				if(row > 0)
					htmlForm.getResultSet().absolute(row);
			}
			refreshDependentsGrid(true);
		}
		catch (Exception e)
		{
			out.println(a.a("") + component.getCode() + a.a(""));
			throw e;
		}
	}

/**
 * Metodo delete deleta a linha atual da grade
 */
	public void delete(int rowNo) throws Exception
	{
		// Positions on rowNo, deletes it, reloads the page, moves back to the same row number
		// where one existed, then refreshes child grids.
		getCreationForm();
		absolute(htmlForm, rowNo);
		htmlForm.startModify();
		htmlForm.delete();
		htmlForm.endDelete();
		int row = htmlForm.getResultSet().getRow();
		refreshPage();
		if (row > 0)
			htmlForm.getResultSet().absolute(row);
		refreshDependentsGrid(true);
		out.println(a.a("") + component.getCode() + a.a(""));
	}
	
/**
 * Metodo getIncludeRow insere uma nova linha na grade
 */
	public void getIncludeRow() throws Exception
	{
		// Passing -1 keeps gridEdit from saving a return row in the session and from calling edit,
		// since include already put the form in include mode.
		getCreationForm();
		htmlForm.include();
		gridEdit(-1,false);
	}
/**
 * Metodo refreshPage atualiza a grade
 */
	public void refreshPage() throws Exception
	{
		// Discards any pending include or edit so the reload does not keep a half-edited row.
		// forInner avoids the full setup output, and clearing forNavigation leaves child refreshes
		// to the caller.
		getCreationForm();
		forInner = true;
		forNavigation = false;
		if (htmlForm.isInIncludeMode() || htmlForm.isInEditMode())
			htmlForm.cancelUpdates();
		String op = a.a("");
		navigateResults(op, false, true);
		checkNavigation();
		forInner = false;
	}
	/**
	 * Closes the form's result set and drops htmlForm so the next getCreationForm reopens it, then
	 * re-renders and refreshes child grids.
	 */
	public void refresh() throws Exception {
		data.closeFormResultSet(component.getProperty(ComponentProperty.CODIGO_FORM), null);
		htmlForm = null;
		innerHTML(null, null);
		refreshDependentsGrid(false);
	}	

	/**
	 * Re-renders when name is null or empty, when parameters exist and a name is given, or when
	 * the grid has a master. The output writer is replaced by an InnerPrintWriter wrapping the
	 * current one, and that replacement stays in place after the call.
	 */
	public void innerHTML(WFRPrintWriter writer, String name) throws Exception
	{
		if ((hasParams && name != null && !name.equals(a.a("")))
            || name == null || name.length() == 0
            || name.equals(a.a("")) ||
			component.getProperty(ComponentProperty.GRID_PAI).length() > 0) {
			forNavigation = false;
			forInner = true;
			notFocusGrid = true;
			setPrintWriter(new InnerPrintWriter(out));
			designJs(false);
			checkNavigation();
			forInner = false;
			out.println(a.a("") + component.getCode() + a.a(""));
		}
	}
	/**
	 * Builds the current row's values for shown columns only; i counts shown columns, not form
	 * elements. Password columns get fixed text in place of their value, and blank values are
	 * replaced before joining.
	 */
	public String getRowArray() throws Exception
	{
		StringBuffer buf = new StringBuffer();
		buf.append("");
		boolean first = true;
		int i = -1;
		for (HTMLElement element: gridElements) {
			if (showElement(element)) {
				i++;
				if (!first) buf.append(a.a(""));
				first = false;
				String val;
				if (element.getComponent().isPassword())
					val = a.a("");
				else {
					// Result-set rows start at 1, so row - 1 gives the zero-based row index that
					// getGridShowValue takes.
					int row = htmlForm.getResultSet().getRow();
					val = element.getGridShowValue(this, row - 1, i);
					if (scriptDisabled) {
						val = Functions.stringToHTMLString(val);
					}
				}
				if (val == null || val.trim().length() == 0 || val.trim().equals(a.a("")))
					val = a.a("");
				buf.append(val);
			}
		}
		buf.append("");
		return buf.toString();
	}

	/**
	 * For each primary key field, reads the current row's value, trims strings and converts it
	 * with VariantPool toJS, separating values after the first.
	 */
	public String getPrimaryKeysArray() throws Exception
	{
		List<WFRMetaData> fields = form.getPrimaryKeys();
		StringBuilder sb = new StringBuilder();
		sb.append("");
		if (eventParams.contains(GridEventParam.PRIMARY_KEY_LIST)) {
			for (int i = 0; i < fields.size(); i++) {
				WFRMetaData metadata = fields.get(i);
				if (i != 0) sb.append(a.a(""));
				Object value = htmlForm.getResultSet().getObject(metadata.getField());
				if (value instanceof String)
				{
					value = value.toString().trim();
				}
				sb.append(VariantPool.get(value).toJS());
			}
		}
		sb.append("");
		return sb.toString();
	}

	/**
	 * Same as the key array but covers every field of the form, in getAllFields order.
	 */
	public String getQueryValuesArray() throws Exception
	{
		List<WFRMetaData> fields = form.getAllFields();
		StringBuilder sb = new StringBuilder();
		sb.append("");
		if (eventParams.contains(GridEventParam.QUERY_VALUES_LIST)) {
			boolean first = true;
			for (WFRMetaData metadata:fields) {
				if (first)
					first = false;
				else 
					sb.append(a.a(""));
				Object value = htmlForm.getResultSet().getObject(metadata.getField());
				if (value instanceof String)
				{
					value = value.toString().trim();
				}
				sb.append(VariantPool.get(value).toJS());
			}
		} 
		sb.append("");
		return sb.toString();
	}

	//Cria as colunas da grade
	private void selectColumns() throws Exception
	{
		// Non-editable grids keep allowed elements that are named in COLUNAS, or all of them when
		// COLUNAS is empty. Each kept element's tab index is its position in that list, which is
		// -1 when the list is empty. Editable grids keep allowed elements other than type 'Z'. The
		// result is sorted and stored in the session under the form GUID and component name.
		if (selected)
			return;
		htmlForm.createElements();
		List<HTMLElement> elements = htmlForm.getElements();
		List<HTMLElement> gridElements = new ArrayList<HTMLElement>(elements.size());
		if (!editable) {
			showColumns = Functions.stringToList(component.getProperty(ComponentProperty.COLUNAS),"\n");
			for (int i = 0; i < elements.size(); i++) {
				HTMLElement element = elements.get(i);
				if (nonEditableGridElem(element)) {
					String name = "";
					for (String fn: element.getComponent().getFields()) {
						// A column's name is its fields joined with a separator, the same form
						// nonEditableGridElem and the render methods build.
						if (name.length() > 0)
							name += a.a("") + fn;
						else
							name = fn;
					}

					gridElements.add(element);
					element.setTabIndex(showColumns.indexOf(name));
					
				}
			}
		} else {
			Collections.sort(elements);
			showColumns = Collections.emptyList();
			for (int i = 0; i < elements.size(); i++) {
				HTMLElement element = elements.get(i);
				if (editableGridElem(element)) {
					gridElements.add(element);
				}
			}
		}
		Collections.sort(gridElements);
		request.getSession().setAttribute(form.getGuid() + a.a("") + component.getName(), gridElements);
		request.getSession().setAttribute(form.getGuid() + a.a(""),""); 
		// Development mode uses the computed lists directly; otherwise the user's saved grid
		// fields decide the final lists for both the grid and the form elements.
		if (htmli.isDevelopmentMode()) {
			this.gridElements = gridElements;
			this.formElements = elements;
		}
		else {
			this.gridElements = htmli.getUserInfo().getGridFields(form.getGuid() + a.a("") + getGridField(), gridElements);
			this.formElements = htmli.getUserInfo().getGridFields(form.getGuid() + a.a("") + getGridField(), elements);
		}
		selected = true;
	}

	/**
	 * Builds the element's joined field name and accepts it when its type is allowed and either no
	 * columns are listed or the name is one of them.
	 */
	private boolean nonEditableGridElem(HTMLElement element) {
		
		String name = "";
		for (String fn: element.getComponent().getFields()) {
			if (name.length() > 0)
				name += a.a("") + fn;
			else
				name = fn;
		}
		return ALLOWED_COMPONENTS.contains(element.getComponent().getType()) && (showColumns.size() == 0 || showColumns.contains(name));
	}
	private boolean editableGridElem(HTMLElement element) {
		return ALLOWED_COMPONENTS.contains(element.getComponent().getType()) && element.getComponent().getType() != 'Z';
	}

	// Informa o estado dos botoes de navegacao da grade
	private void checkNavigation()
	{
		out.println(a.a("") + component.getCode() + a.a("")
				+ !nav.first() + a.a("") + !nav.previous() + a.a("")
				+ !nav.next() + a.a("") + !nav.last() + a.a(""));
	}

	public HTMLNavigation getNavigation()
	{
		return nav;
	}
	
	/**
	 * Clears pending cached updates, ends the form, and closes the form's result set only when it
	 * was caching, so a later getCreationForm or search opens it fresh.
	 */
	public void end() throws Exception
	{
		getCreationForm();
		boolean closeResult = false;
		CachedResultSet crs = htmlForm.getResultSet();
		if (crs != null && crs.isCached()) {
			crs.cleanCachedUpdates();
			closeResult = true;
		}
		htmlForm.end();
		if (closeResult)
			data.closeFormResultSet(htmlForm.getWFRForm().getCodeStr(), null);
	}

	/**
	 * Loads the form metadata and the HTMLForm together on first use, so form and htmlForm are set
	 * from the same call.
	 */
	public HTMLForm getCreationForm() throws Exception
	{
		if (htmlForm == null) {
			form = sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), data.connection());
			htmlForm = new HTMLForm(htmli, sys, component.getProperty(ComponentProperty.CODIGO_FORM), data, out, false, true, request);
			htmlForm.setAllowedComponets(ALLOWED_COMPONENTS);
			htmlForm.setHttpServletRequest(request);
			htmlForm.setHttpServletResponse(response);
		}
		return htmlForm;
	}

	public ResultSet getNavigationResultSet() throws Exception
	{
		return getCreationForm().getResultSet();
	}

	protected void setZIndexJS() 
	{
	}

	/**
	 * Delegates with no extra criteria.
	 */
	public boolean searchResults(List<String> fields, List<String> values, List<String> types, boolean showError, boolean includeMode) throws Exception
	{
		return searchResults(null, showError, includeMode);
	}
	
	/**
	 * Builds criteria from the PARAMETROS property and the parent's row, adds any caller criteria,
	 * then adds master-grid filter values. A new HTMLForm is opened with those criteria, its
	 * result set is rewound and the first page is rendered. Returns true whenever it finishes
	 * without an exception.
	 */
	public boolean searchResults(Criteria criteria, boolean showError, boolean includeMode) throws Exception
	{
		forNavigation = false;
		if (!component.hasFormReference())
			throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
		request.getSession().removeAttribute(a.a("") + component.getCode());
		form = sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), data.connection());
		ResultSet rs = null;

		Criteria crit = new Criteria(component.getProperty(ComponentProperty.PARAMETROS), this.rs, data, request);
		crit.updateFieldsType(form);
		
		if (criteria != null) {
			for (Iterator it = criteria.getKeys(); it.hasNext();) {
				String key = (String) it.next();
				crit.addItem(key, criteria.getItem(key).value, criteria.getItem(key).type);
			}
		}
		ResultSet brs = null;
		// Master filtering needs the master form's result set to be open already; when it is not,
		// the child is loaded without master criteria and filteredByMaster stays false.
		if (masterGridComponent != null && !forFilter) { //Verifica se o componente tem grade pai para fazer os filtros
			boolean filterHasData = false;
			if ((brs = data.getFormResultSet(masterGridComponent.getProperty(ComponentProperty.CODIGO_FORM),request)) != null) {
				HTMLGrid masterGrid = new HTMLGrid(htmli, data, sys, masterGridComponent, this.rs, out);
				// Without masterOnCurrent the master is moved to the first row of its page and
				// that row supplies the filter; otherwise its current row is used if it has data.
				if (!masterOnCurrent) {
					masterGrid.getNavigation().gotoFirstFromPage(brs);
					filterHasData = brs.next();
				}
				else {
					filterHasData = data.hasData(brs);
				}
				
				if (!filterHasData) {
					// When the master has no row, the child is told to load no data instead of
					// loading unfiltered rows.
					crit.setEmptyData(true);
				} 
				else {
					// The master's row is saved before reading the filter values and restored
					// afterwards, so building the child's criteria leaves the master cursor on the
					// row it used.
					int row = brs.getRow();
					Criteria c = new Criteria(masterGridFilter, brs);
					for (Iterator it = c.getKeys(); it.hasNext();) {
						String key = (String) it.next();
						crit.addItem(key, c.getItem(key).value);
					} 
					brs.absolute(row);
				}
				filteredByMaster = true;
			}
		}
		// A form whose ENTRAR_COMO_PESQUISA property matches opens with no data, except during an
		// inner refresh.
		if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") && !forInner)
			crit.setEmptyData(true);
		htmlForm = new HTMLForm(htmli, sys, component.getProperty(ComponentProperty.CODIGO_FORM), data, out, crit, false, true, !data.isInInsert(this.rs), request);
		htmlForm.setAllowedComponets(ALLOWED_COMPONENTS);
		htmlForm.setHttpServletRequest(request);
		htmlForm.setHttpServletResponse(response);
		rs = data.getFormResultSet(form.getCodeStr(), request);
		// When the parent is inserting and the grid has parameters, changes are cached and held
		// until post writes them; the cast assumes a CachedResultSet.
		if (data.isInInsert(this.rs) && hasParams)
		{
			((CachedResultSet) rs).setDoCache(true);
		}
		// Rewinds so the navigation starts from the first row.
		rs.beforeFirst();
		navigateResults(a.a(""), showError, includeMode);
		return true;
	}

	/**
	 * In include mode output switches to an inner writer. A full render first writes the grid's
	 * setup, toolbar flags and events. A row number saved in the session by gridEdit is restored
	 * once and then removed. The navigation then renders the page, errors from the form and its
	 * columns are collected, and child grids are refreshed when forNavigation is set.
	 */
	public void navigateResults(String op, boolean showError, boolean includeMode) throws Exception
	{
		if (includeMode) {
			this.forInner = true;
			setPrintWriter(new InnerPrintWriter(out));
		}
		getCreationForm();
		if (!forInner) {
			StringBuilder htmlBuffer = new StringBuilder();
			htmlForm.addFormLoadInformations();
			htmlBuffer.append(a.a("")).append(this.component.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));			
			htmlBuffer.append(this.sys.getCode()).append(a.a(""));			
			htmlBuffer.append(component.getForm().getCode()).append(a.a(""));			
			htmlBuffer.append(component.getCode()).append(a.a(""));			
			htmlBuffer.append(this.getX()).append(a.a(""));			
			htmlBuffer.append(this.getY()).append(a.a(""));			
			htmlBuffer.append(this.getWidth()).append(a.a(""));			
			htmlBuffer.append(this.getHeight()).append(a.a(""));			
			htmlBuffer.append(form.getCode());
			htmlBuffer.append(a.a(""));
			out.println(htmlBuffer);
			out.println(a.a("") + component.getCode() + a.a("") + pagingSize + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + form.getGuid() + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + form.getWidth() + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + form.getHeight() + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + (component.getProperty(ComponentProperty.EDITAVEL).compareToIgnoreCase("") == 0) + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + (component.getProperty(ComponentProperty.CHAMA_SUB_FORM).compareToIgnoreCase("") == 0) + a.a(""));
			if (isReadOnly())
				out.println(a.a("") + component.getCode() + a.a(""));
			if (!isEnabled())
				out.println(a.a("") + component.getCode() + a.a(""));
			if (component.getProperty(ComponentProperty.PERMITE_ORDENACAO).equalsIgnoreCase("")) {
				out.println(a.a("") + component.getCode() + a.a(""));
			}
			if (component.getProperty(ComponentProperty.ALTURA_LINHA).length() > 0 && Functions.isNumeric(component.getProperty(ComponentProperty.ALTURA_LINHA)))
			{
				out.println(a.a("") + component.getCode() + a.a("") + component.getProperty(ComponentProperty.ALTURA_LINHA) + a.a(""));
			}
			if (component.getProperty(ComponentProperty.LARGURA_CABECALHO).length() > 0 && Functions.isNumeric(component.getProperty(ComponentProperty.LARGURA_CABECALHO)))
			{
				out.println(a.a("") + component.getCode() + a.a("") + component.getProperty(ComponentProperty.LARGURA_CABECALHO) + a.a(""));
			}
			if (component.getProperty(ComponentProperty.TAMANHO_AUTOMATICO).equalsIgnoreCase(a.a(""))) {
				out.println(a.a("") + component.getCode() + a.a(""));
			}
			if (masterGridComponent != null) {
				out.println(a.a("") + component.getCode() + a.a("") + masterGridComponent.getName() + a.a(""));
				out.println(a.a("") + component.getCode() + a.a("") + masterGridFilter + a.a(""));
			}
			out.print(a.a("") + component.getCode() + a.a(""));
			// Each toolbar flag is 1 or -1; include, alter and delete show when both the user's
			// form permission and the form's own image flag allow it, or whenever access type is
			// PERMISSION.
			out.print((getFormPermission().getInclude() && form.getIMGInclude()) || htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);out.print(a.a(""));
			out.print((!getFormPermission().getReadOnly() && form.getIMGAlter()) || htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);out.print(a.a(""));
			out.print((getFormPermission().getDelete() && form.getIMGDelete()) || htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);out.print(a.a(""));
			out.print(form.getIMGUpdate() ? 1 : -1);out.println(a.a(""));
			out.print(a.a("") + component.getCode() + a.a(""));
			out.print(form.getIMGSave() ? 1 : -1);out.print(a.a(""));
			out.print(form.getIMGCancel() ? 1 : -1);out.println(a.a(""));
			out.print(a.a("") + component.getCode() + a.a(""));
			out.print(form.getIMGSave() ? 1 : -1);out.print(a.a(""));
			out.print(form.getIMGCancel() ? 1 : -1);out.println(a.a(""));
			designGridEvents();
		}
		// The row saved by gridEdit before it moved the cursor is removed once used, so only the
		// next navigation returns to it.
		if (request.getSession().getAttribute(a.a("") + component.getCode()) != null)
		{
			htmlForm.absolute((Integer)request.getSession().getAttribute(a.a("") + component.getCode()));
			request.getSession().removeAttribute(a.a("") + component.getCode());
		}
		nav.navigateResults(op, component.getProperty(ComponentProperty.CODIGO_FORM), 1, request);
		errors.addAll(form.getErrors());
		for (HTMLElement element: gridElements) {
			errors.addAll(element.getErrors());
		}
		if (forNavigation) { //Se for navegacao atualiza as grades dependentes
			refreshDependentsGrid(false);
		}
	}

	@Override
	public void designJsInit(String name) throws Exception
	{
		// customizeDisabled comes from the component property when it is set, otherwise from an
		// advanced property, and is forced true for the default and anonymous users.
		if (!forInner) {
			if (htmli.getAccess() == AccessType.PERMISSION)
				out.println(a.a("") + component.getCode() + a.a("") + form.getDescription() + a.a(""));
			boolean customizeDisabled;
			if (component.getProperty(ComponentProperty.GRADE_DESABILITAR_CUSTOMIZAR_USUARIO).trim().length() > 0)
				customizeDisabled = component.getPropertyAsBool(ComponentProperty.GRADE_DESABILITAR_CUSTOMIZAR_USUARIO);
			else
				customizeDisabled = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
			customizeDisabled = customizeDisabled || data.getUser() == WFRAccessUser.DEFAULT_USER || data.getUser() == WFRAccessUser.ANONYMOUS_USER;
			out.println(a.a("") + component.getCode() + a.a("") + customizeDisabled + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + name + a.a("") + tabable + a.a(""));
			if (!isReport())
				checkNavigation();
		}
	}

	public void designJsObject() throws Exception {
		// Loads and renders the data before writing the grid options.
		searchResults(null, null, null, false, false);
		boolean optionEnabled = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		out.println(a.a("") + component.getCode() + a.a("") + (optionEnabled) + a.a(""));
		if (htmli.getAccess() == AccessType.PERMISSION)
			out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(component.getDescription()) + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + GridEventParam.asStringArray(eventParams) + a.a(""));
		boolean secondOptionEnabled = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		out.println(a.a("") + component.getCode() + a.a("") + secondOptionEnabled + a.a(""));
		String extraScript;
		if ((extraScript = Functions.stringToJs(sys.getAdvancedProperty(a.a("")))) != null &&
			extraScript.length() > 0) {
			out.println(a.a("") + component.getCode() + a.a("") + extraScript + a.a(""));
		}		
	}
	
	/**
	 * Walks every component of type 'G' that has a master, builds a grid for it, and re-renders
	 * only those whose master component is this exact component. It then recurses so grandchildren
	 * are refreshed too. With bringFromServer each child filters by the master's current row.
	 */
	public void refreshDependentsGrid(boolean bringFromServer) throws Exception
	{
		List<WFRComponent> coms = component.getForm().getAllComponents(); //Le todos os componentes do form para altualizar as grades que dependem da grade atual
		for (WFRComponent c: coms) {
			if (c.getType() == 'G') {
				if (c.getProperty(ComponentProperty.GRID_PAI).length() > 0) { //Se const a grade como pai
					HTMLGrid g = new HTMLGrid(htmli, data, sys, c, rs, out);
					g.setHttpServletRequest(request);
					g.setHttpServletResponse(response);
					if (bringFromServer) {
						g.setMasterOnCurrent(true);
					}
					if (g.getMasterGridComponent() == component) { //Se a grade pai for esta grade
						g.innerHTML(null, null); //Atualiza a grade filha
						g.refreshDependentsGrid(bringFromServer); //Chama a funcao novamente
					}
				}
			}
		}
	}
	
	private WFRAccessPermission getFormPermission() throws Exception
	{
		return sys.getAccess().getFormPermission(htmli.getAcessUser(), form.getCodeStr());
	}

	/**
	 * Moves to rowNo and writes its value, key and query arrays as three separate lines.
	 */
	public void getRow(int rowNo) throws Exception
	{
		getCreationForm();
		absolute(htmlForm, rowNo);
		selectColumns();
		out.println(a.a("") + component.getCode() + a.a("") + getRowArray() + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + getPrimaryKeysArray() + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + getQueryValuesArray() + a.a(""));
	}

	public void gridEdit(int rowNo) throws Exception
	{
		gridEdit(rowNo, true);
	}

	/**
	 * Before moving, saves the current row number in the session when rowNo is not -1 and none is
	 * saved yet, so navigateResults can return to it. Shown columns are designed as editors and
	 * have their dependences handled; every other form element gets its hidden element. The
	 * written list holds the codes of all form elements.
	 */
	public void gridEdit(int rowNo, boolean doEdit) throws Exception
	{
		getCreationForm();
		if (rowNo != -1 && request.getSession().getAttribute(a.a("") + component.getCode()) == null) {
			request.getSession().setAttribute(a.a("") + component.getCode(), htmlForm.getResultSet().getRow());
		}
		if (doEdit)
			htmlForm.edit();
		absolute(htmlForm, rowNo);
		selectColumns();
		StringBuffer buf = new StringBuffer();
		buf.append(a.a("") + component.getCode() + a.a(""));
		boolean first = true;
		for (HTMLElement htmlElement: htmlForm.getElements()) {
			if (gridElements.contains(htmlElement) && showElement(htmlElement)) {
				htmlElement.designJs(false);
				htmlElement.handleComponentDependence();
			} else {
				htmlElement.getHiddenElement().designJs(false);
			}
			if (!first) buf.append(a.a(""));
			buf.append(a.a("")).append(htmlElement.getComponent().getCodeStr());
			first = false;
		}
		buf.append(a.a(""));
		out.println(buf.toString());
	}
	
	/**
	 * A column shows only when the element is grid-visible and visible, and also passes the
	 * editable or non-editable rule for this grid.
	 */
	private boolean showElement(HTMLElement element)
	{
		boolean show = element.getGridShow() && element.isVisible();
		if (editable) {
			return show && editableGridElem(element);
		} 
		else 
			return show && nonEditableGridElem(element);
	}

	public static boolean isAllowed(HTMLElement element)
	{
		return ALLOWED_COMPONENTS.contains(element.getComponent().getType());
	}

	/**
	 * Buttons and images are excluded even when their type is allowed.
	 */
	public static boolean isCommandAllowed(HTMLElement element)
	{
		return isAllowed(element) && !(element instanceof HTMLButton) && !(element instanceof HTMLImage);
	}

	private void absolute(HTMLForm form, int rowNo) throws Exception
	{
		form.absolute(rowNo);
	}

	public WFRComponent getMasterGridComponent() {
		return masterGridComponent;
	}
	
	/**
	 * Registers six grid events through the form's rule executor, then attaches the collected
	 * focus and blur handlers.
	 */
	private void designGridEvents() throws Exception
	{
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		processEvents(a.a(""), onFocus2);
		processEvents(a.a(""), onBlur2);
		doJsEvent(a.a(""), onFocus2);
		doJsEvent(a.a(""), onBlur2);
	}

	private void designGridEvent(String name, String type) throws Exception
	{
		htmlForm.designExecuteRule(type, a.a("") + component.getCode() + a.a("") + name + a.a(""), a.a(""));
	}

	/**
	 * Resets the per-render buffers and writes titles, widths and hidden ids for shown columns.
	 * Each form element's name is its joined fields, or its description when it has no fields;
	 * elements with neither get no gridValues entry. For shown columns, the translated description
	 * becomes the title and getGridWidth the width.
	 */
	public void showResultsTop() throws Exception
	{
		selectColumns();
		boolean first = true;
		gridValues = new LinkedHashMap<String, List<Variant>> (); 
		showFormColumns = new ArrayList<String>();
		scriptPrimayKeys = new StringBuilder();
		scriptPrimayKeys.append(a.a("")).append(component.getCode()).append(a.a(""));
		scriptQueryValues = new StringBuilder();
		scriptQueryValues.append(a.a("")).append(component.getCode()).append(a.a(""));
		StringBuilder titleBuf = new StringBuilder();
		titleBuf.append(a.a("")).append(component.getCode()).append(a.a(""));
		StringBuilder widthBuf = new StringBuilder();
		widthBuf.append(a.a("")).append(component.getCode()).append(a.a(""));
		StringBuilder hiddenIdBuf = new StringBuilder();
		hiddenIdBuf.append(a.a("")).append(component.getCode()).append(a.a(""));
		row = "";
		for (HTMLElement element: formElements){
			String name = "";
			for (String fn: element.getComponent().getFields()) {
				if (name.length() > 0)
					name += a.a("") + fn;
				else
					name = fn;
			}
			if (name == null || name.trim().length() == 0)
				name = element.getComponent().getProperty(ComponentProperty.DESCRICAO);
			if (name != null && name.trim().length() > 0) {
				gridValues.put(name, new LinkedList<Variant>());
			}
			if (gridElements.contains(element)) {
				if (showElement(element)) {
					// tw is compared with the element width but set from its grid width plus fixed
					// padding.
					if (element.getWidth() > tw)
						tw = element.getGridWidth() + 22 + 15 + 15;
					th += element.getHeight() + 15;
				}
				if (showElement(element)) {
					name = "";
					for (String fn: element.getComponent().getFields()) {
						if (name.length() > 0)
							name += a.a("") + fn;
						else
							name = fn;
					}
					if (name == null || name.trim().length() == 0)
						name = element.getComponent().getProperty(ComponentProperty.DESCRICAO);
					showFormColumns.add(name);
					columns++;

					if (!first) {
						titleBuf.append(a.a(""));
						widthBuf.append(a.a(""));
						hiddenIdBuf.append(a.a(""));
						row += a.a("");
					}
					first = false;
					String shortDescription = Functions.stringToJs(Functions.translate(element.getComponent().getProperty(ComponentProperty.DESCRICAO), component.getForm(),
							form.getSystem().getApplicationResources()), true);
					titleBuf.append(a.a("")).append(shortDescription).append(a.a(""));
					widthBuf.append(element.getGridWidth());
					hiddenIdBuf.append(element.getComponent().getCodeStr());
					row += element.getComponent().getCode() + a.a("");

				}
			}
		}
		titleBuf.append(a.a(""));
		widthBuf.append(a.a(""));
		hiddenIdBuf.append(a.a(""));
		row += "";
		out.println(titleBuf);
		out.println(widthBuf);
		out.println(hiddenIdBuf);
		out.println(a.a("") + component.getCode() + a.a("") +htmlForm.getResultSet().getRow()+ a.a(""));
		out.println(a.a("") + component.getCode() + a.a(""));
	}

	/**
	 * Renders one row: records its row number, appends its key and value arrays, stores each named
	 * element's value for conditional colors, and prints the shown cells in column order.
	 */
	public void showResult(ResultSet rs) throws Exception
	{
		lastGridRowNo = rs.getRow();
		rows++;
		// A separator is needed only when a previous row's array was already appended after the
		// opening '['.
		if (scriptPrimayKeys.charAt(scriptPrimayKeys.length()-1) != '[')
			scriptPrimayKeys.append(a.a(""));
		scriptPrimayKeys.append(getPrimaryKeysArray());
		if (scriptQueryValues.charAt(scriptQueryValues.length()-1) != '[')
			scriptQueryValues.append(a.a(""));
		scriptQueryValues.append(getQueryValuesArray());
		if (ci > 0) out.println(a.a(""));
		out.print("");
		boolean first = true;
		int i = -1;
		for (HTMLElement element: formElements){
			String name = "";
			for (String fn: element.getComponent().getFields()) {
				if (name.length() > 0)
					name += a.a("") + fn;
				else
					name = fn;
			}
			if (name == null || name.trim().length() == 0)
				name = element.getComponent().getProperty(ComponentProperty.DESCRICAO);
			if (name != null && name.trim().length() > 0) {
				Object val = element.getObjectValue();
				// Checking size against rows stores at most one value per name per row, so two
				// elements sharing a name keep the first one's value.
				if (gridValues.get(name).size() < rows) {
					// String values are trimmed before being pooled; other values, null included,
					// go to VariantPool unchanged.
					if (val != null && String.class == val.getClass())
						gridValues.get(name).add(VariantPool.get(val.toString().trim()));
					else
						gridValues.get(name).add(VariantPool.get(val));
				}
			}
			if (gridElements.contains(element) && showElement(element)) {
				i++;
				if (!first) out.print(a.a(""));
				first = false;
				String value;
				if (element.getComponent().isPassword())
					value = a.a("");
				else {
					// rows - 1 is this row's zero-based index and i the shown-column index,
					// matching the indexes used by getRowArray.
					value = element.getGridShowValue(this, rows - 1, i);
					if (scriptDisabled) {
						value = Functions.stringToHTMLString(value);
					}
				}
				if (value == null || value.trim().length() == 0 || value.trim().equals(a.a("")))
					value = a.a("");
				out.print(value);
				hasData = true;
			}
		}
		ci++;
		out.print("");
	}

	/**
	 * Closes the row output, writes the key and value arrays with their lengths and the grid state
	 * flags, then paints conditional colors. Those colors rely on gridValues and showFormColumns
	 * built during this render.
	 */
	public void showResultsDown() throws Exception
	{
		out.println();
		out.println(a.a(""));
		scriptPrimayKeys.append(a.a(""));
		out.println(scriptPrimayKeys);		
		out.println(a.a("") + component.getCode() + a.a("") + form.getPrimaryKeys().size() + a.a(""));
		scriptQueryValues.append(a.a(""));
		out.println(scriptQueryValues);
		out.println(a.a("") + component.getCode() + a.a("") + form.getAllFields().size() + a.a(""));
		// resizable changes only when the form sets BARRA_DE_ROLAGEM; otherwise the earlier value
		// is kept.
		if (htmlForm.getWFRForm().getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length() > 0)
			resizable = htmlForm.getWFRForm().getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
		if (masterGridComponent != null) {
			ResultSet brs = data.getFormResultSet(masterGridComponent.getProperty(ComponentProperty.CODIGO_FORM),request);
			// With a master, the flag comes from the master's result set having data without
			// caching; the cast assumes a CachedResultSet.
			out.println(a.a("") + component.getCode() + a.a("") + (data.hasData(brs) && !((CachedResultSet)brs).doCache()) + a.a(""));
		} else {
			out.println(a.a("") + component.getCode() + a.a("") + (data.hasData(rs) && !((CachedResultSet)rs).doCache() || !component.hasDBAwareParamsDependence()) + a.a(""));
		}
		out.println(a.a("") + component.getCode() + a.a("") + hasData + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + lastGridRowNo + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + component.getCode() + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + component.getCode() + a.a("") + component.getCode() + a.a("") + component.getCode() + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + htmlForm.getResultSet().doCache() + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + resizable + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + execOnChangeOnNavigate + a.a(""));
		boolean optionEnabled = Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""), ""));
		out.println(a.a("") + component.getCode() + a.a("") + optionEnabled + a.a(""));
		if (filteredByMaster && !masterOnCurrent) {
			out.println(a.a("") + component.getCode() + a.a(""));
		}
		out.println(a.a("") + component.getCode() + a.a(""));
		// Keys with a marker prefix are rule names and the rest are expressions; the part after
		// the separator names the color given to WFRAppearance.getColor. When the advanced
		// property makes the map a LinkedHashMap, painting follows the property's line order.
		Iterator it = ccolor.map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			if (key.startsWith(a.a(""))) {
				String []keys = key.split(a.a(""));
				String ruleName = keys[0].substring(13, keys[0].length() - 1);
				paintLineUsingRules(ruleName, WFRAppearance.getColor(keys[1]), ccolor.map.get(key));
			} else {
				String []keys = key.split(a.a(""));
				paintLineUsingExpression(keys[0], WFRAppearance.getColor(keys[1]), ccolor.map.get(key));
			}
		}
		int i = -1;
		for (HTMLElement element: formElements) {
			if (gridElements.contains(element) && showElement(element)) {
				i++;
				// Writes the shown-column index of each numeric element or element with content
				// type 1.
				if (element.isNumeric() || element.getContentType() == 1)
					out.println(a.a("") + component.getCode() + a.a("") + i + a.a(""));
			}
		}
		if (forInner) {
			out.println(cellColors.toString());
			out.println(a.a("") + component.getCode() + a.a("") + notFocusGrid + a.a(""));
			checkNavigation();
		} else {
			out.println(cellColors.toString());
		}	
		// Restores th and tw to fixed starting values for the next render.
		th = 75;
		tw = 366;
	}
	
	
	
	/**
	 * Colors rows by a rule. columnsBuffer lists the shown-column indexes named in
	 * selectedColumns; when columns are named but none are shown, nothing is painted, and an empty
	 * selection means the whole row. A client rule gets per-row variable assignments and a call
	 * for each row. A server rule runs once per row with a name-to-value map and the row index; a
	 * true boolean applies the color and a string result is used as the color.
	 */
	private void paintLineUsingRules(String ruleName, String color, Collection<String> selectedColumns) throws Exception
	{
		String ruleNameFunc = RulesFunctions.reduceVariable(ruleName);
		String []vars = gridValues.keySet().toArray(new String[]{});
		// The row count is taken from the first name's list, since every list gets one entry per
		// rendered row.
		Integer rows = gridValues.get(vars[0]).size();
		String columnsBuffer = "";
		for (int i = 0; i < showFormColumns.size(); i++) {
			if (selectedColumns.contains(showFormColumns.get(i))) {
				columnsBuffer += a.a("") + i;
			}
		}
		if (selectedColumns.size() == 0 || columnsBuffer.length() > 0)
		if (sys.getJSManager().isJSRule(ruleName)) {
			for (int i = 0; i < rows; i++) {
				out.println(a.a("") + component.getCode() + a.a("") + i + a.a(""));
				for (String var: vars) {
					out.println(a.a("") + component.getCode() + a.a("") + i + a.a("") + var + a.a("")+gridValues.get(var).get(i).toJS()+a.a(""));
				}
				String rName = a.a("") + sys.getCode() + a.a("") + i;
				out.println(a.a("") + rName + a.a("") + ruleNameFunc +
							a.a("") + sys.getCode() + a.a("") +
							form.getCodeStr() + a.a("") + component.getCode() + a.a("") + i +
							a.a("") + i + a.a(""));
				out.println(a.a("") + rName + a.a(""));
				out.println(a.a("") + component.getCode() + a.a("") + i + a.a("") + rName + columnsBuffer + a.a(""));
				out.println(a.a("") + rName + a.a(""));
				out.println(a.a("") + component.getCode() + a.a("") + i + a.a("")+ color + a.a("") + columnsBuffer + a.a(""));
				out.println(a.a(""));
			}
		} else {
			WFRFormData formData = new WFRFormData((WFRResultSet)data.getFormResultSet(form.getCodeStr(),request), request, form, data, out);
			WFRRuleClient ruleClient = new WFRRuleClient(sys, data, new WFRPrintWriter(out), request);
			WFRRuleManager manager = sys.getRuleManager();

			WFRRule rule = manager.getRuleClass(ruleName, ruleClient, data.connection(), formData, htmli.isDevelopmentMode());
			for (int i = 0; i < rows; i++) {
				Map values = new HashMap();
				for (String var: vars) {
					values.put(var, gridValues.get(var).get(i));
				}
				Variant []params = new Variant[2];
				params[0] = VariantPool.get(values);
				params[1] = VariantPool.get(i);
				// Each row's rule call runs in its own transaction, committed before that row's
				// result is written.
				data.connection().startTransactionIfNecessary();
				Variant result = rule.execute(params);
				data.connection().commitTransaction();
				if (result.getType() == WFRRuleType.BOOLEAN) {
					if (result.getBoolean()) {
						out.println(a.a("") + component.getCode() + a.a("") + i +
								   a.a("") + color + a.a("") + columnsBuffer  + a.a(""));
					}
				} else if (result.getType() == WFRRuleType.STRING) {
					out.println(a.a("") + component.getCode() + a.a("") + i +
								   a.a("") + result.toJS() + columnsBuffer  + a.a(""));					
				}
			}
		}
	}
	/**
	 * Colors rows by an expression: for each row, every variable key found in the normalized
	 * expression is replaced by that row's value from gridValues. The substituted expression is
	 * written as the row's condition, followed by the color and column list.
	 */
	private void paintLineUsingExpression(String expression, String color, Collection<String> selectedColumns) 
	{
		String []vars = gridValues.keySet().toArray(new String[]{});
		Integer rows = gridValues.get(vars[0]).size();
		String columnsBuffer = "";
		for (int i = 0; i < showFormColumns.size(); i++) {
			if (selectedColumns.contains(showFormColumns.get(i))) {
				columnsBuffer += a.a("") + i;
			}
		}
		if (selectedColumns.size() == 0 || columnsBuffer.length() > 0)
		for (int i = 0; i < rows; i++) {
			String newExpression = Functions.normalizeExpression(expression);
			for (String var: vars) {
				String varKey = a.a("") + var + a.a("");
				// Both checks must hold: the name occurs in the original expression and its key
				// form occurs in the normalized one.
				if (expression.contains(var) && newExpression.contains(varKey)) {
					newExpression = newExpression.replace(varKey, a.a("") + gridValues.get(var).get(i).toJS() + a.a(""));
				}
			}
			out.println(a.a("") + newExpression + a.a(""));
			out.println(a.a("") + component.getCode() + a.a("") + i +
					   a.a("") +color + a.a("") + columnsBuffer  + a.a(""));
			out.println(a.a(""));
		}
	}
	
	@SuppressWarnings("serial")
    private class ConditionalColor {
		private Map<String, Collection<String>> map;
		public ConditionalColor() {
			if (Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))) {
				map = new LinkedHashMap<String, Collection<String>>(); 
				
			} else {
				map = new HashMap<String, Collection<String>>();
			}
			
			StringTokenizer str = new StringTokenizer(component.getProperty(ComponentProperty.COR_CONDICIONAL),"\n");
			while (str.hasMoreTokens()) {
				StringTokenizer strLine = new StringTokenizer(str.nextToken(), a.a(""));
				if (strLine.hasMoreTokens())
				{
					String key = new String(strLine.nextToken());
					Collection <String> cs = new ArrayList<String>();
					if (strLine.hasMoreTokens()) {
						StringTokenizer strLine2 = new StringTokenizer(strLine.nextToken(), a.a(""));
						int colIndex = 0;
						while (strLine2.hasMoreTokens()) {
							String c = strLine2.nextToken().trim();
							if (c.length() > 0)
								cs.add(c);
							colIndex++;
						}
					}					
					if (map.containsKey(key)) {
						map.get(key).addAll(cs);
					} else {
						map.put(key, cs);
					}
				}
			}
		}
	}
	
	/**
	 * Acts only when the grid has parameters and the parent result set has a current row, and only
	 * for names present in the parameter criteria. It compares the column before and after
	 * super.setValue and reports whether it changed; a null before-value counts as empty.
	 */
	@Override
	public boolean setValue(String name, String value) throws Exception
	{	
		if (hasParams && rs != null && data.hasData(rs)) {
			Criteria criteria = new Criteria(component.getProperty(ComponentProperty.PARAMETROS));
			if (criteria.hasValue(name)) {
				String last = rs.getString(name);
				if (last == null)
					last = "";
				super.setValue(name, value);
				return !last.equals(rs.getString(name));
			}
		}
		return false;
	}	
	
	public void setForFilter(boolean f)
	{
		forFilter = f;
	}
	
	public boolean isForFilter() {
		return forFilter;
	}

	

	/**
	 * Marks the grid as an inner filtered reload, so master filtering and the full setup output
	 * are skipped, then searches with the given criteria and refreshes child grids.
	 */
	public boolean filter(Criteria criteria) throws Exception
	{
		forInner = true;
		forFilter = true;
		boolean rez;
		if (rez = searchResults(criteria, false,true)) {
			refreshDependentsGrid(false);
		}
		return rez;
	}

	@Override
	public void error() throws Exception {
		getCreationForm();
		htmlForm.error();
	}

	public boolean isEditable()
	{
		return editable;
	}

	public boolean isMasterOnCurrent()
	{
		return masterOnCurrent;
	}

	public void setMasterOnCurrent(boolean masterOnCurrent)
	{
		this.masterOnCurrent = masterOnCurrent;
	}

	/**
	 * Returns the grid elements that currently pass showElement, in grid order, computing columns
	 * first if needed.
	 */
	public List<HTMLElement> getSelectedElements() throws Exception {
		selectColumns();
        List<HTMLElement> elements = new ArrayList<HTMLElement>(gridElements.size());
        for (HTMLElement he: gridElements) {
            if (showElement(he)) {
                elements.add(he);
            }
        }
        return elements;
	}
	
	/**
	 * Returns false and changes nothing.
	 */
	public boolean setValue(String property) throws Exception
	{
		return false;
	}
}
