/* Stand-in for org.bukkit.scheduler.BukkitRunnable (Bukkit API, not served here). */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskAsynchronously(JavaPlugin plugin) {
		plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this);
	}
}
