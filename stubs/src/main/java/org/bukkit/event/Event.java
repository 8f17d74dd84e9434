/* Stand-in for org.bukkit.event.Event and Cancellable (Bukkit API, not served here): every event here can be cancelled. */
package org.bukkit.event;

public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
