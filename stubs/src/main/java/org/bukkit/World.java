/* Stand-in for org.bukkit.World (Bukkit API, not served here): a flat world, ground up to y 63, plus the blocks set since. */
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final Map<String, Chunk> chunks = new ConcurrentHashMap<>();
	private final Map<String, Material> blocks = new ConcurrentHashMap<>();

	World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(x + "," + z, key -> new Chunk(this, x, z));
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	/** The first air block above the highest block that is not air. */
	public Block getHighestBlockAt(int x, int z) {
		int y = 255;
		while (y > 0 && getType(x, y, z) == Material.AIR) {
			y--;
		}
		return getBlockAt(x, y + 1, z);
	}

	public Material getType(int x, int y, int z) {
		return blocks.getOrDefault(x + "," + y + "," + z, y <= 63 ? Material.STONE : Material.AIR);
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(x + "," + y + "," + z, type);
	}
}
