/* Stand-in for org.bukkit.configuration.ConfigurationSection (Bukkit API, not served here): nested keys read and written by dotted paths. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	/** The value at a dotted path, or null. */
	protected Object get(String path) {
		return find(values, path);
	}

	protected static Object find(Map<String, Object> root, String path) {
		Object at = root;
		for (String key : path.split("\\.")) {
			if (!(at instanceof Map)) {
				return null;
			}
			at = ((Map<?, ?>) at).get(key);
		}
		return at;
	}

	/** A value's text; a section gives a text of its own, never null. */
	public synchronized String getString(String path) {
		Object value = get(path);
		if (value instanceof Map) {
			return "ConfigurationSection[" + path + "]";
		}
		return value == null ? null : String.valueOf(value);
	}

	public synchronized int getInt(String path) {
		return (int) getDouble(path);
	}

	public synchronized double getDouble(String path) {
		Object value = get(path);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public synchronized boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	/** A new list each time, empty when the path holds none. */
	public synchronized List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List) {
			for (Object item : (List<?>) get(path)) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public synchronized ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public synchronized Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(values.keySet());
	}

	/** Makes the sections on the way; null removes the key or the whole section. */
	@SuppressWarnings("unchecked")
	public synchronized void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> at = values;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(at.get(keys[i]) instanceof Map)) {
				if (value == null) {
					return;
				}
				at.put(keys[i], new LinkedHashMap<String, Object>());
			}
			at = (Map<String, Object>) at.get(keys[i]);
		}
		if (value == null) {
			at.remove(keys[keys.length - 1]);
		} else {
			at.put(keys[keys.length - 1], value);
		}
	}
}
