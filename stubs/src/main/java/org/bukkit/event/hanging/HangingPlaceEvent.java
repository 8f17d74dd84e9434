/* Stand-in for org.bukkit.event.hanging.HangingPlaceEvent (Bukkit API, not served here). */
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class HangingPlaceEvent extends Event {
	private final Entity hanging;
	private final Player player;

	/**
	 * Carries no block or face, unlike Bukkit's event.
	 */
	public HangingPlaceEvent(Entity hanging, Player player) {
		this.hanging = hanging;
		this.player = player;
	}

	public Entity getEntity() {
		return hanging;
	}

	public Player getPlayer() {
		return player;
	}
}
