package com.galdelor.lcperms;

import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Calls into the 1.8 (v1_8_R3) server's own classes for what the Bukkit API of 1.8 lacks.
 */
public class _1_8 {

	/**
	 * Shows the message in the player's action bar: a chat packet of type 2. Any other sender, such
	 * as the console, gets it as a plain message.
	 */
	public static void sendActionBar(CommandSender sender, String message) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(message);
			return;
		}
		((CraftPlayer) sender).getHandle().playerConnection.sendPacket(new PacketPlayOutChat(
				new ChatComponentText(message), (byte) 2));
	}
}
