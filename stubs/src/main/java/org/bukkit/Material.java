/* Stand-in for org.bukkit.Material (Bukkit API, not served here): the names the sources and config.yml use. */
package org.bukkit;

public enum Material {
	AIR, STONE, GRASS, WATER, LAVA, TORCH, FARMLAND, ARMOR_STAND,
	CHEST, FURNACE, OAK_DOOR, LEVER, STONE_BUTTON, ANVIL, STONE_PRESSURE_PLATE, OAK_PRESSURE_PLATE,
	PLAYER_HEAD, IRON_INGOT, GOLD_INGOT, EMERALD, DIAMOND, COBWEB, ENDER_PEARL, BARRIER, BOOK, PAPER
}
