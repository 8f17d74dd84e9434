/* Stand-in for org.bukkit.ChatColor (Bukkit API, not served here): only stripColor. */
package org.bukkit;

public final class ChatColor {
	private ChatColor() { }

	/** Drops every colour or format code, a § and the character after it. */
	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)§[0-9a-fk-orx]", "");
	}
}
