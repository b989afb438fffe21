// Stand-in for Bukkit 1.8's Event, not the real one.
package org.bukkit.event;

public abstract class Event {
}
