package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;

import wfr.database.DBConnection;
import wfr.util.Functions;

/**
 * What an access group may do with one object: see it, use it, only read it, insert and delete records. The object is named by
 * four keys, as in a row of the permission table: a form (key1), a component (key1 = its form, key2), a menu (key3) or a report
 * (key4 = its form). A new permission starts from the system's default (WFRAccess.setDefaultPermissions).
 */
public class WFRAccessPermission implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The permission table's SQL is hidden in these sources (WFRAccess reads it through a.a("")), so this text stays empty too */
	private static final String UPDATE_SQL = "";

	private final String[] keys;

	private int code;

	private boolean visible;

	private boolean enabled;

	private boolean readOnly;

	private boolean include;

	private boolean delete;

	private WFRAccessPermission(String key1, String key2, String key3, String key4) {
		// Keys are trimmed and nulls become blank here, so getKey and the statement's key
		// parameters never see null.
		keys = new String[] { trim(key1), trim(key2), trim(key3), trim(key4) };
	}

	private static String trim(String key) {
		return key == null ? "" : key.trim();
	}

	/** The key a group files a permission under */
	static String key(String key1, String key2, String key3, String key4) {
		// Line breaks keep the positions apart: form "A" with component "B" gives "A\nB\n\n", form
		// "AB" alone gives "AB\n\n\n".
		return trim(key1) + "\n" + trim(key2) + "\n" + trim(key3) + "\n" + trim(key4);
	}

	String getKey() {
		return key(keys[0], keys[1], keys[2], keys[3]);
	}

	public static WFRAccessPermission getDefaultInstance(WFRAccess access) {
		// All keys stay blank; this is the baseline that merge compares each group's rights
		// against.
		WFRAccessPermission perm = new WFRAccessPermission(null, null, null, null);
		access.setDefaultPermissions(perm);
		return perm;
	}

	/** A permission for the object the keys name, or null when they name none */
	public static WFRAccessPermission getInstance(WFRAccess access, String key1, String key2, String key3, String key4) {
		WFRAccessPermission perm = new WFRAccessPermission(key1, key2, key3, key4);
		// Four blank keys name no object; only getDefaultInstance builds a permission like that.
		if (perm.getKey().equals(key(null, null, null, null))) {
			return null;
		}
		access.setDefaultPermissions(perm);
		return perm;
	}

	public static WFRAccessPermission getFormInstance(WFRAccess access, String form) {
		return getInstance(access, form, null, null, null);
	}

	public static WFRAccessPermission getComponentInstance(WFRAccess access, String form, String component) {
		return getInstance(access, form, component, null, null);
	}

	public static WFRAccessPermission getMenuInstance(WFRAccess access, String menu) {
		return getInstance(access, null, null, menu, null);
	}

	public static WFRAccessPermission getReportInstance(WFRAccess access, String form) {
		return getInstance(access, null, null, null, form);
	}

	/**
	 * Adds a group's permission (null: the group has none, so the default holds) to this one, which merges those of all the
	 * user's groups: each right the group's permission sets differently from the default is taken from it.
	 */
	public void merge(WFRAccessPermission perm, WFRAccessPermission defaultPerm) {
		// The target starts from the default, so a missing group permission changes nothing.
		if (perm == null) {
			return;
		}
		// Rights are booleans, so every group that differs from the default sets the same value
		// and the order of merging does not matter. For example, with default visible true, groups
		// giving false and true merge to false.
		if (perm.visible != defaultPerm.visible) {
			visible = perm.visible;
		}
		if (perm.enabled != defaultPerm.enabled) {
			enabled = perm.enabled;
		}
		if (perm.readOnly != defaultPerm.readOnly) {
			readOnly = perm.readOnly;
		}
		if (perm.include != defaultPerm.include) {
			include = perm.include;
		}
		if (perm.delete != defaultPerm.delete) {
			delete = perm.delete;
		}
	}

	/** Whether anything is denied */
	public boolean hasRetrictions() {
		// Not visible, not enabled, read-only, or no insert or no delete each count as a
		// restriction.
		return !visible || !enabled || readOnly || !include || !delete;
	}

	/** Writes the rights to the group's permission row: its code (0 when not loaded from the table), group and keys */
	public void updatePermission(DBConnection db, WFRAccessGroup group) throws Exception {
		PreparedStatement ps = db.getPreparedStatement(UPDATE_SQL);
		try {
			// Order: 1 to 5 are the rights, 6 is the row code, 7 is the group code, and 8 to 11
			// are key1 to key4. The statement's placeholders must follow this order.
			ps.setBoolean(1, visible);
			ps.setBoolean(2, enabled);
			ps.setBoolean(3, readOnly);
			ps.setBoolean(4, include);
			ps.setBoolean(5, delete);
			ps.setInt(6, code);
			ps.setString(7, group.getCode());
			for (int i = 0; i < keys.length; i++) {
				ps.setString(8 + i, keys[i]);
			}
			db.execStatement(ps);
		} finally {
			// Closes the statement even when execution throws.
			DBConnection.close(ps);
		}
	}

	/** The row's code in the permission table */
	public void setCode(int code) {
		this.code = code;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setVisible(String visible) {
		this.visible = Functions.stringToBoolean(visible);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = Functions.stringToBoolean(enabled);
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = Functions.stringToBoolean(readOnly);
	}

	public boolean getInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public void setInclude(String include) {
		this.include = Functions.stringToBoolean(include);
	}

	public boolean getDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setDelete(String delete) {
		this.delete = Functions.stringToBoolean(delete);
	}
}
