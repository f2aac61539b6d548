// Stand-in of the Bukkit API: a player closes an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
	private final Inventory inventory;
	private final Player player;

	public InventoryCloseEvent(Inventory inventory, Player player) {
		this.inventory = inventory;
		this.player = player;
	}

	public Inventory getInventory() { return inventory; }
	public Player getPlayer() { return player; }
}
