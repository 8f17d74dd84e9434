/* Stand-in for org.bukkit.event.player.PlayerInteractAtEntityEvent (Bukkit API, not served here). */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractAtEntityEvent extends Event {
	private final Player player;

	/** The entity clicked is not kept: no caller reads it. */
	public PlayerInteractAtEntityEvent(Player player, Entity clicked) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
