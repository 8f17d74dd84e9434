/* Replacement for ActionBarAPI (outside code, not served here): shows a text on a player's action bar for a number of ticks. */
package com.connorlinfoot.actionbarapi2;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ActionBarAPI {
	/** Schedules the clearing; set by the plug-in that uses this. */
	public static JavaPlugin plugin;
	/** The server implementation's version, read by the plug-in. */
	public static String nmsver;

	public static void sendActionBar(final Player player, final String message, int duration) {
		player.sendActionBar(message);
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> player.sendActionBar(""), duration);
	}
}
