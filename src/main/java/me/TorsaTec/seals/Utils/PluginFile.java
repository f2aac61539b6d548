package me.TorsaTec.seals.Utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file in the plugin's data folder, loaded when it exists.
 */
public class PluginFile extends YamlConfiguration {

	private final File file;

	public PluginFile(JavaPlugin plugin, String name) {
		file = new File(plugin.getDataFolder(), name);
		if (file.exists()) {
			try {
				load(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void save() {
		try {
			save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
