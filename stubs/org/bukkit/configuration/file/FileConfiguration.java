// Stand-in of the Bukkit API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	protected FileConfiguration() { super(new LinkedHashMap<String, Object>()); }

	public abstract void load(Reader reader);
	public abstract String saveToString();

	/**
	 * Bad YAML throws SnakeYAML's unchecked exception here, not Bukkit's checked
	 * InvalidConfigurationException.
	 */
	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) { load(reader); }
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public void save(String file) throws IOException { save(new File(file)); }
}
