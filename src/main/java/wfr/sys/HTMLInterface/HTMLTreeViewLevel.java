/*
 * Describes one level of a tree view built from a query and writes its nodes as printed lines. The
 * constructor reads the query, key field, list field, parameters, recursive flag and parent field
 * from the component's properties, and the setters can replace them. designLevel gets this level's
 * rows through the owning HTMLTreeview, which must be set with setTree first. insertNodes then
 * writes each row and, level by level from the children list, the rows of the next level filtered
 * by the current row.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.util.Functions;

public class HTMLTreeViewLevel extends HTMLElement
{
  private static final long serialVersionUID = 1L;

  private String parameter;
  private String SQL; 
  private String description;
  private String key;
  private String selfRelationship;
  private HTMLTreeview tree;  
  
  private boolean recursive;
  
  public void setParameter(String parameter)
  {
    this.parameter = parameter;
  }

  public HTMLTreeViewLevel(HTMLInterface htmlInterface, WFRData data,
                        WFRSystem sys, WFRComponent component, ResultSet rs,
                        PrintWriter out) throws Exception
  {
    super(htmlInterface, data, sys, component, rs, out);
    
    this.SQL = component.getProperty(ComponentProperty.SQL);
    this.key = component.getProperty(ComponentProperty.CAMPO_CHAVE);
    this.description = component.getProperty(ComponentProperty.CAMPO_LISTA); 
    this.parameter = component.getProperty(ComponentProperty.PARAMETROS);  
    this.recursive = component.getPropertyAsBool(ComponentProperty.RECURSIVO);  
    this.selfRelationship = component.getProperty(ComponentProperty.CAMPO_PAI);
  }

  @Override
  public String getDescription()
  {
    return description;
  }
  
  public void setRecursive(boolean recursive)
  {
    this.recursive = recursive;
  }
  
  /**
   * Reads one row per call and recurses twice: first into the next level for the rows filtered by
   * this row, then into rs_parent again for the next sibling. It returns the first id not yet
   * used. For one row A with one child row B, A gets 0 and B gets 1; the child call returns 2, and
   * a further sibling of A would get 3.
   */
  public int insertNodes(WFRComponent parent, ResultSet rs_parent, String key_parent, String desc_parent, int parentCounter, int id, int pai_lastID, ArrayList children) throws SQLException, Exception
  {
    if ( rs_parent.next() )  {
      // A pai_lastID of -1 marks the top level, whose node line carries no parent id.
      if ( pai_lastID == -1 )
        out.println(a.a("") + id + a.a("") + toJs(rs_parent.getString(desc_parent)) + a.a(""));
      else
        out.println(a.a("") + id + a.a("") + pai_lastID + a.a("") + toJs(rs_parent.getString(desc_parent)) + a.a(""));
      
      // A null key or description reaches the output as the text null, because toJs passes null
      // through and string concatenation prints it.
      String desc  = rs_parent.getString(desc_parent);
      String chave = rs_parent.getString(key_parent);
         out.println(a.a("") +    toJs(chave)   + a.a(""));
         out.println(a.a("") +    toJs(desc)    + a.a(""));
         out.println(a.a("") +     id     + a.a(""));
         out.println(a.a("") +     id     + a.a(""));
         out.println(a.a("") +     id     + a.a(""));
         out.println(a.a("") +     id     + a.a(""));
      out.println(a.a("") +     id     + a.a(""));
      out.println(a.a("") +     id     + a.a(""));
      out.println(a.a("") +     id     + a.a(""));
      
      // children is indexed by level, so parentCounter + 1 selects the component for the rows
      // below this one; past the end, this row is a leaf.
      parentCounter = parentCounter + 1; 
      
      if ( parentCounter < children.size()) {
        WFRComponent child = (WFRComponent) children.get(parentCounter);
        ResultSet rs_child = tree.getResultsetFilteredByResultSet(child, rs_parent); 
        // The child rows get this row's id as their parent and start numbering at id + 1.
        id = insertNodes(child, rs_child, child.getProperty(ComponentProperty.CAMPO_CHAVE), child.getProperty(ComponentProperty.CAMPO_LISTA), parentCounter, id + 1, id, children);
        DBConnection.close(rs_child);
      }
      
      // Restores this row's level so that the sibling call stays on the same level.
      parentCounter = parentCounter - 1; 
      id = insertNodes(parent, rs_parent, key_parent, desc_parent, parentCounter, id  + 1, pai_lastID, children);
    
    }
    
    return id;  
  }  
  
  protected String toJs(String value)
  {
    return value == null ? null : Functions.stringToJs(value);
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public boolean isRecursive()
  {
    return recursive;
  }

  public void setSelfRelationship(String selfRelationship)
  {
    this.selfRelationship = selfRelationship;
  }

  public void setSQL(String SQL)
  {
    this.SQL = SQL;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public String getKey()
  {
    return key;
  }
  
  public HTMLTreeview getTree()
  {
    return tree;
  }

  public void setTree(HTMLTreeview tree)
  {
    this.tree = tree;
  }
  
  /**
   * Writes fixed opening lines naming the tree component. It then numbers this level's unfiltered
   * rows from 0 with no parent, using index 1 of children as the first level below them.
   */
  public void designLevel(ArrayList children) throws Exception
  {
    out.println(a.a("") + tree.component.getCode() + a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));

    ResultSet rs;
    rs = this.tree.getResultsetFilteredByResultSet(this.component, null);
    String key_parent  = this.component.getProperty(ComponentProperty.CAMPO_CHAVE);
    String desc_parent = this.component.getProperty(ComponentProperty.CAMPO_LISTA);
    this.insertNodes(this.component, rs, key_parent, desc_parent, 0, 0, -1, children);
    // Only the top result set is closed here; insertNodes closes each child result set it opens.
    DBConnection.close(rs);
  }

  public String getSQL()
  {
    return SQL;
  }

  public String getParameter()
  {
    return parameter;
  }
  
  public String getSelfRelationship()
  {
    return selfRelationship;
  }

}
