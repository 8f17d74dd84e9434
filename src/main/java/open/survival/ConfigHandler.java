/*
 * Static handlers for the moderator and admin subcommands that change or show plugin settings.
 * Each one checks a permission, then the exact argument count, then validates the value. It writes
 * the value to the plugin config and saves immediately, then replies with a localized message
 * whose & characters become § colour codes. The plugin comes from a static field set by the
 * constructor, so an instance must exist before any method runs; CommandHandler.onEnable creates
 * one.
 */
package open.survival;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ConfigHandler {
	private static CommandHandler main;

	public ConfigHandler(CommandHandler instance) {
		main = instance;
	}

	public static void setPrice(Player player, String[] args) {
		if (!player.hasPermission("survivalplots.mod.setprice")) {
			// Permission is checked before the argument count, so a player without permission
			// never sees the usage text.
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§")); return;
		}

		// args still holds the subcommand, so /spm setprice 500 has length 2 and exactly one value
		// is accepted. In the usage case two lines are sent: a fixed one, then the localized one.
		if (args.length != 2) {
			player.sendMessage("§cAnvändande: /spm setprice <price>");
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SetPriceUsage").replace("&", "§")); return;
		}

		try {
			// Any int is stored, including negatives. Input such as 12.5 or 1e3 throws
			// NumberFormatException and gets the PriceNotInteger message.
			int amount = Integer.parseInt(args[1]);
			main.getConfig().set("SurvivalPlots.Settings.ClaimPrice", amount);
			main.saveConfig();
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SetClaimPrice").replace("&", "§").replace("{1}", String.valueOf(amount)));
		} catch (NumberFormatException e) {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PriceNotInteger").replace("&", "§"));
		}
	}

	public static void setPercentage(Player player, String[] args) {
		if (!player.hasPermission("survivalplots.mod.setpercentage")) {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§")); return;
		}

		if (args.length != 2) {
			player.sendMessage("§cAnvändande: /spm setpercentage <percent>");
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SetPercentageUsage").replace("&", "§")); return;
		}

		try {
			int amount = Integer.parseInt(args[1]);
			// The range is inclusive: 0 and 100 are stored, while 101 gets InvalidPercentage.
			// Input such as 50% fails parsing and gets PercentageNotInteger.
			if ((amount >= 0) && (amount <= 100)) {
				main.getConfig().set("SurvivalPlots.Settings.PercentageBackOnUnclaim", amount);
				main.saveConfig();
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SetPercentage").replace("&", "§").replace("{1}", String.valueOf(amount)));
			} else {
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidPercentage").replace("&", "§"));
			}
		} catch (NumberFormatException e) {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PercentageNotInteger").replace("&", "§"));
		}
	}

	public static void setSaleStatus(Player player, String[] args) {
		if (!player.hasPermission("survivalplots.mod.sale")) {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§")); return;
		}

		if (args.length != 2) {
			player.sendMessage("§cAnvändande: /spm sale <true:false>");
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ModSaleUsage").replace("&", "§")); return;
		}

		// Matching ignores case, so TRUE works. Any other word, such as yes, repeats both usage
		// messages without changing anything.
		if (args[1].equalsIgnoreCase("true")) {
			main.getConfig().set("SurvivalPlots.Settings.AllowPlotSale", true);
			main.saveConfig();
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ModSaleTrue").replace("&", "§"));
		} else if (args[1].equalsIgnoreCase("false")) {
			main.getConfig().set("SurvivalPlots.Settings.AllowPlotSale", false);
			main.saveConfig();
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ModSaleFalse").replace("&", "§"));
		} else {
			player.sendMessage("§cAnvändande: /spm sale <true:false>");
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ModSaleUsage").replace("&", "§"));
		}
	}

	public static void reloadConfig(Player player, String[] args) {
		if (!player.hasPermission("survivalplots.admin.reload")) {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§")); return;
		}

		if (args.length != 1) {
			player.sendMessage("§cAnvändande: /spa reload");
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ReloadUsage").replace("&", "§")); return;
		}

		// Rereads the file from disk and drops in-memory changes that were never saved. The reply
		// text is then looked up in the freshly loaded config.
		main.reloadConfig();
		player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ConfigReloaded").replace("&", "§"));
	}

	public static void pasteConfig(Player player, String[] args) {
		if (!player.hasPermission("survivalplots.admin.config")) {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§")); return;
		}

		if (args.length != 1) {
			player.sendMessage("§cAnvändande: /spa config"); return;
		}

		player.sendMessage("SurvivalPlots");
		player.sendMessage("Plugin Version: " + CommandHandler.version);
		player.sendMessage("Server Version: " + Bukkit.getServer().getVersion());
		try {
			// If the local host can't be resolved, the exception is swallowed and only the IP line
			// is missing.
			player.sendMessage("Server IP: " + InetAddress.getLocalHost() + ":" + Bukkit.getServer().getPort());
		} catch (UnknownHostException e) { }
		int chunks = 0;
		// The cache section is absent after the periodic cache clear
		ConfigurationSection cachedPlots = main.getConfig().getConfigurationSection("SurvivalPlots.Cache.Plots");
		if (cachedPlots != null) {
			// getKeys(false) returns only the direct children of Cache.Plots, so each chunk key
			// counts once and nested keys are not counted.
			for (String chunk : cachedPlots.getKeys(false)) {
				chunks++;
			}
		}

		player.sendMessage(chunks + " Chunks Loaded Into Cache");
	}
}
