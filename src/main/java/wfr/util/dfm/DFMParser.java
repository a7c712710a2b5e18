/*
 * Reads a text description of nested objects into a tree of DFMObject nodes, each holding a type,
 * a map of properties and a list of child objects. Every helper shares one cursor: parseIndex is
 * the offset, current is the one-character string at that offset, and endOfParse becomes true once
 * getNext steps past the end of source. load stores the text and calls parse, which checks the
 * leading keyword and hands the root to parseObject. parseObject reads property values through
 * getValue and calls itself for each nested object. Each helper stops with current on the first
 * character it did not consume, so the next helper starts from there.
 */
package wfr.util.dfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

public class DFMParser {

	/**
	 * Only getNext sets this to true, and every scanning loop also tests it, so reading stops at
	 * the end of the text instead of indexing past source.
	 */
	private boolean endOfParse = false;
	private int parseIndex;
	private String source;
	private String current;
	private DFMObject root;

	/**
	 * Expressões
	 */
	final private static String exprIdentifier		= "";
	final private static String exprColon			= "";
	final private static String exprEqual			= "";
	final private static String exprSetValue		= "";
	final private static String exprDigits			= "";
	final private static String exprHexDigits		= "";
	final private static String exprBlankReturns	= "";
	final private static String exprPropertyIdentifier = "";

	public class DFMParserException extends Exception{
		private static final long serialVersionUID = 1027037629572429838L;

		public DFMParserException(String text){super(text);}
	}

	/**
	 * Past the end, current keeps its last character and only endOfParse changes, so a test on
	 * current alone could keep matching; callers must also check endOfParse.
	 */
	private void getNext(){
		parseIndex ++;
		if (parseIndex < source.length()){
			current = source.substring(parseIndex, parseIndex + 1);
		}else{
			endOfParse = true;
		}
	}
	/**
	 * The other helpers call this so that whitespace between tokens does not have to be handled at
	 * each call site.
	 */
	private void getBlanks(){
		while(current.matches(exprBlankReturns) && !endOfParse){
			getNext();
		}
	}
	/**
	 * Joins the digit groups read while current matches the loop pattern, with a separator string
	 * between groups but none before the first; three groups give group, separator, group,
	 * separator, group.
	 */
	private String getTokenPreviewDecimal(){
		StringBuilder result = new StringBuilder();
		boolean flag = true;
		while(current.matches(a.a("")) && !endOfParse){
			if (flag){
				flag = false;
			}else{
				result.append(a.a(""));
			}
			result.append(getToken(exprDigits));
			getBlanks();
		}
		return result.toString();
	}

	/**
	 * Returns an empty string when current does not match strExp, and callers compare the result
	 * to find out whether a token was present.
	 */
	private String getToken(String strExp){
		getBlanks();
		StringBuilder result = new StringBuilder();
		while(current.matches(strExp) && !endOfParse){
			result.append(current);
			getNext();
		}
		return result.toString();
	}

	/**
	 * Expects current to be on the opening delimiter. It skips that delimiter, copies characters
	 * up to the closing one and then steps past the closing one too. If the text ends first, it
	 * returns what it has collected so far.
	 */
	private String getQuotedString(){
		StringBuilder result = new StringBuilder();
		getNext();
		while (!current.equals(a.a("")) && !endOfParse){
			result.append(current);
			getNext();
		}
		getNext();
		return result.toString();
	}

	/**
	 * Joins quoted pieces and escaped characters into one string. When skipQuote is true, a
	 * separator goes between consecutive pieces. Consuming a continuation character resets
	 * appendQuote to false, so a piece joined that way gets no separator.
	 */
	private String getString(boolean skipQuote){
		StringBuilder result = new StringBuilder();
		boolean appendQuote = false;
		while (current.matches(a.a("")) && !endOfParse){
			if(skipQuote && appendQuote){result.append(a.a(""));}
			appendQuote = true;
			if (current.equals(a.a(""))){
				result.append(getQuotedString());
			}else if(current.equals("")){
				result.append(getEscapedChar());
			}
			getBlanks();
			if (current.equals(a.a(""))){
				getNext();
				getBlanks();
				appendQuote = false;
			}
		}

		return result.toString();
	}

	/**
	 * Picks the way to read the value from its first non-blank character: an identifier, a digit
	 * run, a string, or one of three delimited forms. When no branch applies the result is null,
	 * and parseObject stores that null as the property value.
	 */
	private String getValue(){
		String result = null;
		getBlanks();
		if (current.matches(a.a(""))){
			result = getToken(exprIdentifier);
		}else if(current.matches(a.a(""))){
			result = getToken(exprDigits);
		}else if(current.matches(a.a(""))){
			result = getString(false);
		}else if(current.equals("")){
			// Steps over the opening character, reads the identifier, then steps over one more
			// character without checking what it is.
			getNext();
			result = getToken(exprIdentifier);
			getNext();
		}else if(current.equals(a.a(""))){
			getNext();
			getBlanks();
			if (current.matches(a.a(""))){
				result = getString(true);
			}else{
				result = getTokenPreviewDecimal();
			}
			getNext();
		}else if(current.equals(a.a(""))){
			getNext();
			result = "";
			// Digit groups are concatenated with no separator. The loop ends at the closing
			// character, at the end of the text, or at the first empty digit token, which keeps it
			// from looping on input that is not a digit.
			while(!current.equals(a.a("")) && !endOfParse){
				getBlanks();
				String digits = getToken(exprDigits);
				if (digits.length() == 0) break;
				result += digits;
			}
			getNext();
		}
		return result;
	}

	/**
	 * Steps over the escape marker and turns the decimal digits that follow into that character
	 * code; digits 65 give 'A'. If no digits follow, Integer.parseInt throws
	 * NumberFormatException.
	 */
	private String getEscapedChar(){
		getNext();
		return String.valueOf((char)Integer.parseInt(getToken(exprDigits)));
	}

	public DFMObject getRoot() {
		return root;
	}

	public class DFMObject{
		private String type = "";	//Componente
		private DFMObject parent = null;
		private int level = 0;
		protected List<DFMObject> objects = new ArrayList<DFMParser.DFMObject>();
		protected Map<String,String> properties = new HashMap<String,String>();

		public DFMObject() {}

		public DFMObject getParent() {
			return parent;
		}

		public String getProperty(String propertyName){
			return properties.get(propertyName);
		}

		public int getLevel() {
			return level;
		}

		@Override
		public String toString(){
			// The header indent has two copies of the fill string per level and the property
			// indent has one level more, so level 2 gives 4 and 6 copies.
			StringBuilder blank = new StringBuilder();
			StringBuilder blankProperty = new StringBuilder();
			for(int index = 0; index < (level * 2); index++){
				blank.append(a.a(""));
			}
			for(int index = 0; index < ((level + 1) * 2); index++){
				blankProperty.append(a.a(""));
			}
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(blank).append(a.a(""));
			String action = properties.get(a.a(""));
			if (action != null){
				strBuilder.append(action).append(a.a(""));
			}
			strBuilder.append(type + "\n");
			// Iterates a HashMap, so properties come out in no fixed order, and the property
			// already printed in the header line appears again here.
			for (String key : properties.keySet()) {
				String value = properties.get(key);
				strBuilder.append(blankProperty).append(key).append(a.a("")).append(value).append("\n");
			}
			for (DFMObject object : objects) {
				strBuilder.append(object.toString()).append("\n");
			}
			strBuilder.append(blank).append(a.a(""));
			return strBuilder.toString();
		}
	}

	public void load(String source) throws DFMParserException{
		this.source = source;
		parse();
	}

	/**
	 * The header is either a lone identifier, taken as the type, or identifier, colon and type,
	 * where the first identifier is stored as a property. Each pass of the loop then reads one
	 * token: one keyword starts a child at level+1 that is parsed recursively, another keyword
	 * ends this object, and a token followed by the equal sign becomes a property. Any other token
	 * throws.
	 */
	private void parseObject(DFMObject obj) throws DFMParserException{
		String token = null;
		String value = null;
		String identifier = getToken(exprIdentifier);
		// getToken returns what it consumed, so equality with exprColon tests whether the
		// separator was present.
		if (getToken(exprColon).equals(exprColon)){
			obj.properties.put(a.a(""), identifier);
			obj.type = getToken(exprIdentifier);
		}else{
			obj.type = identifier;
		}
		do {
			token = getToken(exprPropertyIdentifier);
			if (token.equals(a.a(""))){
				DFMObject dfmObject = new DFMObject();
				dfmObject.parent = obj;
				dfmObject.level = obj.level+1;
				obj.objects.add(dfmObject);
				parseObject(dfmObject);
			}else if(token.equals(a.a(""))){
				break;
			}else if(getToken(exprEqual).equals(exprEqual)){
				value = getValue();
				obj.properties.put(token, value);
			}else{
				// The message ends with parseIndex, the offset where parsing stopped.
				throw new DFMParserException(a.a("") + String.valueOf(parseIndex));
			}
		} while (!endOfParse);
	}

	/**
	 * Resets the cursor so one parser can load several texts in turn. An empty source makes
	 * substring throw StringIndexOutOfBoundsException, and a first identifier other than the
	 * expected keyword throws a DFMParserException that names it.
	 */
	private void parse() throws DFMParserException{
		endOfParse = false;
		root = new DFMObject();
		parseIndex = 0;
		current = source.substring(parseIndex, parseIndex + 1);
		getBlanks();
		String token = getToken(exprIdentifier);
		if (!token.equals(a.a(""))){
			throw new DFMParserException(a.a("") + token);
		}
		parseObject(root);
	}

	@Override
	public String toString(){
		// root is null until load has run at least once, so this throws NullPointerException on a
		// parser built with the no-argument constructor and never loaded.
		return root.toString();
	}

	/**
	 * Parses at once, so a malformed source makes construction itself throw DFMParserException.
	 */
	public DFMParser(String source) throws DFMParserException{
		parseIndex = 0;
		current = "";
		this.source = "";
		load(source);
	}

	public DFMParser() {
		parseIndex = 0;
		current = "";
		this.source = "";
	}
}
