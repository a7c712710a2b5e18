package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

/**
 * A user of a system: code, login, groups, manager rights and access period. The period is the user row's expiry kind, number
 * of days and start date: kind 'N' (what WFRSystem gives users of a logon rule, with -1 days) never expires; for the other kinds
 * access ends when the days since the start date have passed, and a user with no start date yet must first change the password.
 */
public class WFRAccessUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The expiry kind of a user whose access never expires */
	private static final char NO_EXPIRY = 'N';

	/** The user of a session that has not logged on */
	public static final WFRAccessUser ANONYMOUS_USER = new WFRAccessUser(0, "", "", NO_EXPIRY, -1, null);

	/** The user of a system that does not require authentication */
	public static final WFRAccessUser DEFAULT_USER = new WFRAccessUser(0, WFRSystem.DEFAULT_USER, WFRSystem.DEFAULT_USER, NO_EXPIRY, -1, null);

	private final int code;

	private final String login;

	private final String name;

	private final char expiryType;

	private final int expiryDays;

	private final Date expiryStart;

	private final List<WFRAccessGroup> groups = new ArrayList<WFRAccessGroup>();

	private final Set<String> managedSystems = new HashSet<String>();

	private boolean rootManager;

	private boolean internal;

	public WFRAccessUser(int code, String login, String name, char expiryType, int expiryDays, Date expiryStart) {
		this.code = code;
		this.login = login;
		this.name = name;
		this.expiryType = expiryType;
		this.expiryDays = expiryDays;
		this.expiryStart = expiryStart;
	}

	public int getCode() {
		return code;
	}

	public String getLogin() {
		return login;
	}

	public List<WFRAccessGroup> getGroups() {
		// Returns the user's own list, so changes to it change the user.
		return groups;
	}

	/** The user's group, the first one when there are several; null when none */
	public WFRAccessGroup getGroup() {
		// The first group added stays first, because addGroup never reorders or replaces groups.
		return groups.isEmpty() ? null : groups.get(0);
	}

	public void addGroup(WFRAccessGroup group) {
		// Null and already-present groups are ignored.
		if (group != null && !groups.contains(group)) {
			groups.add(group);
		}
	}

	public boolean moreThanOneGroup() {
		return groups.size() > 1;
	}

	public boolean isRootManager() {
		return rootManager;
	}

	public void setRootManager(boolean rootManager) {
		this.rootManager = rootManager;
	}

	/** Whether the user manages the system (a root manager manages all) */
	public boolean isManagerOf(String system) {
		// A root manager passes for any system, whatever managedSystems holds.
		return rootManager || managedSystems.contains(system);
	}

	public void setManagerOf(String system) {
		managedSystems.add(system);
	}

	/** Whether the user came in from an internal address */
	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	/** Throws WFRUserNotLogged when the user's access period is over */
	public void checkAccessPeriodExpiredAtLogon() throws WFRUserNotLogged {
		// Users with no start date, negative days (the -1 of ANONYMOUS_USER and DEFAULT_USER) or
		// kind 'N' skip this check. A missing start date is left to
		// checkMustChangePasswordAtLogon.
		if (expiryType != NO_EXPIRY && expiryStart != null && expiryDays >= 0) {
			Calendar end = Calendar.getInstance();
			end.setTime(expiryStart);
			// The end keeps the start's time of day. A start of 1 March 10:00 with 30 days gives
			// an end of 1 April 10:00.
			end.add(Calendar.DAY_OF_MONTH, expiryDays + 1);
			// Access is denied from the end instant on, not only after it.
			if (!new Date().before(end.getTime())) {
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_DENIED_ACCESS, login, "");
			}
		}
	}

	/** Throws WFRMustChangePassword when the user's period has not started: the password must be changed first */
	public void checkMustChangePasswordAtLogon() throws WFRMustChangePassword {
		if (expiryType != NO_EXPIRY && expiryStart == null) {
			throw new WFRMustChangePassword(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
	}

	/** Checks the access period on each request of a logged session, and at logon the password too */
	public void checkAccess(boolean atLogon) throws WFRUserNotLogged, WFRMustChangePassword {
		// The two checks need opposite start dates (set or null), so at most one of them can
		// throw.
		checkAccessPeriodExpiredAtLogon();
		if (atLogon) {
			checkMustChangePasswordAtLogon();
		}
	}
}
