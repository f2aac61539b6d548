// Stand-in of the Bukkit API: an item's type, amount and meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private final Material type;
	private int amount;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public ItemMeta getItemMeta() { return meta.clone(); }
	public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }

	/**
	 * Compares only type, name and lore; Bukkit also checks durability, enchantments and other
	 * meta.
	 */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && Objects.equals(meta.getDisplayName(), other.meta.getDisplayName())
				&& Objects.equals(meta.getLore(), other.meta.getLore());
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount);
		copy.meta = meta.clone();
		return copy;
	}

	@Override
	public String toString() {
		return amount + " " + type + (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"")
				+ (meta.hasLore() ? " " + meta.getLore() : "");
	}
}
