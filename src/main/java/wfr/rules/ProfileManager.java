/*
 * Records timed traces of rule execution and renders them as XML, with one manager per session
 * inside each system plus one shared global manager under a reserved session ID. A static
 * registry, keyed first by system code and then by session ID, creates managers on first lookup,
 * and getProfileManager falls back to the global manager when the session's own manager is
 * inactive. While not paused, each markXStart call appends a ProfileFlow or ProfileExpression to
 * profileData and stores it on the rule's flow, and the matching markXEnd closes that entry.
 * markFlowStart must therefore run before any expression, loop, decision or return mark for the
 * same rule. snapshot, toXML and finish turn a range of the recorded entries into XML.
 */
package wfr.rules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Settings;

@SuppressWarnings("synthetic-access")
public class ProfileManager {
	/**
	 * Reserved key for the shared manager; addProfileManager gives a manager under this key the
	 * global flag and development mode.
	 */
	public static final String GLOBAL_SESSION_ID = "00000000000000000000000000000000";

	private String userName;
	private Date date;
	private String host = "";
	private String userAgent;
	/**
	 * Set only by addProfileManager for the reserved session ID; while true, setHost, setUserName,
	 * setUserAgent and setDate ignore their arguments.
	 */
	private boolean global = false;// profile global
	/**
	 * While true, every mark method records nothing; setPaused changes it only while the manager
	 * is active.
	 */
	private boolean paused;
	/**
	 * Taken from System.nanoTime, so it only means something when compared with endTime and the
	 * entry times, not as wall-clock time.
	 */
	private long startTime;
	private long endTime;
	private boolean active;
	private boolean developmentMode;
	private WFRSystem system;
	/**
	 * Counter behind getNextId; because it is pre-incremented, the first entry gets id 1.
	 */
	private long idRegister;
	/**
	 * Entries in creation order; methods that read ranges of it also synchronize on the manager.
	 */
	private List<ProfileData> profileData = Collections
				.synchronizedList(new ArrayList<ProfileData>(1000));
	
	/**
	 * Shared formatter, used only inside static synchronized getActiveSessions, which serializes
	 * calls to it.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			a.a(""));
	
	/**
	 * System code maps to session ID, which maps to manager; each reader and writer of it is
	 * static synchronized.
	 */
	private static final Map<String, Map<String, ProfileManager>> profileManagers = new HashMap<String, Map<String, ProfileManager>>();

	private static final String MAKER_USER_AGENT = "";


	/**
	 * Creates and stores the inner map the first time a system code is seen, so callers never
	 * receive null.
	 */
	private static final synchronized Map<String, ProfileManager> getManagers(
			WFRSystem system) {
		Map<String, ProfileManager> managers = profileManagers.get(system
				.getCode());
		if (managers == null) {
			managers = new HashMap<String, ProfileManager>();
			profileManagers.put(system.getCode(), managers);
		}
		return managers;
	}

	/**
	 * The parent link uses the id of the parent flow's lastProcess, so the parent rule must
	 * already have recorded an expression, loop, decision or return step. The flow is stored on
	 * the rule so that later marks can find it.
	 */
	public synchronized void markFlowStart(WFRRule rule) {
		if (!paused) {
			final long time = System.nanoTime();
			final ProfileFlow flow = new ProfileFlow();
			flow.id = getNextId();
			flow.RID = rule.getRID();
			flow.description = rule.getRuleName();
			flow.startTime = time;
			if (rule.getParent() != null) {
				flow.parentId = rule.getParent().getProfileFlow().lastProcess.id;
			}
			rule.setProfileFlow(flow);
			profileData.add(flow);

		}

	}

	/**
	 * The start time is recorded before activation, so a refused activation still leaves the new
	 * startTime in place.
	 */
	public synchronized String start() throws Exception {
		startTime = System.nanoTime();
		return setActive(true);
	}

	public static final ProfileManager getGlobalProfileManager(WFRSystem system) {
		return getProfileManager(system, GLOBAL_SESSION_ID);
	}

	/**
	 * Refusals come back as an XML error string and are not thrown. Activation is refused outside
	 * the enterprise type, and also while this session's debug manager is active. The state
	 * changes only in development mode. Switching to the current state returns "" at once and
	 * skips the clearing step. Deactivation clears the data of the registry entry for this
	 * manager's session.
	 */
	public synchronized String setActive(boolean active) throws Exception {
		
		if (!WFRSystem.isEnterpriseType()) {
			return Functions
					.exceptionToXML(new WFRException(
							ExceptionMessage.ERROR_UPGRADE_ENTERPRISE_VERSION),
							system.getResources());
		}
		
		if (active) {

			final DebugManager debugManager = DebugManager.getDebugManager(
					sessionID, system);
			if (debugManager
					.isActive()) {
				return Functions.exceptionToXML(new WFRException(
						ExceptionMessage.ERROR_DEBUG_PROFILE_ON_ACTIVATION),
						system.getResources());
			}
		}

		if (developmentMode) {
			if (this.active != active) {
				this.active = active;
			} else {
				return "";
			}

			if (!active) {
				final ProfileManager profileManager = getManagers(getSystem())
						.get(getSessionID());
				if (profileManager != null) {
					profileManager.profileData.clear();
				}
			}
		}

		return "";
	}

	public long getStartTime() {
		return startTime;
	}

	private String sessionID;

	/**
	 * Private; instances come only from addProfileManager, which also sets the session ID.
	 */
	private ProfileManager(WFRSystem system) {
		this.userName = "";
		this.date = new Date();
		this.system = system;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Builds one XML document with an element for each non-global manager in development mode,
	 * followed by a block for the global manager. The global manager is created if it does not
	 * exist yet.
	 */
	public static synchronized String getActiveSessions(WFRSystem system) {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(a.a("") + Settings.CHARSET + a.a(""));
		stringBuilder.append(a.a(""));
		final ProfileManager global = getGlobalProfileManager(system);
		for (ProfileManager profileManager : getManagers(system).values()) {
			if (profileManager.isDevelopmentMode()
					&& !profileManager.getSessionID().equals(GLOBAL_SESSION_ID)) {
				stringBuilder.append(a.a(""))
						.append(profileManager.getSessionID())
						.append(a.a("")
								+ profileManager.isActive()
								+ a.a("")
								+ profileManager.isPaused()
								+ a.a(""));
				stringBuilder.append(Functions.formatMessage(a.a(""),
						profileManager.getHost()));
				stringBuilder.append(Functions.formatMessage(a.a(""),
						Functions.stringToXMLString(profileManager.getUserName())));
				stringBuilder.append(Functions.formatMessage(a.a(""),
						dateFormat.format(profileManager.getDate())));
				stringBuilder.append(Functions.formatMessage(a.a(""),
						Functions.stringToXMLString(profileManager.getUserAgent())));

				stringBuilder.append(a.a(""));
			}
		}
		stringBuilder.append(a.a("")
				+ global.isActive()
				+ a.a("") + global.isPaused() + a.a(""));
		stringBuilder.append(Functions.formatMessage(a.a(""), global.getHost()));
		stringBuilder.append(Functions.formatMessage(a.a(""), global.getUserName()));
		stringBuilder.append(Functions.formatMessage(a.a(""),
				dateFormat.format(global.getDate())));
		stringBuilder.append(Functions.formatMessage(a.a(""),
				global.getUserAgent()));

		stringBuilder.append(a.a(""));
		stringBuilder.append(a.a(""));

		return stringBuilder.toString();
	}

	/**
	 * For an ordinary session, the session's manager is returned if it is active, otherwise the
	 * global manager if that is active, otherwise the session's inactive manager. For example, if
	 * session S is inactive and the global manager is active, S's calls record into the global
	 * trace. A missing session manager is created either way.
	 */
	public static final synchronized ProfileManager getProfileManager(WFRSystem system,
			String sessionID) {
		ProfileManager profileManager = getManagers(system).get(sessionID);
		if (!sessionID.equals(GLOBAL_SESSION_ID)) {
			final ProfileManager globalProfileManager = getGlobalProfileManager(system);
			if (profileManager == null) {
				profileManager = addProfileManager(system, sessionID);
			}
			if (profileManager.isActive()) {
				return profileManager;
			}
			if (globalProfileManager.isActive()) {
				return globalProfileManager;
			}
			return profileManager;
		}

		if (profileManager == null) {
			profileManager = addProfileManager(system, sessionID);
		}
		return profileManager;
	}

	/**
	 * The loop entry becomes both lastProfileLoop and lastProcess. It always returns true, whether
	 * paused or not.
	 */
	public synchronized boolean markLoopStart(WFRRule rule, String name, String value) {
		if (!paused) {
			final long time = System.nanoTime();
			final ProfileExpression expression = new ProfileExpression();
			expression.id = getNextId();
			expression.parentId = rule.getProfileFlow().id;
			expression.name = name;
			expression.description = value;
			expression.startTime = time;
			expression.type = "";
			rule.getProfileFlow().lastProfileLoop = expression;
			rule.getProfileFlow().lastProcess = expression;
			profileData.add(expression);
		}
		return true;
	}

	public synchronized int size() {
		return profileData.size();
	}

	public boolean isPaused() {
		return paused;
	}

	public static final synchronized void removeProfileManager(WFRSystem system,
			String sessionID) {
		getManagers(system).remove(sessionID);
	}

	public String toString() {
		return toXML();
	}

	/**
	 * The XML is rendered before setActive(false) because deactivation in development mode clears
	 * profileData. When inactive it returns "" and leaves endTime unchanged.
	 */
	public synchronized String finish() throws Exception {
		if (active) {
			endTime = System.nanoTime();
			final String ret = toXML();
			setActive(false);
			return ret;
		}
		return "";
	}

	/**
	 * The manager is registered before its global fields are set, but every caller holds the class
	 * lock, so no other static method sees it half-built.
	 */
	private static final synchronized ProfileManager addProfileManager(WFRSystem system,
			String sessionID) {
		final ProfileManager profileManager = new ProfileManager(system);
		profileManager.setSessionID(sessionID);
		getManagers(system).put(sessionID, profileManager);
		if (sessionID.equals(GLOBAL_SESSION_ID)) {
			profileManager.global = true;
			profileManager.host = "";
			profileManager.userName = "";
			profileManager.userAgent = "";
			profileManager.date = new Date();
			profileManager.developmentMode = true;
		}
		return profileManager;

	}

	public void setUserName(String userName) {
		if (!global) {
			this.userName = userName;
		}
	}

	public String getSessionID() {
		return sessionID;
	}

	private void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public long getEndTime() {
		return endTime;
	}

	public WFRSystem getSystem() {
		return system;
	}

	/**
	 * It needs the flow stored by markFlowStart; executed marks the flow as completed in the XML.
	 */
	public synchronized void markFlowEnd(WFRRule rule) {
		if (!paused) {
			final long time = System.nanoTime();
			rule.getProfileFlow().endTime = time;
			rule.getProfileFlow().executed = true;
		}
	}

	public String getHost() {
		return host;
	}

	/**
	 * Unlike getProfileManager, this never substitutes the global manager; it returns or creates
	 * the manager stored under exactly this session ID.
	 */
	public static final synchronized ProfileManager getMyProfileManager(WFRSystem system,
			String sessionID) {
		ProfileManager profileManager = getManagers(system).get(sessionID);
		if (profileManager == null) {
			profileManager = addProfileManager(system, sessionID);
		}
		return profileManager;
	}

	public synchronized String snapshot() {
		return snapshot(0, profileData.size());
	}

	public void setHost(String host) {
		if (!global) {
			this.host = host;
		}
	}

	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * It closes the decision opened by the latest markDecisionStart on this rule and returns
	 * result unchanged.
	 */
	public synchronized boolean markDecisionEnd(WFRRule rule, boolean result) {
		if (!paused) {
			final long time = System.nanoTime();
			rule.getProfileFlow().lastProfileDecision.endTime = time;
			rule.getProfileFlow().lastProfileDecision.executed = true;
		}
		return result;
	}

	/**
	 * setActive(false) runs before the flag changes because setActive only alters state while
	 * developmentMode is true; if the flag were cleared first, the manager would stay active.
	 */
	public void setDevelopmentMode(boolean developmentMode) throws Exception {
		if (this.developmentMode != developmentMode) {
			if (!developmentMode && active) {
				setActive(false);
			}
			this.developmentMode = developmentMode;
		}
	}

	public void setUserAgent(String userAgent) {
		if (!global) {
			this.userAgent = userAgent;
		}
	}

	/**
	 * It closes the expression opened by the latest markExpressionStart on this rule.
	 */
	public synchronized void markExpressionEnd(WFRRule rule) {
		if (!paused) {
			final long time = System.nanoTime();
			rule.getProfileFlow().lastProfileExpression.endTime = time;
			rule.getProfileFlow().lastProfileExpression.executed = true;
		}
	}

	public Date getDate() {
		return date;
	}

	public synchronized String toXML() {
		return toXML(0, profileData.size());
	}

	public boolean isGlobal() {
		return global;
	}

	/**
	 * It closes the return step opened by markReturnStart and hands back the same Variant.
	 */
	public synchronized Variant markReturnEnd(WFRRule rule,
			Variant variant) {
		if (!paused) {
			final long time = System.nanoTime();
			rule.getProfileFlow().lastProfileReturn.endTime = time;
			rule.getProfileFlow().lastProfileReturn.executed = true;
		}
		return variant;
	}

	public void setDate(Date date) {
		if (!global) {
			this.date = date;
		}
	}

	/**
	 * endTime is set to now only for the header and then reset to 0. In the entries, an end time
	 * of 0 is printed as the current nanoTime, so the trace keeps running after the snapshot. An
	 * inactive manager returns "".
	 */
	public synchronized String snapshot(int fromPos, int toPos) {
		if (active) {
			endTime = System.nanoTime();
			final String ret = toXML(fromPos, toPos);
			endTime = 0;
			return ret;
		}
		return "";
	}

	/**
	 * The return entry becomes both lastProfileReturn and lastProcess, and it always returns true.
	 */
	public synchronized boolean markReturnStart(WFRRule rule, String name, String value) {
		if (!paused) {
			final long time = System.nanoTime();
			final ProfileExpression expression = new ProfileExpression();
			expression.id = getNextId();
			expression.parentId = rule.getProfileFlow().id;
			expression.name = name;
			expression.description = value;
			expression.startTime = time;
			expression.type = "";
			rule.getProfileFlow().lastProfileReturn = expression;
			rule.getProfileFlow().lastProcess = expression;
			profileData.add(expression);
		}
		return true;
	}

	public void setSystem(WFRSystem system) {
		this.system = system;

	}

	/**
	 * The decision entry becomes both lastProfileDecision and lastProcess, and it always returns
	 * true.
	 */
	public synchronized boolean markDecisionStart(WFRRule rule, String name, String value) {
		if (!paused) {
			final long time = System.nanoTime();
			final ProfileExpression expression = new ProfileExpression();
			expression.id = getNextId();
			expression.parentId = rule.getProfileFlow().id;
			expression.name = name;
			expression.description = value;
			expression.startTime = time;
			expression.type = "";
			rule.getProfileFlow().lastProfileDecision = expression;
			rule.getProfileFlow().lastProcess = expression;
			profileData.add(expression);
		}
		return true;
	}

	/**
	 * It closes the loop step opened by markLoopStart and returns result unchanged.
	 */
	public synchronized boolean markLoopEnd(WFRRule rule, boolean result) {
		if (!paused) {
			final long time = System.nanoTime();
			rule.getProfileFlow().lastProfileLoop.endTime = time;
			rule.getProfileFlow().lastProfileLoop.executed = true;
		}
		return result;
	}

	/**
	 * It deactivates without rendering, so in development mode the recorded data is discarded.
	 */
	public void abort() throws Exception {
		if (active) {
			setActive(false);
		}

	}

	/**
	 * The range is clamped to the list: with 1200 entries, fromPos -5 and toPos 2000 become 0 and
	 * 1200, and the header reports a count of 1200. If fromPos is not below toPos, no entries are
	 * emitted.
	 */
	public synchronized String toXML(int fromPos, int toPos) {
		final StringBuilder buffer = new StringBuilder();
		final int size = profileData.size();
		if (fromPos < 0) {
			fromPos = 0;
		}
		if (toPos > size) {
			toPos = size;

		}
		buffer.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		buffer.append(a.a("")).append(getSessionID()).append(a.a(""))
				.append(getStartTime()).append(a.a(""))
				.append(getEndTime())
				.append(a.a("") + fromPos + a.a("") + toPos + a.a("")
						+ (toPos - fromPos) + a.a("") + size + a.a(""));
		for (int dataPos = fromPos; dataPos < toPos; dataPos++) {
			// Any exception from an entry is swallowed so that one bad entry does not lose the
			// rest of the document.
			try {
				final ProfileData data = profileData.get(dataPos);

				data.appendtoXML(buffer);
				buffer.append("\n");
			} catch (Exception exception) {
				// entries that cannot be serialized are skipped
			}
		}
		buffer.append(a.a(""));
		return buffer.toString();
	}

	/**
	 * It has no effect while inactive, so a manager cannot start out paused.
	 */
	public void setPaused(boolean paused) {
		if (active) {
			this.paused = paused;
		}
	}

	/**
	 * It reads the request bound to the current thread by HTMLInterface, and it throws
	 * WFRException when no request is bound or the header check fails.
	 */
	public static void validateSecurity() throws Exception {
		final HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
		if (request != null) { 
			// access is allowed only when the expected header is present and empty
			if ("".equals(
					request.getHeader(a.a("")))) {
				return;
			}
		}
		throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
	}

	public String getUserName() {
		return userName;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Pre-increment gives ids 1, 2, 3 and so on, in the order the entries were created.
	 */
	public synchronized long getNextId() {
		return ++idRegister;
	}

	/**
	 * Unlike the loop, decision and return marks, this one takes the type from the caller and
	 * returns nothing.
	 */
	public synchronized void markExpressionStart(WFRRule rule, String name, String value,
			String type) {
		if (!paused) {
			final long time = System.nanoTime();
			final ProfileExpression expression = new ProfileExpression();
			expression.id = getNextId();
			expression.parentId = rule.getProfileFlow().id;
			expression.name = name;
			expression.description = value;
			expression.startTime = time;
			expression.type = type;
			rule.getProfileFlow().lastProfileExpression = expression;
			rule.getProfileFlow().lastProcess = expression;
			profileData.add(expression);
		}
	}

	/**
	 * An inner class, so each entry belongs to one manager instance. compareTo orders entries by
	 * id, which is their creation order.
	 */
	public abstract class ProfileData implements Comparable<ProfileData> {
		public long id;
		public long startTime;
		public long endTime;
		public String description = "";
		public long parentId;
		public boolean executed;

		public abstract String getTagName();

		public String getExtraAttributes() {
			return null;
		}

		/**
		 * It builds the same markup as appendtoXML, but into a new string.
		 */
		public String toXML() {
			final String attrs = getExtraAttributes();
			final StringBuilder buffer = new StringBuilder();
			buffer.append(a.a("")).append(getTagName());
			buffer.append(a.a("")).append(id);
			buffer.append(a.a("")).append(parentId)
					.append(a.a(""));
			buffer.append(a.a(""))
					.append(Functions.stringToXMLString(description))
					.append(a.a(""))
					.append(attrs != null ? attrs : "").append(a.a(""));
			// An entry with endTime 0 is still open, so the current nanoTime is printed as its
			// end.
			buffer.append(a.a("")).append(startTime).append(a.a(""))
					.append(endTime > 0 ? endTime : System.nanoTime())
					.append(a.a(""))
					.append(executed).append(a.a(""));
			return buffer.toString();
		}

		public int compareTo(ProfileData other) {
			return id == other.id ? 0 : (id > other.id ? 1 : -1);
		}

		public void appendtoXML(StringBuilder buffer) {
			final String attrs = getExtraAttributes();
			buffer.append(a.a("")).append(getTagName());
			buffer.append(a.a("")).append(id);
			buffer.append(a.a("")).append(parentId)
					.append(a.a(""));
			buffer.append(a.a(""))
					.append(Functions.stringToXMLString(description))
					.append(a.a(""))
					.append(attrs != null ? attrs : "").append(a.a(""));
			buffer.append(a.a("")).append(startTime).append(a.a(""))
					.append(endTime > 0 ? endTime : System.nanoTime())
					.append(a.a(""))
					.append(executed).append(a.a(""));
		}
	}

	/**
	 * A single step inside a flow; the name and type are emitted as extra attributes after the
	 * escaped description.
	 */
	public class ProfileExpression extends ProfileData {
		public String name;
		public String type;

		public String getTagName() {
			return a.a("");
		}

		public String toString() {
			return toXML();
		}

		public String getExtraAttributes() {
			return a.a("")
					+ name + a.a("") + type + a.a("");
		}
	}

	/**
	 * One execution of a rule. The four last* fields point to the latest step of each kind so that
	 * the matching end mark can close it, and lastProcess is the latest step of any kind, which
	 * nested flows use as their parent.
	 */
	public class ProfileFlow extends ProfileData {
		public int RID;
		public ProfileExpression lastProfileLoop;
		public ProfileExpression lastProfileExpression;
		public ProfileExpression lastProfileReturn;
		public ProfileExpression lastProfileDecision;
		public long recycleCounter;

		public ProfileExpression lastProcess;

		public String getTagName() {
			return a.a("");
		}

		public String toString() {
			return toXML();
		}

		public String getExtraAttributes() {
			return a.a("") + RID + a.a("")
					+ recycleCounter + a.a(""); 
		}

	}

}
