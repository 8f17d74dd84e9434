/* Stand-in for org.bukkit.plugin.java.JavaPlugin (Bukkit API, not served here): a plug-in with its plugin.yml commands, data folder and config. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Takes its name, commands and data folder from the description map given to init; config.yml
 * loads on the first getConfig.
 */
public abstract class JavaPlugin implements CommandExecutor {
	private Server server;
	private String name;
	private File dataFolder;
	private boolean enabled;
	private FileConfiguration config;
	private final List<PluginCommand> commands = new ArrayList<>();

	/** Called by the server after construction, from the plug-in's plugin.yml description. */
	@SuppressWarnings("unchecked")
	public final void init(Server server, Map<String, Object> description, File dataFolder) {
		this.server = server;
		this.name = (String) description.get("name");
		this.dataFolder = dataFolder;
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			Map<String, Object> details = command.getValue() == null ? Map.of() : command.getValue();
			commands.add(new PluginCommand(command.getKey(), (List<String>) details.getOrDefault("aliases", List.of()), this));
		}
	}

	public void onEnable() { }

	public void onDisable() { }

	/** Serves the commands that have no executor of their own. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<PluginCommand> getCommands() {
		return commands;
	}

	public PluginCommand getCommand(String commandName) {
		for (PluginCommand command : commands) {
			// Matches names only, case ignored; Bukkit's getCommand also finds a command by its
			// alias.
			if (command.getName().equalsIgnoreCase(commandName)) {
				return command;
			}
		}
		return null;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads the data folder's config.yml again, over the bundled config.yml as defaults. */
	public void reloadConfig() {
		try {
			// A failed read escapes as UncheckedIOException; Bukkit's reloadConfig logs it
			// instead.
			config = new FileConfiguration(new File(dataFolder, "config.yml"), getClass().getClassLoader().getResourceAsStream("config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch (IOException e) {
			server.getLogger().severe("Could not save config.yml of " + name + ": " + e);
		}
	}
}
