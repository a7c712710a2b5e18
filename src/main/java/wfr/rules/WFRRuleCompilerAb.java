/*
 * Compiles a rule, held as a JDOM element tree, into generated source text and hands the finished
 * text to the rule through setFunction. getFunction runs the whole pass in a fixed order. It first
 * scans ACTION for REFERENCE descendants to fill referenceMethods, then registers each PARAM in
 * input and each VAR in variable, and writes the header and declarations. It then walks ACTION
 * through parseAction and finally writes one block per referenceMethods key through parseMethod.
 * Each element kind has its own parse method that writes into a caller-supplied StringBuilder and
 * recurses into nested ACTION children. SQL constants go through a separate family of methods that
 * gather bound values into string lists, and subclasses supply the statement-specific hooks.
 * Nothing in this class clears classContent, the maps or the ID counters, so state builds up
 * across calls on one instance.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.filter.Filter;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Resources;

public abstract class WFRRuleCompilerAb implements RulesConstants {

  protected static final String EBF_SQLFIELD = "";

  protected static final String EBF_SQLEOF_CLOSE_RS = "";

  protected static final String EBF_SQLFIELD_CLOSE_RS = "";

  /**
   * Same literal that parseExpression and parseFunction compare REALNAME against inline to pick
   * out the catch block, which parseFunction writes in full on its own.
   */
  protected static final String EBF_CATCH = "ebfCatch";

  protected static final String EBF_TRY = "";

  protected static final String EBF_SQLEOF = "";

  protected boolean developmentMode;

	/**
	 * Supplies resources, properties and the JS manager. getResources, parseCallRule and
	 * compileJavaFunction dereference it, so it must be assigned before any of them runs; nothing
	 * in this class assigns it.
	 */
	protected WFRSystem sys;

	/**
	 * Buffer for the whole generated unit. getFunction appends its header and reference blocks
	 * here, and parseAction appends here when called with a null body; getFunction passes the
	 * final contents to the rule.
	 */
	protected StringBuilder classContent;


	/**
	 * Keyed by trimmed REFERENCE component names. The value is true only when the reference is
	 * nested in a WHILE and the sibling list holding the first element with that name does not end
	 * in RULERETURN. parseAction and parseMethod also use the key set to decide which elements are
	 * emitted as reference calls, and getFunction iterates it to write one block per key.
	 */
	protected Map<String, Boolean> referenceMethods;
  
  /**
   * Rule currently being compiled. getFunction sets it first, and every parse method reads its
   * debug and profile flags; gerarMensagemErro reads its original name.
   */
  protected Rule rule;

	/**
	 * Maps an upper-cased, trimmed PARAM name to the generated expression for that parameter's
	 * index. Parse methods check this map before variable, so a parameter wins over a variable
	 * with the same name.
	 */
	protected Map<String, String> input;
  
  /**
   * Maps an upper-cased, trimmed VAR name to its indexed slot expression, filled while getFunction
   * writes the variable initialisers.
   */
  protected Map<String, String> variable;
  
	/**
	 * Used with getDescendants, which searches at any depth; it accepts only Element nodes whose
	 * name is exactly REFERENCE.
	 */
	protected static final Filter REFERENCE_FILTER = new Filter() {

		private static final long serialVersionUID = -3284148973111107129L;

		public boolean matches(Object param) {
			if (!(param instanceof Element)) {
				return false;
			}
			Element elm;
			return (elm = (Element) param) != null
			&& elm.getName().equals( "REFERENCE" );
		}
	};
  
	/**
	 * Backing counter for getParamID. It starts at 0 and only grows.
	 */
	protected int parameterNum;

  /**
   * Backing counter for getActivityID, with the same pre-increment rule as parameterNum.
   */
  protected int activityNum;

	/**
	 * Starts with an empty buffer and empty maps. referenceMethods is wrapped with
	 * Collections.synchronizedMap, and both name maps are TreeMaps, so their keys iterate in
	 * sorted order.
	 */
	public WFRRuleCompilerAb() {
		classContent = new StringBuilder();
		input = new TreeMap<String, String>();
		variable = new TreeMap<String, String>();
		referenceMethods = Collections
		.synchronizedMap( new HashMap<String, Boolean>() );
	}

	/**
	 * Writes a description as a block in code, one output line per input line, each prefixed by
	 * tab. A null tab is treated as empty. A null or blank description writes nothing, so callers
	 * can pass an attribute value straight in without checking it. The text is trimmed and passed
	 * through a regular-expression replacement before it is split on newlines.
	 */
	protected void insertComment(StringBuilder code, String description,
	                             String tab) {
		if (tab == null) {
			tab = "";
		}
		if (description == null || description.trim().length() == 0) {
			return;
		}
		description = description.trim();
		// replaceAll compiles its first argument as a regular expression, so the pattern is
		// matched as a regex, not as literal text.
		description = description.replaceAll( a.a(""), "" );
		String[] commentArray = description.split( "\n" );
		int counter = 1;
		// The block always starts on a fresh line, whatever was last appended to code.
		appendNewLine( code );
		code.append( tab ).append( a.a("") );
		appendNewLine( code );
		for (String line : commentArray) {
			code.append( tab ).append( a.a("") ).append(
			                                   line );
			if (counter++ < commentArray.length) {
				code.append( a.a("") );
			}
			appendNewLine( code );
		}
		code.append( tab ).append( a.a("") );
		appendNewLine( code );
		return;
	}

	/**
	 * Never returns normally. It always throws a WFRRuleException built from the element's
	 * DESCRIPTION and COMPONENTNAME and the rule's original name, so callers rely on it to stop
	 * the branch it sits in. rule must be set before it is called.
	 */
	protected void gerarMensagemErro(Element elm, ExceptionMessage message) throws Exception {
		String description = elm.getAttributeValue( "DESCRIPTION" );
		String componentName = elm.getAttributeValue( "COMPONENTNAME" );
		throw new WFRRuleException( message, rule.getNomeOriginal(), componentName, description );
	}

	/**
	 * Goes through sys, so it fails until sys has been assigned.
	 */
	protected Resources getResources() {
		return sys.getResources();
	}

  /**
   * Builds the complete generated text for currentRule and stores it with setFunction; packageName
   * and paramString are spliced into header fragments. The order of steps matters.
   * referenceMethods is filled before anything is parsed because parseAction and parseMethod
   * consult it, and PARAM and VAR names are registered before ACTION is walked so that name
   * lookups resolve. The root must have an ACTION child, because that child is dereferenced
   * without a check.
   */
  public void getFunction(Rule currentRule, String packageName, String paramString) throws Exception {
    
    this.rule = currentRule;

		Element mainElm = currentRule.getRoot();
		
		Iterator iter;
    String nameElm;
    Element elm;
    List nodesList;
		Element element;
		int counter;
		
    // First pass over ACTION. Every REFERENCE found at any depth gets an entry, and references
    // without a COMPONENTNAME are skipped.
    elm = mainElm.getChild( "ACTION" );
    iter = elm.getDescendants( REFERENCE_FILTER );
    while (iter.hasNext()) {
      elm = (Element) iter.next();
      if ((nameElm = elm.getAttributeValue( "COMPONENTNAME" )) != null) {
        // A repeated name overwrites the earlier entry, so the flag from the last REFERENCE with
        // that name wins. The lookup in isReturnLastReferenceElement uses the untrimmed name.
        referenceMethods.put( nameElm.trim(), descendantFromLoop( elm )
                              && !isReturnLastReferenceElement( mainElm,
                                                                nameElm ) );
      }
    }

    // Holds return and parameter declarations now; the text is spliced into classContent later,
    // after the header lines.
    StringBuilder declaration = new StringBuilder();
    element = mainElm.getChild( "DECLARERETURN" );
    if (element != null) {
      // A DECLARERETURN element must carry a TYPE attribute, since trim is called on it directly.
      // A blank TYPE adds nothing.
      if (element.getAttributeValue( "TYPE" ).trim().length() > 0) {
        appendTab( 2 , declaration );
        declaration.append( a.a("") ).append(
                                         element.getAttributeValue( "TYPE" ) ).append( a.a("") );
        appendNewLine( 1, declaration );
      }
    }
    // Each PARAM is registered under its text with an accessor built from a prefix and its
    // zero-based position. Three PARAM elements get indexes 0, 1 and 2 in document order, and the
    // same index appears in the declaration line written next.
    nodesList = mainElm.getChildren( "PARAM" );
    for (counter = 0; counter < nodesList.size(); counter++) {
      element = (Element) nodesList.get( counter );
      putInput( element.getValue(), a.a("") + counter + "]" );
      appendTab( 2, declaration );
      declaration.append( a.a("") ).append(
                                       element.getAttributeValue( "TYPE" ) ).append( a.a("") );
      appendNewLine( declaration );
    }
    // The list stays in document order. The name array, the mapping notes, the slot count and the
    // initialisers below all walk this same list, so a variable's index agrees everywhere it
    // appears.
    List vars = mainElm.getChildren( "VAR" );

    classContent.append( a.a("") ).append( packageName ).append( a.a("") );
    appendNewLine( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    // The rule description becomes a comment block placed just before the fragment that carries
    // the rule name, packageName and paramString.
    insertComment( classContent, currentRule.getDescricao(), "" );
    classContent.append( a.a("") ).append( currentRule.getNome() )
    .append( a.a("") ).append( packageName ).append(
                                                   a.a("") ).append( paramString ).append( a.a("") );
    appendNewLine( 2, classContent );
    appendTab( classContent );
    classContent.append( a.a("") ).append( currentRule.getNome() )
    .append( a.a("") );
    appendNewLine( classContent );
    appendTab( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    appendTab( classContent );
    classContent.append( a.a("") ).append(
                                          currentRule.getNome() );
    classContent.append( a.a("") );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    appendTab( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    appendTab( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    appendTab( classContent );
    // The note text comes from getResources under INFO_DEFINE_RULENAME_VARS_PARAMS, not from a
    // literal.
    classContent.append( a.a("") ).append(
                                          getResources().getString( ExceptionMessage.INFO_DEFINE_RULENAME_VARS_PARAMS ) );
    appendNewLine( classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    // Declarations collected before the header was written go in here.
    classContent.append( declaration );
    appendTab( 2, classContent );
    // getArray writes VAR names as one escaped list; the next statement does the same for PARAM
    // names, in the same order as their indexes.
    classContent
    .append( a.a("") + getArray( vars ) + a.a("") );
    appendNewLine( classContent );
    appendTab( 2, classContent );
    classContent
    .append( a.a("") + getArray( nodesList ) + a.a("") );
    appendNewLine( classContent );
    appendTab( 2, classContent );
    // The original rule name is escaped through Functions.stringToJava before it is placed in the
    // fragment.
    classContent.append( a.a("") + Functions.stringToJava( rule.getNomeOriginal() )
                         + a.a("") );
    appendNewLine( classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    
    // Written only when there are variables. Each line pairs a zero-based index with the
    // variable's text, e.g. index 0 with the first VAR.
    if (vars.size() > 0) {
      appendTab( classContent );
      classContent.append( a.a("") ).append(
                                            getResources().getString( ExceptionMessage.INFO_COMPILER_VARIABLES_MAPPING ) ).append( a.a("") );
      appendNewLine( classContent );
      for (counter = 0; counter < vars.size(); counter++) {
        elm = (Element) vars.get( counter );
        appendTab( classContent );
        classContent
        .append( a.a("") ).append( a.a("") ).append(
                                               counter ).append( a.a("") ).append(
                                                                                  elm.getValue() );
        appendNewLine( classContent );
      }
    }
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    // For each PARAM, the INFO_COMPILER_INPUT_EQUAL resource is formatted with a fragment that
    // carries the same index that was registered in input.
    if (nodesList.size() > 0) {
      for (counter = 0; counter < nodesList.size(); counter++) {
        element = (Element) nodesList.get( counter );
        appendTab( classContent );
        classContent.append( a.a("") ).append(
                                              element.getValue() ).append( a.a("") );
        classContent
        .append( getResources().getString(
                                          ExceptionMessage.INFO_COMPILER_INPUT_EQUAL,
                                          a.a( "" ) + counter + "]" ) );
        appendNewLine( classContent );
      }
    }
    
    // HEADER is optional. AUTHOR and DATE are each written only when the child exists and its text
    // is not blank after trimming.
    if ((element = mainElm.getChild( "HEADER" )) != null) {
      Element child;
      String data;
      if ((child = element.getChild( "AUTHOR" )) != null
          && (data = child.getValue()) != null
          && data.trim().length() > 0) {
        appendTab( classContent );
        classContent.append( a.a("") ).append( data.trim() );
        appendNewLine( classContent );
      }
      if ((child = element.getChild( "DATE" )) != null
          && (data = child.getValue()) != null
          && data.trim().length() > 0) {
        appendTab( classContent );
        classContent.append( a.a("") ).append( data.trim() );
        appendNewLine( classContent );
      }
    }
    
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    
    // In profile mode, parseProfileFlowStart writes its fragments before the variable setup and
    // parseProfileFlowEnd writes its fragments after the ACTION body, both at tab(2).
    if (currentRule.isProfileMode()) {
      parseProfileFlowStart( tab( 2 ), classContent );
    }
    appendTab( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    
    appendTab( 2, classContent );
    // The slot count is vars.size(), so a rule with no VAR still writes this fragment, with 0.
    classContent.append( a.a("") + vars.size() + a.a("") );
    appendNewLine( 2, classContent );
    
    appendTab( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    
    appendTab( 2, classContent );
    classContent.append( a.a("") );
    appendNewLine( classContent );
    
    // The blank line is added only when initialisers follow. The loop omits the newline after the
    // last initialiser, and the appendNewLine after the loop supplies it.
    if (vars.size() > 0) appendNewLine( classContent );
    for (int i = 0; i < vars.size(); i++) {
      elm = (Element) vars.get( i );
      String type = elm
      .getAttributeValue( "TYPE" );
      // The declared TYPE is normalised with reduceVariable before matching. A type that matches
      // none of the named branches falls to the final else and still gets an initialiser.
      type = RulesFunctions.reduceVariable( type, true );
      // The slot expression is registered in variable under the VAR text, so later lookups by that
      // name return it.
      String value = a.a("") + i + "]";
      putVariable( elm.getValue(), value );
      appendTab( 2, classContent );
      // Each branch writes the slot expression followed by an initialiser fragment for that type.
      // The shared closing fragment is appended after the chain.
      if ("INTEIRO".equals( type )) {
        classContent.append( value ).append( a.a("") );
      }
      else if ("FRACIONADO".equals( type ) || "NUMERO".equals( type )) {
        classContent.append( value ).append( a.a("") );
      }
      else if ("DATA".equals( type )) {
        classContent.append( value ).append(
                                            a.a("") );
      }
      else if ("HORA".equals( type )) {
        classContent.append( value ).append(
                                            a.a("") );
      }
      else if ("LOGICO".equals( type )) {
        classContent.append( value ).append(
                                            a.a("") );
      }
      else if ("LETRAS".equals( type ) || "CAMPO".equals( type )
              || "COMPONENTE".equals( type )
              || "".equals( type ) || "FORMULARIO".equals( type )
              || "".equals( type )) {
        classContent.append( value ).append( a.a("") );
      }
      else if ("TABELA".equals( type )) {
        classContent.append( value ).append(
                                            a.a("") );
      }
      else {
        classContent.append( value ).append(
                                            a.a("") );
      }
      classContent.append( a.a("") );
      if (i < vars.size() - 1) appendNewLine( classContent );
    }
    appendNewLine( classContent );
    
    // In debug mode a fixed comment and fragment come before the body.
    if (currentRule.isDebugMode()) {
      insertComment( classContent, a.a(""), tab( 2 ) );
      appendTab( 2, classContent );
      classContent.append( a.a("") );
      appendNewLine( 2, classContent );
    }
    // Main body. parseAction is called with a null body, so each top-level element is rendered on
    // its own and appended to classContent.
    elm = mainElm.getChild( "ACTION" );
    parseAction( elm, tab( 2 ), null );
    appendNewLine( classContent );
    if (currentRule.isProfileMode()) {
      parseProfileFlowEnd( tab( 2 ), classContent );
    }
    
    appendTab( classContent );
    classContent.append( a.a("") );
    appendNewLine( 2, classContent );
    
    // Iterates in HashMap order, so the order of blocks in the output does not follow document
    // order. Each block wraps the text from parseMethod and gets an extra fragment when the key's
    // flag is true.
    for (Iterator it = referenceMethods.keySet().iterator(); it.hasNext();
    ) {
      nameElm = (String) it.next();
      appendTab( classContent );
      classContent.append( a.a("") ).append(
                                            nameElm ).append( a.a("") );
      appendNewLine( classContent );
      classContent.append( parseMethod( mainElm, nameElm, tab( 2 ) ) );
      if (referenceMethods.get( nameElm ).booleanValue()) {
        appendNewLine( classContent );
        appendTab( 2, classContent );
        classContent
        .append( a.a("") );
        appendNewLine( classContent );
      }
      appendTab( classContent );
      classContent.append( a.a("") );
      appendNewLine( 2, classContent );
    }
    // Closing fragment, written after all reference blocks.
    classContent.append( a.a("") );
    
    currentRule.setFunction( classContent.toString() );

	}

	/**
	 * Keys are upper-cased and trimmed on both put and get, so lookup ignores case and surrounding
	 * spaces: a PARAM named " Total " is found by getInput("total"). A null key throws.
	 */
	protected String getInput(String key) {
		return input.get( key.toUpperCase().trim() );
	}

  protected void putInput(String key, String value) {
		input.put( key.toUpperCase().trim(), value );
	}

  /**
   * Same normalisation as getInput, applied to variable.
   */
  protected String getVariable(String name) {
    return variable.get( name.toUpperCase().trim() );
  }

  protected void putVariable(String key, String value) {
    variable.put( key.toUpperCase().trim(), value );
  }
  
  /**
   * Builds a single list from the element texts. It writes an opening fragment, then each value
   * escaped with textToString and wrapped, with a separator before every item except the first,
   * then a closing fragment. An empty list yields only the opening and closing fragments.
   */
  protected String getArray(List<Element> nodeList) {
		String result = a.a("");
		for (int i = 0; i < nodeList.size(); i++) {
			Element elm = nodeList.get( i );
			if (i != 0) result = result + a.a("");
			result = result + a.a("")
			+ textToString( elm.getValue() ) + a.a("");
		}
		result = result + a.a("");
		return result;
	}

  /**
   * Walks up from elm's parent and returns true as soon as an ancestor is named WHILE; reaching
   * the root returns false. elm itself is never tested, so a WHILE element alone does not count as
   * inside a loop.
   */
  protected boolean descendantFromLoop(Element elm) {
		Element parent, nivel;
		for (parent = elm.getParentElement(), nivel = parent; parent != null;) {
			if ("WHILE".equals( nivel.getName() )) return true;
			parent = nivel.getParentElement();
			nivel = parent;
		}
		return false;
	}

  /**
   * Finds the first element under ACTION, of any name, whose COMPONENTNAME equals referenceName
   * exactly. It then reports whether that element's parent ends with a RULERETURN child. For
   * siblings REFERENCE, EXPRESSION, RULERETURN the result is true. When nothing matches, the
   * result is false.
   */
  protected boolean isReturnLastReferenceElement(Element mainElement,
                                                 String referenceName) {
		Iterator iter = mainElement.getChild( "ACTION" ).getDescendants(
		                                                              getReferenceNameFilter( referenceName ) );
		if (iter.hasNext()) {
			Element elm = ((Element) iter.next()).getParentElement();
			List list = elm.getChildren();
			elm = (Element) list.get( list.size() - 1 );
			return elm.getName().equals( "RULERETURN" );
		}
		return false;
	}

	/**
	 * Matches any element, whatever its tag, whose COMPONENTNAME equals referenceName. The
	 * comparison is case-sensitive and does not trim.
	 */
	private Filter getReferenceNameFilter(final String referenceName) {
		return new Filter() {

			private static final long serialVersionUID = -1305757376895372238L;

			public boolean matches(Object param) {
				if (!(param instanceof Element)) {
					return false;
				}
				Element elm;
				return (elm = (Element) param) != null
				&& referenceName.equals( elm.getAttributeValue( "COMPONENTNAME" ) );
			}
		};
	}

  /**
   * Copies text one character at a time, replacing each backslash, double quote and newline with
   * its own fragment. Every other character, including carriage returns and tabs, is copied
   * unchanged. A null text throws.
   */
  protected String textToString(String text) {
		StringBuilder result = new StringBuilder();
		char value;
		for (int i = 0, len = text.length(); i < len; i++) {
			value = text.charAt( i );
			if (value == '\\') {
				result.append( a.a("") );
			}
			else if (value == '"') {
				result.append( a.a("") );
			}
			else if (value == '\n') {
				result.append( a.a("") );
			}
			else {
				result.append( value );
			}
		}
		return result.toString();
	}

	/**
	 * Pre-increment, so the first call returns PARAM1 and the next PARAM2.
	 */
	protected String getParamID() {
		return "PARAM" + (++parameterNum);
	}

	/**
	 * Same scheme with its own counter: ACTIVITY1, ACTIVITY2 and so on.
	 */
	protected String getActivityID() {
		return "ACTIVITY" + (++activityNum);
	}

	/**
	 * Starts at the first element under ACTION, in document order, whose COMPONENTNAME is
	 * referenceName, and renders it and the siblings after it. Returns an empty string when no
	 * element matches.
	 */
	public String parseMethod(Element mRule, String referenceName, String pad) throws Exception {
		String result = "";
		Iterator iter = mRule.getChild( "ACTION" ).getDescendants(
		                                                        getReferenceNameFilter( referenceName ) );
		if (iter.hasNext()) {
			Element elm = (Element) iter.next();
			result = parseMethod( elm, pad );
		}
		return result;
	}

	/**
	 * Renders start and every later sibling, in order, into a fresh buffer and returns its text.
	 * It stops early at the first later sibling whose COMPONENTNAME is a referenceMethods key:
	 * that sibling is written as a reference call and ends the block. Dispatch and the debug and
	 * profile wrappers match parseAction.
	 */
	public String parseMethod(Element start, String pad) throws Exception {
		StringBuilder body = new StringBuilder();
		// start must have a parent element. Its position is found by scanning the parent's
		// children with equals.
		List siblings = start.getParentElement().getChildren();
		int startIndex = 0;
		for (Iterator it = siblings.iterator(); it.hasNext();) {
			Element elm = (Element) it.next();
			if (elm.equals( start )) {
				break;
			}
			startIndex++;
		}
		boolean afterReference = false;
		for (int i = startIndex; i < siblings.size(); i++) {
			Element elmAux = (Element) siblings.get( i );
			String type = elmAux.getName();
			String name = elmAux.getAttributeValue( "COMPONENTNAME" );
			// && binds tighter than ||. A sibling counts as a reference if it is a REFERENCE
			// element, or if its name is a key and it comes after start; the start element itself
			// counts only when it is a REFERENCE.
			boolean isReference = referenceMethods.containsKey( name ) && i > startIndex
			|| "REFERENCE".equals( type );
			if (isReference) {
				parseReference( elmAux, pad, body );
				// A reference whose name is a key ends the block here. A REFERENCE element is
				// written and scanning goes on with afterReference set.
				if (referenceMethods.containsKey( name )) {
					return body.toString();
				}
				// afterReference suppresses a RULERETURN that directly follows a reference call.
				// Any other element clears it again.
				afterReference = true;
			}
			else {
				// REMARK never gets debug output. Profiling also skips RULERETURN, DECISION and
				// WHILE, whose own parse methods call their profile hooks at the right points
				// inside the construct.
				boolean debugable =
					(rule.isDebugMode() && !"REMARK".equals( type ));

				boolean profilable =
					(rule.isProfileMode() && !"REMARK".equals( type ) && !"RULERETURN".equals( type ) && !"DECISION".equals( type ) && !"WHILE".equals( type ));

				if (debugable) {
					parseDebug( elmAux, pad, body );
				}
				if (profilable) {
					parseProfileExpressionStart( elmAux, pad, body );
				}
				if ("EXPRESSION".equals( type )) {
					parseExpression( elmAux, pad, body );
				}
				else if ("DECISION".equals( type )) {
					parseDecision( elmAux, pad, body );
				}
				else if ("WHILE".equals( type )) {
					parseLoop( elmAux, pad, body );
				}
				else if ("ACTIVITY".equals( type )) {
					parseActivity( elmAux, pad, body );
				}
				else if ("CALLRULE".equals( type )) {
					parseCallRule( elmAux, pad, false, true, true, body );
				}
				else if ("RULERETURN".equals( type )) {
					if (!afterReference) {
						parseReturn( elmAux, pad, body );
					}
				}
				else if ("REMARK".equals( type )) {
					parseRemark( elmAux, pad, body );
				}
				else {
					// An unknown tag stops compilation with ERROR_RULE_UNKNOWN_TYPE.
					gerarMensagemErro( elmAux, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE );
				}
				if (profilable) {
					parseProfileExpressionEnd( elmAux, pad, body );
				}
				afterReference = false;
			}
		}
		return body.toString();
	}

  /**
   * Renders the children of an ACTION element in order. With a null body each child is built in
   * its own buffer and appended to classContent; otherwise output goes straight to body. A
   * REFERENCE child, or a child whose COMPONENTNAME is a reference key, is written as a reference
   * call and the method returns, so siblings after it are not rendered here.
   */
  public void parseAction(Element mAction, String pad, StringBuilder body) throws Exception {
		List list;
		Iterator iter;
		Element elmAux;
		String name, type;
		boolean isReference;
		if ((list = mAction.getChildren()) != null) {
			for (iter = list.iterator(); iter.hasNext();) {
				elmAux = (Element) iter.next();
				name = elmAux.getAttributeValue( "COMPONENTNAME" );
		    type = elmAux.getName();
		    
		    isReference = referenceMethods.containsKey( name )
        || "REFERENCE".equals( type );
    
		    // Without a target builder, each element gets its own buffer appended to the class content
		    boolean returnRule = body == null;
		    StringBuilder target;
		    if (returnRule) {
		      target = new StringBuilder();
		    }
		    else {
		      target = body;
		    }
		    
        if (isReference) {
		      // On the classContent path the reference call goes directly to classContent, not to
		      // the per-element buffer.
		      parseReference( elmAux, pad, returnRule ? classContent : body );
		      return;
        }
        
        boolean debugable = 
          (rule.isDebugMode() && !"REMARK".equals( type ));
        
        // Same exclusions as in parseMethod: REMARK, RULERETURN, DECISION and WHILE get no
        // expression profiling around them.
        boolean profilable =
          (rule.isProfileMode() && !"REMARK".equals( type ) && !"RULERETURN".equals( type ) && !"DECISION".equals( type ) && !"WHILE".equals( type ));

        if (debugable) {
          parseDebug( elmAux, pad, target );
        }
        if (profilable) {
          parseProfileExpressionStart( elmAux, pad, target );
        }
        if ("EXPRESSION".equals( type )) {
          parseExpression( elmAux, pad, target );
        }
        else if ("DECISION".equals( type )) {
          parseDecision( elmAux, pad, target );
        }
        else if ("WHILE".equals( type )) {
          parseLoop( elmAux, pad, target );
        }
        else if ("ACTIVITY".equals( type )) {
          parseActivity( elmAux, pad, target );
        }
        else if ("CALLRULE".equals( type )) {
          parseCallRule( elmAux, pad, false, true, true, target );
        }
        else if ("RULERETURN".equals( type )) {
          // Unlike parseMethod, this method always renders RULERETURN, because nothing here tracks
          // whether a reference came just before it.
          parseReturn( elmAux, pad, target );
        }
        else if ("REMARK".equals( type )) {
          parseRemark( elmAux, pad, target );
        }
        else {
          gerarMensagemErro( elmAux, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE );
        }
        if (profilable) {
          parseProfileExpressionEnd( elmAux, pad, target );
        }
        
        // The per-element buffer is flushed only after the profile end fragment, so an element's
        // debug, profile and body text reach classContent together.
        if (returnRule) {
          classContent.append( target );
        }
        
      }
		}
	}

	/**
	 * Renders a RULERETURN. It writes the description comment, the optional profile start, a
	 * leading fragment, the value, a closing fragment and a newline. Only the first child is read
	 * as the value. With no children a fixed fragment is written instead of a value. In profile
	 * mode the value is bracketed by parseProfileReturnEndOpen and parseProfileReturnEndClose.
	 */
	public void parseReturn(Element mReturn, String pad, StringBuilder body) throws Exception {
		insertComment( body, mReturn.getAttributeValue( "DESCRIPTION" ), pad );
		List children = mReturn.getChildren();
		if (rule.isProfileMode()) {
			parseProfileReturnStart( mReturn, pad, body );
		}
		body.append( pad );
		body.append( a.a("") );
		if (rule.isProfileMode()) {
			parseProfileReturnEndOpen( mReturn, body );
		}
		if (children != null && !children.isEmpty()) {
			Element element = (Element) children.iterator().next();
			String type = element.getName();
			if ("VARIABLE".equals( type )) {
				parseVariable( element, pad, body );
			}
			else if ("CONSTANT".equals( type )) {
				parseConstant( element, pad, body );
			}
			else if ("FUNCTION".equals( type )) {
				parseFunction( element, pad, body, false );
			}
			else if ("CALLRULE".equals( type )) {
				// A called rule used as the value is written inline: not as a function parameter,
				// with no params-first terminator and no leading pad.
				parseCallRule( element, pad, false, false, false, body );
			}
			else {
				gerarMensagemErro( mReturn, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE );
			}
		}
		else {
			body.append( a.a("") );
		}
		if (rule.isProfileMode()) {
			parseProfileReturnEndClose( mReturn, body );
		}
		body.append( a.a("") );
		appendNewLine( body );
	}

	/**
	 * Only elements that carry COMPONENTNAME produce output. A missing DESCRIPTION counts as
	 * empty, which suppresses the comment but still writes the line with the name and the
	 * description escaped by Functions.stringToJava.
	 */
	public void parseDebug(Element elm, String pad, StringBuilder body) throws Exception {
		Attribute componentName;
		if ((componentName = elm.getAttribute( "COMPONENTNAME" )) != null) {
			String description;
			if ((description = elm.getAttributeValue( "DESCRIPTION" )) == null) {
				description = "";
			}
			else {
				description = description.trim();
			}
			if (description.length() > 0) {
				insertComment( body, a.a("") + description, pad );
			}
			String name = componentName.getValue();
			body.append( pad );
			body.append( a.a("") ).append( name ).append( a.a("") );
			body.append( a.a("") ).append( Functions.stringToJava( description ) ).append( a.a("") );
			appendNewLine( body );
		}
	}

	/**
	 * Renders an EXPRESSION. For each child it writes the assignment target first when RETURN is
	 * set, then the child's value, then a terminator fragment where one applies. A CONSTANT child
	 * with no RETURN is rejected with ERROR_CONSTANT_TYPE_NEEDS_ALLOCATION. The newline is written
	 * once, after all children.
	 */
	public void parseExpression(Element mExpression, String pad, StringBuilder body) throws Exception {
		insertComment( body, mExpression.getAttributeValue( "DESCRIPTION" ), pad );
		boolean isEbfBlock = false;
		List children;
		if ((children = mExpression.getChildren()) != null && !children.isEmpty()) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				Element elm = (Element) iter.next();
				// RETURN is read on every iteration, so when there are several children each one
				// gets the same target prefix.
				String returnName = mExpression.getAttributeValue( "RETURN" );
				boolean hasReturn = returnName != null && !returnName.equals( "" );
				if (hasReturn) {
					String varName = getVariable( returnName );
					String inputVar = getInput( returnName );
					body.append( pad );
					// The input mapping wins over the variable mapping. If RETURN names neither,
					// both lookups are null and StringBuilder appends the text "null".
					body.append( inputVar == null ? varName : inputVar ).append( a.a("") );
				}
				String type = elm.getName();
				if ("VARIABLE".equals( type )) {
					parseVariable( elm, pad, body );
				}
				else if ("CONSTANT".equals( type )) {
					if (!hasReturn) {
						gerarMensagemErro( mExpression, ExceptionMessage.ERROR_CONSTANT_TYPE_NEEDS_ALLOCATION );
					}
					parseConstant( elm, pad, body );
				}
				else if ("FUNCTION".equals( type )) {
					// A FUNCTION with no target is written as a statement, which in parseFunction
					// means it starts with pad.
					parseFunction( elm, pad, body, !hasReturn );
					String realName = elm.getAttributeValue( "REALNAME" );
					// isEbfBlock is declared outside the loop and never reset. Once a catch-block
					// function sets it, later children of the same expression also get no trailing
					// fragment.
					isEbfBlock = "".equals( realName ) || "ebfCatch".equals( realName );
				}
				else if ("CALLRULE".equals( type )) {
					parseCallRule( elm, pad, false, true, !hasReturn, body );
				}
				else {
					gerarMensagemErro( mExpression, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
				}
				// parseCallRule ends its own output, so a CALLRULE child gets no trailing fragment
				// here either.
				if (!isEbfBlock && !"CALLRULE".equals( type )) {
					body.append( a.a("") );
				}
			}
		}
		appendNewLine( body );
	}

	/**
	 * Renders a DECISION. It writes an opening fragment, the first CONDITION child, the
	 * appendBooleanExpression suffix, the IFTRUE branch two spaces deeper, a closing fragment at
	 * the decision's pad, and then the optional IFFALSE branch. Without CONDITION only the
	 * description comment is written. An empty CONDITION throws ERROR_RULE_INVALID_DECISION.
	 */
	public void parseDecision(Element mDecision, String pad, StringBuilder body) throws Exception {
		insertComment( body, mDecision.getAttributeValue( "DESCRIPTION" ), pad );
		Element condition;
		if ((condition = mDecision.getChild( "CONDITION" )) != null) {
			body.append( pad );
			body.append( a.a("") );
			if (rule.isProfileMode()) {
				parseProfileDecisionStart( mDecision, body );
			}
			List children;
			if (!(children = condition.getChildren()).isEmpty()) {
				Element element = (Element) children.get( 0 );
				String type = element.getName();
				if ("FUNCTION".equals( type )) {
					parseFunction( element, pad, body, false );
				}
				else if ("VARIABLE".equals( type )) {
					parseVariable( element, pad, body );
				}
				else if ("CONSTANT".equals( type )) {
					parseConstant( element, pad, body );
				}
				else if ("CALLRULE".equals( type )) {
					// A called rule in a condition is rendered as a function parameter, so no
					// newline or terminator follows it inside the condition.
					parseCallRule( element, "", true, false, false, body );
				}
				else {
					gerarMensagemErro( mDecision, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
				}
			}
			else {
				gerarMensagemErro( mDecision, ExceptionMessage.ERROR_RULE_INVALID_DECISION );
			}
			body.append( appendBooleanExpression() );
			if (rule.isProfileMode()) {
				parseProfileDecisionEnd( mDecision, body );
			}
			body.append( a.a("") );
			appendNewLine( body );
			// IFTRUE gets pad plus two spaces, and parseIfTrue adds one more tab before its first
			// line.
			parseIfTrue( mDecision, pad + "  ", body );
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") );
			parseIfFalse( mDecision, pad, body );
		}
	}

	/**
	 * Writes pad and a tab, then the children of IFTRUE/ACTION. If either element is missing,
	 * nothing is written.
	 */
	protected void parseIfTrue(Element mDecision, String pad, StringBuilder body) throws Exception {
		Element action;
		if ((action = mDecision.getChild( "IFTRUE" )) != null
		    && (action = action.getChild( "ACTION" )) != null) {
			body.append( pad );
			appendTab( body );
			parseAction( action, pad, body );
		}
	}

	/**
	 * The else part is written only when IFFALSE/ACTION exists and has children, so an empty false
	 * branch adds nothing after the true branch's closing fragment.
	 */
	protected void parseIfFalse(Element mDecision, String pad, StringBuilder body) throws Exception {
		Element action;
		if ((action = mDecision.getChild( "IFFALSE" )) != null
		    && (action = action.getChild( "ACTION" )) != null
		    && action.getChildren().size() > 0) {
			body.append( a.a("") );
			appendNewLine( body );
			parseAction( action, pad + "  ", body );
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") );
			appendNewLine( body );
		}
	}

	/**
	 * Renders a WHILE. It writes an opening fragment, the optional profile start, the first
	 * CONDITION child, the appendBooleanExpression suffix, a line one tab deeper, the ACTION body
	 * two spaces deeper, and a closing fragment. A missing CONDITION throws
	 * ERROR_RULE_LOOP_INVALID_DECISION after the opening fragment is already in body. An empty
	 * CONDITION writes no condition value and does not throw.
	 */
	public void parseLoop(Element mLoop, String pad, StringBuilder body)
	throws Exception {
		insertComment( body, mLoop.getAttributeValue( "DESCRIPTION" ), pad );
		Element element = mLoop.getChild( "CONDITION" );
		List children;
		body.append( pad ).append( a.a("") );
		if (rule.isProfileMode()) {
			parseProfileLoopStart( mLoop, body );
		}
		if (element != null) {
			if (!(children = element.getChildren()).isEmpty()) {
				element = (Element) children.get( 0 );
				String type = element.getName();
				if ("FUNCTION".equals( type )) {
					parseFunction( element, pad, body, false );
				}
				else if ("VARIABLE".equals( type )) {
					parseVariable( element, pad, body );
				}
				else if ("CONSTANT".equals( type )) {
					parseConstant( element, pad, body );
				}
				else if ("CALLRULE".equals( type )) {
					parseCallRule( element, "", true, false, false, body );
				}
				else {
		      gerarMensagemErro( mLoop, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE );
				}
			}
		}
		else {
      gerarMensagemErro( mLoop, ExceptionMessage.ERROR_RULE_LOOP_INVALID_DECISION );
		}
		body.append( appendBooleanExpression() );
		if (rule.isProfileMode()) {
			parseProfileLoopEnd( mLoop,
			                     body );
		}
		body.append( a.a("") );
		appendNewLine( body );
		body.append( pad );
		appendTab( body );
		body.append( a.a("") );
		appendNewLine( body );
		if ((element = mLoop.getChild( "ACTION" )) != null) {
			parseAction( element,
			             pad + "  ", body );
		}
		// In debug mode the loop's own debug line is written again at the end of the body, after
		// the nested actions.
		if (rule.isDebugMode()) {
			parseDebug( mLoop, pad, body );
		}
		body.append( pad );
		body.append( a.a("") );
		appendNewLine( body );
	}

	/**
	 * Renders an ACTIVITY as a call on WFRRuleActivities to the member named by REALNAME. A
	 * missing or blank REALNAME writes nothing, not even the description comment. Parameters are
	 * rendered in order, with a separator between them but not after the last.
	 */
	public void parseActivity(Element mActivity, String pad, StringBuilder body)
	throws Exception {
		String call;
    if ((call = mActivity.getAttributeValue( "REALNAME" )) == null || call.trim().length() <= 0) {
			return;
		}
		insertComment( body, mActivity.getAttributeValue( "DESCRIPTION" ), pad );
		body.append( pad );
		// Whether a target is written depends on the text of the RETURN child, but the target name
		// is read from the RETURN attribute and resolved through input before variable.
		if (mActivity.getChild( "RETURN" ) != null
		    && mActivity.getChild( "RETURN" ).getValue() != null
		    && !mActivity.getChild( "RETURN" ).getValue().equals( "" )) {
			
			String varName = mActivity.getAttributeValue( "RETURN" );
			varName = getVariable( varName );
			if (varName != null && varName.equals( "" )) {
        gerarMensagemErro( mActivity, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE );
      }
      String inputVar;
      if ((inputVar = getInput( mActivity.getAttributeValue( "RETURN" ) )) != null) {
        varName = inputVar;
      }
      
      body.append( varName ).append( a.a("") );
		}
		
		// The class name is taken from getSimpleName, so renaming WFRRuleActivities changes the
		// generated text to match.
		body.append( WFRRuleActivities.class.getSimpleName() ).append( a.a("") ).append( call ).append( a.a("") );
		Element params = mActivity.getChild( "PARAMS" );
		List nodes;
		body.append( a.a("") );
		if (params != null && (nodes = params.getChildren()) != null
		    && !nodes.isEmpty()) {
			body.append( a.a("") );
			Iterator iter = nodes.iterator();
			Element elm;
			while (iter.hasNext()) {
				elm = (Element) iter.next();
				String name = elm.getName();
				if ("FUNCTION".equals( name )) {
					parseFunction( elm, pad, body,
					               false );
				}
				else if ("VARIABLE".equals( name )) {
					parseVariable( elm, pad, body );
				}
				else if ("CONSTANT".equals( name )) {
					parseConstant( elm, pad, body );
				}
				else if ("CALLRULE".equals( name )) {
					parseCallRule( elm, "", true, false, false, body );
				}
				else {
	        gerarMensagemErro( mActivity, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE );
				}
				if (iter.hasNext()) {
					body.append( a.a("") );
				}
			}
		}
		body.append( a.a("") );
		appendNewLine( body );
	}

	/**
	 * Renders a call to another rule. Rules the JS manager reports by reduced name use one form,
	 * and such a rule may not appear as a function parameter. Other rules get an optional
	 * assignment target, a PARAMSCOUNT check, the rule name and the rendered parameters.
	 * isFunctionParam suppresses the newline, paramsFirst adds a terminator before the newline,
	 * and isProcedure adds the leading pad and, for non-JS rules, the RETURN assignment.
	 */
	protected void parseCallRule(Element mCall, String pad,
	                           boolean isFunctionParam, boolean paramsFirst,
	                             boolean isProcedure, StringBuilder body)
	throws Exception {
		insertComment( body, mCall.getAttributeValue( "DESCRIPTION" ), pad );
	  if (isProcedure) {
			body.append( pad );
		}
		String ruleName = mCall.getAttributeValue( "NAME" );
		// A blank NAME throws here, before reduceVariable is called.
		if (ruleName == null || ruleName.equals( "" )) {
      gerarMensagemErro( mCall, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
		}
		String reducedName = RulesFunctions.reduceVariable( ruleName );
		if (sys.getJSManager().isJSRule( reducedName )) {
			if (isFunctionParam) {
        gerarMensagemErro( mCall, ExceptionMessage.ERROR_RULE_ILLEGAL_FUNCTION_PARAMETER );
			}
			body.append(
			                    a.a( "" ) ).append( reducedName ).append( a.a("") );
			body.append( a.a("") ).append(
			                                      a.a( "" ) );
			if (!parseRuleParams( mCall, body )) {
				body.append( a.a("") );
			}
			body.append( a.a("") );
			appendNewLine( body );
		}
		else {
			if (isProcedure) {
				String varName = mCall.getAttributeValue( "RETURN" );
				if (varName != null && !varName.equals( "" )) {
					varName = getVariable( varName );
					String inputVar;
		      if ((inputVar = getInput( mCall.getAttributeValue( "RETURN" ) )) != null) {
					  varName = inputVar;
					}
					body.append( varName ).append( a.a("") );
				}
			}
			body.append( a.a("") );
			String paramsCount;
			// The count is parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException. If PARAMSCOUNT is 2 and there are three PARAMS children,
			// ERROR_RULE_CALL_PARAMS_COUNT is thrown with (ruleName, 2, 3). A missing or empty
			// PARAMSCOUNT skips the check.
			if ((paramsCount = mCall.getAttributeValue( "PARAMSCOUNT" )) != null && !paramsCount.equals( "" )) {
				int paramsCountInt = Integer.parseInt( paramsCount );
				int thisParamsCountInt = 0;
				Element params;
				List paramsList;
				if ((params = mCall.getChild( "PARAMS" )) != null
				    && (paramsList = params.getChildren()) != null) {
					thisParamsCountInt = paramsList.size();
				}
				if (paramsCountInt != thisParamsCountInt) {
          Object[] messageParams = {ruleName, Integer.valueOf( paramsCountInt ), Integer.valueOf( thisParamsCountInt )};
          throw new WFRRuleException( ExceptionMessage.ERROR_RULE_CALL_PARAMS_COUNT, ruleName, messageParams );
				}
			}
			body.append( a.a("") ).append(
			                            a.a("") ).append(
			                                             ruleName ).append( a.a("") );
			body.append( a.a("") ).append(
			                                     a.a( "" ) );
			// parseRuleParams returns false when there are no PARAMS children, and a different
			// closing is written for that case.
			if (parseRuleParams( mCall, body )) {
				body.append( a.a("") );
			}
			else {
				body.append( a.a("") ).append(
				                                      a.a( "" ) );
			}
			if (!isFunctionParam) {
				if (paramsFirst) {
					body.append( a.a("") );
				}
				appendNewLine( body );
			}
		}
	}

	/**
	 * A REMARK adds only a comment block made from its text; blank text writes nothing.
	 */
	public void parseRemark(Element mRemark, String pad, StringBuilder body) {
		insertComment( body, mRemark.getValue(), pad );
	}

	/**
	 * Writes the call for a reference, on a fresh line. When the key's flag is true, a multi-line
	 * form is written that uses the name several times and the InvalidVariant class name;
	 * otherwise a single line is written. The name must be a referenceMethods key, because its
	 * Boolean is unboxed directly.
	 */
	public void parseReference(Element mReference, String pad, StringBuilder body) throws Exception {
		String name = mReference.getAttributeValue( "COMPONENTNAME" );
		appendNewLine( body );
		body.append( pad );
		if (referenceMethods.get( name ).booleanValue()) {
			body.append( a.a("") ).append( name ).append( a.a("") ).append( name ).append( a.a("") );
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") ).append( name ).append( a.a("") )
			.append( InvalidVariant.class.getSimpleName() ).append( a.a("") );
			appendNewLine( body );
			body.append( pad ).append( "  " );
			body.append( a.a("") ).append( name ).append( a.a("") );
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") );
		}
		else {
			body.append( a.a("") ).append( name ).append( a.a("") );
		}
		appendNewLine( body );
	}

	/**
	 * Writes the expression for the NAME attribute, choosing the input mapping over the variable
	 * mapping. NAME must be present, since getAttribute is dereferenced directly.
	 */
	public void parseVariable(Element mVariable, String pad, StringBuilder body) throws Exception {
		String varName;
		if ((varName = getVariable( mVariable.getAttribute( "NAME" ).getValue() )) != null
		    && varName.equals( "" )) {
			gerarMensagemErro( mVariable, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE );
		}
		String inputVar = getInput( mVariable.getAttribute( "NAME" ).getValue() );
		body.append( inputVar == null ? varName : inputVar );
	}

	/**
	 * Renders a FUNCTION by its REALNAME. The catch-block function returns early after writing its
	 * own block. OPRIF writes no name. The logical, bitwise and shift operators are written as a
	 * wrapped operand chain. Any other REALNAME is written as a name followed by an argument list.
	 * A FUNCTION without PARAMS is closed at once.
	 */
	public void parseFunction(Element mFunction, String pad, StringBuilder body,
	                          boolean isStatement) throws Exception {
		String funcType = mFunction.getAttributeValue( "REALNAME" );
		if ("".equals( funcType )) {
			Element elmAux = (Element) XPath.newInstance( a.a("") ).selectSingleNode( mFunction );
			if (elmAux != null) {
				funcType = "";
			}
		}
		else if ("".equals( funcType )) {
			Element elmAux = (Element) XPath.newInstance( a.a("") ).selectSingleNode( mFunction );
			if (elmAux != null) {
				funcType = "";
			}
		}
		else {
			if ("".equals( funcType )) {
				body.append( pad ).append( a.a("") );
				return;
			}
			// The opening and closing lines of the catch block are always written. The middle
			// lines appear only when the XPath-selected child has non-blank trimmed text, which is
			// embedded after escaping with textToString.
			if ("ebfCatch".equals( funcType )) {
				body.append( pad ).append( a.a("") ).append( "\n" );
				Element elmAux = (Element) XPath.newInstance( a.a("") ).selectSingleNode( mFunction );
				if (elmAux != null && elmAux.getTextTrim().length() > 0) {
					String text = elmAux.getTextTrim();
					body.append( pad ).append( "  " )
					.append( a.a("") )
					.append( "\n" );
					body.append( pad ).append( "  " );
					body.append( a.a("") )
					.append( "\n" );
					body.append( pad ).append( "  " )
					.append( a.a("") )
					.append( "\n" );
					body.append( pad ).append( "  " )
					.append( a.a("") )
					.append( "\n" );
					body.append( pad ).append( "  " ).append( a.a("") ).append( "\n" );
					body.append( pad ).append( "  " ).append( a.a("") ).append( textToString( text ) )
					.append( a.a("") ).append( "\n" );
				}
				body.append( pad ).append( a.a("") ).append( "\n" );
				return;
			}
		}
		// Operator names are compared with equalsIgnoreCase, so "oprand" and "OPRAND" both select
		// the AND operator.
		boolean isIf = funcType.equalsIgnoreCase( "OPRIF" );
		boolean isAnd = funcType.equalsIgnoreCase( "OPRAND" );
		boolean isOr = funcType.equalsIgnoreCase( "OPROR" );
		boolean isXor = funcType.equalsIgnoreCase( "OPRXOR" );
		boolean isAndBit = funcType.equalsIgnoreCase( "OPRANDBIT" );
		boolean isOrBit = funcType.equalsIgnoreCase( "OPRORBIT" );
		boolean isShiftLeft = funcType.equalsIgnoreCase( "OPRSHIFTLEFT" );
		boolean isShiftRight = funcType.equalsIgnoreCase( "OPRSHIFTRIGHT" );
		boolean isUnsignedShiftRight = funcType.equalsIgnoreCase( "OPRUNSIGNEDSHIFTRIGHT" );
		boolean isOperator = isAnd || isOr || isXor || isAndBit || isOrBit || isShiftLeft
		|| isShiftRight || isUnsignedShiftRight;
		if (isStatement) {
			body.append( pad );
		}
		if (isOperator) {
			body.append( a.a("") );
		}
		else if (!isIf) {
			body.append( funcType );
		}
		body.append( a.a("") );
		Element elmParams;
		if ((elmParams = mFunction.getChild( "PARAMS" )) == null) {
			body.append( a.a("") );
			return;
		}
		List params;
		if ((params = elmParams.getChildren()) != null && !params.isEmpty()) {
			boolean first = true;
			// first is cleared in the for-update, so it is true only while the first parameter is
			// handled. For OPRIF with parameters c, x and y the output is c, the boolean suffix
			// and one fragment, then x, a second fragment, then y.
			for (Iterator iter = params.iterator(); iter.hasNext(); first = false) {
				Element elm;
				if ((elm = (Element) iter.next()) != null && elm.getName() != null) {
					String type = elm.getName();
					if ("VARIABLE".equals( type )) {
						parseVariable( elm, pad, body );
					}
					else if ("CONSTANT".equals( type )) {
						parseConstant( elm, pad, body );
					}
					else if ("FUNCTION".equals( type )) {
						parseFunction( elm, pad, body, false );
					}
					else if ("CALLRULE".equals( type )) {
						parseCallRule( elm, "", true, false, false, body );
					}
					else {
						gerarMensagemErro( mFunction, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE );
					}
					// Every operand of an operator gets the boolean suffix, including the last
					// one.
					if (isOperator) {
						body.append( appendBooleanExpression() );
					}
					if (iter.hasNext()) {
						if (isIf) {
							body.append( first ? appendBooleanExpression() + a.a("") : a.a("") );
						}
						else if (isAnd) {
							body.append( a.a("") );
						}
						else if (isOr) {
							body.append( a.a("") );
						}
						else if (isXor) {
							body.append( a.a("") );
						}
						else if (isAndBit) {
							body.append( a.a("") );
						}
						else if (isOrBit) {
							body.append( a.a("") );
						}
						else if (isShiftLeft) {
							body.append( a.a("") );
						}
						else if (isShiftRight) {
							body.append( a.a("") );
						}
						else if (isUnsignedShiftRight) {
							body.append( a.a("") );
						}
						else {
							// Ordinary functions put one separator fragment between arguments.
							body.append( a.a("") );
						}
					}
				}
				else {
					// A null or nameless parameter element stops compilation instead of being
					// skipped.
					gerarMensagemErro( mFunction, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
				}
			}
			body.append( a.a("") );
			// Operators get one extra closing fragment, balancing the extra opening fragment
			// written for them.
			if (isOperator) {
				body.append( a.a("") );
			}
			return;
		}
		// Reached when PARAMS exists but has no children: the argument list is closed at once.
		body.append( a.a("") );
	}

	/**
	 * Renders a called rule's PARAMS children for the SQL path. Values go to sql, and the nested
	 * function and call renderers receive paramID as their side buffer. A separator goes to sql
	 * when sql already has text, otherwise to paramID. Returns whether any PARAMS children
	 * existed; null or nameless entries are skipped.
	 */
	private boolean parseRuleSQLParams(Element mParam,
	                                   StringBuilder sql, StringBuilder paramID) throws Exception {
    
	  List nodeList = new ArrayList(), nodes;
		Element params, elm;
		String type;
    if ((params = mParam.getChild( "PARAMS" )) != null) {
			if ((nodes = params.getChildren()) != null) {
				nodeList = nodes;
			}
		}
		
    for (Iterator it = nodeList.iterator(); it.hasNext();) {
			if ((elm = (Element) it.next()) == null
			    || elm.getName() == null) continue;
			type = elm.getName();
			if ("VARIABLE".equals( type )) {
				parseVariableForSQL( elm, null, sql, "",
				                     false, paramID );
			}
			else if ("CONSTANT".equals( type )) {
				parseConstantForSQL( elm, null, sql, false, paramID );
			}
			else if ("FUNCTION".equals( type )) {
				parseFunctionForSQL( elm, sql, null, "", false, paramID );
			}
			else if ("CALLRULE".equals( type )) {
				parseCallRuleForSQL( elm, sql, null, false, paramID );
			}
			else {
	      gerarMensagemErro( mParam, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
			}
			if (it.hasNext()) {
				if (sql != null && sql.length() > 0) {
					sql.append( a.a("") );
				}
				else {
					paramID.append( a.a("") );
				}
			}
		}
		return !nodeList.isEmpty();
	}
		
	/**
	 * Dispatches on TYPE to the subclass UPDATE, INSERT or DELETE hook, which fills params, then
	 * appends the bound parameter list. pad is passed to the hooks in their paramID position and
	 * to setSQLParameters as the indentation. newParams is true when the element two levels above
	 * sqlAction has more than one child.
	 */
	private void parseSQL(Element sqlAction, String pad, StringBuilder body) throws Exception {
		List<String> params = new ArrayList<String>();
		Element parent;
		boolean newParams;
		String type = sqlAction.getAttributeValue( "TYPE" );
		if ("UPDATE".equals( type )) {
			parseSQLUpdate( sqlAction, params, pad, body );
			parent = (Element) sqlAction.getParent().getParent();
			newParams = parent.getChildren().size() > 1;
			setSQLParameters( params, newParams, body, pad );
		}
		else if ("INSERT".equals( type )) {
			parseSQLInsert( sqlAction, params, pad, body );
			parent = (Element) sqlAction.getParent().getParent();
			newParams = parent.getChildren().size() > 1;
			setSQLParameters( params, newParams, body, pad );
		}
		else if ("DELETE".equals( type )) {
			parseSQLDelete( sqlAction, params, pad, body );
			parent = (Element) sqlAction.getParent().getParent();
			newParams = parent.getChildren().size() > 1;
			setSQLParameters( params, newParams, body, pad );
		}
		else {
      gerarMensagemErro( sqlAction, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE );
		}
	}

	/**
	 * Renders a parameterised query. It takes the COMMAND text, replaces newlines, trims it, and
	 * replaces each ":" + name that WFRData.getParams reports. It then renders one definition per
	 * name through parseDefine and appends the escaped query followed by the parameter list.
	 * Without COMMAND nothing is written.
	 */
	private void parsePSQL(Element mBody, String pad, StringBuilder body) throws Exception {
		List<String> params = new ArrayList<String>();
		Element parent;
		Iterator iter;
		Element elm;
		String query, paramName;
		List paramNames;
		boolean newParams;
		
    if ((elm = mBody.getChild( "COMMAND" )) != null) {
      query = elm.getValue();
			query = query.replaceAll( "\n", a.a("") );
			query = query.trim();
			paramNames = WFRData.getParams( query );
			// Longer names first, so a name that prefixes another is not replaced inside it
			List paramNamesCopy = new ArrayList(
			                                            paramNames );
			// Example: with names ID and IDX, the descending order puts IDX before ID, so ":IDX"
			// is replaced whole before ":ID" could match its start.
			Collections.sort( paramNamesCopy );
			Collections.reverse( paramNamesCopy );
			for (iter = paramNamesCopy.iterator(); iter.hasNext();) {
				paramName = (String) iter.next();
				query = query.replaceAll( ":" + paramName, a.a("") );
			}
			// Definitions are gathered in getParams order, not in the sorted order used for
			// replacement, so params follows the order getParams returned.
			for (iter = paramNames.iterator(); iter.hasNext();) {
				paramName = (String) iter.next();
				elm = (Element) XPath.newInstance(
				                                                                          a.a( "" ) + paramName + a.a( "" ) ).selectSingleNode( mBody );
				// The XPath result may be null, in which case parseDefine adds a fixed fragment so
				// that every name still produces exactly one entry.
				parseDefine( elm, params, pad, body );
			}
			body.append( a.a("") ).append(
			                                                textToString( query ) ).append( a.a("") );
			parent = (Element) mBody.getParent().getParent();
			newParams = parent.getChildren().size() > 1;
			setSQLParameters( params, newParams, body, pad );
		}
	}

	/**
	 * Writes the NAME attribute exactly as given, with no escaping.
	 */
	public void parseSQLField(Element element,
	                                StringBuilder contructable) {
		contructable.append( element.getAttributeValue( "NAME" ) );
	}

	/**
	 * Renders an SQLFUNCTION. The subclass's getSqlFunctionOp decides the layout: a function
	 * writes the operator first and separates arguments with a fragment, while an infix operator
	 * is written between operands. A nested FUNCTION is rendered into a temporary buffer and its
	 * text added to params; other children write straight into contructable. PARAMS must exist,
	 * and with no children nothing is written.
	 */
	public void parseSQLFunction(Element mainFunction, List<String> params,
	                               String paramID, String pad,
	                               StringBuilder contructable) throws Exception {
		List nodeList;
		String funcType = mainFunction.getAttributeValue( "REALNAME" );
		Element paramsElm = mainFunction.getChild( "PARAMS" );
		
    if ((nodeList = paramsElm.getChildren()) != null
		    && !nodeList.isEmpty()) {
			
			RuleOperator operator;
			if ((operator = getSqlFunctionOp( mainFunction, funcType )).isFunction()) {
				contructable.append( operator );
			}
			contructable.append( a.a("") );
			
      Iterator iter;
      String type;
      
			for (iter = nodeList.iterator(); iter.hasNext();) {
				Element elm;
				if ((elm = (Element) iter.next()) == null
				    || elm.getName() == null) continue;
				type = elm.getName();
				if ("VARIABLE".equals( type )) {
					parseVariableForSQL( elm, params, null, paramID, true,
					                     contructable );
				}
				else if ("CONSTANT".equals( type )) {
					parseConstantForSQL( elm, params, null, true, contructable );
				}
				else if ("FUNCTION".equals( type )) {
					StringBuilder tempString = new StringBuilder();
					parseFunctionForSQL( elm, tempString, params,
					                     paramID, true, contructable );
					params.add( tempString.toString() );
				}
				else if ("SQLFUNCTION".equals( type )) {
					parseSQLFunction( elm, params, paramID, pad,
					                  contructable );
				}
				else if ("SQLFIELD".equals( type )) {
					parseSQLField( elm, contructable );
				}
				else if ("SQLCONSTANT".equals( type )) {
					parseSQLConstant( elm, paramID, pad, contructable );
				}
				else if ("CALLRULE".equals( type )) {
					parseCallRule( elm, "", true, false, false,
					               contructable );
				}
				else {
          gerarMensagemErro( mainFunction, ExceptionMessage.ERROR_RULE_PARAMETER_SQL_NOT_FOUND );
				}
				// The separator depends on the operator kind: a plain fragment for functions, the
				// operator surrounded by fragments for infix operators.
				if (iter.hasNext()) {
					if (operator.isFunction()) {
						contructable.append( a.a("") );
					}
					else {
						contructable.append(
						                    a.a( "" ) ).append( operator ).append( a.a("") );
					}
				}
			}
			
			contructable.append( a.a("") );
		}
		return;
	}

	public void parseSQLElement(Element elm, List<String> params,
	                                String paramID, String pad, StringBuilder body) throws Exception {
    // Passes isGetField false, so an SQLFIELD child is accepted.
    parseSQLElement( elm, params, paramID, pad, body, false );
	}

	/**
	 * Renders one SQL operand by choosing the first child present in a fixed priority: CONSTANT,
	 * SQLCONSTANT, VARIABLE, FUNCTION, SQLFUNCTION, CALLRULE, and finally SQLFIELD, which is used
	 * only when isGetField is false. Once one child matches, the others are ignored. With none
	 * present, ERROR_RULE_PARAMETER_SQL_NOT_FOUND is thrown.
	 */
	public void parseSQLElement(Element elm, List<String> params,
	    String paramID, String pad, StringBuilder body,
	    boolean isGetField) throws Exception {
		Element element, element2, element3, element4, element5, element6;
    element = elm.getChild( "CONSTANT" );
		element2 = elm.getChild( "FUNCTION" );
		element3 = elm.getChild( "VARIABLE" );
		element4 = elm.getChild( "SQLCONSTANT" );
		element5 = elm.getChild( "SQLFUNCTION" );
		element6 = elm.getChild( "SQLFIELD" );
		Element mElement = elm.getChild( "CALLRULE" );

		if (element != null) {
			parseConstantForSQL( element, params, null, true, body );
		}
		else if (element4 != null) {
			parseSQLConstant( element4, paramID, pad, body );
		}
		else if (element3 != null) {
			// params is non-null here, so the variable's value is added to params while a fragment
			// is written to body.
			parseVariableForSQL( element3, params, null, paramID, true, body );
		}
		else if (element2 != null) {
			// The function text goes into params as one bound value. parseFunctionForSQL may still
			// write an opening fragment to body, because the temporary buffer starts empty.
			StringBuilder contructable = new StringBuilder();
			parseFunctionForSQL( element2, contructable, params, paramID,
			                     true, body );
			params.add( contructable.toString() );
		}
		else if (element5 != null) {
			parseSQLFunction( element5, params, paramID, pad, body );
		}
		else if (mElement != null) {
			parseCallRuleForSQL( mElement, null, params, true, body );
		}
		else if (!isGetField && element6 != null) {
			parseSQLField( element6, body );
		}
		else {
      gerarMensagemErro( elm, ExceptionMessage.ERROR_RULE_PARAMETER_SQL_NOT_FOUND );
		}
	}

  /**
   * Subclass hook that renders an SQLCONSTANT child into contructable.
   */
  protected abstract void parseSQLConstant(Element element, String paramID, String pad,
	    StringBuilder contructable) throws Exception;

	/**
	 * Subclass hook for UPDATE statements. parseSQL passes pad as paramID, and the hook is
	 * expected to add bound values to params.
	 */
	protected abstract void parseSQLUpdate(Element element,
	                                               List<String> params, String paramID,
	                                               StringBuilder body) throws Exception;

	protected abstract void parseSQLInsert(Element element,
	                                               List<String> params, String paramID,
	                                               StringBuilder body) throws Exception;

	protected abstract void parseSQLDelete(Element mainAction,
	                                                List<String> params, String paramID,
	                                                StringBuilder body) throws Exception;

	protected abstract void parseCompose(Element element, List<String> params, String paramID,
	                                     String pad, StringBuilder body) throws Exception;

	/**
	 * Adds exactly one entry to params per call, so entries stay aligned with parameter names. It
	 * checks CONSTANT first, then VARIABLE, then FUNCTION. A null element, or one with none of
	 * those children, adds a fixed fragment instead.
	 */
	private void parseDefine(Element element, List<String> params,
	                           String paramID, StringBuilder body)
	throws Exception {
		if (element == null) {
			params.add( a.a("") );
		}
		else {
      Element constant = element.getChild( "CONSTANT" );
      Element function = element.getChild( "FUNCTION" );
      Element variable = element.getChild( "VARIABLE" );
      
			if (constant != null) {
				parseConstantForPSQL( constant, params );
			}
			else if (variable != null) {
				parseVariableForPSQL( variable, params, paramID );
			}
			else if (function != null) {
				StringBuilder contructable = new StringBuilder();
				parseFunctionForPSQL( function, contructable, paramID, body );
				params.add( contructable.toString() );
			}
			else {
				params.add( a.a("") );
			}
		}
		return;
	}

	/**
	 * Subclass hook that maps an SQLFUNCTION's REALNAME to an operator. isFunction on the result
	 * decides how parseSQLFunction lays out the operands.
	 */
	protected abstract RuleOperator getSqlFunctionOp(Element mainElement,
	                                                 String type)
	throws Exception;

	/**
	 * Resolves NAME through input before variable. With params null the value goes to body;
	 * otherwise it is added to params. When isFunction is set, a fragment is written to cont
	 * first.
	 */
	private void parseVariableForSQL(Element sqlVar, List<String> params,
	                                 StringBuilder body, String paramID,
	                                 boolean isFunction, StringBuilder cont)
	throws Exception {
		String value = sqlVar.getAttribute( "NAME" ).getValue();
		value = getVariable( value );
		if (value != null) {
			if (value.equals( "" )) {
        gerarMensagemErro( sqlVar, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE );
			}
		}
		String inputValue = getInput( sqlVar.getAttribute( "NAME" ).getValue() );
		if (isFunction) {
		  cont.append( a.a("") );
		}
		value = inputValue == null ? value : inputValue;
		if (params == null) {
			body.append( value );
		}
		else {
			params.add( value );
		}
	}

	/**
	 * Same resolution as parseVariableForSQL, but the value is always added to params.
	 */
	private void parseVariableForPSQL(Element varX, List<String> params,
	                                String paramID)
	throws Exception {
		String value = varX.getAttribute( "NAME" ).getValue();
		value = getVariable( value );
		if (value != null) {
			if (value.equals( "" )) {
        gerarMensagemErro( varX, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE );
			}
		}
		String inputValue = getInput( varX.getAttribute( "NAME" ).getValue() );
		params.add( inputValue == null ? value : inputValue );
	}

	/**
	 * Builds a rule call in a local buffer, with its parameters from parseRuleSQLParams. It then
	 * writes the call to contructable when params is null, or adds it to params as a single entry.
	 * When isFunction is set, a fragment goes to paramID first. An empty NAME raises
	 * ERROR_RULE_PARAMETER_NOT_FOUND.
	 */
	private void parseCallRuleForSQL(Element ruleParam,
	                               StringBuilder contructable, List<String> params,
	                               boolean isFunction, StringBuilder paramID)
	throws Exception {
		String parameter;
		if (isFunction) {
      paramID.append( a.a( "" ) );
		}
		StringBuilder paramBody = new StringBuilder();
		
    paramBody.append( a.a("") );
		parameter = ruleParam.getAttributeValue( "NAME" );
		if (parameter.equals( "" )) {
      gerarMensagemErro( ruleParam, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
		}
		paramBody.append( a.a("") );
		paramBody.append(
		                                  a.a( "" ) ).append( parameter ).append( a.a( "" ) );
		paramBody.append( a.a("") ).append(
		                                                                    a.a( "" ) );

		if (parseRuleSQLParams( ruleParam, paramBody, paramID )) {
			paramBody.append( a.a("") );
		}
		else {
			paramBody.append( a.a("") ).append(
			                                                                 a.a( "" ) );
		}
		if (params == null) {
			contructable.append( paramBody.toString() );
		}
		else {
			params.add( paramBody.toString() );
		}
	}

	/**
	 * Renders each PARAMS child with the non-SQL parsers, without padding and with a separator
	 * between children. Returns true when there was at least one child. A missing PARAMS counts as
	 * no parameters, and null or nameless entries are skipped.
	 */
	private boolean parseRuleParams(Element element, StringBuilder contructable)
	throws Exception {
    
	  List nodeList = new ArrayList();
		Element params;
		String callName;
		Element elm;
		List nodes;
		if ((params = element.getChild( "PARAMS" )) != null) {
			if ((nodes = params.getChildren()) != null) {
				nodeList = nodes;
			}
		}
		
    for (Iterator it = nodeList.iterator(); it.hasNext();) {
			if ((elm = (Element) it.next()) == null
			    || elm.getName() == null) continue;
			callName = elm.getName();
			if ("VARIABLE".equals( callName )) {
				parseVariable( elm, "", contructable );
			}
			else if ("CONSTANT".equals( callName )) {
				parseConstant( elm, "", contructable );
			}
			else if ("FUNCTION".equals( callName )) {
				parseFunction( elm, "", contructable, false );
			}
			else if ("CALLRULE".equals( callName )) {
				parseCallRule( elm, "", true, false, false,
				               contructable );
			}
			else {
        gerarMensagemErro( element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND );
			}
			if (it.hasNext()) {
				contructable.append( a.a("") );
			}
		}
		return !nodeList.isEmpty();
	}

	/**
	 * Turns a CONSTANT into a value according to its reduced TYPE. NULL=true gives a fixed
	 * fragment. Integer, fractional, date, time, logical and text-like types are each wrapped
	 * differently: text is escaped with textToString, and logical values go through
	 * Functions.stringToBoolean. With params null the value goes to body, otherwise to params, and
	 * isFunction adds a type marker to paramID. Unknown types throw.
	 */
	private void parseConstantForSQL(Element cons, List<String> params,
	                               StringBuilder body, boolean isFunction,
	                               StringBuilder paramID) throws Exception {
		// Boolean.valueOf returns false for null and for anything other than a case-insensitive
		// "true", so a missing NULL attribute means not null.
		boolean isNull = Boolean.valueOf( cons.getAttributeValue( "NULL" ) )
		.booleanValue();
		if (isNull) {
			if (isFunction) {
				paramID.append( a.a("") );
			}
			String value = a.a("");
			if (params == null) {
				body.append( value );
			}
			else {
				params.add( value );
			}
		}
		else {
			String value = RulesFunctions.reduceVariable( cons.getAttributeValue( "TYPE" ), true );
			String constant = cons.getValue();
			if ("INTEIRO".equals( value )) {
				if (isFunction) {
					paramID.append( a.a( "" ) );
				}
				value = a.a( "" ) + constant + a.a( "" );
				if (params == null) {
					body.append( value );
				}
				else {
					params.add( value );
				}
			}
			else if ("FRACIONADO".equals( value ) || "NUMERO".equals( value )) {
				if (isFunction) {
					paramID.append( a.a( "" ) );
				}
				// Numeric text passes through a regex replacement before it is wrapped.
				constant = constant.replaceAll( a.a("")
				                                              , a.a( "" ) );
				value = a.a( "" ) + constant + a.a("");
				if (params == null) {
					body.append( value );
				}
				else {
					params.add( value );
				}
			}
			else if ("DATA".equals( value )) {
				if (isFunction) {
					paramID.append( a.a( "" ) );
				}
				value = a.a( "" ) + constant + a.a( "" );
				if (params == null) {
					body.append( value );
				}
				else {
					params.add( value );
				}
			}
			else if ("HORA".equals( value )) {
				if (isFunction) {
					paramID.append( a.a( "" ) );
				}
				value = a.a( "" ) + constant
				+ a.a( "" );
				if (params == null) {
					body.append( value );
				}
				else {
					params.add( value );
				}
			}
			else if ("LOGICO".equals( value )) {
				if (isFunction) {
					paramID.append( a.a( "" ) );
				}
				value = Functions
				.stringToBoolean( constant ) ? a.a( "" )
				                             : a.a( "" );
				if (params == null) {
					body.append( value );
				}
				else {
					params.add( value );
				}
			}
			else if ("LETRAS".equals( value ) || "CAMPO".equals( value )
			         || "COMPONENTE".equals( value ) || "".equals( value )
			         || "FORMULARIO".equals( value ) || "".equals( value )) {
				if (isFunction) {
					paramID.append( a.a( "" ) );
				}
				value = a.a( "" ) + textToString( constant )
				+ a.a( "" );
				if (params == null) {
					body.append( value );
				}
				else {
					params.add( value );
				}
			}
			else {
        gerarMensagemErro( cons, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE );
			}
		}
		return;
	}

	/**
	 * SQL-side rendering of a FUNCTION. Only OPRAND and OPROR are treated as operators and OPRIF
	 * as the conditional; any other REALNAME is written as a name with arguments. Variables and
	 * constants are written inline into contructable. SQL-typed constants go through
	 * parsePSQLForSQL, and nested calls and functions recurse. The closing fragments are written
	 * even when PARAMS is missing or empty.
	 */
	private void parseFunctionForSQL(Element elm,
	                               StringBuilder contructable, List<String> params,
	                               String paramID, boolean isFunction,
	                               StringBuilder body) throws Exception {
		String type;
    // The opening fragment goes to body only for the outermost call, that is, when nothing has
    // been built into contructable yet and isFunction is set.
    if (contructable.length() == 0 && isFunction) {
      body.append( a.a("") );
		}
		type = elm.getAttributeValue( "REALNAME" );
		if ("".equals( type )) {
			Element elmAux = (Element) XPath.newInstance(
			                                                                             a.a( "" ) ).selectSingleNode( elm );
			if (elmAux != null) {
				type = "";
			}
		}
		else if ("".equals( type )) {
			Element elmAux = (Element) XPath.newInstance( a.a( "" ) ).selectSingleNode( elm );
			if (elmAux != null) {
				type = "";
			}
		}
		// REALNAME is compared case-insensitively, as in parseFunction.
		boolean flagScape = type.equalsIgnoreCase( "OPRIF" );
		boolean flagAnd = type.equalsIgnoreCase( "OPRAND" );
		boolean flagOr = type.equalsIgnoreCase( "OPROR" );
		boolean flagTrata = flagAnd || flagOr;
		if (flagTrata) {
			contructable.append( a.a("") );
		}
		else if (!flagScape) {
			contructable.append( type );
		}
		contructable.append( a.a("") );
		Element elmParams = elm.getChild( "PARAMS" );
		List nodes;
    if (elmParams != null && (nodes = elmParams.getChildren()) != null
				&& !nodes.isEmpty()) {
			Element elmParam;
			boolean first = true;
      String inputValue;
			String value;
			for (Iterator it = nodes.iterator(); it.hasNext(); first = false) {
				if ((elmParam = (Element) it.next()) == null
				    || elmParam.getName() == null) continue;
				String typeElm = elmParam.getName();
				if ("VARIABLE".equals( typeElm )) {
					value = getVariable( elmParam
					                          .getAttribute( "NAME" ).getValue() );
          // The input mapping wins. If the name is in neither map, the text "null" is appended.
          if ((inputValue = getInput( elmParam
                                          .getAttribute( "NAME" ).getValue() )) == null) {
						inputValue = value;
					}
					contructable.append( inputValue );
				}
				else if ("CONSTANT".equals( typeElm )) {
					boolean isNull = Boolean.valueOf(
					                                                                             elmParam.getAttributeValue( "NULL" ) ).booleanValue();
					if (isNull) {
						contructable.append( a.a("") );
					}
					else {
						String constantType = RulesFunctions.reduceVariable(
						                                                                            elmParam.getAttributeValue( "TYPE" ), true );
						String value2 = elmParam.getValue();
						if ("INTEIRO".equals( constantType )) {
							contructable
                .append( a.a("") ).append(
                                              value2 ).append( a.a("") );
						}
						else if ("FRACIONADO".equals( constantType )
						         || "NUMERO".equals( constantType )) {
							contructable
                .append( a.a("") ).append(
                                              value2 ).append( a.a("") );
						}
						else if ("DATA".equals( constantType )) {
							contructable
                .append( a.a("") ).append(
                                              value2 ).append( a.a("") );
						}
						else if ("HORA".equals( constantType )) {
							contructable.append(
							                    a.a( "" ) ).append( a.a( "" ) ).append(
							                                                           value2 ).append( a.a( "" ) );
						}
						else if ("LOGICO".equals( constantType )) {
							contructable.append( Functions
							                     .stringToBoolean( value2 ) ? a.a( "" ) : a.a( "" ) );
						}
						else if ("LETRAS".equals( constantType )
						         || "CAMPO".equals( constantType )
						         || "COMPONENTE".equals( constantType )
						         || "".equals( constantType )
						         || "FORMULARIO".equals( constantType )
						         || "".equals( constantType )) {
							contructable.append(
							                    a.a( "" ) ).append(
							                                       textToString( value2 ) ).append(
							                                                                        a.a( "" ) );
						}
						else if ("SQL".equals( constantType )
            || "SQL_CONSULTA".equals( constantType )) {
							Element sqlQuery = elmParam.getChild( "" );
							if (sqlQuery != null) {
								parsePSQLForSQL( sqlQuery,
                                                                                                    contructable, paramID,
                                                                     body );
							}
						}
						else {
              gerarMensagemErro( elm,
                                                         ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE );
            }
					}
				}
				else if ("CALLRULE".equals( typeElm )) {
					parseCallRuleForSQL( elmParam, contructable,
					                     null, false, body );
				}
				else if (typeElm.equals( "FUNCTION" )) {
					parseFunctionForSQL( elmParam, contructable,
					                     params, paramID, false,
					                     body );
				}
				else {
          gerarMensagemErro( elm,
                                                     ExceptionMessage.ERROR_RULE_PARAMETER_SQL_NOT_FOUND );
				}
				// As in parseFunction, every operand of OPRAND or OPROR gets the boolean suffix,
				// including the last.
				if (flagTrata) {
					contructable.append( appendBooleanExpression() );
				}
				if (it.hasNext()) {
					if (flagScape) {
						contructable.append( first ? appendBooleanExpression() + a.a( "" ) : a.a(
						                                                                         "" ) );
					}
					else
						if (flagAnd) {
							contructable.append( a.a( "" ) );
						}
						else
							if (flagOr) {
								contructable.append( a.a( "" ) );
							}
							else
							{
                contructable.append( a
                  .a( "" ) );
              }
				}
			}
		}
		contructable.append( a.a("") );
		if (flagTrata) {
			contructable.append( a.a("") );
		}
		return;
	}

	/**
	 * Adds exactly one value to params per constant, using the same TYPE cases as
	 * parseConstantForSQL but with no type markers and no SQL sub-queries. An unknown type throws
	 * ERROR_RULE_INVALID_PARAMETER_TYPE.
	 */
	private void parseConstantForPSQL(Element element, List<String> params)
	throws Exception {
		boolean isNull = Boolean.valueOf( element.getAttributeValue( "NULL" ) ).booleanValue();
		if (isNull) {
			params.add( a.a("") );
		}
		else {
			String value = RulesFunctions.reduceVariable( element.getAttributeValue( "TYPE" ), true );
			String constant = element.getValue();
			if ("INTEIRO".equals( value )) {
				params.add( a.a("") + constant
				                     + a.a("") );
			}
			else if ("FRACIONADO".equals( value ) || "NUMERO".equals( value )) {
				constant = constant.replaceAll( a.a(""),
				                                              a.a( "" ) );
				params.add( a.a("") + constant
				                     + a.a("") );
			}
			else if ("DATA".equals( value )) {
				params
        .add( a.a("") + constant + a.a("") );
			}
			else if ("HORA".equals( value )) {
				params.add( a.a("") + constant
				                     + a.a("") );
			}
			else if ("LOGICO".equals( value )) {
				params.add( Functions
				                     .stringToBoolean( constant ) ? a.a(
				                                                                           "" ) : a.a(
				                                                                                      "" ) );
			}
			else if ("LETRAS".equals( value ) || "CAMPO".equals( value )
			         || "COMPONENTE".equals( value ) || "".equals( value )
			         || "FORMULARIO".equals( value ) || "".equals( value )) {
				params.add( a.a("") + textToString(
				                                                                 constant ) + a.a(
				                                                                                  "" ) );
			}
			else {
        gerarMensagemErro( element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE );
			}
		}
		return;
	}

	/**
	 * Same layout as parseFunctionForSQL, for parameterised queries. It also accepts children
	 * tagged SQL or SQL_CONSULTA directly. A constant whose TYPE matches none of the cases writes
	 * nothing.
	 */
	private void parseFunctionForPSQL(Element elm, StringBuilder cont,
	                                String paramID, StringBuilder body)
	throws Exception {
		Iterator iter;
		Element elmAux;
		List params;
		String funcType;
		funcType = elm.getAttributeValue( "REALNAME" );
    
    if ("".equals( funcType )) {
			elmAux = (Element) XPath.newInstance( 
			                      a.a( "" ) ).selectSingleNode( elm );
			if (elmAux != null) {
				funcType = "";
			}
		}
		else if ("".equals( funcType )) {
			elmAux = (Element) XPath.newInstance(
			                      a.a( "" ) ).selectSingleNode( elm );
			if (elmAux != null) {
				funcType = "";
			}
		}
		
    boolean flagScape = funcType.equalsIgnoreCase( "OPRIF" );
		boolean flagAnd = funcType.equalsIgnoreCase( "OPRAND" );
		boolean flagOr = funcType.equalsIgnoreCase( "OPROR" );
		boolean flagTrata = flagAnd || flagOr;
    
    if (flagTrata) {
			cont.append( a.a("") );
		}
		else if (!flagScape) {
			cont.append( funcType );
		}
		cont.append( a.a("") );
		
    Element elmParams = elm.getChild( "PARAMS" );
    if (elmParams != null && (params = elmParams.getChildren()) != null
				&& !params.isEmpty()) {
			Element elmParam;
			String value, inputValue;
			boolean first = true;
			
      for (iter = params.iterator(); iter.hasNext(); first = false) {
				if ((elmParam = (Element) iter.next()) == null
				    || elmParam.getName() == null) {
					continue;
				}
				String typeElm = elmParam.getName();
				if ("VARIABLE".equals( typeElm )) {
					value = getVariable( elmParam
					                          .getAttribute( "NAME" ).getValue() );
					inputValue = getInput( elmParam
					                            .getAttribute( "NAME" ).getValue() );
					cont.append( inputValue != null ? inputValue
					                                      : value );
				}
				else if ("CONSTANT".equals( typeElm )) {
					boolean isNull = Boolean.valueOf(
					                                                                             elmParam.getAttributeValue( "NULL" ) ).booleanValue();
					if (isNull) {
						cont.append( a.a("") );
					}
					else {
						String constantType = RulesFunctions.reduceVariable(
						                                                                            elmParam.getAttributeValue( "TYPE" ), true );
						String value2 = elmParam.getValue();
						if ("INTEIRO".equals( constantType )) {
							cont.append(
                                                                                                a.a( "" ) + value2 + a.a( "" ) );
						}
						else if ("FRACIONADO".equals( constantType )
						         || "NUMERO".equals( constantType )) {
							cont.append(
                                                                                                a.a( "" ) + value2 + a.a( "" ) );
						}
						else if ("DATA".equals( constantType )) {
							cont.append(
                                                                                                a.a( "" ) + value2 + a.a( "" ) );
						}
						else if ("HORA".equals( constantType )) {
							cont.append( a.a("") );
							cont.append( value2 );
							cont.append( a.a( "" ) );
						}
						else if ("LOGICO".equals( constantType )) {
							cont.append( Functions
							                     .stringToBoolean( value2 ) ? a.a(
							                                                                           "" ) : a.a(
							                                                                                      "" ) );
						}
						else if ("LETRAS".equals( constantType )
						         || "CAMPO".equals( constantType )
						         || "COMPONENTE".equals( constantType )
						         || "".equals( constantType )
						         || "FORMULARIO".equals( constantType )
						         || "".equals( constantType )) {
							cont.append(
                                                                                                         a.a( "" ) + textToString( value2 ) + a
                                                                                                                                                                       .a( "" ) );
						}
						else if (("SQL".equals( constantType ) || "SQL_CONSULTA".equals( constantType ))
						         && (elmAux = elmParam.getChild( "" )) != null) {
							// The sub-query is rendered with an empty paramID, whatever paramID
							// this method received.
							parsePSQLForSQL( elmAux,
                                                                                                                                                                       cont, "", body );
						}
					}
				}
				else if ("CALLRULE".equals( typeElm )) {
					parseCallRuleForSQL( elmParam, cont, null,
					                     false, body );
				}
				else if ("FUNCTION".equals( typeElm )) {
					parseFunctionForPSQL( elmParam, cont, paramID, body );
				}
				else if ("SQL".equals( typeElm )
				         || "SQL_CONSULTA".equals( typeElm )) {
					Element sqlQuery = elmParam.getChild( "" );
					if (sqlQuery != null) {
						parsePSQLForSQL( sqlQuery, cont, paramID,
						                 body );
					}
				}
				else {
					gerarMensagemErro( elm,
					                   ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE );
				}
				if (flagTrata) {
					cont.append( appendBooleanExpression() );
				}
				if (iter.hasNext()) {
					if (flagScape) {
						cont.append( first ? appendBooleanExpression() + a.a( "" ) : a
						             .a( "" ) );
					}
					else
						if (flagAnd) {
							cont.append( a.a( "" ) );
						}
						else
							if (flagOr) {
								cont.append( a.a( "" ) );
							}
							else
							{
                cont.append(
                  a.a( "" ) );
              }
				}
			}
		}
		cont.append( a.a("") );
		if (flagTrata) {
			cont.append( a.a("") );
		}
		return;
	}

	/**
	 * Inline form of parsePSQL used inside function arguments. It renders the query and its
	 * parameter definitions into one expression appended to cont. The parameter count and each
	 * rendered parameter follow the escaped query text.
	 */
	private void parsePSQLForSQL(Element elmParam, StringBuilder cont,
	                           String paramID, StringBuilder body) throws Exception {
		List<String> params = new ArrayList<String>();
		String query;
		Iterator iter;
		Element elm;
		String paramName;
		List paramNames;
		Element elmAux;
		if ((elm = elmParam.getChild( "COMMAND" )) != null) {
			query = elm.getValue();
			query = query.replaceAll( "\n", a.a("") );
			query = query.trim();
			paramNames = WFRData.getParams( query );
			// Longer names first, so a name that prefixes another is not replaced inside it
			List paramNamesCopy = new ArrayList(
			                                            paramNames );
			Collections.sort( paramNamesCopy );
			Collections.reverse( paramNamesCopy );
			for (iter = paramNamesCopy.iterator(); iter.hasNext();) {
				paramName = (String) iter.next();
				query = query.replaceAll( ":" + paramName, a.a("") );
			}
			for (iter = paramNames.iterator(); iter.hasNext();) {
				paramName = (String) iter.next();
				elmAux = (Element) XPath.newInstance(
				                                                                          a.a( "" ) + paramName + a.a( "" ) ).selectSingleNode( elmParam );
				parseDefine( elmAux, params, paramID, body );
			}
			StringBuilder result = new StringBuilder();
			result.append( a.a("") + textToString( query ) + a.a("") );
			if (params != null && !params.isEmpty()) {
				// For two definitions the output is the query part, then 2, then each parameter
				// after its own separator fragment.
				result.append( params.size() );
				for (iter = params.iterator(); iter.hasNext();) {
					String param = (String) iter.next();
					result.append( a.a("") ).append( param );
				}
			}
			else {
				// With no parameters the count is 0. When the element two levels up has only one
				// child, paramID is also written on a new line between fragments.
				result.append( 0 );
				Element parent = (Element) elmParam.getParent().getParent();
				boolean newParams = parent.getChildren().size() > 1;
				if (!newParams) {
					result.append( a.a("") ).append( "\n" ).append( paramID ).append( a.a("") );
				}
			}
			cont.append( result.toString() );
		}
		return;
	}

	/**
	 * Appends the collected params to body: a fragment with their count, then each entry on its
	 * own line. For params [x, y] with a paramID of four spaces, the count 2 is followed by two
	 * lines that each start with six spaces. With no params a single fragment is written, plus a
	 * second one when newParams is false.
	 */
	private void setSQLParameters(List<String> params, boolean newParams,
	                             StringBuilder body, String paramID) {
		if (params != null && !params.isEmpty()) {
			body.append( a.a("") ).append(
			                                                       params.size() );
			Iterator it = params.iterator();
			String element;
			for (; it.hasNext();) {
				element = (String) it.next();
				body.append( a.a("") ).append(
				                                                      "\n" ).append( paramID + "  " ).append( element );
			}
		}
		else {
			body.append( a.a("") );
			if (!newParams) {
				body.append( a.a("") );
			}
		}
	}
  
  
	protected void appendNewLine(StringBuilder code) {
		appendNewLine( 1, code );
	}

	/**
	 * Writes tabs newline characters; zero or a negative count writes nothing.
	 */
	protected void appendNewLine(int tabs, StringBuilder code) {
    for (int i = tabs; i-- > 0;) {
      code.append( "\n" );
		}
	}

	protected void appendTab(StringBuilder code) {
		appendTab( 1, code );
	}

	/**
	 * Each level is two spaces, so appendTab(2, b) adds four.
	 */
	protected void appendTab(int tabs, StringBuilder code) {
    for (int i = tabs; i-- > 0;) {
      code.append( "  " );
		}
	}

  /**
   * String form of appendNewLine: newLine(2) returns two newlines and newLine(0) returns an empty
   * string.
   */
  protected String newLine(int tabs) {
		String result = "";
    for (int i = tabs; i-- > 0;) {
			result = result + "\n";
		}
		return result;
	}

	/**
	 * Writes two profile fragments at pad, followed by a blank line. getFunction pairs it with
	 * parseProfileFlowEnd, which writes three lines, the middle one indented one extra tab.
	 */
	public void parseProfileFlowStart(String pad, StringBuilder body) throws Exception {
		body.append( pad );
		body.append( a.a("") );
		appendNewLine( body );
		body.append( pad );
		body.append( a.a("") );
		appendNewLine( 2, body );
	}

	public void parseProfileFlowEnd(String pad, StringBuilder body) throws Exception {
		body.append( pad );
		body.append( a.a("") );
		appendNewLine( body );
		body.append( pad );
		appendTab( body );
		body.append( a.a("") );
		appendNewLine( body );
		body.append( pad );
		body.append( a.a("") );
		appendNewLine( 2, body );
	}

	/**
	 * Only elements with COMPONENTNAME get profile output: a line with the name, the trimmed and
	 * escaped description, and the element's tag. parseProfileExpressionEnd tests the same
	 * attribute, so a start written for an element is matched by an end once the body between them
	 * has been rendered.
	 */
	public void parseProfileExpressionStart(Element elm, String pad, StringBuilder body) throws Exception {
		Attribute componentName;
		if ((componentName = elm.getAttribute( "COMPONENTNAME" )) != null) {
			String description;
			if ((description = elm.getAttributeValue( "DESCRIPTION" )) == null) {
				description = "";
			}
			else {
				description = description.trim();
			}
			String name = componentName.getValue();
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") ).append( name )
			.append( a.a("") );
			body.append( a.a("") ).append( Functions.stringToJava( description ) ).append( a.a("") )
			.append( elm.getName() ).append( a.a("") );
			appendNewLine( body );
		}
	}

	public void parseProfileExpressionEnd(Element elm, String pad, StringBuilder body) throws Exception {
		if (elm.getAttribute( "COMPONENTNAME" ) != null) {
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") );
			appendNewLine( 2, body );
		}
	}

	/**
	 * Writes inline with no newline, between the opening fragment and the condition in
	 * parseDecision. parseProfileDecisionEnd closes it after the boolean suffix, under the same
	 * COMPONENTNAME test.
	 */
	public void parseProfileDecisionStart(Element elm, StringBuilder body) throws Exception {
		Attribute componentName;
		if ((componentName = elm.getAttribute( "COMPONENTNAME" )) != null) {
			String description;
			if ((description = elm.getAttributeValue( "DESCRIPTION" )) == null) {
				description = "";
			}
			else {
				description = description.trim();
			}
			String name = componentName.getValue();
			body.append( a.a("") ).append( name )
			.append( a.a("") );
			body.append( a.a("") ).append( Functions.stringToJava( description ) )
			.append( a.a("") );
		}
	}

	public void parseProfileDecisionEnd(Element elm, StringBuilder body) throws Exception {
		if (elm.getAttribute( "COMPONENTNAME" ) != null) {
			body.append( a.a("") );
		}
	}

	/**
	 * Inline counterpart for WHILE, placed before the loop condition; parseProfileLoopEnd closes
	 * it after the boolean suffix.
	 */
	public void parseProfileLoopStart(Element elm, StringBuilder body) throws Exception {
		Attribute componentName;
		if ((componentName = elm.getAttribute( "COMPONENTNAME" )) != null) {
			String description;
			if ((description = elm.getAttributeValue( "DESCRIPTION" )) == null) {
				description = "";
			}
			else {
				description = description.trim();
			}
			String name = componentName.getValue();
			body.append( a.a("") ).append( name )
			.append( a.a("") );
			body.append( a.a("") ).append( Functions.stringToJava( description ) )
			.append( a.a("") );
		}
	}

	public void parseProfileLoopEnd(Element elm, StringBuilder body) throws Exception {
		if (elm.getAttribute( "COMPONENTNAME" ) != null) {
			body.append( a.a("") );
		}
	}

	/**
	 * Written on its own line before the return fragment in parseReturn. parseProfileReturnEndOpen
	 * and parseProfileReturnEndClose then bracket the returned value, under the same COMPONENTNAME
	 * test.
	 */
	public void parseProfileReturnStart(Element elm, String pad, StringBuilder body) throws Exception {
		Attribute componentName;
		if ((componentName = elm.getAttribute( "COMPONENTNAME" )) != null) {
			String description;
			if ((description = elm.getAttributeValue( "DESCRIPTION" )) == null) {
				description = "";
			}
			else {
				description = description.trim();
			}
			String name = componentName.getValue();
			appendNewLine( body );
			body.append( pad );
			body.append( a.a("") ).append( name )
			.append( a.a("") );
			body.append( a.a("") ).append( Functions.stringToJava( description ) ).append( a.a("") );
			appendNewLine( body );
		}
	}

	public void parseProfileReturnEndOpen(Element elm, StringBuilder body) throws Exception {
		if (elm.getAttribute( "COMPONENTNAME" ) != null) {
			body.append( a.a("") );
		}
	}

	public void parseProfileReturnEndClose(Element elm, StringBuilder body) throws Exception {
		if (elm.getAttribute( "COMPONENTNAME" ) != null) {
			body.append( a.a("") );
		}
	}

	/**
	 * Renders a constant for general expressions, writing straight to contructable. It uses the
	 * same TYPE cases as parseConstantForSQL. SQL, SQL_ATUALIZACAO and SQL_CONSULTA constants are
	 * rendered by parseSQL when an SQL child exists, otherwise by parsePSQL when the second child
	 * looked up is present. If neither child exists, such a constant writes nothing.
	 */
	public void parseConstant(Element element, String pad,
	                         StringBuilder contructable) throws Exception {
		boolean isNull = Boolean.valueOf( element.getAttributeValue( "NULL" ) ).booleanValue();
		if (isNull) {
			contructable.append( a.a("") );
		}
		else {
			String value = RulesFunctions.reduceVariable( element.getAttributeValue( "TYPE" ), true );
			String constant = element.getValue();
			if ("INTEIRO".equals( value )) {
				contructable.append( a.a("") ).append(
				                                                       constant ).append( a.a("") );
			}
			else if ("FRACIONADO".equals( value ) || "NUMERO".equals( value )) {
				// Numeric text goes through a regex replacement before it is wrapped.
				constant = constant.replaceAll( a.a(""), a.a( "" ) );
				contructable.append( a.a("") ).append(
				                                                       constant ).append( a.a("") );
			}
			else if ("DATA".equals( value )) {
				contructable.append(
				                    a.a( "" ) ).append(
				                                       constant ).append( a.a( "" ) );
			}
			else if ("HORA".equals( value )) {
				contructable.append(
                            a.a( "" ) )
                            .append( a.a( "" ) ).append(
                                                        constant ).append( a.a( "" ) );
			}
			else if ("LOGICO".equals( value )) {
				contructable.append( Functions.stringToBoolean( constant )
				                     ? a.a( "" ) : a.a( "" ) );
			}
			else if ("LETRAS".equals( value ) || "CAMPO".equals( value )
			         || "COMPONENTE".equals( value ) || "".equals( value )
			         || "FORMULARIO".equals( value ) || "".equals( value )) {
				contructable.append( a.a("") ).append(
				                                                       textToString( constant ) ).append( a.a( "" ) );
			}
			else
				if ("SQL".equals( value ) || "SQL_ATUALIZACAO".equals( value )
				    || "SQL_CONSULTA".equals( value )) {
					Element sql, psql;
					sql = element.getChild( "SQL" );
					psql = element.getChild( "" );
					if (sql != null) {
						parseSQL( sql, pad, contructable );
					}
					else if (psql != null) {
						parsePSQL( psql, pad, contructable );
					}
				}
				else {
          gerarMensagemErro( element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE );
				}
		}
	}
  
  /**
   * String form of appendTab. tab(2) is four spaces, the pad getFunction uses for top-level body
   * elements.
   */
  protected String tab(int tabs) {
    String tabulator = "";
    for (int i = tabs; i-- > 0;) {
			tabulator = tabulator + "  ";
		}
		return tabulator;
  }
  
	/**
	 * Wraps an already generated function body in a complete unit. It writes header fragments with
	 * packageName, ruleName and inputClass, the CURRENT_API_VERSION system property and the
	 * escaped rule name, then function, a newline and two closing fragments. It reads only its
	 * arguments and sys, not the state getFunction fills, and returns a new builder rather than
	 * storing it.
	 */
	public StringBuilder compileJavaFunction(String function, String packageName,
	                                         String ruleName, String inputClass) {
		StringBuilder body = new StringBuilder();

    body.append( a.a("") ).append( packageName ).append( a.a("") );
    
    body.append(
                        a.a( "" ) );
    body.append(
                        a.a( "" ) );
    body.append(
                        a.a( "" ) );
    body.append( a.a("") );
    body.append(
                        a.a( "" ) );
    body.append(
                        a.a( "" ) );
    body.append(
                        a.a( "" ) );
    body.append( a.a("")
                              + ruleName + a.a( "" ) ).append( inputClass ).append( a.a("") );
    body.append(
                        a.a( "" ) + ruleName + a.a( "" ) );
    body.append( a.a("") );
    body.append( a.a("") );
    body.append(
                        a.a( "" ) + ruleName + a.a( "" ) );
		body.append( a.a("") );
    body.append( a.a("") );
    body.append(
                        a.a( "" ) );

    body.append(
		                          a.a( "" ) ).append( sys.getProperty( ComponentProperty.CURRENT_API_VERSION ) ).append( a
		                                                                                                                 .a( "" ) );
    body.append(
                        a.a( "" ) );
    body.append( a.a("") );
    body.append( a.a("") );
    body.append(
                        a.a( "" ) + Functions.stringToJava( ruleName ) + a.a( "" ) );
    body.append( function );
    body.append( "\n" );
    body.append( a.a("") );
    body.append( a.a("") );
    return body;
  }

  /**
   * Picks one of two suffix fragments according to Functions.isDotNetPlatform. It is called after
   * decision and loop conditions and after operator operands, so that condition text differs by
   * platform.
   */
  public String appendBooleanExpression() {
		if (Functions.isDotNetPlatform()) return a.a("");
		else return a.a("");
	}

}
