/* Stand-in for org.bukkit.entity.Player (Bukkit API, not served here): a player on the stand-in server; what it is shown is printed. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements OfflinePlayer {
	private final Server server;
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;

	/** The same name always gives the same UUID. */
	public Player(Server server, String name, Location location) {
		super("PLAYER", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addPermission(String node) {
		permissions.add(node.toLowerCase());
	}

	@Override
	public boolean hasPermission(String node) {
		return permissions.contains(node.toLowerCase());
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public void sendActionBar(String message) {
		server.print("[" + name + " action bar] " + message);
	}

	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	/**
	 * Only moves the stored location and returns true, whereas Bukkit fires a teleport event and
	 * returns false when it is cancelled.
	 */
	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	public void playSound(Location at, Sound sound, float volume, float pitch) {
		server.print("[" + name + " sound] " + sound);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Null when nothing is open, whereas Bukkit then gives the player's own inventory view.
	 */
	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory opened) {
		openInventory = opened;
		server.print("[" + name + " inventory] " + opened.getName());
		for (int slot = 0; slot < opened.getSize(); slot++) {
			if (opened.getItem(slot) != null) {
				server.print("  " + slot + " " + opened.getItem(slot));
			}
		}
	}

	public void closeInventory() {
		openInventory = null;
	}
}
