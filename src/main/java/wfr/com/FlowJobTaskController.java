package wfr.com;

/**
 * The job timer task that WFRSystem schedules every minute; the work is FlowJobController's.
 */
public class FlowJobTaskController extends FlowJobController {

	/**
	 * Passes the system up unchanged; all scheduling behavior is inherited.
	 */
	public FlowJobTaskController(WFRSystem system) {
		super(system);
	}
}
