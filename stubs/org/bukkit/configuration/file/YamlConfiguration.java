// Stand-in of the Bukkit API: YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/**
	 * Bad YAML throws here; Bukkit logs it and returns an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		config.load(reader);
		return config;
	}

	@Override
	public void load(Reader reader) {
		Map<String, Object> loaded = new Yaml().load(reader);
		map = loaded == null ? new LinkedHashMap<String, Object>() : loaded;
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(map);
	}
}
