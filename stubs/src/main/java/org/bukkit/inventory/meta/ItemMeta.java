/* Stand-in for org.bukkit.inventory.meta.ItemMeta (Bukkit API, not served here): display name and lore. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only a display name and lore; Bukkit's ItemMeta also carries enchantments and item flags.
 */
public class ItemMeta {
	private String displayName;
	private List<String> lore;

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lines) {
		lore = lines == null ? null : new ArrayList<>(lines);
	}

	public ItemMeta copy() {
		return copyInto(new ItemMeta());
	}

	protected ItemMeta copyInto(ItemMeta to) {
		to.displayName = displayName;
		to.setLore(lore);
		return to;
	}

	@Override
	public String toString() {
		return displayName + " " + lore;
	}
}
