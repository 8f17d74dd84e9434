/* Stand-in for org.bukkit.event.player.PlayerBucketEmptyEvent (Bukkit API, not served here). */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {
	public PlayerBucketEmptyEvent(Player player, Block clicked) {
		super(player, clicked);
	}
}
