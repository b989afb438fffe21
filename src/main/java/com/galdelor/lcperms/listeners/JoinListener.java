/*
 * On join, moves a player back to the default group once their stored expiry time has passed,
 * stores their name-to-UUID mapping in the config if absent, sets the group's join message and
 * rebuilds permissions. The Sql connection lives only for the expiry check and is closed even if
 * that check throws.
 */
package com.galdelor.lcperms.listeners;

import com.galdelor.lcperms.LCPerms;
import com.galdelor.lcperms.Sql;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
    private LCPerms plugin;

    public JoinListener(LCPerms plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void join(PlayerJoinEvent event) {
        Sql sql = new Sql(plugin);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Each ".0" is removed from the stored time, such as a fractional-seconds suffix, so
            // the text fits the formatter's pattern; the all-zero value skips the expiry check.
            String time = sql.getTime(event.getPlayer().getUniqueId() + "").replace(".0", "");
            if (!time.equals("0000-00-00 00:00:00")) {
                Date today = new Date();
                Date date = formatter.parse(time);
                if (today.after(date)) {
                    plugin.gm.updateGroup(event.getPlayer(), plugin.gm.defaultGroup, "0000-00-00 00:00:00");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sql.close();
        // The config entry is written only when missing or empty, so an existing name mapping is
        // never overwritten here.
        if (plugin.getConfig().getString("player." + event.getPlayer().getName()) == null || plugin.getConfig().getString("player." + event.getPlayer().getName()).equals("")) {
            plugin.getConfig().set("player." + event.getPlayer().getName(), event.getPlayer().getUniqueId() + "");
            plugin.saveConfig();
        }
        // A null, empty or literal "null" template, in any case, gives an empty join message.
        if (plugin.gm.joinMessage.get(plugin.gm.getGroup(event.getPlayer())) != null && !plugin.gm.joinMessage.get(plugin.gm.getGroup(event.getPlayer())).equalsIgnoreCase("") && !plugin.gm.joinMessage.get(plugin.gm.getGroup(event.getPlayer())).equalsIgnoreCase("null"))
            event.setJoinMessage(ChatColor.translateAlternateColorCodes('&', plugin.gm.joinMessage.get(plugin.gm.getGroup(event.getPlayer()))).replace("{PLAYER}", event.getPlayer().getName()));
        else
            event.setJoinMessage("");
        // Runs after any expiry reset above, so permissions follow the current group; the
        // attachment that the reset gave is taken off first.
        plugin.gm.unsetPermission(event.getPlayer());
        plugin.gm.setPermission(event.getPlayer());
    }
}
