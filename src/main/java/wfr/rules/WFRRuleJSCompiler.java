package wfr.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.util.Functions;

/**
 * Compiles a client rule (its flow XML, the one WFRRuleCompilerAb reads) to a JavaScript function named after the rule:
 * the inputs are its parameters, the variables its locals and each flow element a statement. A FUNCTION or ACTIVITY is a
 * call of the client function of its REALNAME (the OPR* operators are written as JavaScript operators), a CALLRULE a call
 * of the called rule's function. A jump (REFERENCE) to an element runs that element and the ones after it, an inner
 * function. In debug mode each step is preceded by a comment naming it.
 */
public class WFRRuleJSCompiler implements RulesConstants {

	/**
	 * call looks these up with the upper-cased REALNAME.
	 */
	private static final Map<String, String> OPERATORS = new HashMap<String, String>();

	static {
		OPERATORS.put(OPRAND, " && ");
		OPERATORS.put(OPROR, " || ");
		OPERATORS.put(OPRXOR, " ^ ");
		OPERATORS.put(OPRANDBIT, " & ");
		OPERATORS.put(OPRORBIT, " | ");
		OPERATORS.put(OPRSHIFTLEFT, " << ");
		OPERATORS.put(OPRSHIFTRIGHT, " >> ");
		OPERATORS.put(OPRUNSIGNEDSHIFTRIGHT, " >>> ");
	}

	private boolean debugMode;

	private Rule rule;

	/** The JavaScript names of the inputs and variables, by their upper-case flow names. */
	private final Map<String, String> names = new HashMap<String, String>();

	/** The elements jumped to, by name. */
	private final Set<String> references = new HashSet<String>();

	/** A compiler for the rules of sys; the JavaScript it writes needs nothing of the system itself. */
	public WFRRuleJSCompiler(WFRSystem sys) {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Synchronized because names, references and rule are reused between calls and cleared at the
	 * start of each. A null root gives an empty function with no parameters.
	 */
	public synchronized String getJsFunction(Rule rule) throws Exception {
		this.rule = rule;
		names.clear();
		references.clear();
		StringBuilder js = new StringBuilder("function ").append(rule.getNome()).append('(');
		Element root = rule.getRoot();
		if (root == null) {
			return js.append(") {\n}\n").toString();
		}
		List params = root.getChildren(PARAM);
		for (int i = 0; i < params.size(); i++) {
			// Parameters become p0, p1, ... by position. A later PARAM with the same key replaces
			// the earlier mapping.
			names.put(key(((Element) params.get(i)).getValue()), "p" + i);
			js.append(i > 0 ? ", p" : "p").append(i);
		}
		js.append(") {\n");
		List vars = root.getChildren(VAR);
		for (int i = 0; i < vars.size(); i++) {
			String name = key(((Element) vars.get(i)).getValue());
			// A variable named like a parameter keeps the parameter's name. Its own v-slot is
			// still declared, so v-numbers always follow the VAR positions.
			if (!names.containsKey(name)) {
				names.put(name, "v" + i);
			}
			js.append("  var v").append(i).append(" = null;\n");
		}
		Element action = root.getChild(ACTION);
		// Every descendant is searched, so jumps nested inside decisions and loops are collected
		// too.
		for (Iterator it = action.getDescendants(new ElementFilter(REFERENCE)); it.hasNext();) {
			references.add(((Element) it.next()).getAttributeValue(COMPONENTNAME));
		}
		// Each target gets one inner function, built from the first non-REFERENCE element with
		// that COMPONENTNAME in document order. It runs that element and its later siblings.
		for (String name : references) {
			for (Iterator it = action.getDescendants(new ElementFilter()); it.hasNext();) {
				Element target = (Element) it.next();
				if (name.equals(target.getAttributeValue(COMPONENTNAME)) && !REFERENCE.equals(target.getName())) {
					List siblings = target.getParentElement().getChildren();
					js.append("  function ").append(referenceName(name)).append("() {\n");
					// Passing target as self stops the target from compiling into a call of the
					// very function being written, which would recurse forever.
					statements(siblings, siblings.indexOf(target), target, "    ", js);
					js.append("  }\n");
					break;
				}
			}
		}
		statements(action.getChildren(), 0, null, "  ", js);
		return js.append("}\n").toString();
	}

	/** The elements from the one at start on; a jump, or reaching an element jumped to, ends them with its call. */
	private void statements(List elements, int start, Element self, String pad, StringBuilder js) throws Exception {
		for (int i = start; i < elements.size(); i++) {
			Element element = (Element) elements.get(i);
			String name = element.getAttributeValue(COMPONENTNAME);
			// A jump, or reaching an element that some jump targets, hands the rest of this list
			// to that target's inner function. The following siblings are written only once,
			// inside that function.
			if (REFERENCE.equals(element.getName()) || (element != self && references.contains(name))) {
				// A return here would leave the whole rule from inside the loop. So the result is
				// returned only when the inner function itself reached a return.
				if (inLoop(element)) {
					// the jumped-to steps end where the loop body ends: undefined goes on with the loop
					js.append(pad).append("var r = ").append(referenceName(name)).append("();\n");
					js.append(pad).append("if (r !== undefined) return r;\n");
				} else {
					js.append(pad).append("return ").append(referenceName(name)).append("();\n");
				}
				return;
			}
			statement(element, pad, js);
		}
	}

	private static boolean inLoop(Element element) {
		for (Element parent = element.getParentElement(); parent != null; parent = parent.getParentElement()) {
			if (WHILE.equals(parent.getName())) {
				return true;
			}
		}
		return false;
	}

	private void statement(Element element, String pad, StringBuilder js) throws Exception {
		String type = element.getName();
		if (debugMode) {
			// Newlines become spaces so a multi-line description stays inside the single-line
			// comment.
			String description = element.getAttributeValue(DESCRIPTION);
			js.append(pad).append("// ").append(element.getAttributeValue(COMPONENTNAME))
					.append(description == null ? "" : " " + description.replace('\n', ' ')).append('\n');
		}
		if (EXPRESSION.equals(type) || ACTIVITY.equals(type) || CALLRULE.equals(type)) {
			String realName = element.getAttributeValue(REALNAME);
			// An EXPRESSION without children and an ACTIVITY with a blank REALNAME write nothing.
			// A CALLRULE is always written.
			if (EXPRESSION.equals(type) ? element.getChildren().isEmpty()
					: ACTIVITY.equals(type) && (realName == null || realName.trim().length() == 0)) {
				return;
			}
			js.append(pad);
			String target = element.getAttributeValue(RETURN);
			if (target != null && target.length() > 0) {
				js.append(variable(element, target)).append(" = ");
			}
			js.append(EXPRESSION.equals(type) ? value((Element) element.getChildren().get(0)) : call(element)).append(";\n");
		} else if (DECISION.equals(type) || WHILE.equals(type)) {
			Element condition = element.getChild(CONDITION);
			// error always throws, so get(0) below runs only when the condition has a child. Only
			// the first child is used.
			if (condition == null || condition.getChildren().isEmpty()) {
				error(element, DECISION.equals(type) ? ExceptionMessage.ERROR_RULE_INVALID_DECISION : ExceptionMessage.ERROR_RULE_LOOP_INVALID_DECISION);
			}
			js.append(pad).append(DECISION.equals(type) ? "if (" : "while (").append(value((Element) condition.getChildren().get(0))).append(") {\n");
			// DECISION takes the ACTION under IFTRUE, WHILE its own ACTION. An else block is
			// always written, even when empty.
			actions(DECISION.equals(type) ? element.getChild(IFTRUE) : element, pad, js);
			if (DECISION.equals(type)) {
				js.append(pad).append("} else {\n");
				actions(element.getChild(IFFALSE), pad, js);
			}
			js.append(pad).append("}\n");
		} else if (RULERETURN.equals(type)) {
			// A RULERETURN without a child returns null.
			js.append(pad).append("return ").append(element.getChildren().isEmpty() ? "null" : value((Element) element.getChildren().get(0))).append(";\n");
		} else if (!REMARK.equals(type)) {
			error(element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
		}
	}

	/** The ACTION child of parent, one level deeper. */
	private void actions(Element parent, String pad, StringBuilder js) throws Exception {
		Element action = parent == null ? null : parent.getChild(ACTION);
		if (action != null) {
			statements(action.getChildren(), 0, null, pad + "  ", js);
		}
	}

	private String value(Element element) throws Exception {
		String type = element.getName();
		if (VARIABLE.equals(type)) {
			return variable(element, element.getAttributeValue(NAME));
		} else if (CONSTANT.equals(type)) {
			return constant(element);
		} else if (FUNCTION.equals(type) || CALLRULE.equals(type)) {
			return call(element);
		}
		error(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);
		return null;
	}

	private String constant(Element constant) {
		// Only "true" (any case) counts. A missing attribute gives false.
		if (Boolean.valueOf(constant.getAttributeValue(NULL))) {
			return "null";
		}
		String type = RulesFunctions.reduceVariable(constant.getAttributeValue(TYPE), true);
		String value = constant.getValue();
		if (INTEIRO.equals(type) || FRACIONADO.equals(type) || NUMERO.equals(type)) {
			// A decimal comma is accepted: "1,5" becomes "1.5" before conversion.
			return String.valueOf(Functions.toNumber(value.trim().replace(',', '.')));
		} else if (LOGICO.equals(type)) {
			return String.valueOf(Functions.stringToBoolean(value));
		}
		return "'" + Functions.stringToJs(value) + "'";
	}

	/** A call of a client function (FUNCTION, ACTIVITY) or of a rule (CALLRULE), with its PARAMS. */
	private String call(Element element) throws Exception {
		// CALLRULE names are reduced the way rule names are when functions are named, so the call
		// matches the called rule's function.
		String name = CALLRULE.equals(element.getName()) ? RulesFunctions.reduceVariable(element.getAttributeValue(NAME))
				: element.getAttributeValue(REALNAME);
		StringBuilder call = new StringBuilder();
		List params = element.getChild(PARAMS) == null ? new ArrayList() : element.getChild(PARAMS).getChildren();
		// An operator joins all params inside parentheses: OPRAND with a, b, c gives "(a && b &&
		// c)". OPRIF gives "(c ? x : y)". Anything else is a plain call "name(a, b)".
		String operator = OPERATORS.get(name.toUpperCase());
		boolean condition = OPRIF.equalsIgnoreCase(name);
		call.append(operator != null || condition ? "(" : name + "(");
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				call.append(operator != null ? operator : !condition ? ", " : i == 1 ? " ? " : " : ");
			}
			call.append(value((Element) params.get(i)));
		}
		return call.append(')').toString();
	}

	private String variable(Element element, String name) throws Exception {
		// Looked up with the same key as the declarations. An unknown name throws.
		String variable = names.get(key(name));
		if (variable == null) {
			error(element, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE);
		}
		return variable;
	}

	/**
	 * Upper-cases, then trims: " Total " becomes "TOTAL".
	 */
	private static String key(String name) {
		return name.toUpperCase().trim();
	}

	/**
	 * Both the inner function definitions and their calls use this, so they always agree.
	 */
	private static String referenceName(String name) {
		return "ref" + RulesFunctions.reduceVariable(name);
	}

	/**
	 * Always throws, reporting the rule's original name, not the reduced one.
	 */
	private void error(Element element, ExceptionMessage message) throws WFRRuleException {
		throw new WFRRuleException(message, rule.getNomeOriginal(), element.getAttributeValue(COMPONENTNAME),
				element.getAttributeValue(DESCRIPTION));
	}
}
