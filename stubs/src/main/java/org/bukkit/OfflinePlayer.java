/* Stand-in for org.bukkit.OfflinePlayer (Bukkit API, not served here): a player who has joined, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();
}
