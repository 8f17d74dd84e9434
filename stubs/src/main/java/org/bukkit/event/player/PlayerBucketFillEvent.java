/* Stand-in for org.bukkit.event.player.PlayerBucketFillEvent (Bukkit API, not served here). */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerBucketEvent {
	public PlayerBucketFillEvent(Player player, Block clicked) {
		super(player, clicked);
	}
}
