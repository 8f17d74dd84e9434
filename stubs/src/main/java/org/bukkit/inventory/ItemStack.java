/* Stand-in for org.bukkit.inventory.ItemStack (Bukkit API, not served here): a material with its meta. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
		this.meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
	}

	public Material getType() {
		return type;
	}

	/** A copy: changes reach the stack only through setItemMeta. */
	public ItemMeta getItemMeta() {
		return meta.copy();
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta.copy();
		return true;
	}

	@Override
	public String toString() {
		return type + (amount == 1 ? "" : " x" + amount) + " " + meta;
	}
}
