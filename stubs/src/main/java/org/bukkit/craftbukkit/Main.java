// Stand-in for a 1.8 server's console, not the real server: loads the jars in plugins/, then plays players by typed lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.scoreboard.Team;

public class Main {
	private static final CommandSender CONSOLE = message -> System.out.println(message);

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		Bukkit.getPluginManager().loadPlugins(new File("plugins"));
		Bukkit.getPluginManager().enablePlugins();
		System.out.println("Done. Lines: join|quit|info|op <name>, chat <name> <text>, cmd <name> <command>, stop; else a console command.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && handle(line)) {
		}
	}

	/** Plays one console line; returns false for "stop". */
	public static boolean handle(String line) {
		String[] words = line.trim().split(" ", 3);
		try {
			if (words[0].equals("stop")) return false;
			if (words[0].equals("join")) {
				CraftPlayer player = new CraftPlayer(words[1]);
				Bukkit.players.put(player.getName(), player);
				PlayerJoinEvent event = new PlayerJoinEvent(player, player.getName() + " joined the game");
				Bukkit.getPluginManager().callEvent(event);
				print(event.getJoinMessage());
				return true;
			}
			if (words[0].equals("op")) {
				Bukkit.ops.add(words[1].toLowerCase());
				System.out.println("Opped " + words[1]);
				return true;
			}
			if (!words[0].matches("quit|chat|cmd|info")) {
				Bukkit.dispatchCommand(CONSOLE, line.trim());
				return true;
			}
			CraftPlayer player = (CraftPlayer) Bukkit.getPlayerExact(words[1]);
			if (player == null) {
				System.out.println(words[1] + " is not online");
			} else if (words[0].equals("quit")) {
				PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
				Bukkit.getPluginManager().callEvent(event);
				Bukkit.players.remove(player.getName());
				print(event.getQuitMessage());
			} else if (words[0].equals("chat")) {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
				Bukkit.getPluginManager().callEvent(event);
				// A real server sends the formatted line to each recipient; this stub only prints
				// it once.
				System.out.println(String.format(event.getFormat(), player.displayName, event.getMessage()));
			} else if (words[0].equals("cmd")) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + words[2]);
				Bukkit.getPluginManager().callEvent(event);
				// A real server drops a cancelled command silently; this stub prints a [blocked]
				// line, and otherwise runs the command without its leading slash.
				if (event.isCancelled()) System.out.println("[blocked] " + player.getName() + ": " + event.getMessage());
				else Bukkit.dispatchCommand(player, event.getMessage().substring(1));
			} else {
				info(player);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return true;
	}

	/** Prints the player's tab-list name, display name, team and prefix, and the permissions its attachments give. */
	public static void info(CraftPlayer player) {
		Team team = player.scoreboard == null ? null : player.scoreboard.getPlayerTeam(player);
		System.out.println("tab: " + player.playerListName + "\ndisplay: " + player.displayName + "\nteam: "
				+ (team == null ? "none" : team.getName() + " prefix: '" + team.getPrefix() + "'"));
		Map<String, Boolean> permissions = new LinkedHashMap<>();
		for (PermissionAttachment attachment : player.attachments) permissions.putAll(attachment.getPermissions());
		permissions.forEach((name, value) -> System.out.println("permission: " + name + " = " + value));
	}

	private static void print(String message) {
		if (message != null && !message.isEmpty()) System.out.println(message);
	}
}
