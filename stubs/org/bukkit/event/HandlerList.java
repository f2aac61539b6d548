// Stand-in of the Bukkit API: takes a listener off the stand-in server.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
	public static void unregisterAll(Listener listener) { Bukkit.getServer().listeners.remove(listener); }
}
