/*
 * Drives the plot chest menus: it builds a nine-slot menu for the chunk a player stands on and
 * per-plot settings menus, and turns clicks in these menus into commands or database changes
 * through Sequel. Clicks are routed first by inventory title, then by item material and exact
 * display name, so the titles and item names built here must stay in step with the checks in
 * onInventoryClick. Each control item carries the plot key as its last, dark-grey lore line, and
 * click handlers read it back by lore index after stripping colour codes. Ownership is re-read
 * from the database on each click rather than taken from the menu. The only shared state is the
 * static plugin reference used for configuration and server lookups.
 */
package open.survival;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class InventoryHandler implements Listener {

	/**
	 * Static, so it holds the plugin passed to the most recently built handler; onInventoryClick
	 * uses it for config messages, the main world name and player lookups.
	 */
	private static CommandHandler main;
	public InventoryHandler(CommandHandler instance) {
		// Registering with the plugin manager is what makes Bukkit call onInventoryClick for each
		// InventoryClickEvent, which is why the instance passed in must be a Bukkit plugin.
		instance.getServer().getPluginManager().registerEvents(this, instance);
		main = instance;
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// An SQLException from any plot query is logged and ends the click, cancelled. Anything
		// done before it, such as a database write or a message, has already taken effect.
		try {
			// getWhoClicked returns a HumanEntity; the cast assumes the clicker is a player.
			Player player = (Player) e.getWhoClicked();
			// A click on an empty slot gives no current item, so such clicks fall through
			// untouched and are not cancelled.
			if (e.getCurrentItem() != null) {
				// Routing by title: any title containing "plots" is a plot list, titles containing
				// "Plot settings" or "Settings for" are the per-plot menus built below, "Plot
				// Menu" is the menu from viewPlotGui, and all other inventories are left alone.
				if (e.getInventory().getName().contains("plots")) {
					// Only grass items whose name starts with the yellow "Plot " prefix are plot
					// entries; a click on anything else in a list is still cancelled at the end of
					// this branch.
					if (e.getCurrentItem().getType() == Material.GRASS && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().startsWith("§ePlot ")) {
						// The "Your plots" list opens a settings menu for the clicked plot; any
						// other list title teleports the player to it instead.
						if (e.getInventory().getName().equalsIgnoreCase("Your plots")) {
							// In this list the plot key sits at lore index 3, and colour codes are
							// stripped before it is used as the lookup key.
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(3)));
							int trustedAmount = Sequel.getTrustedAmount(info.get("Plot"));
							// More than seven trusted players moves the controls down a row
							int size = trustedAmount > 7 ? 27 : 18;
							// The title chosen here is what later clicks are routed by: a named
							// plot gets "Settings for <name>" and an unnamed one gets "Plot
							// settings", and both reach the settings branch.
							Inventory inv = Bukkit.createInventory(null, size, "Plot settings");
							if (info.get("PlotName") != null) {
								inv = Bukkit.createInventory(null, size, "Settings for " + info.get("PlotName"));
							}
							ItemStack mySkull = new ItemStack(Material.PLAYER_HEAD, 1);
							SkullMeta mySkullMeta = (SkullMeta) mySkull.getItemMeta();
							mySkullMeta.setDisplayName("§b" + player.getName());
							// Lore index 1 holds the plot key, but clicking this head only reruns
							// the plot list and never reads it.
							mySkullMeta.setLore(Arrays.asList("§7Return to the plot list.", "§8" + info.get("Plot")));
							mySkullMeta.setOwner(player.getName());
							mySkull.setItemMeta(mySkullMeta);
							inv.setItem(0, mySkull);
							// One head per trusted player follows the return head, named in dark aqua
							// with the plot key at lore index 2, which is what the untrust click reads.
							int trustedSlot = 1;
							for (String trusted : Sequel.getTrustedList(info.get("Plot"))) {
								if (trusted != null) {
									OfflinePlayer trustedPlayer = main.getServer().getOfflinePlayer(UUID.fromString(trusted));
									ItemStack trustedSkull = new ItemStack(Material.PLAYER_HEAD, 1);
									SkullMeta trustedSkullMeta = (SkullMeta) trustedSkull.getItemMeta();
									trustedSkullMeta.setDisplayName("§3" + trustedPlayer.getName());
									// The grey blank middle line keeps the plot key at index 2,
									// which is the index the settings click handler reads for
									// heads.
									trustedSkullMeta.setLore(Arrays.asList("§7Click here to untrust the player.", "§7", "§8" + info.get("Plot")));
									trustedSkullMeta.setOwner(trustedPlayer.getName());
									trustedSkull.setItemMeta(trustedSkullMeta);
									inv.setItem(trustedSlot, trustedSkull);
									trustedSlot++;
								}
							}
							// The price items, stop-sale, teleport and unclaim items all carry the
							// plot key at lore index 2; the lever has one more lore line, so its
							// key is at index 3, and the lever click handler reads index 3 to
							// match.
							ItemStack sell500 = new ItemStack(Material.IRON_INGOT);
							ItemMeta sell500Meta = sell500.getItemMeta();
							sell500Meta.setDisplayName("§aSell for 500");
							sell500Meta.setLore(Arrays.asList("§7Click here to sell the plot.", "§7The price will be 500.", "§8" + info.get("Plot")));
							sell500.setItemMeta(sell500Meta);
							ItemStack sell1000 = new ItemStack(Material.GOLD_INGOT);
							ItemMeta sell1000Meta = sell1000.getItemMeta();
							sell1000Meta.setDisplayName("§aSell for 1000");
							sell1000Meta.setLore(Arrays.asList("§7Click here to sell the plot.", "§7The price will be 1000.", "§8" + info.get("Plot")));
							sell1000.setItemMeta(sell1000Meta);
							ItemStack sell2500 = new ItemStack(Material.EMERALD);
							ItemMeta sell2500Meta = sell2500.getItemMeta();
							sell2500Meta.setDisplayName("§aSell for 2500");
							sell2500Meta.setLore(Arrays.asList("§7Click here to sell the plot.", "§7The price will be 2500.", "§8" + info.get("Plot")));
							sell2500.setItemMeta(sell2500Meta);
							ItemStack sell5000 = new ItemStack(Material.DIAMOND);
							ItemMeta sell5000Meta = sell5000.getItemMeta();
							sell5000Meta.setDisplayName("§aSell for 5000");
							sell5000Meta.setLore(Arrays.asList("§7Click here to sell the plot.", "§7The price will be 5000.", "§8" + info.get("Plot")));
							sell5000.setItemMeta(sell5000Meta);
							ItemStack stopSale = new ItemStack(Material.COBWEB);
							ItemMeta stopSaleMeta = stopSale.getItemMeta();
							stopSaleMeta.setDisplayName("§cStop the sale");
							stopSaleMeta.setLore(Arrays.asList("§7Click here to stop the sale.", "§7The plot will no longer be selling.", "§8" + info.get("Plot")));
							stopSale.setItemMeta(stopSaleMeta);
							ItemStack teleport = new ItemStack(Material.ENDER_PEARL);
							ItemMeta teleportMeta = teleport.getItemMeta();
							teleportMeta.setDisplayName("§aTeleport to the plot");
							teleportMeta.setLore(Arrays.asList("§7Click here to teleport to the plot.", "§7X: " + info.get("X") + ", Z: " + info.get("Z"), "§8" + info.get("Plot")));
							teleport.setItemMeta(teleportMeta);
							ItemStack lock = new ItemStack(Material.LEVER);
							ItemMeta lockMeta = lock.getItemMeta();
							// A Locked value of "0" means unlocked, so the lever offers locking;
							// any other value offers unlocking. The display name chosen here
							// decides which way the click handler sets the flag.
							if (info.get("Locked").equals("0")) {
								lockMeta.setDisplayName("§eLock the plot");
								lockMeta.setLore(Arrays.asList("§7Click here to lock the plot.", "§7Trusted players will not be able", "§7to kill entities.", "§8" +info.get("Plot")));
								lock.setItemMeta(lockMeta);
							} else {
								lockMeta.setDisplayName("§eUnlock the plot");
								lockMeta.setLore(Arrays.asList("§7Click here to unlock the plot.", "§7Trusted players will be able to", "§7lkill entities again.", "§8" + info.get("Plot")));
								lock.setItemMeta(lockMeta);
							}
							ItemStack unclaim = new ItemStack(Material.BARRIER);
							ItemMeta unclaimMeta = unclaim.getItemMeta();
							unclaimMeta.setDisplayName("§cUnclaim the plot");
							unclaimMeta.setLore(Arrays.asList("§7Click here to unclaim the plot.", "§7", "§8" + info.get("Plot")));
							unclaim.setItemMeta(unclaimMeta);
							// Layout example: with 5 trusted players the heads fill slots 1 to 5,
							// teleport takes 8, the sale row starts at 9, and lock and unclaim
							// take 16 and 17 of the 18 slots. With 10 trusted players the heads
							// fill 1 to 10, teleport moves to 17 and the remaining controls use
							// the bottom row, 18 to 26.
							if (trustedAmount > 7) {
								// If ForSale equals "false", ignoring case, the four price choices
								// are shown; any other value shows only the stop-sale item in the
								// first sale slot.
								if (info.get("ForSale").equalsIgnoreCase("false")) {
									inv.setItem(18, sell500);
									inv.setItem(19, sell1000);
									inv.setItem(20, sell2500);
									inv.setItem(21, sell5000);
								} else {
									inv.setItem(18, stopSale);
								}
								inv.setItem(17, teleport);
								inv.setItem(25, lock);
								inv.setItem(26, unclaim);
							} else {
								if (info.get("ForSale").equalsIgnoreCase("false")) {
									inv.setItem(9, sell500);
									inv.setItem(10, sell1000);
									inv.setItem(11, sell2500);
									inv.setItem(12, sell5000);
								} else {
									inv.setItem(9, stopSale);
								}
								inv.setItem(8, teleport);
								inv.setItem(16, lock);
								inv.setItem(17, unclaim);
							}
							player.openInventory(inv);
						} else {
							// In the other lists the plot key is read from lore index 2.
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							// The target is the stored X and Z, each plus 8, at the Y of the
							// highest block in that column of the configured main world. For X 32
							// and Z -48 the player lands at 40, that Y, -40.
							player.teleport(new Location(Bukkit.getWorld(main.getConfig().getString("SurvivalPlots.Settings.MainWorld")), Integer.valueOf(info.get("X")) + 8, Bukkit.getWorld(main.getConfig().getString("SurvivalPlots.Settings.MainWorld")).getHighestBlockAt(Integer.valueOf(info.get("X")) + 8, Integer.valueOf(info.get("Z")) + 8).getLocation().getBlockY(), Integer.valueOf(info.get("Z")) + 8));
							// Replacing & with § turns config colour codes into Minecraft
							// formatting codes; every config message in this class gets the same
							// conversion.
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.TeleportedToPlot").replace("&", "§"));
							player.closeInventory();
						}
					}
					// Every click in a list inventory is cancelled, whatever was clicked, so list
					// items cannot be taken out.
					e.setCancelled(true);
				} else if (!e.getInventory().getName().contains("Plot settings") && !e.getInventory().getName().contains("Settings for")) {
					if (e.getInventory().getName().equalsIgnoreCase("Plot Menu")) {
						// Each Plot Menu button is matched by material and then by its exact name,
						// ignoring case, as built in viewPlotGui. Most matches run a plot
						// subcommand as the player and close the menu.
						if (e.getCurrentItem().getType() == Material.CHEST && e.getCurrentItem().getItemMeta().hasDisplayName()) {
							if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aClaim the plot")) {
								player.performCommand("plot claim");
								player.closeInventory();
							}
						} else if (e.getCurrentItem().getType() == Material.ANVIL && e.getCurrentItem().getItemMeta().hasDisplayName()) {
							if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aBuy the plot")) {
								player.performCommand("plot buy");
								player.closeInventory();
							}
						} else if (e.getCurrentItem().getType() == Material.LEVER && e.getCurrentItem().getItemMeta().hasDisplayName()) {
							if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§eLock/Unlock the plot")) {
								player.performCommand("plot lock");
								player.closeInventory();
							}
						} else if (e.getCurrentItem().getType() == Material.BARRIER && e.getCurrentItem().getItemMeta().hasDisplayName()) {
							if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§cUnclaim the plot")) {
								player.performCommand("plot unclaim");
								player.closeInventory();
							}
						} else if (e.getCurrentItem().getType() == Material.PLAYER_HEAD && e.getCurrentItem().getItemMeta().hasDisplayName()) {
							// The trust head only explains the trust commands in chat and changes
							// nothing.
							if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aTrust player")) {
								player.sendMessage("§6[SurvivalPlots] §7To trust or untrust players, type §a/plot trust <name> §7or §a/plot untrust <name>§7.");
								player.closeInventory();
							}
						} else if (e.getCurrentItem().getType() == Material.BOOK && e.getCurrentItem().getItemMeta().hasDisplayName()) {
							if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§eYour plots")) {
								// The list button runs its command without closing this menu
								// first.
								player.performCommand("plot list");
							}
						}
						// Every Plot Menu click is cancelled, including clicks on items that match
						// nothing.
						e.setCancelled(true);
					}
				} else {
					// In a settings menu, the player's own aqua-named head returns to the list,
					// and any other named head is treated as a trusted-player head to untrust.
					if (e.getCurrentItem().getType() == Material.PLAYER_HEAD && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§b" + player.getName())) {
							player.performCommand("plot list");
						} else {
							// Menu items are a snapshot, so the plot's existence and owner are
							// re-read now. The owner check compares the stored UUID string with
							// the clicker's, ignoring case, and the same check guards each action
							// below.
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								boolean playerFound = false;
								// A trusted head stores only a name, so every offline player known
								// to the server is scanned for a matching dark-aqua name. Each
								// match is untrusted and, if a player with that name is online,
								// told so.
								for (OfflinePlayer p : main.getServer().getOfflinePlayers()) {
									if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§3" + p.getName())) {
										Sequel.untrustPlayer(info.get("Plot"), p.getUniqueId().toString());
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UntrustedPlayer").replace("&", "§").replace("{1}", p.getName()));
										for (Player check : main.getServer().getOnlinePlayers()) {
											if(check.getName().equalsIgnoreCase(p.getName())) {
												check.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.BeenUntrusted").replace("&", "§").replace("{1}", player.getName()));
											}
										}
										playerFound = true;
									}
								}
								// No known player had that name, so the message names the head's
								// text with its colour stripped.
								if (!playerFound) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerNotFound").replace("&", "§").replace("{1}", ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())));
								}
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					} else if (e.getCurrentItem().getType() == Material.ENDER_PEARL && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aTeleport to the plot")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								player.teleport(new Location(Bukkit.getWorld(main.getConfig().getString("SurvivalPlots.Settings.MainWorld")), Integer.valueOf(info.get("X")) + 8, Bukkit.getWorld(main.getConfig().getString("SurvivalPlots.Settings.MainWorld")).getHighestBlockAt(Integer.valueOf(info.get("X")) + 8, Integer.valueOf(info.get("Z")) + 8).getLocation().getBlockY(), Integer.valueOf(info.get("Z")) + 8));
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.TeleportedToPlot").replace("&", "§"));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					} else if (e.getCurrentItem().getType() == Material.IRON_INGOT && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						// Each price item is matched by material and exact name and writes its own
						// fixed price, which also fills the message's {1} placeholder.
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aSell for 500")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.setForSale(info.get("Plot"), 500);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SellingPlot").replace("&", "§").replace("{1}", String.valueOf(500)));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					} else if (e.getCurrentItem().getType() == Material.GOLD_INGOT && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aSell for 1000")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.setForSale(info.get("Plot"), 1000);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SellingPlot").replace("&", "§").replace("{1}", String.valueOf(1000)));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					} else if (e.getCurrentItem().getType() == Material.EMERALD && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aSell for 2500")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.setForSale(info.get("Plot"), 2500);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SellingPlot").replace("&", "§").replace("{1}", String.valueOf(2500)));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					} if (e.getCurrentItem().getType() == Material.DIAMOND && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aSell for 5000")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.setForSale(info.get("Plot"), 5000);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SellingPlot").replace("&", "§").replace("{1}", String.valueOf(5000)));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					} else if (e.getCurrentItem().getType() == Material.COBWEB && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§cStop the sale")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.setNotForSale(info.get("Plot"));
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoLongerSelling").replace("&", "§"));
							} else {
								// If the plot no longer exists or the clicker no longer owns it,
								// the AlreadySold message is sent here rather than NotOwner.
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.AlreadySold").replace("&", "§"));
							}
							player.closeInventory();
						}
					} else if (e.getCurrentItem().getType() == Material.LEVER && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						// Only the exact name "Lock the plot" sets the flag to 1. Any other named
						// lever in these menus, including "Unlock the plot", sets it to 0, and
						// both read the plot key at lore index 3.
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§eLock the plot")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(3)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.lockPlot(info.get("Plot"), 1);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.LockedPlot").replace("&", "§"));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
						} else {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(3)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								Sequel.lockPlot(info.get("Plot"), 0);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnlockedPlot").replace("&", "§"));
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
						}
						// The menu closes after any named lever click, whichever way the flag
						// went.
						player.closeInventory();
					} else if (e.getCurrentItem().getType() == Material.BARRIER && e.getCurrentItem().getItemMeta().hasDisplayName()) {
						if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§cUnclaim the plot")) {
							Map<String, String> info = Sequel.getPlotInfo(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getLore().get(2)));
							if(Sequel.plotExist(info.get("Plot")) && info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								// The plot is unclaimed before the player's plots are counted, so
								// the count below excludes it.
								Sequel.unclaimPlot(info.get("Plot"));
								// A refund is paid only when the player still owns at least one
								// plot. Unclaiming their last plot pays nothing and sends
								// UnclaimedFirstPlot instead.
								if (Sequel.getPlotAmount(player.getUniqueId().toString()) != 0) {
									// The refund is ClaimPrice times PercentageBackOnUnclaim,
									// divided by 100, in int arithmetic: the product is formed
									// before the division and the result is truncated. For a price
									// of 999 at 50 percent, 49950 / 100 gives 499.
									int moneyBack = (main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice") * main.getConfig().getInt("SurvivalPlots.Settings.PercentageBackOnUnclaim"))/100;
									EconomyHandler.eco.depositPlayer(player, moneyBack);
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnclaimedPlot").replace("&", "§").replace("{1}", String.valueOf(moneyBack)));
								} else {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnclaimedFirstPlot").replace("&", "§"));
								}
							} else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							player.closeInventory();
						}
					}
					// Every click in a settings menu is cancelled, matched or not, so its items
					// stay in place.
					e.setCancelled(true);
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			e.setCancelled(true);
		}
	}
	
	/**
	 * Builds and opens the nine-slot Plot Menu for the chunk under the player, using the chunk's
	 * toString value as the plot key. The owner sees information, trust, lock and unclaim in slots
	 * 0 to 3; anyone else on a claimed chunk sees information and buy; an unclaimed chunk shows
	 * only claim in slot 0. The plot list book always takes slot 8, and an SQLException from the
	 * lookups goes to the caller.
	 */
	public static void viewPlotGui(Player player) throws SQLException {
		// The click handler routes on this title, compared exactly but ignoring case.
		Inventory inv = Bukkit.createInventory(null, 9, "Plot Menu");
		Chunk c = player.getLocation().getChunk();
		if (Sequel.plotExist(c.toString())) {
			Map<String, String> info = Sequel.getPlotInfo(c.toString());
			if (info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
				ItemStack infoItem = new ItemStack(Material.PAPER);
				ItemMeta infoMeta = infoItem.getItemMeta();
				infoMeta.setDisplayName("§3Information");
				infoMeta.setLore(PlotHandler.getPlotInfo(c));
				infoItem.setItemMeta(infoMeta);
				inv.setItem(0, infoItem);
				ItemStack trust = new ItemStack(Material.PLAYER_HEAD, 1);
				ItemMeta trustMeta = trust.getItemMeta();
				// Each button name set here must equal, ignoring case, the string the Plot Menu
				// click branch compares against, or clicking the button does nothing.
				trustMeta.setDisplayName("§aTrust player");
				trustMeta.setLore(Arrays.asList("§7Trust or untrust a player", "§7on the plot"));
				trust.setItemMeta(trustMeta);
				inv.setItem(1, trust);
				ItemStack lock = new ItemStack(Material.LEVER);
				ItemMeta lockMeta = lock.getItemMeta();
				// This lever is a plain toggle: its click runs the plot lock command rather than
				// setting a value directly.
				lockMeta.setDisplayName("§eLock/Unlock the plot");
				lockMeta.setLore(Arrays.asList("§7Toggles allowing trusted players to", "§7kill entities and interact with blocks"));
				lock.setItemMeta(lockMeta);
				inv.setItem(2, lock);
				ItemStack unclaim = new ItemStack(Material.BARRIER);
				ItemMeta unclaimMeta = unclaim.getItemMeta();
				unclaimMeta.setDisplayName("§cUnclaim the plot");
				unclaimMeta.setLore(Arrays.asList("§7Unclaim the plot you are", "§7standing on"));
				unclaim.setItemMeta(unclaimMeta);
				inv.setItem(3, unclaim);
			} else {
				ItemStack infoItem = new ItemStack(Material.PAPER);
				ItemMeta infoMeta = infoItem.getItemMeta();
				infoMeta.setDisplayName("§3Information");
				infoMeta.setLore(PlotHandler.getPlotInfo(c));
				infoItem.setItemMeta(infoMeta);
				inv.setItem(0, infoItem);
				ItemStack buy = new ItemStack(Material.ANVIL);
				ItemMeta buyMeta = buy.getItemMeta();
				buyMeta.setDisplayName("§aBuy the plot");
				buyMeta.setLore(Arrays.asList("§7Provided the plot is for sale, you", "§7will buy it if you can afford it"));
				buy.setItemMeta(buyMeta);
				inv.setItem(1, buy);
			}	
		} else {
			ItemStack claim = new ItemStack(Material.CHEST);
			ItemMeta claimMeta = claim.getItemMeta();
			claimMeta.setDisplayName("§aClaim the plot");
			claimMeta.setLore(Arrays.asList("§7Claims the plot you are", "§7standing on", "§7The first plot is free"));
			claim.setItemMeta(claimMeta);
			inv.setItem(0, claim);
		}
		ItemStack list = new ItemStack(Material.BOOK);
		ItemMeta listMeta = list.getItemMeta();
		listMeta.setDisplayName("§eYour plots");
		listMeta.setLore(Arrays.asList("§7List all your plots"));
		list.setItemMeta(listMeta);
		inv.setItem(8, list);
		player.openInventory(inv);
	}
}
