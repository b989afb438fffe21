/*
 * Plugin entry point: onLoad creates the static API, and onEnable builds a fresh scoreboard,
 * writes the default config and creates the GroupManager, which loads the groups. It then applies
 * permissions to players already online, reads blocked commands and the tab header and footer, and
 * registers four listeners and the lcp command.
 */
package com.galdelor.lcperms;

import com.galdelor.lcperms.commands.LCPCommand;
import com.galdelor.lcperms.listeners.ChatListener;
import com.galdelor.lcperms.listeners.CommandListener;
import com.galdelor.lcperms.listeners.JoinListener;
import com.galdelor.lcperms.listeners.LeaveListener;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

public class LCPerms extends JavaPlugin {
	
	/**
	 * Created in onLoad, before onEnable sets gm, so API calls made before enabling find gm null.
	 */
	public static LCPermsAPI api;

	public LCPerms plugin;

	public List<String> blockedCommands;
	public String success = ChatColor.WHITE + "[" + ChatColor.GREEN + "LCPerms"
			+ ChatColor.WHITE + "] " + ChatColor.GREEN;
	public Logger log = Logger.getLogger("minecraft");
	public GroupManager gm;
	public String header;
	public String footer;
	public Scoreboard sb;
	
	@Override
	public void onLoad() {
		api = new LCPermsAPI(this);
	}

	@Override
	public void onEnable() {
		// The scoreboard must exist before setPermission runs below, because it is assigned to
		// each player there.
		sb = Bukkit.getScoreboardManager().getNewScoreboard();
		saveDefaultConfig();
		gm = new GroupManager(this);
		if (isEnabled()) {
			plugin = this;
			gm.loadConfig();
			for (Player player : Bukkit.getOnlinePlayers()) {
				gm.unsetPermission(player);
				gm.setPermission(player);
			}
			blockedCommands = plugin.getConfig().getStringList(
					"blockedCommands");
			header = plugin.getConfig().getString("header");
			footer = plugin.getConfig().getString("footer");
			Bukkit.getPluginManager().registerEvents(new CommandListener(this),
					this);
			Bukkit.getPluginManager().registerEvents(new ChatListener(this),
					this);
			Bukkit.getPluginManager().registerEvents(new JoinListener(this),
					this);
			Bukkit.getPluginManager().registerEvents(new LeaveListener(this),
					this);
			getCommand("lcp").setExecutor(new LCPCommand(this));
		} else {
			return;
		}
	}

}
