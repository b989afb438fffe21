// Stand-in for CraftBukkit 1.8's CraftPlayer, not the real one: an offline-mode player, its names, attachments and scoreboard.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

public class CraftPlayer implements Player {
	private final String name;
	private final EntityPlayer handle;
	public final List<PermissionAttachment> attachments = new ArrayList<>();
	public String displayName;
	public String playerListName;
	public Scoreboard scoreboard;

	public CraftPlayer(String name) {
		this.name = displayName = playerListName = name;
		handle = new EntityPlayer(name);
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		// Always the offline-mode id made from the name, whereas an online-mode server uses the id
		// given at login.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOp() {
		return Bukkit.ops.contains(name.toLowerCase());
	}

	public void sendMessage(String message) {
		handle.playerConnection.sendPacket(new PacketPlayOutChat(new ChatComponentText(message), (byte) 0));
	}

	/**
	 * The plugin argument is ignored here; Bukkit throws for a null or disabled plug-in.
	 */
	public PermissionAttachment addAttachment(JavaPlugin plugin) {
		PermissionAttachment attachment = new PermissionAttachment();
		attachments.add(attachment);
		return attachment;
	}

	public void removeAttachment(PermissionAttachment attachment) {
		if (!attachments.remove(attachment)) throw new IllegalArgumentException("Given attachment is not part of Permissible object " + name);
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public void setPlayerListName(String name) {
		playerListName = name;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}
}
