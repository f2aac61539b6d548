// Stand-in of the Bukkit API: an online player; the first of its 36 slots is the main hand.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player {
	private final String name;
	private final Inventory inventory = new Inventory(36, "Inventory");
	private Inventory open;
	private ItemStack offHand;

	public Player(String name) { this.name = name; }

	public String getName() { return name; }
	public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
	public boolean hasPermission(String permission) { return Bukkit.getServer().ops.contains(name); }
	public void sendMessage(String message) { Bukkit.getServer().print(name + " <- " + message); }
	public Inventory getInventory() { return inventory; }
	public ItemStack getItemInHand() { return inventory.getItem(0); }
	public ItemStack getItemInOffHand() { return offHand == null || offHand.getAmount() < 1 ? null : offHand; }
	public Inventory getOpenInventory() { return open; }
	public void openInventory(Inventory inventory) { open = inventory; }
	/** The world is the server's; the player's location is the player. */
	public Server getWorld() { return Bukkit.getServer(); }
	public Player getLocation() { return this; }

	/** Swaps the items of the two hands, as the swap key does. */
	public void swapHands() {
		ItemStack held = getItemInHand();
		inventory.setItem(0, getItemInOffHand());
		offHand = held;
	}

	public void closeInventory() {
		Inventory closed = open;
		open = null;
		if (closed != null) Bukkit.getServer().call(new InventoryCloseEvent(closed, this));
	}
}
