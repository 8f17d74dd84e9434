/* Stand-in for org.bukkit.command.PluginCommand (Bukkit API, not served here): a plugin.yml command with its aliases and executor. */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
	private final JavaPlugin plugin;
	private final List<String> aliases;
	private CommandExecutor executor;

	public PluginCommand(String name, List<String> aliases, JavaPlugin plugin) {
		super(name);
		this.aliases = aliases;
		this.plugin = plugin;
		this.executor = plugin;
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public boolean matches(String label) {
		return getName().equalsIgnoreCase(label) || aliases.contains(label.toLowerCase());
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor == null ? plugin : executor;
	}
}
