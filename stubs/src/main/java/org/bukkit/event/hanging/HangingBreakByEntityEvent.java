/* Stand-in for org.bukkit.event.hanging.HangingBreakByEntityEvent (Bukkit API, not served here). */
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class HangingBreakByEntityEvent extends Event {
	private final Entity hanging;
	private final Entity remover;

	/**
	 * Holds no removal cause, which Bukkit's event reports.
	 */
	public HangingBreakByEntityEvent(Entity hanging, Entity remover) {
		this.hanging = hanging;
		this.remover = remover;
	}

	public Entity getEntity() {
		return hanging;
	}

	public Entity getRemover() {
		return remover;
	}
}
