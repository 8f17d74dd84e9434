/* Stand-in for org.bukkit.command.TabExecutor (Bukkit API, not served here): an executor that also completes arguments. */
package org.bukkit.command;

import java.util.List;

public interface TabExecutor extends CommandExecutor {
	List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
