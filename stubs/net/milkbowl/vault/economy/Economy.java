// Stand-in of Vault's economy interface; the stand-in server implements it.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	void depositPlayer(Player player, double amount);
}
