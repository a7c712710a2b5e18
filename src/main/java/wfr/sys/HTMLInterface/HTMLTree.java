/*
 * Writes a menu tree to a character stream as one printed line per menu entry. The lines are
 * framed by fixed header lines, which carry the skin directory and system code, and by fixed
 * closing lines. design walks the top-level menus and hands each enabled folder's children to
 * designSubFolders, which recurses depth-first. The fields parentCode and indexMenu are shared
 * across the recursion: indexMenu numbers folder rows in the order they are written, and
 * parentCode holds the code of the enclosing menu. setAccess should be called before design,
 * because access controls visibility and stays null otherwise.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRMenu;
import wfr.com.WFRMenuItem;
import wfr.com.WFRMenuReport;
import wfr.com.WFRMenuSeparator;
import wfr.com.WFRSystem;
import wfr.util.Functions;

/**
 * <p>Titre : HTMLTree</p>
 * <p>Description : Classe responsável pela geração do JavaScript com as variáveis para o menu em árvore</p>
 */

public class HTMLTree
{
  private WFRSystem sys;
  private PrintWriter out;

  /**
   * Code of the menu whose children are being written; every row includes it, and design resets it
   * to empty for each top-level entry.
   */
  private String parentCode = "";
  private AccessType access;
  private HTMLInterface htmlInterface;
  /**
   * Next folder number. It starts at 1, grows by one after each folder row, and is not reset by
   * design, so a second call continues the numbering.
   */
  private int indexMenu = 1;
  
  /**
   * Writes the rows for one level of submenus and recurses into each enabled child that has
   * submenus of its own. parentIndex is the number the caller gave the enclosing folder: design
   * writes a folder with indexMenu 1 and then raises it to 2, so here parentIndex is 1.
   */
  @Deprecated
  private void designSubFolders(java.util.List menus, Counter counter, boolean principal) throws Exception
  {
    int indSub = 0;

    counter.inc();
    int parentIndex = indexMenu - 1;
    // Saved because a recursive call below overwrites parentCode; restoring it at the top of each
    // pass keeps every sibling pointing at this level's folder.
    String folderCode = parentCode;
    for (int i = 0; i < menus.size(); i++, indSub = i)
    {
      parentCode = folderCode;

      WFRMenu menu = (WFRMenu)menus.get(indSub);

      // When the trimmed description matches the fixed text, the entry is handled as a new
      // WFRMenuSeparator by the type checks below.
      if (menu.getDescription().trim().equals(a.a("")))
        menu = new WFRMenuSeparator();

      // Access Permission Per User
      WFRAccessPermission ap = menu.getPermission(htmlInterface.getAcessUser(), sys.getAccess());
      boolean visible = ap.getVisible();

      // A manager-only menu is hidden from non-managers, and a menu with access mode set is hidden
      // unless access is PERMISSION; in PERMISSION mode every entry is written anyway.
      if ( menu.getManager() && !htmlInterface.isManager() )
        visible = false;
      if ( menu.getAccessMode() && (access != AccessType.PERMISSION) )
        visible = false;

      if ( visible || (access == AccessType.PERMISSION) )
      {
    	boolean disabled = false;
    	  
        // Outside PERMISSION mode, a menu that is not enabled or is read-only is still written,
        // but disabled blocks the recursion into its children.
        if ( (ap.getEnabled() == false) || (ap.getReadOnly() == true) )
          if ( access != AccessType.PERMISSION ) disabled = true; // O Folder não deve se habilitado se não tem privilégios.
        
        if ( (access == AccessType.PERMISSION) && sys.getAccess().hasMenuRestrictions(menu.getCode()) )
        {
        }
        
        if (menu instanceof WFRMenuItem)
        {
          WFRMenuItem mAux = (WFRMenuItem)menus.get(indSub);

          // A leaf row refers to the enclosing folder by parentIndex and takes no number of its
          // own.
          if (mAux.getSubMenus().size() == 0)
          {
            out.println(a.a("") + parentIndex +
              a.a("") + Functions.stringToJs(mAux.getDescription()) + a.a("") + mAux.getCode() +
              a.a("") + parentCode + a.a("") +
              Functions.stringToJs(mAux.getDescription().replace(a.a(""), a.a(""))) + a.a(""));
          } else
          {
            // Coloca o nó pai onde é a posição do nó detalhe
            out.println(a.a("") + indexMenu + a.a("") + parentIndex +
              a.a("") + Functions.stringToJs(mAux.getDescription()) + a.a("") + mAux.getCode() +
              a.a("") + parentCode + a.a("") +
              Functions.stringToJs(mAux.getDescription().replace(a.a(""), a.a(""))) + a.a(""));
            // Only folder rows consume a number, so the next folder at any depth gets the
            // following value.
            indexMenu++;
          }

          // Coloca os nós filho
          if (mAux.getSubMenus().size() > 0)
          {
            
            if ( disabled == false )
            {
               // The child rows get this item's code as their parent code; the loop restores
               // parentCode on its next pass.
               parentCode = mAux.getCode();
               designSubFolders(mAux.getSubMenus(), counter, false);
            }
            
          }
        } else if (menu instanceof WFRMenuSeparator)
        {
          WFRMenuSeparator mAux = (WFRMenuSeparator)menus.get(indSub);
          // A separator row uses indexMenu - 1, the most recently assigned folder number, and is
          // followed by an extra fixed line.
          out.println(a.a("") + (indexMenu - 1) +
            a.a("") + mAux.getCode() + a.a("") + parentCode + a.a(""));
          out.println(a.a(""));
        } else if (menu instanceof WFRMenuReport)
        {
          WFRMenuReport mAux = (WFRMenuReport)menus.get(indSub);

          // Same layout as the item branch, except that a report leaf is followed by an extra
          // fixed line.
          if (mAux.getSubMenus().size() == 0)
          {
            out.println(a.a("") + parentIndex +
              a.a("") + Functions.stringToJs(mAux.getDescription()) + a.a("") + mAux.getCode() +
              a.a("") + parentCode + a.a("") +
              Functions.stringToJs(mAux.getDescription().replace(a.a(""), a.a("")))
              + a.a(""));
            out.println(a.a(""));
          } else
          {
            out.println(a.a("") + indexMenu + a.a("") + parentIndex +
              a.a("") + Functions.stringToJs(mAux.getDescription()) + a.a("") + mAux.getCode() +
              a.a("") + parentCode + a.a("") +
              Functions.stringToJs(mAux.getDescription().replace(a.a(""), a.a(""))) + a.a(""));
            indexMenu++;
          }

          if (mAux.getSubMenus().size() > 0)
          {
            
            if ( disabled == false )
            {
               parentCode = mAux.getCode();
               designSubFolders(mAux.getSubMenus(), counter, false);
            }
            
          }
        }
      }
    }
  }

  /**
   * Wraps the writer in the PrintWriter that all output goes through; access is left unset here.
   */
  @Deprecated
  public HTMLTree(HTMLInterface htmlInterface, WFRSystem system, Writer out)
  {
    this.out = new PrintWriter(out);
    this.htmlInterface = htmlInterface;
    this.sys = system;
  }

  /**
   * Top-level entries follow the same visibility and disabled rules as in designSubFolders, but
   * the blank-description separator substitution is not applied at this level.
   */
  @Deprecated
  public void design(java.util.List menus) throws Exception
  {
    int indSub = 0;

    out.println("");
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a("") + htmlInterface.getSkin().getDir() + a.a(""));
    out.println(a.a("") + htmlInterface.getSystem().getCode() + a.a(""));

    Counter counter = new Counter(0);
    for (int i = 0; i < menus.size(); i++, indSub = i)
    {
      parentCode = "";

      WFRMenu menu = (WFRMenu)menus.get(indSub);

      WFRAccessPermission ap = menu.getPermission(htmlInterface.getAcessUser(), sys.getAccess());
      boolean visible = ap.getVisible();

      if ( menu.getManager() && !htmlInterface.isManager() )
        visible = false;
      if ( menu.getAccessMode() && (access != AccessType.PERMISSION) )
        visible = false;

      if ( visible || (access == AccessType.PERMISSION) )
      {
    	boolean disabled = false;  
          
        if ( (ap.getEnabled() == false) || (ap.getReadOnly() == true) )
         if ( access != AccessType.PERMISSION ) disabled = true; // O Folder não deve se habilitado se não tem privilégios.

        // Only an enabled top-level menu with submenus becomes a numbered folder. An empty or
        // disabled one is written as a plain row without a number, and its children are skipped.
        if (menu.getSubMenus().size() > 0 && disabled == false)
        {
          out.println(a.a("") + indexMenu + a.a("") + Functions.stringToJs(menu.getDescription()) + a.a("") + menu.getCode() +
            a.a("") + parentCode + a.a("") +
            Functions.stringToJs(menu.getDescription().replace(a.a(""), a.a("")))
            + a.a(""));
          indexMenu++;
          
          parentCode = menu.getCode();
          designSubFolders(menu.getSubMenus(), counter, true);
        } else
        {
          out.println(a.a("") + Functions.stringToJs(menu.getDescription()) + a.a("") + menu.getCode() +
            a.a("") + parentCode + a.a("") +
            Functions.stringToJs(menu.getDescription().replace(a.a(""), a.a("")))
            + a.a(""));
        }
      }
    }

    // Closing lines, written after all entries.
    out.println(a.a(""));
    out.println(a.a(""));
    out.println("");
  }


  /**
   * In PERMISSION mode every menu is written regardless of visibility and no folder is disabled.
   * Any other value, or none, applies the user's permissions.
   */
  public void setAccess(AccessType access) 
  {
    this.access = access;
  }


  /**
   * <p>Classe utiiza para o contador do atributo do objeto.</p>
   */
  @Deprecated
  private class Counter
  {
    /**
     * Kept in an object so that every recursive call of designSubFolders increments the same
     * shared value.
     */
    private int value;

    public Counter(int v)
    {
      value = v;
    }

    @Deprecated
    public void inc() { value++; }

    @Deprecated
    public int getValue() { return value; }

    @Deprecated
    public void setValue(int v) { value = v; }
  }

} // End of HTMLTree Class
