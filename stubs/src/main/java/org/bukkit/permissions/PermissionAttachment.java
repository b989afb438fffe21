// Stand-in for Bukkit 1.8's PermissionAttachment, not the real one: the permissions it gives its player, in order.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionAttachment {
	private final Map<String, Boolean> permissions = new LinkedHashMap<>();

	public Map<String, Boolean> getPermissions() {
		return permissions;
	}

	public void setPermission(String name, boolean value) {
		permissions.put(name.toLowerCase(), value);
	}
}
