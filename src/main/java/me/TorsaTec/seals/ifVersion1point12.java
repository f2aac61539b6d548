/*
 * Gives every online player one seal when a server broadcast contains the configured phrase and
 * phrase mode is on. The seal goes into the inventory, or is dropped at the player's feet when no
 * slot is empty, with the configured message unless it is empty. Seals.onEnable registers this
 * only on 1.12 servers.
 */
package me.TorsaTec.seals;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.BroadcastMessageEvent;

public class ifVersion1point12 implements Listener
{
	
	@EventHandler
	public void onBroadcastMessage(BroadcastMessageEvent e)
	{
		// The phrase is colour-translated first, so it matches broadcast text that already carries
		// colour codes.
		if (e.getMessage().contains(Seals.makeColors(Seals.plugin.getConfig().getString("Broadcast_Phrase_To_Search_For"))) && Seals.plugin.getConfig().getBoolean("Broadcast_Use_Phrase_Instead_Of_Command"))
		{
			for (Player p : Bukkit.getOnlinePlayers())		
			{
				if (p.getInventory().firstEmpty() != -1)
				{
					p.getInventory().addItem(Seals.SEALITEM);
					if (!Seals.plugin.getConfig().getString("Seal_Message").equals(""))
					{
						p.sendMessage(Seals.makeColors(Seals.plugin.getConfig().getString("Seal_Message")));
					}
				}
				else
				{
					p.getWorld().dropItemNaturally(p.getLocation(), Seals.SEALITEM);
					if (!Seals.plugin.getConfig().getString("Seal_Dropped_Message").equals(""))
					{
						p.sendMessage(Seals.makeColors(Seals.plugin.getConfig().getString("Seal_Dropped_Message")));
					}
				}
			}
			return;
		}
	}
	
}
