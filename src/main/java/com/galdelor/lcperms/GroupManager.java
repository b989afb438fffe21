/*
 * Loads group definitions from the plugin config into maps keyed by group name (join and leave
 * messages, tab prefix, chat format, permission list) and applies them to players. A player's
 * group is read from the SQL table by UUID, and a player with no row gets one inserted with the
 * default group. setPermission turns the group's permission list into a PermissionAttachment, sets
 * the tab list name, and puts the player in a scoreboard team named after them whose prefix shows
 * the group tag.
 */
package com.galdelor.lcperms;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class GroupManager {

	/**
	 * Owning plugin; it supplies the config, the shared scoreboard sb and the logger.
	 */
	private LCPerms p;

	public GroupManager(LCPerms p) {
		this.p = p;
		// Runs the logging load once at construction, so the maps are filled before any other
		// method is called.
		loadConfigFirst();
	}

	public HashMap<String, String> joinMessage = new HashMap<String, String>();
	public HashMap<String, String> leaveMessage = new HashMap<String, String>();
	public HashMap<String, String> tab = new HashMap<String, String>();
	public HashMap<String, String> chat = new HashMap<String, String>();
	/**
	 * Attachments added by setPermission, keyed by player UUID. Only loadConfigFirst clears this
	 * map, so loadConfig keeps attachments across reloads and unsetPermission can still remove
	 * them.
	 */
	public HashMap<UUID, PermissionAttachment> permissions = new HashMap<UUID, PermissionAttachment>();
	/**
	 * Permission strings per group in config order; an entry with a leading dash is a denial.
	 */
	public HashMap<String, ArrayList<String>> groups = new HashMap<String, ArrayList<String>>();
	/**
	 * Group names in groups-list order, added before the permission list is read; updateGroup and
	 * updateGroupOffline accept only names found here.
	 */
	public ArrayList<String> groupsName = new ArrayList<String>();
	public String defaultGroup;

	@SuppressWarnings("deprecation")
	public void loadConfigFirst() {

		joinMessage.clear();
		leaveMessage.clear();
		tab.clear();
		chat.clear();
		permissions.clear();
		groups.clear();
		groupsName.clear();
		System.out.println("Loading groups...");
		defaultGroup = p.getConfig().getString("default-group");
		// Counts groups; a failure decrements it again, so the final message reports only
		// successful loads.
		int i = 0;
		for (String group : p.getConfig().getStringList("groups-list")) {
			i = i + 1;
			System.out.println("Loading " + group + "...");
			boolean error = false;
			try {
				joinMessage.put(group, p.getConfig().getString("groups." + group
						+ ".join-message"));
				leaveMessage.put(group, p.getConfig().getString(
						"groups." + group + ".leave-message"));
				tab.put(group, p.getConfig().getString(
						"groups." + group + ".tab-prefix"));
				chat.put(group, p.getConfig().getString(
						"groups." + group + ".chat-format"));
				groups.put(group, new ArrayList<String>());
				groupsName.add(group);
				for (String permission : p.getConfig().getStringList(
						"groups." + group + ".permissions")) {
					groups.get(group).add(permission);
				}
			} catch (Exception ex) {
				System.out.println("Loading " + group + " failed !");
				try {
					// Writes the exception text to Error/error_<group> relative to the working
					// directory; any failure while writing it is ignored.
					File file = new File("Error", "error_" + group);
					FileWriter fw = new FileWriter(file);
					BufferedWriter bw = new BufferedWriter(fw);
					PrintWriter fichierSortie = new PrintWriter(bw);
					fichierSortie.println(ex.toString());
					fichierSortie.close();
				} catch (Exception e) {
				}
				error = true;
				i = i - 1;
			}
			if (!error) {
				System.out.println("Loading " + group + " complete !");
			}
		}
		System.out.println( i + " groups successful loaded !");
	}

	/**
	 * Silent reload, called at the start of every other public method so config edits apply
	 * without a restart.
	 */
	public void loadConfig() {

		joinMessage.clear();
		leaveMessage.clear();
		tab.clear();
		chat.clear();
		groups.clear();
		groupsName.clear();
		defaultGroup = p.getConfig().getString("default-group");
		// A group whose entries throw is skipped with no message, and entries put before the
		// failure stay in the maps.
		for (String group : p.getConfig().getStringList("groups-list")) {
			try {
				joinMessage.put(group, p.getConfig().getString("groups." + group
						+ ".join-message"));
				leaveMessage.put(group, p.getConfig().getString(
						"groups." + group + ".leave-message"));
				tab.put(group, p.getConfig().getString(
						"groups." + group + ".tab-prefix"));
				chat.put(group, p.getConfig().getString(
						"groups." + group + ".chat-format"));
				groups.put(group, new ArrayList<String>());
				groupsName.add(group);
				for (String permission : p.getConfig().getStringList(
						"groups." + group + ".permissions")) {
					groups.get(group).add(permission);
				}
			} catch (Exception e) {
			}
		}
	}

	public String getGroup(Player player) {
		loadConfig();
		Sql sql = new Sql(p);
		// The UUID is formatted straight into the SQL text to select that player's row.
		ResultSet query = sql.query(String.format("SELECT * FROM "
				+ p.getConfig().getString("sql.table") + " WHERE uid=\"%s\";",
				player.getUniqueId()));
		try {
			// With no row, next() returns false and getString throws; a null result from a failed
			// query throws here too, so both cases reach the catch.
			query.next();
			return query.getString("group");
		} catch (Exception e) {
			// Inserts uid, default group and the zero date, which LCPermsAPI.getTime reports as
			// null.
			sql.insert(String
					.format("INSERT INTO "
							+ p.getConfig().getString("sql.table")
							+ " VALUES (\"%s\", \"%s\", \"%s\");", player
							.getUniqueId(), defaultGroup, "0000-00-00 00:00:00"));
			return defaultGroup;
		} finally {
			// Closing the connection also closes the result set, which is why the group string is
			// read inside the try.
			sql.close();
		}
	}

	public void setPermission(Player player) {
		loadConfig();

		// Each call adds a new attachment and the map keeps only the latest, so updateGroup and
		// onEnable call unsetPermission first.
		PermissionAttachment attachment = player.addAttachment(p);
		permissions.put(player.getUniqueId(), attachment);

		// getGroup queries the database on every call, and this method calls it several times.
		for (String permission : groups.get(getGroup(player))) {
			// Entries starting with "-" deny the permission named after the dash.
			if (permission.startsWith("-")) {
				attachment.setPermission(permission.substring(1), false);
			} else {
				attachment.setPermission(permission, true);
			}
		}
		// &-codes become colours and {PLAYER} becomes the name, so "&c[Admin] {PLAYER}" for Steve
		// gives a red "[Admin] Steve".
		player.setPlayerListName(ChatColor.translateAlternateColorCodes('&',
				tab.get(getGroup(player)).replace("{PLAYER}", player.getName())));
		player.setScoreboard(p.sb);

		// An existing team from an earlier call is reused as is, so its prefix is not updated to a
		// new group.
		if (p.sb.getTeam(player.getName()) != null) {
			p.sb.getTeam(player.getName()).addPlayer(player);
		} else {
			String tag = tab.get(getGroup(player)).replace("{PLAYER}", "")
					.replace("&", "§");
			// Team prefixes are kept to 16 characters here: the tag is rebuilt from the last 16
			// characters of the raw prefix before replacing, so a 20-character prefix keeps
			// indices 4 to 19.
			if (tag.length() > 16) {
				tag = tab
						.get(getGroup(player))
						.substring(
								tab.get(getGroup(player)).length() - 16,
								tab.get(getGroup(player)).length())
						.replace("{PLAYER}", "").replace("&", "§");
			}
			p.sb.registerNewTeam(player.getName()).setPrefix(tag);
			p.sb.getTeam(player.getName()).addPlayer(player);
		}
	}

	public void unsetPermission(Player player) {
		loadConfig();
		if (permissions.containsKey(player.getUniqueId())) {
			// Display and tab names return to the plain name; the scoreboard team stays in place.
			player.setDisplayName(player.getName());
			player.setPlayerListName(player.getName());
			player.removeAttachment(permissions.remove(player.getUniqueId()));
		}
	}

	public boolean updateGroup(Player player, String group, String date) {
		loadConfig();
		Sql sql = new Sql(p);
		if (groupsName.contains(group)) {
			// Values are bound as parameters; insert returns true only when a row with this UUID
			// was updated, so a player with no row gives false.
			if (sql.insert("update `"
					+ p.getConfig().getString("sql.table")
					+ "` set `group` = ?, `date` = ?  where `uid` = ?",
					group, date, player.getUniqueId().toString())) {
				// Closed here because this return skips the shared close below.
				sql.close();
				// Reapplying reads the group back from the table, so the new group's permissions
				// and tab prefix apply at once.
				unsetPermission(player);
				setPermission(player);
				return true;
			} else {
				p.log
						.severe("Impossible de mettre à jour le groupe du joueur.");
			}
		} else {
			p.log.severe("Impossible de trouver le groupe demandé.");
		}
		sql.close();
		return false;
	}

	/**
	 * The uid comes from the config entry "player.<name>", and no permissions are reapplied. It
	 * returns false when no row matched, as for a name never recorded.
	 */
	public boolean updateGroupOffline(String player, String group, String date) {
		loadConfig();
		Sql sql = new Sql(p);
		if (groupsName.contains(group)) {
			if (sql.insert("update `"
					+ p.getConfig().getString("sql.table")
					+ "` set `group` = ?, `date` = ?  where `uid` = ?",
					group, date, p.getConfig().getString("player." + player))) {
				sql.close();
				return true;
			} else {
				p.log
						.severe("Impossible de mettre à jour le groupe du joueur.");
			}
		} else {
			p.log.severe("Impossible de trouver le groupe demandé.");
		}
		sql.close();
		return false;
	}
}
