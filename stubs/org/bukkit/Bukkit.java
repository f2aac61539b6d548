// Stand-in of the Bukkit API: the static face of the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
	static Server server;

	public static Server getServer() { return server; }
	public static Logger getLogger() { return server.logger; }
	public static String getVersion() { return "git-Stand-in (MC: " + server.version + ")"; }
	public static Server getPluginManager() { return server; }
	public static Server getScheduler() { return server; }
	public static Server getConsoleSender() { return server; }
	public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
	/**
	 * The holder is ignored here; in Bukkit it becomes the inventory's holder.
	 */
	public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
	public static void dispatchCommand(Server sender, String command) { server.dispatchCommand(sender, command); }
}
