/* Stand-in for org.bukkit.Location (Bukkit API, not served here): a point in a world. */
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Location add(double dx, double dy, double dz) {
		x += dx;
		y += dy;
		z += dz;
		return this;
	}

	public Chunk getChunk() {
		return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4);
	}

	public Block getBlock() {
		return world.getBlockAt(this);
	}

	@Override
	public String toString() {
		// Only the world name and coordinates; Bukkit's Location also prints field names, pitch
		// and yaw.
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
