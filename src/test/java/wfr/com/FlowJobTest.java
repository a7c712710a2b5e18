package wfr.com;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.util.Functions;

public class FlowJobTest {

	/** Runs r and answers what it printed on System.err (the Logger's stack traces). */
	static String err(Runnable r) {
		// System.err is global, so it is restored in finally even when r throws; the exception
		// still propagates.
		PrintStream saved = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before it is read.
		System.setErr(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setErr(saved);
		}
		return out.toString();
	}

	/**
	 * The minute task (FlowJobTaskController, scheduled by WFRSystem.create) opens its own connection, stopped at
	 * the class folder, and logs it: no job query runs. Behind it, a job's thread builds its data and asks the rule
	 * manager for the rule, whose definition query is hidden: the job is rolled back and logged.
	 */
	@Test
	public void jobsStopAtTheConnectionThenAtTheRuleQuery() throws Exception {
		final DBConnection db = TestDatabase.postgres();
		try {
			final TestSystem sys = new TestSystem(db);
			// The task is a Runnable run on this thread, so its log is captured here.
			String log = err(new FlowJobTaskController(sys));
			assertTrue(log, log.contains("key can't be empty"));

			// next hands the job this connection, so it skips the class folder and the edition
			// gate.
			sys.next = db;
			sys.jsManager = new WFRRuleJSSystemManager(sys);
			// WFRRuleManager needs a class folder; it is reset to null in finally so other tests
			// see none.
			Functions.setClassFolder(System.getProperty("java.io.tmpdir"));
			try {
				sys.ruleManager = new WFRRuleManager(sys);
				Job job = new Job();
				job.setId(1L);
				job.setRuleName("Nightly");
				job.setParameters(Arrays.asList("1"));
				final FlowJob fj = new FlowJob(new FlowJobController(sys), job);
				log = err(new Runnable() {
					public void run() {
						fj.run();
					}
				});
			} finally {
				Functions.setClassFolder(null);
			}
			assertTrue(log, log.contains("PSQLException"));
			assertTrue(log, log.contains("at wfr.rules.WFRRuleManager.create("));
		} finally {
			// Closed even when an assertion fails.
			db.closeConnection();
		}
	}
}
