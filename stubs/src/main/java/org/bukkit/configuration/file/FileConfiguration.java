/* Stand-in for org.bukkit.configuration.file.FileConfiguration (Bukkit API, not served here): a YAML file over bundled defaults. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	private final File file;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	/** Reads the file, when there is one, over the defaults read from the bundled stream. */
	public FileConfiguration(File file, InputStream bundled) throws IOException {
		super(file.exists() ? read(Files.newInputStream(file.toPath())) : new LinkedHashMap<>());
		this.file = file;
		this.defaults = bundled == null ? new LinkedHashMap<>() : read(bundled);
	}

	private static Map<String, Object> read(InputStream in) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Map<String, Object> loaded = new Yaml().load(reader);
			return loaded == null ? new LinkedHashMap<>() : loaded;
		}
	}

	/** A missing key falls back to the default. */
	@Override
	protected Object get(String path) {
		Object value = super.get(path);
		return value != null ? value : find(defaults, path);
	}

	/**
	 * Returns the configuration itself, whereas Bukkit returns a separate FileConfigurationOptions
	 * object.
	 */
	public FileConfiguration options() {
		return this;
	}

	/** When on, saving writes every default the file lacks. */
	public FileConfiguration copyDefaults(boolean copy) {
		copyDefaults = copy;
		return this;
	}

	/**
	 * Writes back to the file it was read from, whereas Bukkit's save takes the target file as an
	 * argument.
	 */
	public synchronized void save() throws IOException {
		if (copyDefaults) {
			addMissing(values, defaults);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}

	@SuppressWarnings("unchecked")
	private static void addMissing(Map<String, Object> to, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = to.get(entry.getKey());
			if (have == null) {
				to.put(entry.getKey(), entry.getValue() instanceof Map ? copy((Map<String, Object>) entry.getValue()) : entry.getValue());
			} else if (have instanceof Map && entry.getValue() instanceof Map) {
				addMissing((Map<String, Object>) have, (Map<String, Object>) entry.getValue());
			}
		}
	}

	private static Map<String, Object> copy(Map<String, Object> section) {
		Map<String, Object> copied = new LinkedHashMap<>();
		addMissing(copied, section);
		return copied;
	}
}
