/*
 * The constructor takes its arguments and does nothing with them.
 */
package com.galdelor.lcperms;

import org.bukkit.entity.Player;

public class Namer {

	public Namer(Player p, String name, LCPerms plugin) {
	}

}
