/* Stand-in for org.bukkit.inventory.Inventory (Bukkit API, not served here): a titled set of slots. */
package org.bukkit.inventory;

public class Inventory {
	private final String title;
	private final ItemStack[] slots;

	public Inventory(int size, String title) {
		this.title = title;
		this.slots = new ItemStack[size];
	}

	public String getName() {
		return title;
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}
}
