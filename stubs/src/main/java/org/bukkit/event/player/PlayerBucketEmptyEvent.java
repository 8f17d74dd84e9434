/* Stand-in for org.bukkit.event.player.PlayerBucketEmptyEvent (Bukkit API, not served here). */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerBucketEmptyEvent extends Event {
	private final Player player;
	private final Block clicked;

	public PlayerBucketEmptyEvent(Player player, Block clicked) {
		this.player = player;
		this.clicked = clicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockClicked() {
		return clicked;
	}
}
