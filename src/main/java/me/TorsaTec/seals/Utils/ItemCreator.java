/*
 * Builds an ItemStack from a configuration section, passing its display name and each lore line
 * through Seals.makeColors.
 */
package me.TorsaTec.seals.Utils;

import java.util.ArrayList;
import java.util.List;

import me.TorsaTec.seals.Seals;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemCreator {

	/**
	 * Builds an item from the keys Material, Amount (1 when absent), Name and Lore.
	 */
	public static ItemStack createItemFromConfiguration(ConfigurationSection sec) {
		// Material.valueOf throws when the Material key is absent or names no constant.
		ItemStack item = new ItemStack(Material.valueOf(sec.getString("Material")), sec.getInt("Amount", 1));
		ItemMeta meta = item.getItemMeta();
		if (sec.getString("Name") != null) {
			meta.setDisplayName(Seals.makeColors(sec.getString("Name")));
		}
		List<String> lore = new ArrayList<>();
		for (String line : sec.getStringList("Lore")) {
			lore.add(Seals.makeColors(line));
		}
		// With no Lore key the list is empty, so the meta gets an empty lore.
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
}
