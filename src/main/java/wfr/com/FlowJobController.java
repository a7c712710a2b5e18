/*
 * A timer task: each run opens a new database connection and binds the system code, the current
 * date and the current minute, hour, day, month and weekday into a query, each value paired with
 * its precision name. It then starts one FlowJob thread for each returned row. The threads are
 * launched and not awaited. Each FlowJob opens its own WFRData, so closing this controller's
 * connection afterwards does not touch running jobs.
 */
package wfr.com;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.TimerTask;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class FlowJobController extends TimerTask {
	/**
	 * Holds the connection of the latest run so that killAll can close it; it is replaced on every
	 * run.
	 */
	private DBConnection db;

	private WFRSystem system;

	private final static Logger logger = Logger.getLogger(FlowJobController.class);

	public FlowJobController(WFRSystem system) {
		this.system = system;
	}

	/**
	 * Looks up the jobs due now and starts each one in its own thread
	 * */
	public void run() {
		// get the connection
		try {
			// If this fails the error is only logged and the method goes on; the prepare below
			// then fails and takes the retry path.
			this.db = system.db.getNewDBConnection();
		} catch (Exception e) {
			logger.error("", system.getCode(), e);
		}
		StringBuilder sql = new StringBuilder();
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));

		// This is the JDBC parameter index, which starts at 1 and rises after each bind, so the
		// order of the set calls below must match the placeholder order of the query.
		int count = 1;

		ResultSet rsTimes = null;
		PreparedStatement ps = null;
		try {
			Calendar calendar = Calendar.getInstance();
			Date now = new Date(calendar.getTimeInMillis());

			try {
				ps = db.getPreparedStatement(sql.toString());
			} catch (Exception e) {
				// The first prepare failed. The old connection and statement are discarded and a
				// new connection is tried once; a second failure goes to the outer catch.
				logger.error("", system.getCode(), a.a(""), e);
				DBConnection.closeObject(db);
				DBConnection.closeObject(ps);
				logger.info("", system.getCode(), a.a(""));
				db = system.db.getNewDBConnection();
				ps = db.getPreparedStatement(sql.toString());
			}
			ps.setString(count++, "");
			ps.setString(count++, system.getRealCode());
			ps.setDate(count++, now);
			ps.setDate(count++, now);
			ps.setString(count++, FlowJobPrecision.MINUTE.name());
			ps.setInt(count++, calendar.get(Calendar.MINUTE));
			ps.setString(count++, FlowJobPrecision.HOUR.name());
			ps.setInt(count++, calendar.get(Calendar.HOUR_OF_DAY));
			ps.setString(count++, FlowJobPrecision.DAY.name());
			ps.setInt(count++, calendar.get(Calendar.DAY_OF_MONTH));
			ps.setString(count++, FlowJobPrecision.MONTH.name());
			// Calendar.MONTH counts from zero, so January becomes 1 and December becomes 12.
			ps.setInt(count++, calendar.get(Calendar.MONTH) + 1);
			ps.setString(count++, FlowJobPrecision.WEEKDAY.name());
			// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. Subtracting one and mapping
			// Sunday's 0 to 7 gives Monday=1 through Sunday=7; for example, Saturday is 7-1=6.
			int weekday = calendar.get(Calendar.DAY_OF_WEEK) -1;
			if (weekday==0){
				weekday=7;
			}
			ps.setInt(count++, weekday);

			rsTimes = ps.executeQuery();
			while (rsTimes.next()) {
				long id = rsTimes.getLong(a.a(""));
				String ruleName = rsTimes.getString(a.a(""));
				String parameters = rsTimes.getString(a.a(""));

				Job job = new Job();
				job.setId(id);
				job.setRuleName(ruleName);
				// The stored parameters are split on newlines, one string per parameter; FlowJob
				// turns each one into a Variant.
				job.setParameters(Functions.stringToList(parameters, "\n"));
				//start the new job
				FlowJob fj = new FlowJob(this, job);
				fj.start();
			}
		} catch (Exception e) {
			logger.error("", system.getCode(), e);
		} finally {
			// This runs on every path, including a failed query, so the statement, result set and
			// connection of this run are released.
			DBConnection.close(ps);
			DBConnection.close(rsTimes);
			DBConnection.closeObject(db);
		}
	}
	
	/**
	 * Closes only the controller's current connection and ignores any failure; FlowJob threads
	 * already started keep running.
	 */
	public void killAll() {
		try {
			if (db!=null)
				db.closeConnection();
		} catch (Exception e) {
		}
		
	}

	public WFRSystem getSystem() {
		return system;
	}
}
