/* Stand-in for org.bukkit.event.block.BlockEvent (Bukkit API, not served here): a player acting on a block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockEvent extends Event {
	private final Block block;
	private final Player player;

	public BlockEvent(Block block, Player player) {
		this.block = block;
		this.player = player;
	}

	public Block getBlock() {
		return block;
	}

	public Player getPlayer() {
		return player;
	}
}
