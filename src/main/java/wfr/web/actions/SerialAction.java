package wfr.web.actions;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * Registers the serial key that a system's serial check asks for, from its serial form: stores what the user typed
 * (WFRSystem.setSerial; parameters entity and serial) before Action's checks log on, whose logon runs the serial
 * check, then runs the check itself (HTMLInterface.checkSerial), which stays in force: Controller shows its expiry.
 */
public class SerialAction extends Action {
	private static final long serialVersionUID = 1L;

	public static final List<String> NAMES = Arrays.asList("serial");

	public SerialAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws Exception {
		super(request, response, servletContext);
		setCacheable(false);
	}

	/**
	 * The serial is stored here, ahead of Action's logon checks, because that logon runs the
	 * serial check; storing it in execute would come after the check had already run.
	 */
	protected void beforeExecute() throws Exception {
		system.setSerial(request, getParameter("entity"), getParameter("serial"));
	}

	protected void execute() throws Exception {
		// Runs the check again on the key just stored.
		htmlInterface.checkSerial();
	}
}
