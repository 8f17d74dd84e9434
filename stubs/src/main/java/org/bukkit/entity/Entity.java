/* Stand-in for org.bukkit.entity.Entity (Bukkit API, not served here): a thing standing in a world. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Entity implements CommandSender {
	private final String type;
	private final UUID uuid;
	protected Location location;

	public Entity(String type, UUID uuid, Location location) {
		this.type = type;
		this.uuid = uuid;
		this.location = location;
	}

	public String getType() {
		return type;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/** Only players hold permissions. */
	public boolean hasPermission(String node) {
		return false;
	}

	/** Only players read messages. */
	public void sendMessage(String message) { }
}
