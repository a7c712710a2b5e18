package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An access group of a system: its code and description, its users, and its permissions, filed by the keys of the object they
 * are on (see WFRAccessPermission). A getter answers null where the group has no permission of its own.
 */
public class WFRAccessGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String description;

	/**
	 * Keyed by WFRAccessPermission.key, so a second permission with the same four keys replaces
	 * the first.
	 */
	private final Map<String, WFRAccessPermission> permissions = new HashMap<String, WFRAccessPermission>();

	private final List<WFRAccessUser> users = new ArrayList<WFRAccessUser>();

	public WFRAccessGroup(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void addUser(WFRAccessUser user) {
		// Users are appended without a duplicate check, unlike WFRAccessUser.addGroup.
		users.add(user);
	}

	public void setPermission(WFRAccessPermission perm) {
		permissions.put(perm.getKey(), perm);
	}

	public WFRAccessPermission getPermission(String key1, String key2, String key3, String key4) {
		// The keys are trimmed and null counts as blank, so null, "" and spaces all name the same
		// key position.
		return permissions.get(WFRAccessPermission.key(key1, key2, key3, key4));
	}

	public WFRAccessPermission getFormPermission(String form) {
		return getPermission(form, null, null, null);
	}

	public WFRAccessPermission getComponentPermission(String form, String component) {
		return getPermission(form, component, null, null);
	}

	public WFRAccessPermission getMenuPermission(String menu) {
		return getPermission(null, null, menu, null);
	}

	public WFRAccessPermission getReportPermission(String form) {
		return getPermission(null, null, null, form);
	}
}
