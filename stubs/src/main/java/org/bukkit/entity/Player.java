// Stand-in for Bukkit 1.8's Player, not the real one: the members LCPerms calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends CommandSender {
	String getName();

	UUID getUniqueId();

	boolean isOp();

	PermissionAttachment addAttachment(JavaPlugin plugin);

	void removeAttachment(PermissionAttachment attachment);

	void setDisplayName(String name);

	void setPlayerListName(String name);

	void setScoreboard(Scoreboard scoreboard);
}
