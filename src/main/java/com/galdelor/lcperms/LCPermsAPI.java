/*
 * Gives other code a player's group through GroupManager and the stored date, mapped to null when
 * it is the placeholder getGroup inserts.
 */
package com.galdelor.lcperms;

import org.bukkit.entity.Player;

public class LCPermsAPI {
	
private LCPerms p;
	
	public LCPermsAPI(LCPerms p){
		this.p = p;
	}
	
	public String getGroup(Player player){
		return p.gm.getGroup(player);
	}
	
	public String getTime(Player player){
		Sql sql = new Sql(p);
		String date = sql.getTime(player.getUniqueId()+"");
		sql.close();
		if(date.equals("0000-00-00 00:00:00")){
			return null;
		}else{
			return date;
		}
	}
	
}
