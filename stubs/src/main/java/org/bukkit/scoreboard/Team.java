// Stand-in for Bukkit 1.8's Team, not the real one: a player is in one team of a scoreboard; a prefix has at most 16 characters.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Team {
	private final Scoreboard scoreboard;
	private final String name;
	private String prefix = "";
	final Set<String> players = new HashSet<>();

	Team(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		if (prefix.length() > 16) throw new IllegalArgumentException("Prefix '" + prefix + "' is longer than the limit of 16 characters");
		this.prefix = prefix;
	}

	public void addPlayer(Player player) {
		Team old = scoreboard.getPlayerTeam(player);
		if (old != null) old.players.remove(player.getName());
		players.add(player.getName());
	}
}
