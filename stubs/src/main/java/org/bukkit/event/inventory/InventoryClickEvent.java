/* Stand-in for org.bukkit.event.inventory.InventoryClickEvent (Bukkit API, not served here): a click on a slot of an open inventory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	private final Player who;
	private final Inventory inventory;
	private final int slot;

	public InventoryClickEvent(Player who, Inventory inventory, int slot) {
		this.who = who;
		this.inventory = inventory;
		this.slot = slot;
	}

	public Player getWhoClicked() {
		return who;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/** Null for an empty slot or one outside the inventory. */
	public ItemStack getCurrentItem() {
		return slot >= 0 && slot < inventory.getSize() ? inventory.getItem(slot) : null;
	}
}
