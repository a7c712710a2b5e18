/*
 * Writes JavaScript through the element's writer `out` to build a client-side tree view from the
 * rows of the component's SQL query. Without a levels property, `buildSimpleTreeView` fetches the
 * root rows. It then either writes the whole tree recursively through `insertNodes` or, under
 * deferred loading, writes only those rows through `insertSingleNode`. Each child set comes from
 * querying again with the parent row's key as the parent-field criterion. With a levels property,
 * rendering goes instead to `HTMLTreeViewLevel` objects built for the named form components.
 * `designJsInit`, `filter` and `innerHTML` each write setup lines before reaching that shared
 * loading path.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Resources;

public class HTMLTreeview extends HTMLElement {
    
    protected boolean autoCollapse = false;
    
	private static final long serialVersionUID = -1539993806327604851L;
	/**
	 * Each of the four event lists is handed to `processEvents` and `doJsEvent` in
	 * `processEvents()`. The two close lists are created in the constructor rather than here.
	 */
	protected List<String> onBeforeOpenList = new ArrayList<String>();
    protected List<String> onAfterCloseList;
    /**
     * Set once in the constructor and read by `innerHTML` to decide whether the tree is rebuilt on
     * refresh.
     */
    protected boolean hasDependence;
    protected List<String> onAfterOpenList = new ArrayList<String>();
    protected List<String> onBeforeCloseList;
    
    
    
    
    /**
     * Parses the component's SQL against the given row rather than the element's own `rs`. It adds
     * parameter criteria built from that row only when the parameters property is non-empty, and
     * searches with `"AND"` on the component's own data source.
     */
    public ResultSet getResultsetFilteredByResultSet(WFRComponent comp ,ResultSet rs) throws Exception {
		PreparedSQL parsedSQL = data.parseParams(comp.getProperty(ComponentProperty.SQL),rs,request);		
		String params = comp.getProperty(ComponentProperty.PARAMETROS);
		Criteria nodeCriteria = null;
		if(params.length() > 0){
			nodeCriteria = new Criteria(params, rs, data, request);
		}
				
	    return data.search(rs ,parsedSQL, nodeCriteria, "AND", false, null , 1,data.connection(comp.getProperty(ComponentProperty.FONTEDEDADOS)),request);
    }
    
    /**
     * Writes a single top-level node for deferred loading, deciding between folder and leaf output
     * from the row and from a probe of its children.
     */
    public void insertSingleNode (ResultSet rs, String valueField, String descriptionField) throws Exception {
    	String description = toJavascript(rs.getString(descriptionField));
    	String value = toJavascript(rs.getString(valueField));
    	out.println(a.a("")+description+a.a(""));
    	out.println(a.a("")+value+a.a(""));
		out.println(a.a("")+description+a.a(""));
		out.println(a.a(""));
		// This child query only tests whether at least one child row exists, and it is closed at
		// once. The children themselves are loaded later, not here.
		ResultSet subRs = getResultsetFiltered(component,rs.getObject(valueField));
		boolean hasChildren = subRs.next();
		
		subRs.close();
		
		int folder = 2;
		String icone = null;
		
		// `folder` keeps the value read from the column whenever that read succeeds, even if it
		// disagrees with `hasChildren`. Only when the read throws does a row with children become
		// 1. Example: the column is absent and one child exists, so `folder` is 1 and the
		// loading-label branch below runs.
		try {
	    	folder = rs.getInt(a.a(""));
		} catch (Exception e) {
			if(hasChildren)
				folder = 1;
		}
				
		try {
			//define icone corrente a partir da propriedade coluna do bd
			icone = rs.getString(a.a(""));
			if(icone!=null && icone.length() > 0)
				icone = a.a("")+sys.getCode()+a.a("")+component.getForm().getCodeStr()+a.a("")+icone+a.a("");
		} catch (Exception e) {}
		
		//define icone corrente a partir da propriedade campo ícone da definição da treeview
		if(component.getProperty(ComponentProperty.CAMPO_ICONE).length() > 0) {
			String imagePath = rs.getString(component.getProperty(ComponentProperty.CAMPO_ICONE));
			if(imagePath != null && imagePath.length() > 0) {
				if(imagePath.startsWith(a.a("")) && imagePath.endsWith(a.a("")))
					icone = a.a("")+sys.getCode()+a.a("")+component.getForm().getCodeStr()+a.a("")+imagePath+a.a("");
				else
					icone = imagePath;
			}
		}
		
		
		
		// A folder row with children gets a localized loading label, since its children are
		// fetched only when it is opened. A childless folder gets the two default lines only if no
		// icon was found.
		if(folder == 1){
			if(!hasChildren) {
				if(icone==null) {
					out.println(a.a(""));
					out.println(a.a(""));
				}
			}
			else{
				out.println(a.a("")+ 
						Resources.getInstance(this.request).getString(ExceptionMessage.LABEL_LOADING)+a.a(""));
				out.println(a.a(""));	
			}
		}
		
		if(icone!=null){
			out.println(a.a("")+icone+a.a(""));
			out.println(a.a(""));	
		}
		
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		
    }
    
    @Override
    public void designJsInit(String jsObjectName) throws Exception {
    	out.println(a.a("")+component.getCode()+
        		a.a("")+component.getPropertyAsBool(ComponentProperty.BORDA)+a.a(""));
    	
    	if(htmli.getAccess() == AccessType.PERMISSION)
    		out.println(a.a("")+component.getCode()+
    				a.a("")+
    				Functions.stringToJs(component.getDescription()) + 
    				a.a(""));
    	
    	super.designJsInit(jsObjectName);
    	out.println(a.a("")+component.getCode()+a.a("")); 
    	out.println(a.a("")+component.getCode()+a.a("")+
			    		component.getPropertyAsBool(ComponentProperty.AUTO_EXPANDIR) +
			    		a.a(""));
    	out.println(a.a("")+component.getCode()+a.a("")+ 
    					WFRAppearance.getColor(component.getProperty(ComponentProperty.COR_ELEMENTO_ATIVO))+
    					a.a(""));
    	loadTreeView();
    }
    @Override
    public int getWidth() {
        return this.component.getWidth();
    }
    
    /**
     * With a non-empty `filterValue`, the criteria hold the dependency parameters, built against
     * the element's `rs` when present, plus an item on the list field carrying `filterValue`. With
     * null or empty input the criteria stay null, so `getResultsetFiltered` falls back to the
     * root-row criteria.
     */
    public void filter(String filterValue) throws Exception {
    	out.println(a.a("")+ component.getCode() +a.a(""));
    	out.println(a.a("")+component.getCode()+a.a("")+ 
    			WFRAppearance.getColor(component.getProperty(ComponentProperty.COR_ELEMENTO_ATIVO))+
    			a.a(""));
    	
		String params;
		Criteria dependencyCriteria = null;
		if(filterValue != null && filterValue.length() > 0){
			if((params = component.getProperty(ComponentProperty.PARAMETROS)).length() > 0){
				dependencyCriteria = new Criteria(params, rs, data, request);
			}
			else
				dependencyCriteria = new Criteria();
			dependencyCriteria.addItem(component.getProperty(ComponentProperty.CAMPO_LISTA), filterValue, 2);
		}
    	
    	buildSimpleTreeView(dependencyCriteria);
    }
    
    /**
     * `hasDependence` becomes true when any one of three checks passes. These are a non-empty
     * parameters property, at least one parameter found in the SQL by `WFRData.getParams`, or a
     * match of `PreparedSQL.COMPONENT_PATTERN` in the SQL. Each later check runs only while the
     * earlier ones have failed.
     */
    public HTMLTreeview(HTMLInterface htmlInterface, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {
         super(htmlInterface, data, sys, component, rs, out); 
         onBeforeCloseList = new ArrayList<String>();
         onAfterCloseList = new ArrayList<String>();
         //se tem parametros de dependencia
 		 hasDependence = component.getProperty(ComponentProperty.PARAMETROS).length() > 0;
 		 //se sql tem parametros
 		 if(!hasDependence) {
 			 String sql = component.getProperty(ComponentProperty.SQL);
 			hasDependence = WFRData.getParams(sql).size() > 0;
 			if(!hasDependence)
 				hasDependence = PreparedSQL.COMPONENT_PATTERN.matcher(sql).find();
 		 }
     }

    /**
     * Null or empty input returns with no output. Each name from the split is looked up on the
     * form fetched by GUID, and the factory result is cast to `HTMLTreeViewLevel`. Each level gets
     * this tree as its owner, and only the first level is asked to design, receiving the whole
     * component list.
     */
    public void handleComponentsLevels(String levels) throws Exception {
		if(levels == null || levels.isEmpty())
			return;
		
		String[] arrayLevels = levels.split(a.a(""));
		WFRForm form = sys.getFormByGuid(component.getForm().getGuid());
		
		ArrayList<HTMLTreeViewLevel> levelsList = new ArrayList<HTMLTreeViewLevel>();
		ArrayList<WFRComponent> componentsList = new ArrayList<WFRComponent>();
		int i = 0;
		
		//popula array dos componentes e cria objetos html
		for(i = 0; i < arrayLevels.length; i++){
			// This local `component` hides the field of the same name inside the loop.
			WFRComponent component = form.getComponentByName(arrayLevels[i]);
			HTMLTreeViewLevel level = (HTMLTreeViewLevel) HTMLElementFactory.getInstance(this.htmli, data, component, sys, rs, out);
			level.setTree(this);
			levelsList.add(level);
			componentsList.add(component);
		}
		
		HTMLTreeViewLevel firstLevel = levelsList.get(0); 
		firstLevel.designLevel(componentsList);
	}
    
    /**
     * Insere o registro corrente e, recursivamente, seus filhos e irmãos
     * @param parentLevel nível do nó pai, ou -1 para nós da raiz
     * @return último nível usado
     * @throws SQLException
     * @throws Exception
     */
    public int insertNodes(WFRComponent node, ResultSet rs, String valueField, String descriptionField, int level, int parentLevel) throws SQLException, Exception{	   
	   
	   // Each call consumes one row. When `rs` has no further row, the call writes nothing and
	   // returns the `level` it was given.
	   if(rs.next()){
		    int folder = 2;
			String icone = null;
	
		    // An exception here is ignored and `folder` stays 2, unlike `insertSingleNode`, which
		    // then falls back to the children probe.
		    try {
		    	folder = rs.getInt(a.a(""));
		    } catch (Exception e) {}
		    
		    try{
		    	//define icone corrente a partir da propriedade coluna do bd
				icone = rs.getString(a.a(""));
				if(icone!=null && icone.length() > 0)
					icone = a.a("")+sys.getCode()+a.a("")+node.getForm().getCodeStr()+a.a("")+icone+a.a("");
			} catch (Exception e){}
			
			//define icone corrente a partir da propriedade campo ícone da definição da treeview
			if(node.getProperty(ComponentProperty.CAMPO_ICONE).length() > 0) {
				String imagePath = rs.getString(node.getProperty(ComponentProperty.CAMPO_ICONE));
				if(imagePath != null && imagePath.length() > 0) {
					if(imagePath.startsWith(a.a("")) && imagePath.endsWith(a.a("")))
						icone = a.a("")+sys.getCode()+a.a("")+node.getForm().getCodeStr()+a.a("")+imagePath+a.a("");
					else
						icone = imagePath;
				}
			}
	
	   // Root rows, marked by `parentLevel` -1, are written without a parent reference. Other rows
	   // name the level of their parent node.
	   if(parentLevel == -1) //nos do primeiro level n tem pai auto
	   		out.println(a.a("")+level+a.a("")+toJavascript(rs.getString(descriptionField))+a.a(""));
	   else{
		   out.println(
				   a.a("")+level+a.a("")+parentLevel+a.a("")+
				   toJavascript(rs.getString(descriptionField))+a.a(""));	   
	   }
	   String descriptionNode = toJavascript(rs.getString(descriptionField));
	   String valueNode = toJavascript(rs.getString(valueField));
	   out.println(a.a("")+valueNode+a.a(""));
	   out.println(a.a("")+descriptionNode+a.a(""));
	   
	    // An icon takes precedence over the folder flag, so a folder row with an icon gets only
	    // the icon line.
	    if(icone!=null){
		    out.println(a.a("")+ level+
		    		a.a("")+icone+a.a(""));	   
	   }
	   else if(folder == 1){
		   out.println(a.a("")+ level+a.a(""));  
	   }
	   
	   out.println(a.a("")+level+a.a("")); 
	   out.println(a.a("")+level+a.a(""));
	   out.println(a.a("")+level+a.a(""));
	   out.println(a.a("")+level+a.a(""));
	   out.println(a.a("")+level+a.a("")); 
	   out.println(a.a("")+level+a.a(""));
	   out.println(a.a("")+level+a.a(""));
	   
	   //insere os filhos do nó corrente
	   ResultSet childrenNode = getResultsetFiltered(node,rs.getObject(valueField));

	   // `level` numbers are unique node ids handed out in visiting order, not depths, and they
	   // leave gaps. Example: root A with child B and sibling C. A gets 0 and B gets 1. B's empty
	   // child call returns 2, and B's empty sibling call returns 3, which becomes A's result. C
	   // then gets 4.
	   level = insertNodes(node, childrenNode, valueField, descriptionField, level+1, level);
	   DBConnection.close(childrenNode);
		      
	   //insere meus irmaos do mesmo level
	   level = insertNodes(node, rs, valueField, descriptionField, level+1, parentLevel);	  
   }
	   return level;
   }

  @Override
  protected void setZIndexJS(){

  } 
  
  //no caso do segundo nível depois do primeiro então, passar auto pai como criterio para pegar os registros    
  public ResultSet getResultsetFiltered(WFRComponent comp, Object imAsACriteria) throws Exception {	
	PreparedSQL parsedSQL = data.parseParams(comp.getProperty(ComponentProperty.SQL),this.rs,this.request);	
	
	String params = comp.getProperty(ComponentProperty.PARAMETROS);
	Criteria nodeCriteria = null;

	
	if(imAsACriteria instanceof Criteria)
		nodeCriteria = (Criteria) imAsACriteria;
	else if(imAsACriteria == null){
		if(params.length() > 0)
			nodeCriteria = new Criteria(params, this.rs, data,request);
		else{
			nodeCriteria = new Criteria();
			// When the parent field is known to the SQL metadata, its real field name is used in
			// the criteria instead of the configured name.
			if(comp.containsSQLMetaData(comp.getProperty(ComponentProperty.CAMPO_PAI)))
				nodeCriteria.addItem(comp.getSQLMetaData(comp.getProperty(ComponentProperty.CAMPO_PAI)).getRealField(), null);
			else
				nodeCriteria.addItem(comp.getProperty(ComponentProperty.CAMPO_PAI), null);
		}
	}else{
		nodeCriteria = new Criteria();
		if(comp.containsSQLMetaData(comp.getProperty(ComponentProperty.CAMPO_PAI)))
			nodeCriteria.addItem(comp.getSQLMetaData(comp.getProperty(ComponentProperty.CAMPO_PAI)).getRealField(), imAsACriteria);
		else
			nodeCriteria.addItem(comp.getProperty(ComponentProperty.CAMPO_PAI), imAsACriteria);
	}
	
    return data.search(this.rs ,parsedSQL, nodeCriteria, "AND", false, null , 1,data.connection(comp.getProperty(ComponentProperty.FONTEDEDADOS)),request);
  }
   
  /**
   * A non-empty levels property switches to component-based levels. Otherwise the simple tree
   * starts from null criteria, which selects root rows.
   */
  protected void loadTreeView() throws Exception{ 
	   String levels = component.getProperty(ComponentProperty.NIVEIS);
	   if(levels != null && !levels.isEmpty())
		   handleComponentsLevels(levels);
	   else
		   buildSimpleTreeView(null);
  }
    
    @Override
    public void processEvents() throws Exception {
        // The parent's events are processed first. Each list is then processed before any of the
        // JavaScript events are emitted.
        super.processEvents();
        processEvents(a.a(""), this.onBeforeOpenList);
        processEvents(a.a(""), this.onAfterOpenList);
        processEvents(a.a(""), this.onBeforeCloseList);
        processEvents(a.a(""), this.onAfterCloseList);
        doJsEvent(a.a(""), this.onBeforeOpenList);
        doJsEvent(a.a(""), this.onAfterOpenList);
        doJsEvent(a.a(""), this.onBeforeCloseList);
        doJsEvent(a.a(""), this.onAfterCloseList);
    }
    
    private String toJavascript(String text){
    	// Null becomes an empty string, and other text is trimmed before escaping. For example `"
    	// Root "` is passed on as `"Root"`.
    	return text==null? "" : Functions.stringToJs(text.trim());
    }

    /**
     * Runs the parsed SQL on the component's data source with no parent or dependency criteria, so
     * every row the query returns is included.
     */
    public ResultSet getResultset() throws Exception {
        PreparedSQL parsedSQL = data.parseParams(component.getProperty(ComponentProperty.SQL),rs,request);
        return data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet(parsedSQL);
    }
    
    @Override
    public void innerHTML(WFRPrintWriter pw, String filter) throws Exception {
    	// The tree is reloaded when it has dependencies or the filter is empty or equals one
    	// marker string, and only if the filter does not equal the second marker. Output goes to
    	// `out`, not to `pw`.
    	if((hasDependence) || (filter != null && (filter.equals("") || filter.equals(a.a("")))))
    		if(filter == null || !filter.equals(a.a("")))
			{
				out.println(a.a("")+component.getCode()+a.a(""));
				out.println(a.a("")+component.getCode()+a.a("")+ 
		    			WFRAppearance.getColor(component.getProperty(ComponentProperty.COR_ELEMENTO_ATIVO))+
						a.a(""));
				loadTreeView();
    	}
    }
       
  
    public void buildSimpleTreeView(Criteria critBuscaRegInicial) throws Exception{
    	// This local `rs` hides the element's field; the field is still what
    	// `getResultsetFiltered` uses for parameter parsing.
    	ResultSet rs = getResultsetFiltered(component,critBuscaRegInicial);
    	String valueField = component.getProperty(ComponentProperty.CAMPO_CHAVE);
        String descriptionField = component.getProperty(ComponentProperty.CAMPO_LISTA);
    	out.println(a.a("")+component.getCode()+a.a(""));
    	out.println(a.a(""));
    	out.println(a.a(""));
	    // Deferred loading writes only the rows of the first result through `insertSingleNode`.
	    // Otherwise the full tree is written recursively, starting at level 0 with no parent.
	    if(component.getPropertyAsBool(ComponentProperty.CARGA_POSTERGADA)){
	    	while(rs.next())
	    		insertSingleNode(rs, component.getProperty(ComponentProperty.CAMPO_CHAVE), component.getProperty(ComponentProperty.CAMPO_LISTA));
	    }else
			insertNodes(component, rs, valueField, descriptionField, 0, -1);
	    // Only the outer result set is closed here. The child result sets are closed inside
	    // `insertNodes` and `insertSingleNode`.
	    DBConnection.close(rs);
    }
  
}
