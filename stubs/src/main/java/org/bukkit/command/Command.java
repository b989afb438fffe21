// Stand-in for Bukkit 1.8's Command, not the real one.
package org.bukkit.command;

public abstract class Command {
}
