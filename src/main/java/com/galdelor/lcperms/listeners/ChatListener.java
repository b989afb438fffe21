/*
 * Sets each chat line's format from a per-group template looked up for the sender, filling in the
 * player's name and the message text.
 */
package com.galdelor.lcperms.listeners;

import com.galdelor.lcperms.LCPerms;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private LCPerms plugin;

    public ChatListener(LCPerms plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void chat(AsyncPlayerChatEvent event) {
        // Colour codes written with '&' are translated before the name goes in, so only the
        // template's own codes take effect.
        String format = ChatColor.translateAlternateColorCodes('&', plugin.gm.chat.get(plugin.gm.getGroup(event.getPlayer())))
                .replace("{PLAYER}", event.getPlayer().getName());
        // The message becomes part of a format string, so '%' has to be escaped
        event.setFormat(format.replace("{MESSAGE}", event.getMessage().replace("%", "%%")));
    }
}
