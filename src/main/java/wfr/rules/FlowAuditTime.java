package wfr.rules;

import wfr.util.Logger;

/**
 * The execution-time audit of a rule run (on when the configuration asks for it): at the end of the run it logs how long
 * the rule took, in all and without the time of the sub-rules it called.
 */
public class FlowAuditTime {

	private static Logger logger = Logger.getLogger(FlowAuditTime.class);

	private final WFRRule rule;

	public FlowAuditTime(WFRRule rule) {
		this.rule = rule;
	}

	/**
	 * Total is end minus start in ms, and the second figure leaves out sub-rule time. For example,
	 * start 1000, end 1500 and sub-rules 200 logs "500 ms, 300 ms".
	 */
	public void process() {
		long total = rule.getEndTime().getTime() - rule.getStartTime().getTime();
		logger.info(rule.getRuleName(), rule.getSystem().getCode(), total + " ms, " + (total - rule.getSubflowsTime()) + " ms");
	}
}
