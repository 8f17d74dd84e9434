/* Stand-in for org.bukkit.Chunk (Bukkit API, not served here): 16 by 16 columns; one object per chunk. */
package org.bukkit;

public class Chunk {
	private final World world;
	private final int x, z;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	/** The plug-in keys its plots by this text: no dot in it, and short enough for its Plot column. */
	@Override
	public String toString() {
		return world.getName() + "," + x + "," + z;
	}
}
