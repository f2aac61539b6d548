package me.TorsaTec.seals.Utils;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class EnableUtils {

	/**
	 * Saves the default config.yml and registers the plugin's listener. The resource number is
	 * not used.
	 */
	public static void handleOnEnable(JavaPlugin plugin, Listener listener, String resource) {
		plugin.saveDefaultConfig();
		Bukkit.getPluginManager().registerEvents(listener, plugin);
	}
}
