/* Stand-in for org.bukkit.event.Listener (Bukkit API, not served here). */
package org.bukkit.event;

public interface Listener {
}
