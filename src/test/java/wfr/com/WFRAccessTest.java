/*
 * Tests WFRAccess on a test PostgreSQL connection through TestSystem: detecting its tables and
 * reading a user, resolving permissions for users in one or several groups, and the access-period
 * checks of WFRAccessUser. Groups and permissions are built in memory with addUser, addGroup and
 * setPermission, then read back through getFormPermission, so each assertion depends on the groups
 * set up before it. The default permission follows the system's useGroupsDefaultPermission flag,
 * so a new WFRAccess is built after the flag changes.
 */
package wfr.com;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.Date;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

public class WFRAccessTest {

	/**
	 * The access rights load from four tables whose names are hidden: none is found, so no group or permission
	 * is loaded, and a user is read with a hidden SQL text.
	 */
	@Test
	public void accessFindsNoTablesUnderTheHiddenNames() throws Exception {
		DBConnection db = TestDatabase.postgres();
		try {
			WFRAccess access = new WFRAccess(new TestSystem(db), db);
			assertFalse(access.hasGroupTable() || access.hasUserTable() || access.hasPermissionTable() || access.hasLogTable());
			assertTrue(access.getGroups().isEmpty());
			// With none of the access tables found, reading a user still queries the database and
			// fails with SQLException.
			try {
				access.getUser("ana", db);
				fail();
			} catch (SQLException e) {
			}
		} finally {
			db.closeConnection();
		}
	}

	/**
	 * Only visible and delete are set; every other right stays as getFormInstance makes it.
	 */
	static WFRAccessPermission perm(WFRAccess access, String form, boolean visible, boolean delete) {
		WFRAccessPermission p = WFRAccessPermission.getFormInstance(access, form);
		p.setVisible(visible);
		p.setDelete(delete);
		return p;
	}

	@Test
	public void permissionsOfOneAndOfSeveralGroups() throws Exception {
		DBConnection db = TestDatabase.postgres();
		TestSystem sys = new TestSystem(db);
		WFRAccess access = new WFRAccess(sys, db);
		// the system's default (groups' default permission): nothing allowed
		WFRAccessPermission def = access.getDefaultPermission();
		assertTrue(!def.getVisible() && !def.getEnabled() && def.getReadOnly() && !def.getInclude() && !def.getDelete());
		// A null user gets the default instance itself, not a copy.
		assertSame(def, access.getFormPermission(null, "F"));

		// Passing -1 as the group creates a group named after the user; addUser's answer, as a
		// string, is that group's key.
		WFRAccessGroup a = access.getGroup(String.valueOf(access.addUser(-1, "ana", "Ana", 'N', -1, null)));
		assertTrue(access.hasUser("ana") && access.hasGroup("ana"));
		try {
			// Group 5 was never created, so adding a user to it is refused.
			access.addUser(5, "bia", "Bia", 'N', -1, null);
			fail();
		} catch (WFRException e) {
			assertEquals(ExceptionMessage.ERROR_GROUP_NOT_FOUND, e.getLabelMessage());
		}
		WFRAccessGroup b = access.getGroup(String.valueOf(access.addGroup("B")));
		WFRAccessUser one = new WFRAccessUser(1, "one", "One", 'N', -1, null);
		one.addGroup(a);
		assertSame(def, access.getFormPermission(one, "F"));
		a.setPermission(perm(access, "F", true, false));
		assertTrue(access.getFormPermission(one, "F").getVisible());
		// The permission covers only form F: another form, or a menu with the same code, falls
		// back to the default.
		assertSame(def, access.getFormPermission(one, "G"));
		assertSame(def, access.getMenuPermission(one, "F"));

		// several groups: each right a group sets apart from the default is granted
		b.setPermission(perm(access, "F", false, true));
		WFRAccessUser two = new WFRAccessUser(2, "two", "Two", 'N', -1, null);
		two.addGroup(a);
		two.addGroup(b);
		WFRAccessPermission merged = access.getFormPermission(two, "F");
		// Example: a gives visible true, delete false; b gives visible false, delete true; the
		// merge grants both, while enabled stays false and readOnly true.
		assertTrue(merged.getVisible() && merged.getDelete() && !merged.getEnabled() && merged.getReadOnly());
		assertFalse(access.getReportPermission(two, "F").getVisible());
		assertFalse(access.hasMenuRestrictions("M"));
		// Asking for a group's menu permission records a restriction for M, which is why the next
		// check turns true.
		assertTrue(access.getGroupPermission(b.getCode(), null, null, "M", null).hasRetrictions());
		assertTrue(access.hasMenuRestrictions("M"));

		// without groups' default permission everything is allowed until a group denies it
		sys.useGroupsDefaultPermission = false;
		WFRAccessPermission open = new WFRAccess(sys, db).getDefaultPermission();
		assertTrue(open.getVisible() && open.getEnabled() && !open.getReadOnly() && !open.hasRetrictions());
		assertNull(WFRAccessPermission.getInstance(access, " ", null, "", null));
		db.closeConnection();
	}

	@Test
	public void accessPeriod() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		new WFRAccessUser(1, "a", "a", 'N', -1, null).checkAccess(true);
		// A 10-day period with the last change 5 days ago passes; 12 days ago (below) fails.
		new WFRAccessUser(1, "a", "a", 'P', 10, new Date(System.currentTimeMillis() - 5 * day)).checkAccess(true);
		try {
			new WFRAccessUser(1, "a", "a", 'P', 10, new Date(System.currentTimeMillis() - 12 * day)).checkAccess(false);
			fail();
		} catch (WFRUserNotLogged e) {
		}
		try {
			// A period user with no change date must change the password.
			new WFRAccessUser(1, "a", "a", 'P', 10, null).checkAccess(true);
			fail();
		} catch (WFRMustChangePassword e) {
		}
	}
}
