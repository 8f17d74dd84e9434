/* Stand-in for org.bukkit.inventory.meta.SkullMeta (Bukkit API, not served here): a head's meta, with its owner. */
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
	private String owner;

	public boolean setOwner(String name) {
		owner = name;
		return true;
	}

	@Override
	public ItemMeta copy() {
		SkullMeta to = new SkullMeta();
		to.owner = owner;
		return copyInto(to);
	}

	@Override
	public String toString() {
		return super.toString() + " (head of " + owner + ")";
	}
}
