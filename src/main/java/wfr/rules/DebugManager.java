/*
 * Keeps one debugger state object per session for each system and lets a client inspect and steer
 * the rules that the system's rule manager is running. Static synchronized methods maintain a map
 * from system code to a map from session ID to manager. getDebugManager decides which manager a
 * session's rules report to: the session's own manager if it is active, otherwise the global one
 * stored under GLOBAL_SESSION_ID. An instance must be in development mode before setActive can
 * switch it on, and nearly every query or command does nothing unless it is active. Breakpoints
 * parsed from XML and a step target rule ID set by defineNextDebugStep are both checked in
 * existsBreakPoint.
 */
package wfr.rules;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class DebugManager {

	/**
	 * Shared static formatter; its only use is inside the static synchronized getActiveSessions,
	 * so calls to it are serialized on the class lock.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(a.a(""));

	/**
	 * Step commands accepted by defineNextDebugStep; the last one is kept in currentStatus until
	 * removeStepFlag resets it to NOSTATUS.
	 */
	public static final int NOSTATUS = 0;
	public static final int STEPINTO = 1;
	public static final int RESUME = 2;
	public static final int RESUMEALL = 3;
	public static final int STOP = 4;
	public static final int STEPOVER = 5;
	public static final int STEPRETURN = 6;

	/**
	 * One breakpoint read by defineBreakPoints; as a non-static inner class, each instance belongs
	 * to a DebugManager.
	 */
	public class BreakPointInfo {
		public String flowID;
		public String expressionID;
	}

	/**
	 * Outer key is WFRSystem.getCode(), inner key is the session ID that callers pass as "user".
	 * The map is only touched through static synchronized methods.
	 */
	private static final Map<String, Map<String, DebugManager>> debugManagers = new HashMap<String, Map<String, DebugManager>>(0);

	/**
	 * The manager registered under this key is flagged global and put in development mode by
	 * addDebugManager.
	 */
	public static final String GLOBAL_SESSION_ID = "00000000000000000000000000000000";

	private static final String MAKER_USER_AGENT = "";

	private WFRSystem system;

	private static final Logger logger = Logger.getLogger(DebugManager.class);

	private int currentStatus = NOSTATUS;

	private boolean developmentMode;

	private boolean active;

	/**
	 * RID of the root rule that step commands break in; -1 means no step target, so only
	 * registered breakpoints stop execution.
	 */
	private int stepBreak;
	private String host;
	private String username;
	

	/**
	 * Keyed by flowID followed directly by expressionID, e.g. flow "F1" and expression "E2" give
	 * "F1E2". defineBreakPoints replaces the whole map.
	 */
	private Map<String, BreakPointInfo> breakPoints = new HashMap<String, BreakPointInfo>(0);

	private Date date;

	private String sessionID;

	private String userAgent;

	/**
	 * True only for the manager created under GLOBAL_SESSION_ID; setUserName, setDate,
	 * setUserAgent and setHost ignore calls on it, so it keeps the values set in addDebugManager.
	 */
	private boolean global;

	private static final String IDENT = "  ";

	/**
	 * Private, so instances only come from addDebugManager, which also registers them in the map.
	 */
	private DebugManager(WFRSystem system) {
		this.active = false;
		this.developmentMode = false;
		this.stepBreak = -1;
		this.host = "";
		this.username = "";
		this.date = new Date();
		this.sessionID = "";
		this.userAgent = "";
		this.global = false;
		this.system = system;
	}

	/**
	 * @param system the system to set
	 */
	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	private void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setUserName(String username) {
		if (!this.global) {
			this.username = username;
		}
	}

	public String getSessionID() {
		return this.sessionID;
	}

	public Date getDate() {
		return this.date;
	}

	/**
	 * Writes one rule's entry line, choosing one of two variants by the paused flag and one of two
	 * values by whether the rule is a WFRJSRule. When paused is false, it also writes the inputs,
	 * the variables and the nested child rules, recursing with the indent widened by two IDENT
	 * levels. getDebugState passes true to get a flat list of headers, and getDebugInfo passes
	 * false to get the full tree.
	 */
	private void addRuleToCallStack(WFRRule rule, StringBuilder builder, String ident, boolean paused) throws Exception {
		builder.append(ident).append(Functions.formatMessage(a.a("") + (paused ? a.a("") : "")
				+ a.a(""), Functions.stringToXMLString(rule.getRuleName()),
				String.valueOf(rule.getRID()), Functions.stringToXMLString(rule.getLastAnalyzedBreakPointName()), rule.getStatusCode(),
				rule instanceof WFRJSRule ? a.a("") : a.a(""), String.valueOf(rule
						.getCurrentStepTime())));
		if (!paused) {
			builder.append(ident).append(IDENT).append(a.a(""));
			for (String inputName : rule.getInputNames()) {
				Variant value = rule.getVariableValueByName(inputName);
				Variant.VariantReducedInfo info = value.getReducedString();
				builder.append(ident).append(IDENT).append(IDENT);
				builder.append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(inputName), value.getType()
						.getFlowName(), Boolean.valueOf(info.reduced), value.isNull(), Functions.stringToXMLString(info.value)));
			}
			builder.append(ident).append(IDENT).append(a.a(""));
			builder.append(ident).append(IDENT).append(a.a(""));
			for (String variableName : rule.getVariableNames()) {
				Variant value = rule.getVariableValueByName(variableName);
				Variant.VariantReducedInfo info = value.getReducedString();
				builder.append(ident).append(IDENT).append(IDENT);
				builder.append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(variableName), value.getType()
						.getFlowName(), Boolean.valueOf(info.reduced), value.isNull(), Functions.stringToXMLString(info.value)));
			}
			builder.append(ident).append(IDENT).append(a.a(""));
			builder.append(ident).append(IDENT).append(a.a(""));
			// Children are copied to an array before iterating; only children whose getParent is
			// this very rule are nested under it.
			for (Object _child : rule.getChildren().toArray()) {
				WFRRule child = (WFRRule) _child;
				if (child.getParent() == rule) {
					addRuleToCallStack(child, builder, new StringBuilder().append(ident).append(IDENT).append(IDENT).toString(), false);
				}
			}
			builder.append(ident).append(IDENT).append(a.a(""));
			builder.append(ident).append(a.a(""));
		}
	}

	/**
	 * Looks up the expression under its name with this session's ID appended; defineExpression
	 * passes the same session ID to createFromXML. The expression runs on a copy of the target
	 * rule's current variables and its current inputs. If the manager is inactive, the rule is not
	 * running or the instance is null, it returns the XML of the empty-string variant.
	 */
	public String runExpression(String expressionName, int rid) throws Exception {
		if (this.active) {
			WFRRule rule = getRule(rid);
			if (rule != null) {
				WFRRule expressionRule = system.getRuleManager().getRuleInstance(expressionName + this.sessionID, rule.connection, rule.getClient(),
						rule.fields);
				if (expressionRule != null) {
					expressionRule.setCurrentVariables(rule.getCurrentVariables());
					return expressionRule.start(rule.getCurrentInputs()).getXMLString();
				}
			}
		}
		return Variant.VARIANT_STRING_EMPTY.getXMLString();
	}

	public void removeStepFlag() {
		this.stepBreak = -1;
		currentStatus = NOSTATUS;
	}

	/**
	 * Returns the session's own manager and creates it on first use, without the global fallback
	 * that getDebugManager applies.
	 */
	public final static synchronized DebugManager getMyDebugManager(String user, WFRSystem system) {
		DebugManager manager = getMap(system).get(user);
		if (manager == null) {
			manager = addDebugManager(user, system);
		}
		return manager;
	}

	/**
	 * Creates the per-system inner map the first time a system code is seen, holding the same
	 * class lock as the other static synchronized methods.
	 */
	private final synchronized static Map<String, DebugManager> getMap(WFRSystem system) {
		Map<String, DebugManager> map = DebugManager.debugManagers.get(system.getCode());
		if (map == null) {
			map = new HashMap<String, DebugManager>();
			DebugManager.debugManagers.put(system.getCode(), map);
		}
		return map;
	}

	/**
	 * Reports failures as XML text rather than throwing: a non-enterprise system, or an active
	 * profiler for this session when switching on. Otherwise it returns "".
	 */
	public synchronized String setActive(boolean active) throws Exception {
		if (!WFRSystem.isEnterpriseType()) {
			return Functions.exceptionToXML(new WFRException(ExceptionMessage.ERROR_UPGRADE_ENTERPRISE_VERSION), this.system.getResources());
		}
		if (active) {
			// Debugging cannot be switched on while the profiler for the same session is active.
			if (ProfileManager.getProfileManager(this.system, this.sessionID).isActive()) {
				return Functions.exceptionToXML(new WFRException(ExceptionMessage.ERROR_DEBUG_PROFILE_ON_ACTIVATION), this.system.getResources());
			}
		}

		// State only changes in development mode and when the flag actually differs. On
		// deactivation, resumeAll is called on the first running rule whose manager has this
		// session ID, and the method returns.
		if (this.developmentMode && this.active != active) {
			this.active = active;
			if (!this.active) {
				Object[] rules = getRuleManager().getRunningRules();
				if (rules.length > 0) {
					for (Object _rule : rules) {
						WFRRule rule = (WFRRule) _rule;
						if (rule.getDebugManager().getSessionID().equals(this.sessionID)) {
							rule.resumeAll();
							return "";
						}
					}
				}
			}
		}
		return "";
	}

	public boolean isGlobal() {
		return global;
	}

	private WFRRuleManager getRuleManager() {
		return this.system.getRuleManager();
	}

	public void setDate(Date date) {
		if (!this.global) {
			this.date = date;
		}
	}

	public boolean isActive() {
		return this.active;
	}

	public void setUserAgent(String userAgent) {
		if (!this.global) {
			this.userAgent = userAgent;
		}
	}

	/**
	 * Lists each development-mode manager of the system except the global one, then always appends
	 * the global manager's entry last.
	 */
	public synchronized static String getActiveSessions(WFRSystem system) {
		StringBuilder builder = new StringBuilder();
		builder.append(a.a("") + Settings.CHARSET + a.a(""));
		builder.append(a.a(""));
		// Fetching the global manager first creates it if absent; the loop below skips it by
		// comparing session IDs.
		DebugManager global = getGlobalDebugManager(system);
		Collection<DebugManager> managers = getMap(system).values();
		for (DebugManager _dm : managers) {
			if (_dm.isDevelopmentMode()) {
				if (!_dm.getSessionID().equals(DebugManager.GLOBAL_SESSION_ID)) {
					builder.append(IDENT).append(a.a("")).append(_dm.getSessionID()).append(a.a("") + _dm.isActive() + a.a(""))
							.append(_dm.isPaused()).append(a.a(""));
					builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), _dm.getHost()));
					builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(_dm.getUserName())));
					builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), DATE_FORMAT.format(_dm.getDate())));
					builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(_dm.getUserAgent())));
					builder.append(IDENT).append(a.a(""));
				}
			}
		}
		builder.append(IDENT).append(a.a("") + global.isActive() + a.a("")).append(global.isPaused())
				.append(a.a(""));
		builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), global.getHost()));
		builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), global.getUserName()));
		builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), DATE_FORMAT.format(global.getDate())));
		builder.append(IDENT).append(IDENT).append(Functions.formatMessage(a.a(""), global.getUserAgent()));
		builder.append(IDENT).append(a.a(""));
		builder.append(a.a(""));
		return builder.toString();
	}

	public final static DebugManager getGlobalDebugManager(WFRSystem system) {
		return getDebugManager(GLOBAL_SESSION_ID, system);
	}

	/**
	 * Builds the full call tree for running root rules (parent null) that are not STOPPED,
	 * starting at a four-space indent. The list is empty when the manager is inactive. Any
	 * exception is logged at debug level and rethrown.
	 */
	public String getDebugInfo() throws Exception {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
			builder.append(a.a("") + this.isActive() + a.a(""));
			builder.append(IDENT).append(a.a(""));
			if (active) {
				for (Object _rule : this.getRuleManager().getRunningRules()) {
					WFRRule rule = (WFRRule) _rule;
					if (rule.getParent() == null) {
						if ((rule.getStatusId() != WFRRule.STOPPED))  {
							addRuleToCallStack(rule, builder, "    ", false);
						}
					}
				}
			}
			builder.append(IDENT).append(a.a(""));
			builder.append(a.a(""));
		} catch (Exception e) {
			logger.debug(e);
			throw e;
		}
		return builder.toString();
	}

	/**
	 * A separator goes between entries only, tracked by the first flag. The list is empty when the
	 * manager is inactive or no breakpoints are defined.
	 */
	public String getJsonBreakPoints() {
		StringBuilder buildar = new StringBuilder();
		buildar.append("");
		if (this.active) {
			if (this.breakPoints.size() > 0) {
				boolean first = true;
				for (BreakPointInfo info : this.breakPoints.values()) {
					if (!first) {
						buildar.append(a.a(""));
					} else {
						first = false;
					}
					buildar.append(a.a("")).append(info.flowID)
						.append(a.a(""));
					buildar.append(a.a("")).append(info.expressionID)
					.append(a.a(""));
				}
			}
		}
		buildar.append("");
		return  buildar.toString();
	}

	public void setHost(String host) {
		if (!this.global) {
			this.host = host;
		}
	}

	/**
	 * The session's next lookup creates a fresh, inactive manager with no breakpoints.
	 */
	public static final synchronized void removeDebugManager(String username, WFRSystem system) {
		getMap(system).remove(username);
	}

	/**
	 * Checks every running rule of the system, not only those of this session, and is false
	 * whenever this manager is inactive.
	 */
	public boolean isPaused() {
		if (active) {
			for (Object _rule : this.getRuleManager().getRunningRules()) {
				WFRRule rule = (WFRRule) _rule;
				if (rule.isPaused()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Example: after STEPINTO on a rule whose root has RID 7, any call with rid 7 returns true
	 * whatever the flow and expression. Other rules stop only where flowID+expressionID is a
	 * registered key.
	 */
	public boolean existsBreakPoint(int rid, String flowID, String expressionID) {
		return this.active && (this.stepBreak == rid || breakPoints.containsKey(new StringBuilder().append(flowID).append(expressionID).toString()));

	}

	/**
	 * A paused flag or a null value stores the null variant. When xml equals a fixed marker, the
	 * value is Base64-decoded into a Variant; otherwise it is converted from text using the named
	 * rule type. Nothing happens if the manager is inactive or the rule is not running.
	 */
	public void defineVariableValue(int rid, String name, String value, String typeName, String xml, boolean paused) throws Exception {
		if (this.active) {
			WFRRule rule = getRule(rid);
			if (rule != null) {
				if (paused || (value == null)) {
					rule.setVariableValue(name, Variant.VARIANT_NULL);
				} else {
					if (a.a("").equals(xml) && (value != null)) {
						rule.setVariableValue(name, new Variant(Functions.getFromBase64(value)));
					} else {
						rule.setVariableValue(name, new Variant(WFRRuleType.get(typeName), value, false));
					}
				}
			}
		}

	}

	/**
	 * Parses the definition and, if the XPath finds a rule element, registers it with the rule
	 * manager under this session ID. A new DB connection is opened for this and closed in finally.
	 * Returns false on any exception or when inactive, and true otherwise, including when no rule
	 * element was found.
	 */
	public boolean defineExpression(String expressionXML) throws Exception {
		if (this.active) {
			DBConnection conn = null;
			try {
				Document xmlDefinition = Functions.parseXMLString(expressionXML, null, false);
				XPath selectRule = XPath.newInstance(a.a(""));
				Element ruleElement = ((Element) selectRule.selectSingleNode(xmlDefinition.getRootElement()));
				if (ruleElement != null) {
					conn = this.system.getNewDBConnection();
					this.system.getRuleManager().createFromXML(conn, xmlDefinition.getRootElement(), sessionID);
				}
			} catch (Exception ex) {
				return false;
			} finally {
				DBConnection.closeObject(conn);
			}
			return true;
		}
		return false;
	}

	/**
	 * @return the system
	 */
	public WFRSystem getSystem() {
		return system;
	}

	/**
	 * The input is trimmed before parsing; parse errors are logged and give null.
	 */
	private Document getDocument(String expressionXML) {
		try {
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(expressionXML.trim()));
			return new SAXBuilder().build(is);
		} catch (Exception ex) {
			logger.error("", "", ex);
			return null;
		}
	}

	/**
	 * Lookup exceptions are swallowed, so callers see null both for an unknown rid and for a
	 * failed lookup.
	 */
	private WFRRule getRule(int rid) {
		WFRRule rule = null;
		try {
			rule = this.getRuleManager().getRunningRule(rid);
		} catch (Exception ex) {}
		return rule;
	}

	/**
	 * Lists only paused rules, as header lines without variables or children, and stays empty when
	 * inactive.
	 */
	public String getDebugState() throws Exception {
		StringBuilder buildar = new StringBuilder();
		buildar.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		buildar.append(a.a(""));
		if (this.active) {
			for (Object _rule : this.getRuleManager().getRunningRules()) {
				WFRRule rule = (WFRRule) _rule;
				if (rule.isPaused()) {
					addRuleToCallStack(rule, buildar, IDENT, true);
				}
			}
		}
		buildar.append(a.a(""));

		return buildar.toString();
	}

	/**
	 * For a regular session, the order is: its own manager if active, else the global manager if
	 * active, else its own inactive manager. Example: an inactive session while the global manager
	 * is active gets the global manager, so the global breakpoints apply to that session's rules.
	 * Missing managers are created on the way.
	 */
	public final static synchronized DebugManager getDebugManager(String user, WFRSystem system) {
		DebugManager debugManager = getMap(system).get(user);
		if (!user.equals(GLOBAL_SESSION_ID)) {
			DebugManager global = getGlobalDebugManager(system);
			if (debugManager == null) {
				debugManager = addDebugManager(user, system);
			}
			// The session's own debugger takes precedence over the global one
			if (debugManager.isActive()) {
				return debugManager;
			}
			if (global.isActive()) {
				return global;
			}
			return debugManager;
		} else {
			if (debugManager == null) {
				debugManager = addDebugManager(user, system);
			}
			return debugManager;
		}
	}

	/**
	 * currentStatus is stored before the rule lookup, so it changes even when
	 * DubugRuleNotFoundException is thrown. The step commands set stepBreak to the root RID, so
	 * any rule in the same tree with that RID breaks. RESUME, STOP and RESUMEALL clear it, and an
	 * unlisted status only updates currentStatus.
	 */
	public void defineNextDebugStep(int rid, int status) throws Exception {
		if (this.active) {
			currentStatus = status;
			WFRRule rule = getRule(rid);
			if (rule == null) {
				throw new DubugRuleNotFoundException(a.a(""));
			}
			WFRRule root = rule.getRoot();
			switch (status) {
				case RESUME:
					this.stepBreak = -1;
					if (rule != null) {
						rule.resumeNext();
					}
					break;
				case STEPOVER:
					this.stepBreak = root.getRID();
					if (rule != null) {
						rule.resumeNextChild();
					}
					break;
				case STEPINTO:
					this.stepBreak = root.getRID();
					if (rule != null) {
						rule.resumeInto();
					}
					break;
				case STEPRETURN:
					this.stepBreak = root.getRID();
					if (rule != null) {
						rule.resumeCurrent();
					}
					break;
				case STOP:
					this.stepBreak = -1;
					if (rule != null) {
						rule.stop();
					}
					break;
				case RESUMEALL:
					this.stepBreak = -1;
					if (rule != null) {
						rule.resumeAll();
					}
					break;

			}
		}
	}

	/**
	 * Throws access denied unless a request is bound to the current thread and the checked header
	 * equals MAKER_USER_AGENT; with no request, access is always denied.
	 */
	public static void validateSecurity() throws Exception {
		HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
		if (request != null) {
			if (!MAKER_USER_AGENT.equals(request.getHeader(a.a("")))) {
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
			}
		} else {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Replaces the whole breakpoint set with the matching children of the root element. Duplicate
	 * keys keep the last entry, and a missing attribute is appended as the text "null". Calls
	 * while inactive are ignored.
	 */
	public void defineBreakPoints(String breakPointsXML) {
		if (this.active) {
			Document document = getDocument(breakPointsXML);
			List breakPoints = document.getRootElement().getChildren(a.a(""));
			Map<String, BreakPointInfo> breakPointsXMLAsMap = new HashMap<String, BreakPointInfo>(breakPoints.size());
			for (Iterator i = breakPoints.iterator(); i.hasNext();) {
				Element defPoint = (Element) i.next();
				BreakPointInfo infoPoint = new BreakPointInfo();
				infoPoint.flowID = defPoint.getAttributeValue(a.a(""));
				infoPoint.expressionID = defPoint.getAttributeValue(a.a(""));
				breakPointsXMLAsMap.put(new StringBuilder().append(infoPoint.flowID).append(infoPoint.expressionID).toString(), infoPoint);
			}
			this.breakPoints = breakPointsXMLAsMap;
		}
	}

	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	/**
	 * Returns "" when the manager is inactive or the rule is not running.
	 */
	public String getVariableValue(int rid, String name) throws Exception {
		if (this.active) {
			WFRRule rule = getRule(rid);
			if (rule != null) {
				return rule.getVariableValueByName(name).getXMLString();
			}
		}
		return "";
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	public String getUserName() {
		return username;
	}

	/**
	 * Registers the new manager under the key, replacing any existing entry. The global one gets a
	 * fixed blank identity and development mode on, so it can be activated at once.
	 */
	private final static synchronized DebugManager addDebugManager(String user, WFRSystem system) {
		DebugManager debugManager = new DebugManager(system);
		debugManager.setSessionID(user);
		DebugManager.getMap(system).put(user, debugManager);
		if (user.equals(DebugManager.GLOBAL_SESSION_ID)) {
			debugManager.global = true;
			debugManager.host = "";
			debugManager.username = "";
			debugManager.userAgent = "";
			debugManager.date = new Date();
			debugManager.developmentMode = true;
		}
		return debugManager;
	}

	/**
	 * When development mode is switched off, the manager is deactivated first, while
	 * developmentMode is still true, because setActive only acts in development mode; the other
	 * order would leave it active.
	 */
	public void setDevelopmentMode(boolean developmentMode) throws Exception {
		if (this.developmentMode != developmentMode) {
			if (!developmentMode) {
				if (active) {
					this.setActive(false);
				}
			}
			this.developmentMode = developmentMode;
		}
	}

	/**
	 * Thrown by defineNextDebugStep when the given rid is not a running rule.
	 */
	public class DubugRuleNotFoundException extends Exception {
		private static final long serialVersionUID = 1604543753634885025L;

		public DubugRuleNotFoundException(String message) {
			super(message);
		}
	}

}
