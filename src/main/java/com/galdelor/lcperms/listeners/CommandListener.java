/*
 * Cancels commands typed by non-operator players when the command name, with or without a
 * namespace prefix, matches an entry in the plugin's blocked list.
 */
package com.galdelor.lcperms.listeners;

import com.galdelor.lcperms.LCPerms;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {
    private LCPerms plugin;

    public CommandListener(LCPerms plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!event.getPlayer().isOp()) {
            String message = event.getMessage();
            String label = message.startsWith("/") ? message.substring(1) : message;
            String unqualified = stripNamespace(label);
            for (String command : plugin.blockedCommands) {
                if (matches(label, command) || matches(unqualified, command)) event.setCancelled(true);
            }
        }
    }

    /**
     * Matches the whole label or its first word, ignoring case: for the blocked command "op", "OP
     * Bob" matches but "opx" does not.
     */
    private static boolean matches(String label, String command) {
        return label.equalsIgnoreCase(command)
                || label.regionMatches(true, 0, command + " ", 0, command.length() + 1);
    }

    /**
     * Drops a namespace before a colon only in the first word: "minecraft:op Bob" gives "op Bob",
     * while "say a:b" stays unchanged.
     */
    private static String stripNamespace(String label) {
        int space = label.indexOf(' ');
        int colon = label.indexOf(':');
        return colon >= 0 && (space < 0 || colon < space) ? label.substring(colon + 1) : label;
    }
}
