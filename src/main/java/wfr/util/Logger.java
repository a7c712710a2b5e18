/*
 * Prints timestamped messages to standard output through a single shared instance, and only while
 * the static debugMode flag is true. Every info and error overload forwards its arguments
 * unchanged to the matching debug overload, so all three levels print the same way. Each debug
 * call prints the date and time, then the formatted fields, then any stack traces, then the output
 * of blankLines. Stack traces come from Throwable.printStackTrace(), which writes to standard
 * error, so they can interleave with the standard-output lines.
 */
package wfr.util;

import java.util.Calendar;

import unnamed.a;

public class Logger {

	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static final Logger logger = new Logger();

	/**
	 * Returns the shared logger instance; the class argument is ignored.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return logger;
	}

	/**
	 * Constructor
	 */
	private Logger() {

	}

	/**
	 * Public and mutable; setting it to false silences every method, error overloads included,
	 * because each debug and sql method checks it.
	 */
	public static boolean debugMode = true;

	public void debug(String source, String message, String xmlOrJsonText, String xmlOrJsonParamName) {

		if (debugMode) {

			printDateTime();

			System.out.printf(a.a(""), source);
			System.out.printf(a.a(""), message);
			System.out.printf(a.a(""), xmlOrJsonText);
			System.out.printf(a.a(""), xmlOrJsonParamName);

			blankLines();
		}

	}

	/**
	 * One Calendar is passed as all four arguments, so every field the format prints comes from
	 * the same moment.
	 */
	private void printDateTime() {

		Calendar now = Calendar.getInstance();

		System.out.printf(a.a(""), now, now, now, now);

	}

	public void info(String source, String message, String xmlOrJsonText, String xmlOrJsonParamName) {
		debug(source, message, xmlOrJsonText, xmlOrJsonParamName);
	}

	public void debug(String source, String message, Object param) {

		if (debugMode) {

			printDateTime();

			System.out.printf(a.a(""), source);
			System.out.printf(a.a(""), message);

			// A Throwable parameter is printed as a stack trace instead of through the format
			// string.
			if (param instanceof Throwable) {
				printStackTrace((Throwable) param);
			} else {
				System.out.printf(a.a(""), param);
			}

			blankLines();

		}
	}

	/**
	 * A null throwable prints nothing, not even the header line.
	 */
	private void printStackTrace(Throwable t) {
		if (t != null) {
			System.out.println(a.a(""));
			t.printStackTrace();

		}
	}

	public void info(String source, String message, Object param) {
		debug(source, message, param);
	}

	public void error(String source, String message, Object param) {
		debug(source, message, param);
	}

	public void debug(Object message) {

		if (debugMode) {
			printDateTime();

			if (message instanceof Throwable) {
				printStackTrace((Throwable) message);
			} else {
				System.out.printf(a.a(""), message);
			}

			blankLines();

		}
	}

	public void info(Object message) {
		debug(message);
	}

	/**
	 * When causedBy is null, a single println line takes the place of the second trace.
	 */
	public void debug(String source, String message, Object param, Throwable causedBy) {

		if (debugMode) {

			printDateTime();

			System.out.printf(a.a(""), source);
			System.out.printf(a.a(""), message);

			if (param instanceof Throwable) {
				printStackTrace((Throwable) param);
			} else {
				System.out.printf(a.a(""), param);
			}

			if (causedBy != null) {
				printStackTrace(causedBy);
			} else {
				System.out.println(a.a(""));
			}

			blankLines();

		}
	}

	public void info(String source, String message, Object param, Throwable causedBy) {
		debug(source, message, param, causedBy);
	}

	public void error(String source, String message, Object param, Throwable causedBy) {
		debug(source, message, param, causedBy);
	}

	public void debug(String source, String message, String xmlOrJsonText, String xmlOrJsonParamName, Throwable causedBy) {

		if (debugMode) {

			printDateTime();

			System.out.printf(a.a(""), source);
			System.out.printf(a.a(""), message);
			System.out.printf(a.a(""), xmlOrJsonText);
			System.out.printf(a.a(""), xmlOrJsonParamName);

			if (causedBy != null) {
				printStackTrace(causedBy);
			} else {
				System.out.println(a.a(""));
			}

			blankLines();

		}

	}

	public void error(String source, String message, String xmlOrJsonText, String xmlOrJsonParamName, Throwable causedBy) {
		debug(source, message, xmlOrJsonText, xmlOrJsonParamName, causedBy);
	}

	/**
	 * timeInMillis is read as epoch milliseconds; for example, 1500 prints as 1.5 seconds after
	 * the epoch in the default time zone.
	 */
	@Deprecated
	public void sql(String origin, String queryType, String query, String parameters, long timeInMillis) {
		if (debugMode) {
			printDateTime();
			System.out.printf(a.a(""), origin);
			System.out.printf(a.a(""), queryType);
			// This overload prints the parameters before the query.
			System.out.printf(a.a(""), parameters);
			System.out.printf(a.a(""), query);
			Calendar temp = Calendar.getInstance();
			temp.setTimeInMillis(timeInMillis);
			System.out.printf(a.a(""), temp);

			blankLines();
		}
	}

	@Deprecated
	public void sql(String origin, String queryType, String query, long timeInMillis) {
		if (debugMode) {
			printDateTime();
			System.out.printf(a.a(""), origin);
			System.out.printf(a.a(""), queryType);
			System.out.printf(a.a(""), query);
			Calendar temp = Calendar.getInstance();
			temp.setTimeInMillis(timeInMillis);
			System.out.printf(a.a(""), temp);

			blankLines();
		}
	}

	private void blankLines() {
		System.out.print(a.a(""));

	}

	/**
	 * Same as debug(Object), so an exception passed here prints its stack trace; JS calls it this
	 * way on load and save failures.
	 */
	public void error(Object message) {
		debug(message);
	}

}
