/* Stand-in for org.bukkit.command.CommandSender (Bukkit API, not served here): who runs a command. */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String node);
}
