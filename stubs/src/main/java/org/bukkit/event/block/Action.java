/* Stand-in for org.bukkit.event.block.Action (Bukkit API, not served here). */
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK, PHYSICAL
}
