package wfr.com;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import unnamed.a;

import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

/**
 * Represents one thread to be executed concurrently
 */
public class FlowJob extends Thread {
	private WFRData data;

	private final static Logger logger = Logger.getLogger(FlowJob.class);

	// store the job and the system, also
	private Job job;
	private WFRSystem system;

	/**
	 * Only keeps references; the WFRData connection is created later, when run() calls
	 * executeRule.
	 */
	public FlowJob(FlowJobController fjController, Job job) {
		this.job = job;
		this.system = fjController.getSystem();

	}

	// use the interrupt method to ensure that it is closing the data connection
	public void interrupt() {
		// Besides setting the interrupt flag, this closes the WFRData the job may be using. data
		// stays null until executeRule creates it.
		super.interrupt();

		close();
	}

	/**
	 * Execute a rule
	 * 
	 * The execution runs in a transaction that is rolled back if it fails, so no side effect remains in the system.
	 * 
	 * JavaScript rules are skipped.
	 * */
	private void executeRule() {

		// JavaScript rules leave before any WFRData exists, so there is nothing to close.
		if (system.getJSManager().isJSRule(job.getRuleName())) {
			return;
		}

		logger.info("SYSTEM", system.getCode(), a.a("") + job.getRuleName() + a.a(""));

		// create data
		try {
			data = new WFRData(system);
		} catch (Exception e) {
			logger.error("SYSTEM", system.getCode(), e);
			return;
		}

		WFRRule instance;
		try {
			// create rule
			WFRRuleClient ruleClient = new WFRRuleClient(system, data, new PrintWriter(new CharArrayWriter()));
			WFRFormData formData = new WFRFormData();
			instance = system.getRuleManager().getRuleClass(job.getRuleName(), ruleClient, data.connection(), formData, false);

			// get parameters
			Variant[] parameters = null;
			// With no parameters the array stays null, and the no-argument start() is called.
			if (job.getParameters() != null && job.getParameters().size() > 0) {
				parameters = new Variant[job.getParameters().size()];

				for (int i = 0; i < job.getParameters().size(); i++) {
					String strParam = job.getParameters().get(i);
					parameters[i] = VariantPool.get(strParam);
				}
			}

			data.connection().startTransactionIfNecessary();
			if ((parameters != null) && (parameters.length != 0)) {
				instance.start(parameters);
			} else {
				instance.start();
			}

			data.connection().commitTransaction();
		} catch (Exception e) {
			logger.error("SYSTEM", system.getCode(), a.a("") + job.getRuleName() + a.a(""), e);
			// A failed rollback is logged as well. The finally block still closes the connection.
			try {
				if (data != null) {
					data.connection().rollbackTransaction();
				}
			} catch (Exception e2) {
				logger.error("SYSTEM", system.getCode(), a.a("") + job.getRuleName() + a.a(""), e2);
			}
			return;
		} finally {
			// ensures that we close the connection in any case
			if (data != null) {
				data.close();
			}
		}
	}

	public void run() {
		// actually execute the rule
		executeRule();
	}

	public void close() {
		if (data != null) {
			data.close();
		}
	}
}
