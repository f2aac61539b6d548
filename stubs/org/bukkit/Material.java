// Stand-in of the Bukkit API: the materials that the default files and tests use.
package org.bukkit;

public enum Material {
	PAPER, STAINED_GLASS_PANE, IRON_FENCE, GOLD_NUGGET, GOLD_BLOCK, EMERALD, COAL, BREAD, IRON_INGOT, DIAMOND, STONE
}
