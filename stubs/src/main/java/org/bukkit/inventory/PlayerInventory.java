/* Stand-in for org.bukkit.inventory.PlayerInventory (Bukkit API, not served here): only the item in hand. */
package org.bukkit.inventory;

public class PlayerInventory {
	private ItemStack itemInHand;

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}
}
