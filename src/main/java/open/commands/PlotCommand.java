/*
 * Handles the /plot command for players. A recognised first argument is passed with the whole args
 * array to a static PlotHandler method, and no arguments opens the plot inventory through
 * InventoryHandler. Tab completion offers only the subcommands whose permission the player holds,
 * picked by the first letter typed. The CommandHandler passed to the constructor is kept only to
 * reach the server logger when a non-player runs the command.
 */
package open.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import open.survival.CommandHandler;
import open.survival.InventoryHandler;
import open.survival.PlotHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * CommandHandler.onEnable registers this as the plot executor. Because it also implements
 * TabExecutor, Bukkit uses it for that command's tab completion as well.
 */
public class PlotCommand implements CommandExecutor, TabExecutor {
	/**
	 * The field is static, so every instance shares it and the most recently constructed one sets
	 * it.
	 */
	public static CommandHandler main;

	public PlotCommand(CommandHandler instance) {
		main = instance;
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		// The name check ignores case for plot but must match p exactly.
		if ((cmd.getName().equalsIgnoreCase("plot")) || (cmd.getName().equals("p"))) {
			if ((sender instanceof Player)) {
				Player player = (Player)sender;
				// Subcommands ignore case, so CLAIM and claim both reach claimPlot. Each handler
				// gets the full array with the subcommand at index 0, so its own parameters start
				// at index 1.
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
							player.sendMessage("§eServer is running SurvivalPlots " + CommandHandler.version + ".");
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
				// The console and other non-player senders get no reply; the rejection is logged
				// at severe level instead.
				main.getServer().getLogger().severe("[SurvivalPlots] This command may only be executed by players.");
			}
		}

		// Returning true in every case stops Bukkit from printing the command's usage text, even
		// for a rejected sender.
		return true;
	}

	/**
	 * Only the first argument is completed. For later arguments, or for a non-player, the list is
	 * empty.
	 */
	public List<String> onTabComplete(CommandSender sender, Command cmd, 
			String label, String[] args) {
		List<String> list = new ArrayList<String>();

		if (!(sender instanceof Player)) return list;
		Player player = (Player)sender;
		if (args.length == 1) {
			// The tests are case-sensitive and look only at the first letter, so cx still suggests
			// claim. Words that share a letter are offered together: u gives unclaim and untrust,
			// and l gives list and lock.
			if (args[0].startsWith("c")) {
				if (player.hasPermission("survivalplots.claim")) {
					list.add("claim");
				}
			} else if (args[0].startsWith("u")) {
				if (player.hasPermission("survivalplots.unclaim")) {
					list.add("unclaim");
				}
				if (player.hasPermission("survivalplots.untrust")) {
					list.add("untrust");
				}
			} else if (args[0].startsWith("t")) {
				if (player.hasPermission("survivalplots.trust")) {
					list.add("trust");
				}
			} else if (args[0].startsWith("i")) {
				// info is offered to players who hold the trust permission.
				if (player.hasPermission("survivalplots.trust")) {
					list.add("info");
				}
			} else if (args[0].startsWith("s")) {
				if (player.hasPermission("survivalplots.sell")) {
					list.add("sell");
				}
			} else if (args[0].startsWith("b")) {
				if (player.hasPermission("survivalplots.buy")) {
					list.add("buy");
				}
			} else if (args[0].startsWith("l")) {
				if (player.hasPermission("survivalplots.list")) {
					list.add("list");
				}
				if (player.hasPermission("survivalplots.lock")) {
					list.add("lock");
				}
			} else if (args[0].startsWith("n")) {
				if (player.hasPermission("survivalplots.name")) {
					list.add("name");
				}
			} else if (args[0].startsWith("e")) {
				if (player.hasPermission("survivalplots.extendmax")) {
					list.add("extendmax");
				}
			} else if (args[0].startsWith("h")) {
				list.add("help");
			} else if (args[0].startsWith("")) {
				if (player.hasPermission("survivalplots.claim")) {
					list.add("claim");
				}
				if (player.hasPermission("survivalplots.unclaim")) {
					list.add("unclaim");
				}
				if (player.hasPermission("survivalplots.untrust")) {
					list.add("untrust");
				}
				if (player.hasPermission("survivalplots.trust")) {
					list.add("trust");
				}
				if (player.hasPermission("survivalplots.trust")) {
					list.add("info");
				}
				if (player.hasPermission("survivalplots.sell")) {
					list.add("sell");
				}
				if (player.hasPermission("survivalplots.buy")) {
					list.add("buy");
				}
				if (player.hasPermission("survivalplots.list")) {
					list.add("list");
				}
				if (player.hasPermission("survivalplots.lock")) {
					list.add("lock");
				}
				if (player.hasPermission("survivalplots.name")) {
					list.add("name");
				}
				if (player.hasPermission("survivalplots.extendmax")) {
					list.add("extendmax");
				}
				list.add("help");
			}
		}

		return list;
	}
}
