// Stand-in for Bukkit 1.8's CommandSender, not the real one.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
