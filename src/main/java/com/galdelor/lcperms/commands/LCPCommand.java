/*
 * Handles the plugin's command: it either reloads the config and reapplies permissions to online
 * players, or assigns a group to a player with an optional end time built from comma-separated
 * duration tokens. Online players are looked up by UUID and updated through updateGroup. Other
 * names are looked up through the config key "player.<name>" and updated through
 * updateGroupOffline. If the player already has a stored end time other than the all-zero date,
 * the new duration is added to that time instead of to now. Both date helpers return either a
 * "yyyy-MM-dd HH:mm:ss" string or a text containing "Erreur", and the command checks for that text
 * before changing anything.
 */
package com.galdelor.lcperms.commands;

import com.galdelor.lcperms.LCPerms;
import com.galdelor.lcperms.Sql;
import com.galdelor.lcperms._1_8;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LCPCommand implements CommandExecutor {
	/**
	 * Plugin instance that supplies the config, the group manager gm, the success prefix and the
	 * blockedCommands list that the reload branch refreshes.
	 */
	private LCPerms p;
	
	public LCPCommand(LCPerms p) { this.p = p; }

	/**
	 * Always returns true, so Bukkit never prints the command's usage line. Input that matches no
	 * branch gets no reply, for example a single argument other than reload or help, or a second
	 * word other than set.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length >= 1) {
			if(args[0].equalsIgnoreCase("reload")) {
				// Runs first so that the blockedCommands read below sees the config as it now is
				// on disk.
				p.reloadConfig();
				p.gm.loadConfig();
				p.blockedCommands = p.getConfig().getStringList("blockedCommands");
				// For every online player, permissions are unset and then set again, in that
				// order, so each one gets a fresh permission set after the reload.
				for(Player player : Bukkit.getOnlinePlayers()) {
					p.gm.unsetPermission(player);
					p.gm.setPermission(player);
				}
				_1_8.sendActionBar(sender, p.success + "Le plugin a bien été rechargé.");
				return true;
			}
			
			// args[1] is only read once at least three arguments are known to exist. The expected
			// form is <player> set <group> [duration], and the all-zero date is what gets passed
			// when no duration is given.
			if(args.length >= 3 && args[1].equalsIgnoreCase("set")) {
				// getPlayerExact matches only a full, exact name, so any player who is not online
				// goes to the offline branch below.
				if(Bukkit.getPlayerExact(args[0]) != null) {
					String date = "0000-00-00 00:00:00";
					if(args.length >= 4) {
						ArrayList<String> date_args = new ArrayList<String>();
						// A duration such as "1j,2h" becomes the tokens "1j" and "2h".
						for(String t : args[3].split(",")) date_args.add(t);
						// Errors come back as text, so any result containing "Erreur" is shown to the
						// sender and stops the command before the group is changed.
						if(endDateFromNow(date_args).contains("Erreur")) { _1_8.sendActionBar(sender, endDateFromNow(date_args)); return true; }
						date = endDateFromNow(date_args);
						Sql sql = new Sql(p);
						// A stored time other than the all-zero date makes the duration extend
						// that time through endDateFrom instead of counting from now.
						if(!sql.getTime(Bukkit.getPlayerExact(args[0]).getUniqueId().toString()).equals("0000-00-00 00:00:00")) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							String time = sql.getTime(Bukkit.getPlayerExact(args[0]).getUniqueId().toString().replace(".0", ""));
							sql.close();
							Date adate = null;
							// The stored time is parsed with the same pattern the helpers produce.
							// If parsing fails, the command stops and the group is left unchanged.
							try { adate = formatter.parse(time); } catch (Exception ex) { _1_8.sendActionBar(sender, "Erreur... Date adding"); return true; }
							if(endDateFrom(date_args, adate).contains("Erreur")) { _1_8.sendActionBar(sender, endDateFrom(date_args, adate)); return true; }
							date = endDateFrom(date_args, adate);
						}
						sql.close();
					}
					// A false result is reported to the sender as the requested group not
					// existing. Both replies carry the success prefix.
					if(p.gm.updateGroup(Bukkit.getPlayerExact(args[0]), args[2], date)) _1_8.sendActionBar(sender, p.success + "Le groupe du joueur " + Bukkit.getPlayerExact(args[0]).getName() + " est " + args[2] + ".");
					else _1_8.sendActionBar(sender, p.success + "Le groupe demander n'existe pas.");
				}
				else {
					// Same steps as the online branch, but the stored time is looked up through
					// the value kept in the config under "player.<name>".
					String date = "0000-00-00 00:00:00";
					if(args.length >= 4) {
						ArrayList<String> date_args = new ArrayList<String>();
						for(String t : args[3].split(",")) date_args.add(t);
						if(endDateFromNow(date_args).contains("Erreur")) { _1_8.sendActionBar(sender, endDateFromNow(date_args)); return true; }
						date = endDateFromNow(date_args);
						Sql sql = new Sql(p);
						if(!sql.getTime(p.getConfig().getString("player."+args[0])).equals("0000-00-00 00:00:00")) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							// Removing ".0" turns a value like "12:30:00.0" into "12:30:00" so
							// that it fits the pattern, which has no fraction of a second.
							String time = sql.getTime(p.getConfig().getString("player."+args[0])).replace(".0", "");
							sql.close();
							Date adate = null;
							try { adate = formatter.parse(time); } catch (Exception ex) { _1_8.sendActionBar(sender, "Erreur... Date adding"); return true; }
							if(endDateFrom(date_args, adate).contains("Erreur")) { _1_8.sendActionBar(sender, endDateFrom(date_args, adate)); return true; }
							date = endDateFrom(date_args, adate);
						}
						sql.close();
					}
					// The name is passed exactly as typed, so the reply repeats args[0] rather
					// than a resolved player name.
					if(p.gm.updateGroupOffline(args[0], args[2], date)) _1_8.sendActionBar(sender, p.success + "Le groupe du joueur " + args[0] + " est " + args[2] + ".");
					else _1_8.sendActionBar(sender, p.success + "Le groupe demander n'existe pas.");
				}
			}
			else if(args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(ChatColor.WHITE+"--=== "+ChatColor.GREEN+"Aide LCPerms" +ChatColor.WHITE+" ===--");
				sender.sendMessage(ChatColor.WHITE+"- "+ChatColor.GREEN+"/lcp reload " + ChatColor.WHITE + "> " + ChatColor.GREEN + "Recharge le plugin.");
				sender.sendMessage(ChatColor.WHITE+"- "+ChatColor.GREEN+"/lcp <player> set <group> " + ChatColor.WHITE + "> " + ChatColor.GREEN + "Défini un groupe à un joueur.");
			}
		}
		else {
			// With no arguments, the same help text is shown as for "help".
			sender.sendMessage(ChatColor.WHITE+"--=== "+ChatColor.GREEN+"Aide LCPerms" +ChatColor.WHITE+" ===--");
			sender.sendMessage(ChatColor.WHITE+"- "+ChatColor.GREEN+"/lcp reload " + ChatColor.WHITE + "> " + ChatColor.GREEN + "Recharge le plugin.");
			sender.sendMessage(ChatColor.WHITE+"- "+ChatColor.GREEN+"/lcp <player> set <group> " + ChatColor.WHITE + "> " + ChatColor.GREEN + "Défini un groupe à un joueur.");
		}
		return true;
	}
	
	// Adds the duration tokens (e.g. "1a", "2m", "3j", "4h", "5min", "6sec") to now; returns the formatted date or an "Erreur" message
	public String endDateFromNow(ArrayList<String> args) {
		// Each unit has one flag and one amount. The flag catches a unit given twice: "1j,2j"
		// returns the 'j' duplicate error before any date is computed.
		boolean a = false, m = false, j = false, h = false, min = false, sec = false;
		int _a = 0, _m = 0, _j = 0, _h = 0, _min = 0, _sec = 0;
		
		for(String d : args) {
			// These are separate ifs, but the suffixes do not overlap at the end of a token:
			// "5min" ends in "n" and "6sec" ends in "c". A token with no known suffix, such as
			// "3x", is skipped silently. A negative token such as "-2j" parses to -2 and moves the
			// date back.
			if(d.endsWith("a")) {
				if(a) return "Erreur : Doublon de 'a' (ans)";
				a = true;
				try { _a = Integer.parseInt(d.replace("a", "")); } catch (Exception ex) { return "Erreur : 'a' (ans) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("m")) {
				if(m) return "Erreur : Doublon de 'm' (mois)";
				m = true;
				try { _m = Integer.parseInt(d.replace("m", "")); } catch (Exception ex) { return "Erreur : 'm' (mois) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("j")) {
				if(j) return "Erreur : Doublon de 'j' (jours)";
				j = true;
				try { _j = Integer.parseInt(d.replace("j", "")); } catch (Exception ex) { return "Erreur : 'j' (jours) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("h")) {
				if(h) return "Erreur : Doublon de 'h' (heurs)";
				h = true;
				try { _h = Integer.parseInt(d.replace("h", "")); } catch (Exception ex) { return "Erreur : 'h' (heurs) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("min")) {
				if(min) return "Erreur : Doublon de 'min' (minutes)";
				min = true;
				try { _min = Integer.parseInt(d.replace("min", "")); } catch (Exception ex) { return "Erreur : 'min' (minutes) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("sec")) {
				if(sec) return "Erreur : Doublon de 'sec' (secondes)";
				sec = true;
				try { _sec = Integer.parseInt(d.replace("sec", "")); } catch (Exception ex) { return "Erreur : 'sec' (secondes) n'est pas précédé d'un nombre valide"; }
			}
		}
		// Units are added from largest to smallest. Calendar clamps to the month's length, so "1m"
		// added to the 31st lands on the last day of a shorter next month. An empty token list
		// returns the current moment.
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, _a);
        cal.add(Calendar.MONTH, _m);
        cal.add(Calendar.DATE, _j);
        cal.add(Calendar.HOUR, _h);
        cal.add(Calendar.MINUTE, _min);
        cal.add(Calendar.SECOND, _sec);
        date = cal.getTime();
        
        // HH gives 0-23 hours. This matches the all-zero default and the pattern onCommand uses to
        // parse stored times back.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}
	
	// Same as endDateFromNow, but adds the duration to the given date instead of now
	public String endDateFrom(ArrayList<String> args, Date date) {
		// Parses tokens exactly as endDateFromNow does, including the error texts.
		boolean a = false, m = false, j = false, h = false, min = false, sec = false;
		int _a = 0, _m = 0, _j = 0, _h = 0, _min = 0, _sec = 0;
		
		for(String d : args) {
			if(d.endsWith("a")) {
				if(a) return "Erreur : Doublon de 'a' (ans)";
				a = true;
				try { _a = Integer.parseInt(d.replace("a", "")); } catch (Exception ex) { return "Erreur : 'a' (ans) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("m")) {
				if(m) return "Erreur : Doublon de 'm' (mois)";
				m = true;
				try { _m = Integer.parseInt(d.replace("m", "")); } catch (Exception ex) { return "Erreur : 'm' (mois) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("j")) {
				if(j) return "Erreur : Doublon de 'j' (jours)";
				j = true;
				try { _j = Integer.parseInt(d.replace("j", "")); } catch (Exception ex) { return "Erreur : 'j' (jours) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("h")) {
				if(h) return "Erreur : Doublon de 'h' (heurs)";
				h = true;
				try { _h = Integer.parseInt(d.replace("h", "")); } catch (Exception ex) { return "Erreur : 'h' (heurs) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("min")) {
				if(min) return "Erreur : Doublon de 'min' (minutes)";
				min = true;
				try { _min = Integer.parseInt(d.replace("min", "")); } catch (Exception ex) { return "Erreur : 'min' (minutes) n'est pas précédé d'un nombre valide"; }
			}
			if(d.endsWith("sec")) {
				if(sec) return "Erreur : Doublon de 'sec' (secondes)";
				sec = true;
				try { _sec = Integer.parseInt(d.replace("sec", "")); } catch (Exception ex) { return "Erreur : 'sec' (secondes) n'est pas précédé d'un nombre valide"; }
			}
		}
		// Calendar takes the time value from the given Date, so the caller's Date is not changed.
		// Only the local variable is reassigned below.
		Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Same order as endDateFromNow, so a given token list shifts any start date the same way.
        cal.add(Calendar.YEAR, _a);
        cal.add(Calendar.MONTH, _m);
        cal.add(Calendar.DATE, _j);
        cal.add(Calendar.HOUR, _h);
        cal.add(Calendar.MINUTE, _min);
        cal.add(Calendar.SECOND, _sec);
        date = cal.getTime();
        
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// onCommand passes this string unchanged to updateGroup or updateGroupOffline.
		return df.format(date);
	}
}
