// Stand-in for Bukkit 1.8's ScoreboardManager, not the real one.
package org.bukkit.scoreboard;

public class ScoreboardManager {
	public Scoreboard getNewScoreboard() {
		return new Scoreboard();
	}
}
