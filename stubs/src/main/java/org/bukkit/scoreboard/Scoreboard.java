// Stand-in for Bukkit 1.8's Scoreboard, not the real one: its teams by name.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Scoreboard {
	private final Map<String, Team> teams = new LinkedHashMap<>();

	public Team getTeam(String name) {
		// A null name gives null in this stub, unlike Bukkit, which throws
		// IllegalArgumentException.
		return teams.get(name);
	}

	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		Team team = new Team(this, name);
		teams.put(name, team);
		return team;
	}

	public Team getPlayerTeam(Player player) {
		return teams.values().stream().filter(t -> t.players.contains(player.getName())).findFirst().orElse(null);
	}
}
