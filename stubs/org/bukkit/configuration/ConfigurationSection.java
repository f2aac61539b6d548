// Stand-in of the Bukkit API: a section of nested maps, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
	protected Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) { this.map = map; }

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		}
		return value;
	}

	/**
	 * A null value is stored under its key here, while Bukkit removes the key.
	 */
	public void set(String path, Object value) {
		Map<String, Object> at = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(at.get(keys[i]) instanceof Map)) at.put(keys[i], new LinkedHashMap<String, Object>());
			at = (Map<String, Object>) at.get(keys[i]);
		}
		at.put(keys[keys.length - 1], value);
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (String key : map.keySet()) {
			keys.add(key);
			ConfigurationSection section = deep ? getConfigurationSection(key) : null;
			if (section != null) {
				for (String sub : section.getKeys(true)) keys.add(key + "." + sub);
			}
		}
		return keys;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * Any element, even a map or null, is turned into a string here, while Bukkit keeps only
	 * strings and primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		Object value = get(path);
		List<String> list = new ArrayList<>();
		if (value instanceof List) for (Object o : (List<Object>) value) list.add(String.valueOf(o));
		return list;
	}

	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
	public double getDouble(String path) { return number(path, 0).doubleValue(); }
	public long getLong(String path) { return number(path, 0).longValue(); }
	public int getInt(String path, int def) { return number(path, def).intValue(); }

	private Number number(String path, Number def) {
		Object value = get(path);
		return value instanceof Number ? (Number) value : def;
	}
}
