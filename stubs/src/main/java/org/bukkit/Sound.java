/* Stand-in for org.bukkit.Sound (Bukkit API, not served here): the sounds the plug-in plays. */
package org.bukkit;

public enum Sound {
	ENTITY_PLAYER_LEVELUP
}
