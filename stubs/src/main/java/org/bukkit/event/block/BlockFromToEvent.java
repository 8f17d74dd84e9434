/* Stand-in for org.bukkit.event.block.BlockFromToEvent (Bukkit API, not served here): a liquid flowing from one block to the next. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockFromToEvent extends Event {
	private final Block from;
	private final Block to;

	public BlockFromToEvent(Block from, Block to) {
		this.from = from;
		this.to = to;
	}

	public Block getBlock() {
		return from;
	}

	public Block getToBlock() {
		return to;
	}
}
