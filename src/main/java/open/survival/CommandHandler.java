/*
 * Main plugin class. On enable it opens the MySQL connection kept in Sequel.c, constructs each
 * handler with the plugin, registers the plot executor, prepares the database and schedules a
 * Vault hook and a recurring cache clear. Its own onCommand sends the spm moderator and spa admin
 * subcommands to static ConfigHandler and PlotHandler methods. Disabling logs a warning and closes
 * the shared connection.
 */
package open.survival;

import com.connorlinfoot.actionbarapi2.ActionBarAPI;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

import open.commands.PlotCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandHandler extends JavaPlugin {
	/**
	 * Printed in every version banner. As a double, 2.00 concatenates as 2.0.
	 */
	public static double version = 2.00D;
	public static ArrayList<String> msgCooldown = new ArrayList<String>();
	private PlotCommand plotCommand;
	
	public CommandHandler() {
		// The executor is built in the constructor, before onEnable, so the same instance is ready
		// when the plot command is registered.
		plotCommand = new PlotCommand(this);
	}

	public void onEnable() {
		// copyDefaults followed by saveConfig writes any keys missing from the file using the
		// plugin's default config. This means the MySQL keys read next exist even on a first run.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		try { 
			Sequel.c = DriverManager.getConnection("jdbc:mysql://" + getConfig().getString("SurvivalPlots.MySQL.Host") + "/" + getConfig().getString("SurvivalPlots.MySQL.Database") + "?user=" + getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + getConfig().getString("SurvivalPlots.MySQL.Pass"));
		} catch (SQLException e) {
			getServer().getLogger().severe("[SurvivalPlots] Please setup the database settings correctly before proceeding.");		
			// After a failed connection the plugin disables itself and returns. No handler,
			// command executor or scheduled task is set up.
			Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("SurvivalPlots"));
			return;
		}

		// These run only after the connection has opened. The new objects are not stored;
		// ConfigHandler's constructor, for example, saves the plugin in a static field that its
		// static methods later read.
		new PlotHandler(this);
		new InventoryHandler(this);
		new ConfigHandler(this);
		new EventListener(this);
		new Sequel(this);

		getCommand("plot").setExecutor(plotCommand);

		Sequel.createMainTableIfDoesNotExist();
		Sequel.createTrustTableIfDoesNotExist();
		Sequel.setInteractiveTimeoutVariable();
		Sequel.setWaitTimeoutVariable();
		ActionBarAPI.plugin = this;
		getConfig().options().copyDefaults(true);
		saveConfig();
		// Last segment of the server implementation package is the NMS version
		ActionBarAPI.nmsver = Bukkit.getServer().getClass().getPackage().getName();
		// Keeps the text after the last dot, so a package a.b.c.vX gives vX. If there is no dot,
		// lastIndexOf returns -1 and the whole name is kept.
		ActionBarAPI.nmsver = ActionBarAPI.nmsver.substring(ActionBarAPI.nmsver.lastIndexOf(".") + 1);

		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
		{
			public void run()
			{
				// Runs once, 50 ticks after enable (2.5 seconds at 20 ticks per second). If the
				// hook fails the plugin keeps running and only logs the error.
				if (!EconomyHandler.hookVault()) getServer().getLogger().severe("[SurvivalPlots] Unable to attach Vault, the plot system will not modify the economy at all.");
			}
		}, 50L);

		// Periodically drop the cached plot data
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
		{
			public void run()
			{
				// First runs after 50 ticks, then every 288000 ticks, which is 14400 seconds or 4
				// hours at 20 ticks per second. Setting the path to null removes the whole Cache
				// section and its children, and saveConfig writes that to disk. Until the cache
				// fills again, /spa config reports 0 chunks.
				CommandHandler.this.getConfig().set("SurvivalPlots.Cache", null);
				CommandHandler.this.saveConfig();
			}
		}, 50L, 288000L);

		getServer().getLogger().info("[SurvivalPlots] The plot system has been enabled.");
	}

	public void onDisable() {
		getServer().getLogger().severe("[SurvivalPlots] WARNING. The plot system has been disabled and the world is no longer protected.");
		// Closes the connection onEnable opened; it is null when no enable has connected yet.
		try {
			if (Sequel.c != null) Sequel.c.close();
		} catch (SQLException e) { }
	}

	/**
	 * Handles the commands that this plugin executes itself. Each branch matches the command name,
	 * accepts only players and dispatches on the first argument, ignoring its case.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if ((cmd.getName().equalsIgnoreCase("plot")) || (cmd.getName().equals("p"))) {
			if ((sender instanceof Player)) {
				Player player = (Player)sender;
				if (args.length > 0) {
					try {
						if (args[0].equalsIgnoreCase("claim")) {
							PlotHandler.claimPlot(player, args);
						} else if (args[0].equalsIgnoreCase("unclaim")) {
							PlotHandler.unclaimPlot(player, args);
						} else if (args[0].equalsIgnoreCase("trust")) {
							PlotHandler.trustPlayer(player, args);
						} else if (args[0].equalsIgnoreCase("untrust")) {
							PlotHandler.untrustPlayer(player, args);
						} else if (args[0].equalsIgnoreCase("ban")) {
							player.sendMessage("§6[SurvivalPlots] §7Ban will come soon.");
						} else if (args[0].equalsIgnoreCase("unban")) {
							player.sendMessage("§6[SurvivalPlots] §7Ban will come soon.");
						} else if (args[0].equalsIgnoreCase("info")) {
							PlotHandler.getPlotInfo(player, args);
						} else if (args[0].equalsIgnoreCase("sell")) {
							PlotHandler.sellPlot(player, args);
						} else if (args[0].equalsIgnoreCase("buy")) {
							PlotHandler.buyPlot(player, args);
						} else if (args[0].equalsIgnoreCase("list")) {
							PlotHandler.getMyPlots(player, args);
						} else if (args[0].equalsIgnoreCase("name")) {
							PlotHandler.setPlotName(player, args);
						} else if (args[0].equalsIgnoreCase("lock")) {
							PlotHandler.lockPlot(player, args);
						} else if (args[0].equalsIgnoreCase("extendmax")) {
							PlotHandler.extendPlotLimit(player, args);
						} else if (args[0].equalsIgnoreCase("help")) {
							PlotHandler.getHelp(player, args);
						} else {
							player.sendMessage("§eServer is running SurvivalPlots " + version + ".");
							player.sendMessage("§eDeveloped by: §6https://plotdev.example/profile");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					try {
						InventoryHandler.viewPlotGui(player);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} else {
				getServer().getLogger().severe("[SurvivalPlots] This command may only be executed by players.");
			}
		} else if (cmd.getName().equalsIgnoreCase("spm")) {
			if ((sender instanceof Player)) {
				Player player = (Player)sender;
				if (args.length > 0) {
					try {
						if (args[0].equalsIgnoreCase("setprice")) {
							ConfigHandler.setPrice(player, args);
						} else if (args[0].equalsIgnoreCase("setpercentage")) {
							ConfigHandler.setPercentage(player, args);
						} else if (args[0].equalsIgnoreCase("sale")) {
							ConfigHandler.setSaleStatus(player, args);
						} else if (args[0].equalsIgnoreCase("purgeplayer")) {
							PlotHandler.purgePlayer(player, args);
						} else if (args[0].equalsIgnoreCase("purgeplot")) {
							PlotHandler.purgePlot(player, args);
						} else {
							player.sendMessage("§eServer is running SurvivalPlots " + version + ".");
							player.sendMessage("§eDeveloped by: §6https://plotdev.example/profile");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					player.sendMessage("§eServer is running SurvivalPlots " + version + ".");
					player.sendMessage("§eDeveloped by: §6https://plotdev.example/profile");
				}
			} else {
				getServer().getLogger().severe("[SurvivalPlots] This command may only be executed by players.");
			}
		} else if (cmd.getName().equalsIgnoreCase("spa")) {
			if ((sender instanceof Player)) {
				Player player = (Player)sender;
				if (args.length > 0) {
					try {
						if (args[0].equalsIgnoreCase("claim")) {
							PlotHandler.serverClaim(player, args);
						} else if (args[0].equalsIgnoreCase("unclaim")) {
							PlotHandler.serverUnclaim(player, args);
						} else if (args[0].equalsIgnoreCase("purgeall")) {
							PlotHandler.purgeAllPlots(player, args);
						} else if (args[0].equalsIgnoreCase("reload")) {
							ConfigHandler.reloadConfig(player, args);
						} else if (args[0].equalsIgnoreCase("config")) {
							ConfigHandler.pasteConfig(player, args);
						} else {
							player.sendMessage("§cUsage: /spa <claim:unclaim:purgeall:reload>");
							// An unknown spa subcommand shows a usage line and then makes the
							// player run plot help. That goes through normal command dispatch, so
							// the player's own permissions apply.
							player.performCommand("plot help");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					player.sendMessage("§eServer is running SurvivalPlots " + version + ".");
					player.sendMessage("§eDeveloped by: §6https://plotdev.example/profile");
				}
			} else {
				getServer().getLogger().severe("[SurvivalPlots] This command may only be executed by players.");
			}
		}

		// Returning true in every case stops Bukkit from printing usage text, including for names
		// matched by no branch.
		return true;
	}
}
