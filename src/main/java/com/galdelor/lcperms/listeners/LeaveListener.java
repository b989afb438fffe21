/*
 * On quit, replaces the leave message with the player's group template, with '&' colour codes
 * translated and {PLAYER} filled in, and clears their permissions through the group manager.
 */
package com.galdelor.lcperms.listeners;

import com.galdelor.lcperms.LCPerms;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class LeaveListener implements Listener {
    private LCPerms plugin;

    public LeaveListener(LCPerms plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void leave(PlayerQuitEvent event) {
        // A null, empty or literal "null" template, in any case, turns the leave message off by
        // setting it empty.
        if (plugin.gm.leaveMessage.get(plugin.gm.getGroup(event.getPlayer())) != null && !plugin.gm.leaveMessage.get(plugin.gm.getGroup(event.getPlayer())).equalsIgnoreCase("") && !plugin.gm.leaveMessage.get(plugin.gm.getGroup(event.getPlayer())).equalsIgnoreCase("null")) {
            event.setQuitMessage(ChatColor.translateAlternateColorCodes('&', plugin.gm.leaveMessage.get(plugin.gm.getGroup(event.getPlayer()))).replace("{PLAYER}", event.getPlayer().getName()));
        } else
            event.setQuitMessage("");
        plugin.gm.unsetPermission(event.getPlayer());
    }
}
