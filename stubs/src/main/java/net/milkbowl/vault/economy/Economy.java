/* Stand-in for Vault's net.milkbowl.vault.economy.Economy (not served here): an in-memory economy, every balance starting at 0. */
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class Economy {
	private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	/** Refused, changing nothing, when the balance does not cover the amount. */
	public boolean withdrawPlayer(OfflinePlayer player, double amount) {
		if (getBalance(player) < amount) {
			return false;
		}
		balances.merge(player.getUniqueId(), -amount, Double::sum);
		return true;
	}

	public boolean depositPlayer(OfflinePlayer player, double amount) {
		balances.merge(player.getUniqueId(), amount, Double::sum);
		return true;
	}
}
