/* Stand-in for org.bukkit.event.player.PlayerBucketEvent (Bukkit API, not served here): a player using a bucket on a block. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerBucketEvent extends Event {
	private final Player player;
	private final Block clicked;

	public PlayerBucketEvent(Player player, Block clicked) {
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
