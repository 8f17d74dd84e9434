package open.survival;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Holds the Vault economy. eco is null until hookVault has found it.
 */
public class EconomyHandler {
	public static Economy eco = null;

	/**
	 * Looks up the Economy that Vault registered in the services manager.
	 * 
	 * @return true when Vault is present and an Economy is registered.
	 */
	public static boolean hookVault() {
		if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		eco = rsp.getProvider();
		return eco != null;
	}
}
