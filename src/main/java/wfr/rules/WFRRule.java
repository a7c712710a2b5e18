/*
 * Provides the runtime base for executable rules: a subclass supplies run, and start wraps it with
 * thread-bound resources, request and response, registration with the manager, tracking of opened
 * database objects, and cleanup in end. While nested calls run, rules form a parent/child tree.
 * callRule reuses or obtains a child instance, passes the debug resume flags down and starts it.
 * end hands unclosed objects up to the parent, or closes them at the root. The debugger pauses a
 * rule in breakPoint, which polls the paused flag until a resume method clears it or stop sets
 * interrupted. execute runs the rule through call on a worker thread under a timeout, and the
 * protected helpers are the operations that generated run methods invoke.
 */
package wfr.rules;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sql.TIMESTAMP;

import unnamed.a;

import wfr.com.CommandLineSystem;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.com.WebrunSocket;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * Cloneable lets getNewInstance copy a prepared rule, and Callable lets execute hand the rule to a
 * FutureTask.
 */
public abstract class WFRRule implements Cloneable, Callable<Variant> {

	protected DBConnection connection;
	protected WFRRuleClient client;
	protected WFRRule parent;

	public static final int RUNNING = 0;
	public static final int STOPPED = 1;
	public static final int PAUSED = 2;

	/**
	 * A shared empty array that the getters return in place of null, so callers can iterate
	 * without a null check.
	 */
	public static final Variant[] BLANK_VARIANTS = new Variant[0];

	/**
	 * Holds RUNNING, STOPPED or PAUSED. getStatus and getStatusCode turn it into labels, and
	 * getStatusId returns it raw.
	 */
	protected int status;
	/**
	 * stop sets this flag and checkInterrupt turns it into an exception. start resets it, so a
	 * stopped instance can run again.
	 */
	protected boolean interrupted = false;

	protected String lastAnalyzedBreakPointName;
	protected String breakPointName;

	/**
	 * Static, so it counts nesting across every rule instance in the JVM. start increments it and
	 * end decrements it, and it appears only in the log lines.
	 */
	private static int stackLevel = 0;
	private static Logger logger = Logger.getLogger(WFRRule.class);
	/**
	 * Value in seconds, because execute passes it with TimeUnit.SECONDS. It also seeds each
	 * instance's maxExecutionTime.
	 */
	protected static long defaultTimeout;

	static {
		defaultTimeout = WFRConfig.config().getInt(a.a(""), a.a(""));
		// A configured value of zero or below falls back to 60 seconds.
		if (defaultTimeout <= 0) {
			defaultTimeout = 60;
		}
	}

	/**
	 * notifyStart adds a started rule to the children list of every ancestor, not just its direct
	 * parent, so this list holds all running descendants. It is synchronized because stop and
	 * resumeAll iterate it.
	 */
	protected List<WFRRule> children;
	/**
	 * Created lazily by setAttribute. It holds per-instance state between helper calls, such as
	 * the progress-bar counter in ebfWithProgressBar.
	 */
	protected HashMap<String, Object> attributes;

	protected boolean running;
	protected WFRRuleMetaData metaData = new WFRRuleMetaData();
	protected Date startTime;
	protected Date endTime;
	protected WFRRuleManager manager;

	/**
	 * Created in create only when auditing is on. end calls process on it.
	 */
	protected FlowAuditTime flowAuditTime;
	/**
	 * start creates a fresh list for each run. Query helpers and ebfTCPIPConnection add to it,
	 * closeDBObject removes entries, and end closes the entries or passes them up.
	 */
	protected List<Object> openedResultSetList;
	/**
	 * Static and synchronized, so its entries are shared by every rule, session and thread until
	 * removed.
	 */
	protected static Map<String, Variant> globalVars = Collections.synchronizedMap(new HashMap<String, Variant>());
	/**
	 * Milliseconds of child runs, added by each child's end when auditing. callRule resets it to 0
	 * before a child starts.
	 */
	protected long subflowsTime;
	/**
	 * Child instances keyed by rule name, reused by callRule outside development mode. end clears
	 * it.
	 */
	protected HashMap<String, WFRRule> called;
	protected WFRFormData fields;
	protected Resources resources;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	/**
	 * currentVariables is parallel to variableNames, and currentInputs is parallel to inputNames.
	 * The lookup methods find a name's index and use it in the matching array.
	 */
	protected Variant[] currentVariables;
	protected Variant[] currentInputs;
	protected String[] variableNames;
	protected String[] inputNames;
	protected String ruleName;
	protected boolean developmentMode;
	/**
	 * breakPoint loops while this is true. The resume methods, called from another thread, set it
	 * to false.
	 */
	protected boolean paused = false;

	/**
	 * Milliseconds between polls of paused in breakPoint.
	 */
	protected static final int PAUSE_SLEEP = 1000;
	protected boolean resumedAll = false;
	protected boolean resumedCurrent = false;
	protected boolean resumedNextChild = false;
	/**
	 * Rules registered by addNotifyEndListener. notifyEnd calls them once and then discards the
	 * list.
	 */
	protected List<WFRRule> notifyEndListeners;
	/**
	 * Nanoseconds from the root's debugStepProfileTime to the last breakpoint.
	 */
	protected Long currentDebugStepTime;
	private DebugManager debugManager;
	protected Long debugStepProfileTime;
	protected boolean audit;
	private ProfileManager profileManager;
	private Variant[] inputs;
	private ProfileManager.ProfileFlow profileFlow;
	/**
	 * Total seconds execute waits for a result. setTimeout changes it.
	 */
	protected long maxExecutionTime;

	/**
	 * getDotNetMethod reflects on this object's runtime class, so the object must be assigned
	 * before that call.
	 */
	public static Object DOTNET_WRAPPER_CLASS;

	/**
	 * Generated rule body. start calls it after the bookkeeping, with the inputs it received,
	 * which may be null.
	 */
	public abstract Variant run(Variant... inputs) throws Exception;

	/**
	 * Sets the same defaults as the other constructor but binds no manager, client or connection.
	 * create must be called before start, because start and end use them.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public WFRRule() {
		resumedAll = false;
		resumedCurrent = false;
		resumedNextChild = false;
		running = false;
		status = STOPPED;
		children = Collections.synchronizedList(new ArrayList<WFRRule>());
		breakPointName = "";
		called = new HashMap<String, WFRRule>();
		maxExecutionTime = defaultTimeout;
	}

	public WFRRule(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData data) {
		resumedAll = false;
		resumedCurrent = false;
		resumedNextChild = false;
		running = false;
		status = STOPPED;
		children = Collections.synchronizedList(new ArrayList<WFRRule>());
		breakPointName = "";
		called = new HashMap<String, WFRRule>();
		maxExecutionTime = defaultTimeout;
		// create runs after the defaults so that it can rely on the collections already existing.
		create(manager, connection, client, data);
	}

	/**
	 * Binds the collaborators. manager must not be null, because resources are read from
	 * manager.getSys(). The audit setting is read from configuration on every call.
	 */
	public void create(WFRRuleManager manager, DBConnection connection, WFRRuleClient client,
			WFRFormData fields) {
		this.connection = connection;
		this.client = client;
		this.fields = fields;
		this.manager = manager;
		this.resources = manager.getSys().getResources();
		this.audit = Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a("")));
		if (this.audit)
			this.flowAuditTime = new FlowAuditTime(this);
	}

	final public Variant start() throws Exception {
		return start((Variant[]) null);
	}

	/**
	 * Delegates to the root, so every rule in a tree measures debug step time from one shared
	 * origin.
	 */
	private void startDebugStepProfile() {
		if (parent != null) {
			parent.startDebugStepProfile();
		} else {
			debugStepProfileTime = System.nanoTime();
			currentDebugStepTime = 0l;
		}
	}

	/**
	 * The order matters: thread-local bindings come first so that code in run sees this rule's
	 * resources and request, notifyStart comes before run so the manager and the ancestors see the
	 * rule while it runs, and end sits in finally so cleanup also happens when run throws.
	 */
	final public Variant start(Variant... inputs) throws Exception {
		Variant output = null;
		Resources.setThreadResources(resources);
		HTMLInterface.CURRENT_REQUEST.set(request);
		HTMLInterface.CURRENT_RESPONSE.set(response);
		// Paired with the decrement in end, so the logged level matches the call depth only while
		// starts and ends stay balanced.
		stackLevel++;
		logger.info("", getSystem().getCode(), a.a("") + stackLevel + a.a("") + getRuleName(),
				a.a("") + new Date());
		try {
			interrupted = false;
			running = true;
			status = WFRRule.RUNNING;
			// se o regra for principal que estï¿½ sendo chamada a partir do
			// cliente
			if (parent == null) {
				startDebugStepProfile();
			}
			// A new list per run; end empties it after closing the entries or transferring them.
			openedResultSetList = new ArrayList<>();
			startTime = new Date();
			notifyStart(this);
			output = run(inputs);
		} finally {
			end();
		}
		return output;
	}

	public Variant run() throws Exception {
		return run((Variant[]) null);
	}

	/**
	 * Entry point for FutureTask in execute and for WFRRuleThread. It runs start with the inputs
	 * stored by setInputs and passes the result through VariantPool.get.
	 */
	public Variant call() throws Exception {
		return VariantPool.get(start(this.inputs));
	}

	/**
	 * Runs from start's finally block. It must finish before the instance is reused, because the
	 * instance is reset here.
	 */
	final protected void end() {
		status = STOPPED;
		running = false;
		endTime = new Date();

		// Fecha todos os resultset que ainda não tiveram close
		if (parent == null) {
			// At the root every remaining object is closed.
			for (Object obj : openedResultSetList) {
				DBConnection.closeObject(obj);
			}
		} else {
			// A child passes its objects to the parent, so they stay open until the outermost rule
			// ends.
			for (Object obj : openedResultSetList) {
				parent.openedResultSetList.add(obj);
			}
		}

		if (this.audit) {
			this.flowAuditTime.process();
			// Elapsed milliseconds of this run. For example, a start at 1000 ms and an end at 1250
			// ms add 250 to the parent's subflowsTime.
			long tTempo = this.getEndTime().getTime() - this.getStartTime().getTime();
			if (this.getParent() != null) {
				this.getParent().incSubflowsTime(tTempo);
			}
		}

		openedResultSetList.clear();

		// Must run before parent is cleared below, because notifyEnd walks the parent chain.
		this.notifyEnd(this);

		logger.info("", getSystem().getCode(), a.a("") + stackLevel + a.a("") + getRuleName(),
				a.a("") + endTime);
		stackLevel--;

		if (parent == null) {
			// Only the root clears the debugger's step flag, so nested ends do not end a step.
			getDebugManager().removeStepFlag();
		}

		// Detaches the instance so that a copy cached in a parent's called map holds no reference
		// to the old tree.
		parent = null;
		if (children != null) {
			children.clear();
		}
		if (notifyEndListeners != null) {
			notifyEndListeners.clear();
		}
		if (called != null) {
			called.clear();
		}

		request = null;

		response = null;

	}

	/**
	 * Walks up the parent chain and removes the ended rule from each ancestor's children. Any rule
	 * on the way that is stopped and has no children left is removed from the manager's running
	 * list. Listeners are then notified once and the list is discarded.
	 */
	private void notifyEnd(WFRRule wfrRule) {
		if (wfrRule != this) {
			children.remove(wfrRule);
		}
		if (parent != null) {
			parent.notifyEnd(wfrRule);
		}
		if (status == STOPPED && children.size() == 0) {
			manager.removeRunningRule(this);
		}
		if (notifyEndListeners != null) {
			for (WFRRule notifyEndListener : notifyEndListeners) {
				notifyEndListener.notifyEndListener(this);
			}
			notifyEndListeners.clear();
			notifyEndListeners = null;
		}
	}

	protected void notifyEndListener(WFRRule end) {
		// first remove resumeNextChild() after each rule call
		removeResumeNextChild();
	}

	/**
	 * Registers each rule on the path to the root with the manager, and adds the started rule to
	 * every ancestor's children, which is why children holds all descendants.
	 */
	private void notifyStart(WFRRule wfrRule) {
		manager.addRunningRule(this);
		if (parent != null) {
			parent.notifyStart(wfrRule);
		}
		if (wfrRule != this) {
			children.add(wfrRule);
		}
	}

	public void incSubflowsTime(long milliseconds) {
		this.subflowsTime += milliseconds;
	}

	public long getSubflowsTime() {
		return subflowsTime;
	}

	public WFRSystem getSystem() {
		return client.getSystem();
	}

	/**
	 * Non-negative hash used as the debugger key of a root rule; debug passes the root's value to
	 * DebugManager.
	 */
	public int getRID() {
		return Math.abs(this.hashCode());
	}

	/**
	 * Copies this instance with clone and rebinds the copy to the given manager, connection,
	 * client and form fields through create.
	 */
	public WFRRule getNewInstance(WFRRuleManager managerRule, DBConnection connection,
			WFRRuleClient client, WFRFormData moduleFormFields) throws CloneNotSupportedException {
		WFRRule wfrRule = (WFRRule) clone();
		wfrRule.create(managerRule, connection, client, moduleFormFields);
		return wfrRule;
	}

	/**
	 * debug and breakPoint skip pausing while resumedCurrent is set. callRule and
	 * addParentRunningRule pass the flag on to children.
	 */
	public final void resumeCurrent() {
		this.resumedCurrent = true;
		this.paused = false;
		this.status = RUNNING;
	}

	/**
	 * The next child started through callRule receives resumeCurrent. After that call returns,
	 * removeResumeNextChild clears this flag and resumedCurrent.
	 */
	public final void resumeNextChild() {
		this.resumedNextChild = true;
		this.paused = false;
		this.status = RUNNING;
	}

	/**
	 * Resumes and clears the next-child flag, so children called afterwards stop at their own
	 * breakpoints.
	 */
	public final void resumeInto() {
		this.paused = false;
		this.resumedNextChild = false;
		this.status = RUNNING;
	}

	/**
	 * Spreads to the whole tree, first up to the root and then down through children. The early
	 * return stops the recursion between parent and child from looping.
	 */
	public final void resumeAll() {
		if (resumedAll) {
			return;
		}
		if (parent != null) {
			parent.resumeAll();
		}
		this.resumedAll = true;
		for (WFRRule wfrRule : children) {
			wfrRule.resumeAll();
		}
		this.paused = false;
		this.status = RUNNING;
	}

	/**
	 * Only unpauses; the next debug step can pause again.
	 */
	public final void resumeNext() {
		this.paused = false;
		this.status = RUNNING;
	}

	public void setSubflowsTime(long subflowsTime) {
		this.subflowsTime = subflowsTime;
	}

	/**
	 * Reads the root's origin and returns 0 if startDebugStepProfile never ran on the root.
	 */
	private long getDebugStepProfileTime() {
		if (parent != null) {
			return parent.getDebugStepProfileTime();
		} else {
			return debugStepProfileTime == null ? 0 : debugStepProfileTime;
		}
	}

	private void markCurrentDebugStepTime() {
		currentDebugStepTime = System.nanoTime() - getDebugStepProfileTime();
	}

	/**
	 * @return the currentDebugStepTime
	 */
	public long getCurrentStepTime() {
		return currentDebugStepTime == null ? 0 : currentDebugStepTime;
	}

	/**
	 * Called inside breakPoint's wait loop, so a stop issued while the rule is paused ends the
	 * wait with this exception.
	 */
	protected final void checkInterrupt() throws Exception {
		if (interrupted) {
			throw new WFRException(ExceptionMessage.ERROR_ADMINISTRATOR_STOPPED_RULE_EXECUTION, ruleName);
		}
	}

	public final boolean isRunning() {
		return this.running;
	}

	/**
	 * @return the metaData
	 */
	public WFRRuleMetaData getMetaData() {
		return metaData;
	}

	/**
	 * A status outside the three constants returns the default label assigned before the switch.
	 */
	public final String getStatus() {
		String label = a.a("");
		switch (status) {
		case RUNNING:
			label = a.a("");
			break;
		case STOPPED:
			label = a.a("");
			break;
		case PAUSED:
			label = a.a("");
			break;
		}
		return label;
	}

	public final String getStatusCode() {
		String label = a.a("");
		switch (status) {
		case RUNNING:
			label = a.a("");
			break;
		case STOPPED:
			label = a.a("");
			break;
		case PAUSED:
			label = a.a("");
			break;
		}
		return label;
	}

	public final int getStatusId() {
		return this.status;
	}

	/**
	 * Follows parent links until it reaches a rule with no parent, and returns this when there is
	 * no parent.
	 */
	public WFRRule getRoot() {

		WFRRule cur = this;
		WFRRule last = cur;
		while (cur.getParent() != null) {
			cur = last.getParent();
			last = cur;
		}
		return last;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public WFRData getData() {
		return this.client.getData();
	}

	/**
	 * Pauses only in development mode and when neither resume flag is set. It records the step
	 * label, asks the DebugManager whether a breakpoint exists for the root's id, this rule's name
	 * and the label, and always returns VARIANT_NULL.
	 */
	public Variant debug(Variant flowStepLabel, Variant value) throws Exception {

		if (developmentMode && !resumedAll && !resumedCurrent) {

			lastAnalyzedBreakPointName = flowStepLabel.getString();

			WFRRule root = getRoot();
			boolean mustBreak = getDebugManager().existsBreakPoint(root.getRID(), ruleName,
					flowStepLabel.toString());
			if (mustBreak) {
				// breakpoint setado
				breakPoint(Variant.VARIANT_NULL, flowStepLabel);
			}
			return Variant.VARIANT_NULL;
		}
		return Variant.VARIANT_NULL;
	}

	/**
	 * Blocks the calling thread until a resume method clears paused or stop makes checkInterrupt
	 * throw. Sleep interruptions are ignored. It returns value unchanged, so it can wrap an
	 * expression inline.
	 */
	protected final Variant breakPoint(Variant value, Variant humanReadable) throws Exception {
		if (developmentMode && !resumedAll && !resumedCurrent) {

			this.status = WFRRule.PAUSED;
			breakPointName = "";
			if (humanReadable != null)
				breakPointName = humanReadable.toString();

			// The time is marked before waiting, so the reported step time excludes the pause.
			markCurrentDebugStepTime();

			paused = true;
			WFRRule rule = this;
			while (rule.paused) {
				try {
					Thread.sleep(PAUSE_SLEEP);
				} catch (Exception ignored) {
				}
				checkInterrupt();
			}
			// The shared origin restarts on resume, so the next step is measured from this moment.
			startDebugStepProfile();
		}

		return value;
	}

	public void setParent(WFRRule parent) {
		this.parent = parent;
	}

	public WFRRule getParent() {
		return parent;
	}

	public List<WFRRule> getChildren() {
		return children;
	}

	/**
	 * Closes the object and removes it from this rule's list and each ancestor's list, so end does
	 * not hand on or close it again.
	 */
	protected void closeDBObject(Object object) {
		DBConnection.closeObject(object);
		openedResultSetList.remove(object);
		if (parent != null) {
			parent.closeDBObject(object);
		}
	}

	public final boolean isPaused() {
		return this.paused;
	}

	/**
	 * @return the breakPointName
	 */
	public String getBreakPointName() {
		return breakPointName;
	}

	/**
	 * @return the lastAnalyzedBreakPointName
	 */
	public String getLastAnalyzedBreakPointName() {
		return lastAnalyzedBreakPointName == null ? "" : lastAnalyzedBreakPointName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	protected final Variant callRule(WFRRule parent, String ruleName, boolean developmentMode) throws Exception {
		return callRule(parent, ruleName, developmentMode, (Variant[]) null);
	}

	protected final Variant callRule(WFRRule parent, String ruleName, boolean developmentMode, List<Variant> arguments)
			throws Exception {
		return callRule(parent, ruleName, developmentMode, arguments.toArray(new Variant[arguments.size()]));
	}

	/**
	 * Runs a named rule as a child of parent, passes on the request, response, resources and
	 * resume flags, and starts it.
	 */
	protected final Variant callRule(WFRRule parent, String ruleName, boolean developmentMode, Variant... arguments)
			throws Exception {

		// Sets developmentMode on the calling rule, which also affects its own debug and
		// breakPoint checks.
		this.setDevelopmentMode(developmentMode);

		WFRRule wfrRule = null;

		// When parent already has the requested name outside development mode, this instance's run
		// is called directly. That shares its variables and skips start and end.
		if (parent != null && parent.getRuleName().equals(ruleName) && !developmentMode) {
			// passÃ¡ mesmo data das variÃ¡veis tratando como se fosse o mesmo
			// runtime
			return this.run(arguments);
		}

		// Outside development mode the instance is cached and reused for later calls. In
		// development mode a new instance comes from the manager on every call.
		wfrRule = called.get(ruleName);
		if (wfrRule == null) {
			wfrRule = manager.getRuleClass(ruleName, client, connection, fields, developmentMode);
			if (!developmentMode) {
				called.put(ruleName, wfrRule);
			}
		}

		wfrRule.setParent(parent);
		wfrRule.setRequest(request);
		wfrRule.setResponse(response);
		wfrRule.setResources(resources);
		// Reset so that audit time from an earlier use of a cached instance is not counted again.
		wfrRule.setSubflowsTime(0);

		if (resumedAll) {
			wfrRule.resumeAll();
		}

		if (resumedCurrent) {
			wfrRule.resumeCurrent();
		}

		if (resumedNextChild) {
			// A pending resumeNextChild lets this child run through its breakpoints.
			wfrRule.resumeCurrent();
		}

		Variant outputValue = wfrRule.start(arguments);
		// After the child returns, the next-child skip is dropped, so only one child was skipped.
		removeResumeNextChild();

		return outputValue;
	}

	protected void removeResumeNextChild() {
		if (resumedNextChild) {
			resumedNextChild = false;
			cleanResumeCurrent();
		}
	}

	/**
	 * Clears resumedCurrent here and in every descendant, and stops descending at rules where it
	 * is already false.
	 */
	private void cleanResumeCurrent() {
		if (resumedCurrent) {
			resumedCurrent = false;
			for (WFRRule child : this.children) {
				child.cleanResumeCurrent();
			}

		}
	}

	/**
	 * Synchronized because a rule may be attached from another thread. The list is created on
	 * first use.
	 */
	protected synchronized void addNotifyEndListener(WFRRule parent) {
		if (notifyEndListeners == null) {
			notifyEndListeners = new ArrayList<WFRRule>(1);
		}
		notifyEndListeners.add(parent);
	}

	/**
	 * Attaches this rule under an already running parent outside callRule, and registers the
	 * parent for end notification. It copies the resume flags the same way callRule does, with
	 * next-child mapped to resumeCurrent.
	 */
	public final void addParentRunningRule(WFRRule parent) throws Exception {
		setParent(parent);
		addNotifyEndListener(parent);
		if (parent.resumedAll) {
			resumeAll();
		}
		if (parent.resumedCurrent) {
			resumeCurrent();
		}

		if (parent.resumedNextChild) {
			resumeCurrent();
		}

	}

	/**
	 * @return the currentVariables
	 */
	public final Variant[] getCurrentVariables() {
		return currentVariables == null ? BLANK_VARIANTS : currentVariables;
	}

	/**
	 * @param currentVariables
	 *            the currentVariables to set
	 */
	public void setCurrentVariables(Variant[] currentVariables) {
		this.currentVariables = currentVariables == null ? BLANK_VARIANTS : currentVariables;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public final Variant[] getCurrentInputs() {
		return currentInputs == null ? BLANK_VARIANTS : currentInputs;
	}

	/**
	 * Searches variableNames first and inputNames second, so a name present in both updates the
	 * variable. For example, with variableNames a and b, setting b writes currentVariables[1].
	 * currentVariables and currentInputs must be at least as long as their name arrays. An unknown
	 * name throws.
	 */
	public void setVariableValue(String name, Variant value) throws WFRRuleException {
		int pos = -1;

		boolean isOnVariables = false;
		boolean isOnInputs = false;

		if (variableNames != null) {
			for (pos = 0; pos < variableNames.length; pos++) {
				if (variableNames[pos].equals(name)) {
					isOnVariables = true;
					break;
				}
			}
		}

		if (!isOnVariables) {
			// verifica se ï¿½ uma variï¿½vel de entrada
			if (inputNames != null) {
				for (pos = 0; pos < inputNames.length; pos++) {
					if (inputNames[pos].equals(name)) {
						isOnInputs = true;
						break;
					}
				}
			}
		}

		if (isOnVariables) {
			currentVariables[pos] = value;
		} else if (isOnInputs) {
			currentInputs[pos] = value;
		} else {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name,
					new Object[] { ruleName });
		}

	}

	public String[] getInputNames() {
		return inputNames;
	}

	public String[] getVariableNames() {
		return variableNames;
	}

	/**
	 * Uses the same lookup as setVariableValue. Inputs are also checked against
	 * currentInputs.length, because fewer inputs may be passed than declared. For example,
	 * inputNames x and y with one current input make y fail. A failed lookup calls stop on this
	 * rule and its descendants before throwing.
	 */
	public Variant getVariableValueByName(String name) throws WFRRuleException {
		int pos = -1;

		boolean isOnVariables = false;
		boolean isOnInputs = false;

		if (variableNames != null) {
			for (pos = 0; pos < variableNames.length; pos++) {
				if (variableNames[pos].equals(name)) {
					isOnVariables = true;
					break;
				}
			}
		}

		if (!isOnVariables) {
			// verifica se ï¿½ uma variï¿½vel de entrada
			if (inputNames != null) {
				for (pos = 0; pos < inputNames.length; pos++) {
					if (inputNames[pos].equals(name)) {
						isOnInputs = true;
						break;
					}
				}
			}
		}

		Variant retorno = null;
		if (isOnVariables) {
			retorno = currentVariables[pos];
		} else if (isOnInputs && currentInputs.length > pos) {
			retorno = currentInputs[pos];
		} else {
			stop();
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name,
					new Object[] { ruleName });
		}

		return retorno;
	}

	/**
	 * Returns the first public method with that name in getMethods order, or null if none exists.
	 * Overloads are not told apart.
	 */
	public Method getDotNetMethod(String methodName) {
		for (Method method : DOTNET_WRAPPER_CLASS.getClass().getMethods()) {
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Sums from 0.0, so an empty call returns 0.0.
	 */
	protected final Variant oprAddDouble(Variant... values) throws Exception {
		Double result = 0.0;
		for (Variant value : values) {
			result += value.getDouble();
		}
		return new Variant(result);
	}

	/**
	 * Subtracts every later value from the first, so 10, 3 and 2 give 5. At least one value is
	 * required.
	 */
	protected final Variant oprSubtractLong(Variant... values) throws Exception {

		Long result = values[0].getLong();
		for (int i = 1; i < values.length; i++) {
			Variant value = values[i];
			result -= value.getLong();
		}
		return new Variant(result);
	}

	protected final Variant oprSubtractDouble(Variant... values) throws Exception {
		Double result = values[0].getDouble();
		for (int i = 1; i < values.length; i++) {
			Variant value = values[i];
			result -= value.getDouble();
		}
		return new Variant(result);
	}

	protected final Variant oprMultiplyLong(Variant... values) throws Exception {

		// Multiplies from 1, so an empty call returns 1. Long overflow wraps as Java arithmetic
		// does.
		Long result = 1l;
		for (Variant value : values) {
			result *= value.getLong();
		}
		return new Variant(result);
	}

	protected final Variant oprMultiplyDouble(Variant... values) throws Exception {

		// BigDecimal.valueOf uses each double's decimal string, so 0.1 times 3 gives 0.3, while
		// plain doubles give 0.30000000000000004.
		if (getSystem().multiplyUsingHighPrecisionValue()) {

			BigDecimal bdValor = BigDecimal.valueOf(1.d);
			for (Variant value : values) {
				bdValor = bdValor.multiply(BigDecimal.valueOf(value.getDouble()));
			}
			return new Variant(bdValor.doubleValue());
		} else {
			Double d = 1.d;
			for (Variant value : values) {
				d *= value.getDouble();
			}
			return new Variant(d);
		}
	}

	/**
	 * Both branches arrive already evaluated, so a branch's side effects happen whichever is
	 * chosen.
	 */
	protected final Variant oprIF(Variant condition, Variant one, Variant two) throws Exception {

		boolean result = condition.getBoolean();
		if (result) {
			return one;
		}
		return two;
	}

	protected final Variant ebfDataExportToDBF(Variant resultSet, Variant path) throws Exception {
		Functions.exportResultSetToDBF(resultSet.getResultSet(), path.getString());
		return Variant.VARIANT_NULL;
	}

	/**
	 * Reads the named column from the current row when data exists, and converts an Oracle
	 * TIMESTAMP to a Date. It returns VARIANT_NULL otherwise. The result set is closed and
	 * detached in finally even on error, so a datasource serves one read.
	 */
	protected final Variant ebfSQLFieldCloseRS(Variant datasource, Variant field) throws Exception {
		Variant value = Variant.VARIANT_NULL;
		ResultSet rs = null;
		try {
			rs = datasource.getResultSet();
			if (hasData(rs)) {
				Object obj = rs.getObject(field.getString());
				if (obj instanceof TIMESTAMP) {
					value = VariantPool.get(((TIMESTAMP) obj).dateValue());
				} else {
					value = VariantPool.get(obj);
				}
			}
		} finally {
			closeDBObject(rs);
			datasource.setResultSet(null);
		}
		return value;
	}

	/**
	 * Returns hasData for the result set, then closes it and detaches it from the datasource.
	 */
	protected final Variant ebfSQLEOFCloseRS(Variant datasource) throws Exception {
		ResultSet rs = null;
		try {
			rs = datasource.getResultSet();
			return VariantPool.get(hasData(rs));
		} finally {
			closeDBObject(rs);
			datasource.setResultSet(null);
		}
	}

	/**
	 * Applies Functions.xorDecrypt to the text and Base64-encodes the result.
	 */
	protected final Variant ebfSQLEncrypt(Variant value) throws Exception {
		return VariantPool.get(Base64Encoder.encode(Functions.xorDecrypt(value.toString())));
	}

	protected final Variant ebfSQLDecrypt(Variant value) throws Exception {
		// Input of three characters or fewer yields an empty string without decoding.
		if (value.toString().length() <= 3) {
			return VariantPool.get("");
		}
		// the first three characters are a prefix, not part of the encoded data
		return VariantPool.get(Functions.xorDecrypt(Base64Decoder.decode(value.toString().substring(3))));
	}

	/**
	 * Reads a Calendar field in the default time zone, and returns VARIANT_NULL for a null date. A
	 * date in March gives MONTH 2, which is returned as 3.
	 */
	protected Variant getFromDate(Variant date, int field) throws Exception {
		Variant result = Variant.VARIANT_NULL;
		Date value = date.getDate();
		if (value != null) {
			Calendar cCalendar = Calendar.getInstance();
			cCalendar.setTime(value);
			long partDate = cCalendar.get(field);

			// Calendar's Month starts on zero, needs to be incremented.
			if (field == Calendar.MONTH) {
				partDate += 1;
			}

			result = new Variant(partDate);
		}
		return result;
	}

	/**
	 * From the first date, subtracts the day-of-month number of each later date, not the interval
	 * between them. For example, 20 January with a later date of 5 February gives 15 January, and
	 * Calendar.add crosses month boundaries.
	 */
	protected final Variant ebfDateSubtractDay(Variant... dates) throws Exception {
		Date date = dates[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar c = Calendar.getInstance();
		for (int i = 1; i < dates.length; i++) {
			Variant obj = dates[i];
			date = obj.getDate();
			c.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_MONTH));
		}

		return new Variant(calendar.getTime());
	}

	/**
	 * Subtracts each later date's zero-based month index, so a March date moves back 2 months and
	 * a January date changes nothing.
	 */
	protected final Variant ebfDateSubtractMonth(Variant... dates) throws Exception {
		Date date = dates[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar c = Calendar.getInstance();
		for (int i = 1; i < dates.length; i++) {
			Variant obj = dates[i];
			date = obj.getDate();
			c.setTime(date);
			calendar.add(Calendar.MONTH, -c.get(Calendar.MONTH));
		}

		return new Variant(calendar.getTime());
	}

	/**
	 * Subtracts each later date's full calendar year number from the first date's year.
	 */
	protected final Variant ebfDateSubtractYear(Variant... dates) throws Exception {
		Date date = dates[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar c = Calendar.getInstance();
		for (int i = 1; i < dates.length; i++) {
			Variant obj = dates[i];
			date = obj.getDate();
			c.setTime(date);
			calendar.add(Calendar.YEAR, -c.get(Calendar.YEAR));
		}

		return new Variant(calendar.getTime());
	}

	/**
	 * Adds each later date's day-of-month number to the first date. For example, 10 May plus a
	 * date on the 3rd gives 13 May.
	 */
	protected final Variant ebfDateSumDay(Variant... dates) throws Exception {
		Date date = dates[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar c = Calendar.getInstance();
		for (int i = 1; i < dates.length; i++) {
			Variant obj = dates[i];
			date = obj.getDate();
			c.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		}

		return new Variant(calendar.getTime());
	}

	protected final Variant ebfHttpConnection(final Variant url, final Variant usr, final Variant httpPort, final Variant pwd, final Variant timeout) throws Exception {
		return new Variant(Functions.getURL(url.toString(), usr.toString(), httpPort.getLong(), pwd.toString(), timeout.toString()));
	}

	/**
	 * The first call with show true opens the bar and starts a counter at 0. Each call sets the
	 * percentage to counter divided by step times 100 and then increments the counter, so a step
	 * of 4 gives 0, 25, 50 and 75. show false removes the counter and closes the bar only if it
	 * was open.
	 */
	protected final Variant ebfWithProgressBar(final Variant show, final Variant title, final Variant step) throws Exception {
		if (show.getBoolean()){
			Object indexObj = getAttribute(a.a(""));
			if (indexObj == null) {				
				client.showProgressBar(title.toString());
				setAttribute(a.a(""), 0);
			}
			int index = (int) getAttribute(a.a(""));
			
			client.setTextProgressBar(title.toString());
			client.incProgressBar((step.getDouble() > 0) ? (index / step.getDouble()) * 100.0 : 0);
			
			setAttribute(a.a(""), index + 1);
		} else {
			if (getAttribute(a.a("")) != null){
				removeAttribute(a.a(""));
				client.closeProgressBar();
			}
		}

		return show;
	}

	/* TCP IP Communication - Start */

	protected final Variant ebfTCPIPConnection(final Variant iPAddress, final Variant port) throws Exception {
		Variant r = Variant.VARIANT_NULL;
		String sIPAddress = iPAddress.getTrimString();
		String sPort = port.getTrimString();

		if (sIPAddress.length() == 0) {
			sIPAddress = null;
		}

		if (sPort.trim().length() > 0) {
			WebrunSocket webrunSocket = new WebrunSocket(sIPAddress, Integer.parseInt(sPort));
			openedResultSetList.add(webrunSocket);
			r = VariantPool.get(webrunSocket);
		}

		return r;
	}

	/**
	 * Writes only when the variant holds a WebrunSocket and the data is not null. Otherwise it
	 * does nothing.
	 */
	protected final Variant ebfTCPIPDataSentString(final Variant webrunSocketVariant, final Variant dataReadLine) throws Exception {
		Object socketObj = webrunSocketVariant.getObject();
		Object dataReadLineObj = dataReadLine.getObject();

		if (socketObj != null && (socketObj instanceof WebrunSocket) && dataReadLineObj != null) {
			((WebrunSocket) socketObj).write(dataReadLineObj.toString());
		}

		return Variant.VARIANT_NULL;
	}

	/**
	 * Returns this server's own local host address, not the remote peer's.
	 */
	protected final Variant ebfTCPIPgetIPConnection() throws Exception {
		InetAddress inetHost = InetAddress.getLocalHost();
		return VariantPool.get(inetHost.getHostAddress());
	}

	/**
	 * Returns VARIANT_NULL when the variant does not hold a WebrunSocket.
	 */
	protected final Variant ebfTCPIPDataReadLine(final Variant webrunSocketVariant) throws Exception {
		Object o = webrunSocketVariant.getObject();
		if (o != null && (o instanceof WebrunSocket)) {
			return VariantPool.get(((WebrunSocket) o).readLine());
		}

		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfTCPIPDataReadChar(final Variant webrunSocketVariant) throws Exception {
		Object o = webrunSocketVariant.getObject();
		if (o != null && (o instanceof WebrunSocket)) {
			return VariantPool.get(((WebrunSocket) o).readChar());
		}

		return Variant.VARIANT_NULL;
	}

	/* TCP IP Communication End */

	protected final void validateDBConnectionData(String server, String user) throws WFRRuleException {
		// Fields are checked in order, so only the first blank or null one is reported.
		if (server == null || server.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[] { ExceptionMessage.LABEL_SERVER });
		} else if (user == null || user.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[] { ExceptionMessage.LABEL_USER });
		}
	}

	protected final void validateDBConnectionData(String server, String database, String user) throws WFRRuleException {
		if (server == null || server.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[] { ExceptionMessage.LABEL_SERVER });
		} else if (database == null || database.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[] { ExceptionMessage.LABEL_DATABASE });
		} else if (user == null || user.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[] { ExceptionMessage.LABEL_USER });
		}

	}

	protected boolean hasData(ResultSet resultSet) throws Exception {
		return DBConnection.resultSetHasData(resultSet);
	}

	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	/**
	 * Marks this rule and all descendants as interrupted, and returns early if this rule already
	 * is. Running code notices the flag only when it reaches checkInterrupt.
	 */
	public void stop() {

		if (interrupted) {
			return;
		}

		// para todos os filhos
		this.interrupted = true;
		for (WFRRule wfrRule : children) {
			wfrRule.stop();
		}
	}

	/**
	 * @return the response
	 */
	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * @param request
	 *            the request to set
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	protected final Variant ebfGetSessionAttribute(Variant variant, Variant global) throws Exception {
		Variant result;
		// A CommandLineSystem always uses the global map, whatever flag is passed.
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}
		if (global.getBoolean()) {
			result = globalVars.get(variant.toString());
			return result == null ? Variant.VARIANT_NULL : result;
		}
		Object o = client.getAttribute(variant.toString());
		result = VariantPool.get(o);
		return result == null ? Variant.VARIANT_NULL : result;
	}

	protected final Variant ebfSetSessionAttribute(Variant variant, Variant o, Variant global) throws Exception {
		Variant result;
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}
		String name = variant.toString();
		// The previous value is read before the write, so the call returns the value it replaced.
		result = ebfGetSessionAttribute(variant, global);
		if (global.getBoolean()) {
			globalVars.put(name, o);
		} else {
			client.setAttribute(name, o.getObject());
		}
		return result == null ? Variant.VARIANT_NULL : result;
	}

	public static final Variant getGlobalSessionAttribute(Variant variant) {
		Variant result = globalVars.get(variant.toString());
		return result == null ? Variant.VARIANT_NULL : result;
	}

	public static final Variant setGlobalSessionAttribute(Variant variant, Variant o) {
		String name = variant.toString();
		Variant result = getGlobalSessionAttribute(variant);
		globalVars.put(name, o);
		return result == null ? Variant.VARIANT_NULL : result;
	}

	public static final Variant removeGlobalSessionAttribute(Variant variant) {
		Variant result = getGlobalSessionAttribute(variant);
		globalVars.remove(variant.toString());
		return result == null ? Variant.VARIANT_NULL : result;
	}

	/**
	 * The CommandLineSystem override changes only ebfGetSessionAttribute's own parameter, so the
	 * removal here follows the passed global flag.
	 */
	protected final Variant ebfRemoveSessionAttribute(Variant name, Variant global) throws Exception {
		Variant result = ebfGetSessionAttribute(name, global);
		if (global.getBoolean()) {
			globalVars.remove(name.toString());
		} else {
			client.removeAttribute(name.getString());
		}
		return result == null ? Variant.VARIANT_NULL : result;
	}

	protected final Variant doNothing(final Variant doNothing) {
		return doNothing;
	}

	/**
	 * Builds a client call string: a prefix, the function name, then each argument's toJS followed
	 * by a separator, with the last appended character removed after the final argument, and a
	 * closing suffix. The string goes to client.executeJavascript.
	 */
	protected final Variant callClientFunction(final String functionName, final Variant... parameters) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("") + functionName + a.a(""));

		if (parameters != null && parameters.length > 0) {
			for (Variant variant : parameters) {
				sb.append(variant.toJS()).append(a.a(""));
			}
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append(a.a(""));
		client.executeJavascript(sb.toString());

		return Variant.VARIANT_NULL;
	}

	protected final Variant oprAddLong(Variant... values) throws Exception {
		Long result = 0l;
		for (Variant value : values) {
			result += value.getLong();
		}
		return new Variant(result);
	}

	public void setInputs(Variant... inputs) {
		this.inputs = inputs;
	}

	public void setProfileFlow(ProfileManager.ProfileFlow profileFlow) {
		this.profileFlow = profileFlow;
	}

	/**
	 * The caller's thread-bound resources, request and response are captured here, so start can
	 * bind them again on the worker thread. Draft mode starts a detached thread and returns
	 * VARIANT_NULL at once.
	 */
	protected final Variant execute(boolean draft, Variant... inputs) throws Exception {
		Variant result = Variant.VARIANT_NULL;
		this.resources = Resources.getThreadResources();
		this.request = HTMLInterface.CURRENT_REQUEST.get();
		this.response = HTMLInterface.CURRENT_RESPONSE.get();
		this.setInputs(inputs);
		ExecutorService executorService;
		FutureTask<Variant> futureTask;
		if (!draft) {
			executorService = Executors.newFixedThreadPool(1);
			futureTask = new FutureTask<>(this);
			executorService.execute(futureTask);
		} else {
			new WFRRuleThread().start();
			return result;
		}
		try {
			try {
				// First waits defaultTimeout seconds. With a default of 60 and a maxExecutionTime
				// of 300, a second wait of 240 brings the total to 300. A maxExecutionTime at or
				// below the default keeps only the first wait.
				result = futureTask.get(defaultTimeout > 0 ? defaultTimeout : 60, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				if (maxExecutionTime > defaultTimeout) {
					result = futureTask.get(maxExecutionTime - defaultTimeout, TimeUnit.SECONDS);
				} else {
					throw e;
				}
			}
		} catch (TimeoutException e) {
			// Cancels with interruption and reports maxExecutionTime in the error.
			futureTask.cancel(true);
			throw new WFRException(ExceptionMessage.ERROR_EXCEEDED_TIME_STOPPED_RULE_EXECUTION, ruleName, maxExecutionTime);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Rethrows the rule's own exception rather than the wrapper, so callers see the same
			// exceptions as with start.
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		} finally {
			// The pool holds only this task, so it is shut down after every outcome.
			executorService.shutdown();
		}
		return result;
	}

	protected final void setTimeout(final long seconds) {
		this.maxExecutionTime = seconds;
	}

	public Variant execute(Variant... inputs) throws Exception {
		return execute(false, inputs);
	}

	/**
	 * @return the profileFlow
	 */
	public ProfileManager.ProfileFlow getProfileFlow() {
		return profileFlow;
	}

	protected Object getAttribute(String name) {
		if (attributes == null) {
			return null;
		} else {
			return attributes.get(name);
		}
	}

	protected void setAttribute(String key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<>();
		}
		attributes.put(key, value);
	}

	protected Object removeAttribute(String name) {
		if (attributes == null) {
			return null;
		} else {
			return attributes.remove(name);
		}
	}

	/**
	 * Replaces every literal occurrence, not a regex. The search resumes after the inserted text,
	 * so "aa" with "a" replaced by "ab" gives "abab".
	 */
	protected String replaceAll(String original, String find, String replacement) {
		int pos = 0;
		int posFim = 0;
		int next = 0;
		StringBuilder sb = new StringBuilder(original);
		while ((pos = sb.indexOf(find, next)) != -1) {
			posFim = pos + find.length();
			next = pos + replacement.length();
			if (pos >= 0 && posFim <= sb.length()) {
				sb.replace(pos, posFim, replacement);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces only the first literal occurrence, and leaves the text unchanged when there is
	 * none.
	 */
	protected String replaceFirst(String original, String find, String replacement) {
		int pos = 0;
		int posFim = 0;
		StringBuilder sb = new StringBuilder(original);
		pos = sb.indexOf(find);
		posFim = pos + find.length();
		if (pos >= 0 && posFim <= sb.length()) {
			sb.replace(pos, posFim, replacement);
		}
		return sb.toString();
	}

	public WFRRuleClient getClient() {
		return this.client;
	}

	/**
	 * Uses the bound form for translation when form fields exist, and no form otherwise.
	 */
	protected String translate(String message, Object... parameters) {
		if (fields == null) {
			return Functions.translate(message, (String) null, getSystem().getApplicationResources(), parameters);
		}
		return Functions.translate(message, fields.getForm(), getSystem().getApplicationResources(), parameters);
	}

	/**
	 * Returns null when either the form or the component is not found.
	 */
	protected final WFRComponent findComponent(String formGuid, String componentName) {
		WFRForm form = client.getSystem().getFormByGuid(formGuid);

		if (form != null) {
			WFRComponent wfrComponent = form.getComponentByName(componentName);
			if (wfrComponent != null) {
				return wfrComponent;
			}

		}
		return null;
	}

	/**
	 * Fetched once per instance for the client's system and session, then cached.
	 */
	protected final ProfileManager getProfileManager() {
		if (profileManager == null) {
			profileManager = ProfileManager.getProfileManager(client.getSystem(), client.getSessionID());
		}
		return profileManager;
	}

	protected final DebugManager getDebugManager() {
		if (debugManager == null) {
			debugManager = DebugManager.getDebugManager(client.getSessionID(),client.getSystem());
		}
		return debugManager;
	}

	/**
	 * Runs two regex passes with patterns from configured strings. The first pass replaces each
	 * match with the string value of parent's variable named by group 1. quoteReplacement keeps
	 * dollar signs and backslashes literal, and an unknown name throws after stopping parent. The
	 * second pass replaces every match with a fixed configured text.
	 */
	protected final String parseJavaContent(WFRRule parent, String javaContent) throws Exception {
		Pattern pattern = Pattern.compile(a.a(""));// o pattern compila o padrao de
		
		// expressï¿½o regular
		Matcher matcher = pattern.matcher(javaContent);

		StringBuffer sb = new StringBuffer();
		// loop para encontrar todas as ocorrencias
		while (matcher.find()) {
			// Replace the text that matches the regular expression it with
			// another text
			String varName = matcher.group(1);
			Variant variant = parent.getVariableValueByName(varName);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(variant.toString()));// recebe o grupo de parenteses da expressï¿½o regular
		}
		matcher.appendTail(sb);// é necessário para adicionar o resto do texto
		javaContent = sb.toString();
		// --------------------------------------------------------------------------
		sb = new StringBuffer();
		pattern = Pattern.compile(a.a(""));// o pattern compila o padrao de expressï¿½o regular
	
		matcher = pattern.matcher(javaContent);
		// loop para encontrar todas as ocorrencias
		while (matcher.find()) {
			// replace the text that matches the regular expression it with
			// another text
			matcher.appendReplacement(sb, a.a(""));// recebe o grupo de parenteses da expressï¿½o regular
		}
		matcher.appendTail(sb);// é necessário para adicionar o resto do texto
		return sb.toString();
	}

	/**
	 * Runs call for draft execute without a timeout. Exceptions are logged and not passed to the
	 * caller.
	 */
	private class WFRRuleThread extends Thread {
		@SuppressWarnings("synthetic-access")
		@Override
		public void run() {
			try {
				call();
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

}
