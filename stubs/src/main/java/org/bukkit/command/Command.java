/* Stand-in for org.bukkit.command.Command (Bukkit API, not served here): a command by its plugin.yml name. */
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	/** The plugin.yml name, even when an alias was typed. */
	public String getName() {
		return name;
	}
}
