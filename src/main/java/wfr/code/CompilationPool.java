package wfr.code;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Compiles a system's business rules for SystemCodeGenerator, up to maxRules at a time: compile() has the rule manager
 * write the rule's source, start() compiles the sources in parallel into their destinations, and progress() tells the
 * share done (1 when there is nothing left). A rule that does not compile is logged and counts as done.
 */
public class CompilationPool {

	private static Logger logger = Logger.getLogger(CompilationPool.class);

	private final DBConnection db;

	private final WFRSystem sys;

	private final int maxRules;

	private final List<String[]> sources = new ArrayList<String[]>();

	private int done;

	public CompilationPool(DBConnection db, WFRSystem sys, int maxRules) {
		this.db = db;
		this.sys = sys;
		// There is at least one thread: zero or a negative size becomes 1.
		this.maxRules = Math.max(1, maxRules);
	}

	/** Adds the rule (by name) to the ones to compile into destination. */
	public void compile(String rule, String destination) throws Exception {
		String file = sys.getRuleManager().createSourceFile(db, rule);
		// A rule with no source file is not queued and does not count in progress().
		if (file != null) {
			sources.add(new String[] {file, rule, destination});
		}
	}

	public void start() {
		ExecutorService executor = Executors.newFixedThreadPool(maxRules);
		// Each entry is {source file, rule, destination}, the three arguments of
		// Functions.compileFile.
		for (final String[] source : sources) {
			executor.execute(new Runnable() {
				public void run() {
					try {
						Functions.compileFile(source[0], source[1], source[2]);
					} catch (Exception e) {
						logger.error("", sys.getCode(), e.getMessage(), e);
					} finally {
						// Counted in finally, so a failed compile still counts as done and
						// progress() can reach 1. The lock is the pool, the same one progress()
						// holds.
						synchronized (CompilationPool.this) {
							done++;
						}
					}
				}
			});
		}
		// shutdown() does not wait for the compiles; callers poll progress() until it reaches 1.
		executor.shutdown();
	}

	public synchronized float progress() {
		// With 4 queued and 3 done this gives 0.75.
		return sources.isEmpty() ? 1.0F : (float) done / sources.size();
	}
}
