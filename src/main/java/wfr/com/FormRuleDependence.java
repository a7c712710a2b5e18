/*
 * Collects, in discovery order, the names of every rule a form depends on. It starts from the form
 * and recursively follows the rules named in SQL, default values, conditional colours and
 * execute-rule actions, plus the forms that components reference. Each rule found is loaded from
 * the database as XML, and its CALLRULE elements, some FUNCTION calls and typed constants lead to
 * more rules and forms. The rules and forms lists act as visited sets, so cycles end. extract
 * returns a copy of the result and resets both lists so the instance can be reused.
 */
package wfr.com;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 *
 * Worry with form deployment dependencies
 */
public class FormRuleDependence {
	/**
	 * Doubles as the result and the visited set: a name is added only after its XML has been
	 * found.
	 */
	private List<String> rules = new ArrayList<String>();
	private static Logger logger = Logger.getLogger(FormRuleDependence.class);
	private List<WFRForm> forms = new ArrayList<WFRForm>();
	/**
	 * Supplied by the caller and used for every form and rule lookup; this class never closes it.
	 */
	private DBConnection connection;
	private WFRSystem system;

	//pattern finder
	final private static Pattern patternSQL = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);

	/**
	 * Extract the names from the SQL string
	 * */
	private List<String> getRulesNameFromSQL(String sql) {
		Matcher matcher = patternSQL.matcher(sql);
		ArrayList<String> names = new ArrayList<String>();
		while (matcher.find()) {
			// The second capture group of each match is taken as the rule name; a name found twice
			// is added twice here, and addRule drops the repeat.
			names.add(matcher.group(2));
		}

		names.trimToSize();

		return names;
	}

	/**
	 * Find rules names in the SQL and expand their dependences
	 * */
	private void getDependencesFromSQL(String sql) throws Exception {
		if ((sql != null) && (sql.trim().length() > 0)) {
			Iterator<String> ruleNameIterator = getRulesNameFromSQL(sql).iterator();
			while (ruleNameIterator.hasNext()) {
				String ruleName = ruleNameIterator.next();
				addRule(ruleName);
			}
		}
	}

	/**
	 * find dependence from CorCondicional
	 *
	 * @param cc conditional color definition
	 * @throws Exception
	 */
	private void getDependencesFromCondicionalColor(String cc) throws Exception {
		if ((cc != null) && (cc.trim().length() > 0)) {
			String[] arrLines = cc.split("\n");
			for (String line : arrLines) {
				if (line.startsWith(a.a(""))) {
					// The rule name runs from index 13 up to the first occurrence of the closing
					// marker.
					String ruleName = line.substring(13, line.indexOf(a.a("")));
					addRule(ruleName);
				}
			}
		}
	}

	/**
	 * Add forms by his code
	 * */
	private void addForm(String codForm) throws Exception {
		if ((codForm != null) && (codForm.length() > 0)) {
			// A form that fails to load is logged and skipped, so one bad reference does not stop
			// the rest of the extraction.
			try {
				addForm(this.system.getForm(codForm, this.connection));
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Find a rule by his name and proceed to return the first root element from the xml rule
	 * */
	private Element getRuleRootElement(String ruleName) throws Exception {
		String sql = a.a("");
		ResultSet rs = null;

		try {
			rs = this.connection.getResultSetParameterized(sql, ruleName);

			// No matching row gives null, and addRule then leaves the name unrecorded.
			if (!rs.next()) {
				return null;
			}

			String ruleContent = null;

			// The column type decides how the content is read: binary types come back as bytes
			// that may be gzip-compressed, and any other type is read as text.
			switch (rs.getMetaData().getColumnType(1)) {
				case Types.BINARY:
				case Types.BLOB:
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
					byte[] content = rs.getBytes(1);

					if (Functions.isGZipCompressed(content)) {
						ruleContent = Functions.uncompressing(content);
					} else {
						ruleContent = new String(rs.getBytes(1), Settings.CHARSET);
					}

					break;
				default:
					ruleContent = rs.getString(1);
			}

			// Empty or whitespace-only content counts as no rule.
			if ((ruleContent == null) || (ruleContent.trim().length() <= 0)) {
				return null;
			}

			ruleContent = ruleContent.trim();

			Document doc = Functions.parseXMLString(ruleContent, null, false);

			return doc.getRootElement();
		} finally {
			// Runs on every exit, including the early null returns.
			DBConnection.close(rs);
		}
	}

	/**
	 * Add a form and depedences to the scheduler
	 * */
	private void addForm(WFRForm form) throws Exception {
		// The form is skipped if either lookup already finds it in the visited list. This is what
		// stops forms that reference each other from recursing forever.
		if ((form != null) && ((!Functions.listFindObject(this.forms, form, a.a(""))) && (!Functions.listFindObject(this.forms, form, true, true, true, new String[] {
				a.a("") }))) ) {
			// The form is recorded before its rules and referenced forms are expanded, so a
			// reference back to it is ignored.
			this.forms.add(form);
			extractRulesFromForm(form);

			expandDependentForms(form);
		}
	}

	/**
	 * Find the rule in the database and proceed to push its dependences to
	 * */
	private void addRule(String ruleName) throws Exception {
		// The rule is added before processRule, so a rule that calls itself, directly or through
		// others, is expanded only once. Load or parse errors are logged and not rethrown.
		if (!this.rules.contains(ruleName)) {
			try {
				Element root = getRuleRootElement(ruleName);

				if (root != null) {
					this.rules.add(ruleName);
					processRule(root);
				}
			} catch (Exception e) {

				logger.error("SYSTEM", this.system.getCode(), a.a("") + ruleName + a.a(""), e);
			}
		}
	}

	/**
	 * Extract the rule list from the forms
	 * */
	public List<String> extract(WFRForm form) throws Exception {
		addForm(form);

		// The result is copied before clearing, because the same list keeps collecting on the next
		// call.
		List<String> result = new ArrayList<String>(this.rules);
		this.rules.clear();
		this.forms.clear();

		return result;
	}

	/**
	 * Adds the forms referenced by the components of the form
	 * */
	private void expandDependentForms(WFRForm form) throws Exception {
		if (form != null) {
			Iterator<WFRComponent> componentIterator = form.getAllComponents().iterator();
			while (componentIterator.hasNext()) {
				WFRComponent component = componentIterator.next();
				if (component.hasFormReference()) {
					// Both referenced form properties are tried; addForm ignores a null or empty
					// code.
					addForm(component.getProperty(ComponentProperty.CODIGO_FORM));
					addForm(component.getProperty(ComponentProperty.FORMULARIO_DO_SERIAL));
				}
			}
		}
	}

	/**
	 * Regex extraction of dependences of the rules
	 * */
	private void extractRulesFromForm(WFRForm form) throws Exception {
		// The sources are the form's SQL, its default values, its own actions, and then each
		// component's SQL, conditional colour and actions.
		getDependencesFromSQL(form.getSQL());

		Iterator<String> defaultValueIterator = form.getDefaultValues().values().iterator();
		while (defaultValueIterator.hasNext()) {
			String defaultValue = defaultValueIterator.next();
			getRulesNameFromDefaultValue(defaultValue);
		}

		generateRuleDependenceList(form);

		Iterator<WFRComponent> childIterator = form.getAllComponents().iterator();
		while (childIterator.hasNext()) {
			WFRComponent comp = childIterator.next();
			getDependencesFromSQL(comp.getProperty(ComponentProperty.SQL));
            getDependencesFromCondicionalColor(comp.getProperty(ComponentProperty.COR_CONDICIONAL));
            generateRuleDependenceList(comp);
		}
	}

	/**
	 * Add and expand the dependences of the rule to the list
	 * */
	private void processRule(Element root) throws Exception {
		// Walks every descendant depth-first: each child is checked against the cases below and
		// then recursed into at the end of the loop.
		Iterator<Element> iterator = root.getChildren().iterator();
		while (iterator.hasNext()) {
			Element child = iterator.next();

			if ("CALLRULE".equalsIgnoreCase(child.getName())) {
				addRule(child.getAttributeValue("NAME"));
			}else if ("FUNCTION".equalsIgnoreCase(child.getName()) && a.a("").equalsIgnoreCase(child.getAttributeValue("REALNAME"))) {
				Element params = child.getChild("PARAMS");
				@SuppressWarnings("unchecked")
				List<Element> l = params.getChildren();
				if ((l!=null) && (l.size()>1)) {
					Element constParam = l.get(1);
					if ((constParam!=null) && ("CONSTANT".equalsIgnoreCase(constParam.getName()))) {
						String ruleName = constParam.getTextTrim();
						if ((ruleName!=null) && (ruleName.length()>0)) {
							addRule(ruleName);
						}
					}
				}
			} else if ("CONSTANT".equalsIgnoreCase(child.getName()) && ("".equalsIgnoreCase(child.getAttributeValue("TYPE"))) && (child.getValue() != null)) {
				addRule(child.getValue());
			}else if ("CONSTANT".equalsIgnoreCase(child.getName()) && (a.a("").equalsIgnoreCase(child.getAttributeValue("TYPE")))&& (child.getValue() != null)) {
				addForm(child.getValue());
			}

			processRule(child);
		}
	}

	/**
	 * Takes a ComponentInterface so that forms and their components share this code. Every action
	 * of type EXECUTE_RULE, under any event type, contributes its rule parameter.
	 */
	private void generateRuleDependenceList(ComponentInterface form) throws Exception {
		Iterator<String> eventTypes = form.getAllActions().keySet().iterator();
		while (eventTypes.hasNext()) {
			String eventType = eventTypes.next();
			List<WFRAction> actions = form.getActions(eventType);
			Iterator<WFRAction> iterator = actions.iterator();
			while (iterator.hasNext()) {
				WFRAction action = iterator.next();
				if (action.getType() == ActionType.EXECUTE_RULE) {
					addRule(action.getParam(a.a("")));
				}
			}
		}
	}

	private void getRulesNameFromDefaultValue(String dv) throws Exception {
		if ((dv != null) && (dv.trim().length() > 0)) {
			dv = dv.trim();
			if (dv.toUpperCase().startsWith(a.a(""))) {
				// After trimming, the rule name is the text from index 14 up to, but not
				// including, the last two characters.
				String ruleName = dv.substring(14, dv.length() - 2);
				addRule(ruleName);
			}

			if (dv.toUpperCase().startsWith(a.a(""))) {
				// The SQL is the text after the first marker up to the last two characters, and it
				// is scanned like any other SQL.
				String sql = dv.substring(dv.indexOf(a.a("")) + 1, dv.length() - 2);
				getDependencesFromSQL(sql);
			}
		}
	}

	public FormRuleDependence(WFRSystem system, DBConnection connection) {
		this.system = system;
		this.connection = connection;
	}
}
