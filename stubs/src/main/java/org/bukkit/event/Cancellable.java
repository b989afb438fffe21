// Stand-in for Bukkit 1.8's Cancellable, not the real one.
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}
