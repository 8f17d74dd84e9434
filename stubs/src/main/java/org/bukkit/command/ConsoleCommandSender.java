/* Stand-in for org.bukkit.command.ConsoleCommandSender (Bukkit API, not served here): the server console, which may do anything. */
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public void sendMessage(String message) {
		server.print("[Console] " + message);
	}

	public boolean hasPermission(String node) {
		return true;
	}
}
