/*
 * Implements the player and staff plot commands of a chunk-based land-claim system. Each handler
 * checks a permission node and the argument count, usually requires the player to stand in the
 * configured main world, and treats the chunk under the player as the plot, keyed by the chunk's
 * string form in every Sequel call. Replies come from the SurvivalPlots.Localization section of
 * the configuration of the shared static CommandHandler, with & turned into the § formatting
 * prefix and {1}/{2} filled in. Money moves through EconomyHandler.eco, mostly behind a check that
 * the Vault plugin is enabled. The constructor must run before these static methods are used,
 * since they reach configuration and the server through the field it sets.
 */
package open.survival;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlotHandler {
	/**
	 * Shared by every static handler. Because it is static, the CommandHandler passed to the most
	 * recently constructed PlotHandler is the one all handlers use, and it stays null until one is
	 * constructed.
	 */
	private static CommandHandler main;
	
	public PlotHandler(CommandHandler instance) {
		main = instance;
	}
	
	/**
	 * Claims the chunk the player stands in. Checks run in this order: permission, exactly one
	 * argument, plot limit, main world, chunk not yet a plot, then payment. The first check that
	 * fails sends its message and ends the call. An SQLException from any Sequel call is printed
	 * to the console, and the player gets no reply.
	 */
	public static void claimPlot(Player player, String args[]) {
		try {
			if(player.hasPermission("survivalplots.claim")) {
				if(args.length == 1) {
					// Plot limit: start from Default and replace it with the value of the highest
					// VIP tier held, checking vip3 first. Then add the largest extra.N held, and
					// finally let the Admin permission replace everything. Example: Default 2 and
					// VIP1 5, for a player holding vip1, extra.3 and extra.7, gives 5 + 7 = 12.
					// Adding the Admin permission gives just the Admin value.
					int plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Default");
					if(player.hasPermission("survivalplots.plotlimits.vip3")) {
						plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP3");
					}
					else if(player.hasPermission("survivalplots.plotlimits.vip2")) {
						plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP2");
					}
					else if(player.hasPermission("survivalplots.plotlimits.vip1")) {
						plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP1");
					}
					// Counts down from 33, so the first match is the largest tier. Setting i to 0
					// ends the loop, so tiers do not stack: extra.3 plus extra.7 adds 7, not 10.
					for(int i = 33; i > 0; i--) {
						if(player.hasPermission("survivalplots.plotlimits.extra." + i)) {
							plotMax += i;
							i = 0;
						}
					}
					if(player.hasPermission("survivalplots.plotlimits.Admin")) {
						plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Admin");
					}
					// The test is strictly below the limit: with a limit of 3, a player who
					// already holds 3 plots is refused with MaxPlots.
					if(Sequel.getPlotAmount(player.getUniqueId().toString()) < plotMax) {
						// Only the world whose name equals MainWorld, ignoring case, can hold
						// plots.
						if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
							Chunk c = player.getLocation().getChunk();
							// The chunk's toString() output is the plot key. Each handler in this
							// class builds the key the same way, so claim, lookup and removal all
							// pass the same string for a given chunk.
							if(!Sequel.plotExist(c.toString())) {
								if(Bukkit.getPluginManager().isPluginEnabled("Vault")) {
									// Payment is waived when the player has no plots yet: a player
									// with zero plots and zero balance can still claim. The
									// balance is compared against ClaimPrice read as an int.
									if(EconomyHandler.eco.getBalance(player) >= main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice") || Sequel.getPlotAmount(player.getUniqueId().toString()) == 0) {
										// Sequel.claimPlot is called before the count check at the
										// end. That check relies on the count reported afterwards
										// to tell a first plot (count 1) from later ones.
										Sequel.claimPlot(c.toString(), player.getUniqueId().toString(), player.getName(), c.getX(), c.getZ());
										// Corner columns of the chunk. Shifting the chunk
										// coordinate left by 4 multiplies it by 16, so chunk (3,
										// -2) spans blocks x 48..63 and z -32..-17. Its four
										// corners are (48,-32), (48,-17), (63,-32) and (63,-17).
										Location c1 = c.getWorld().getHighestBlockAt((c.getX() << 4), (c.getZ() << 4)).getLocation();
										Location c2 = c.getWorld().getHighestBlockAt((c.getX() << 4), (c.getZ() << 4) + 15).getLocation();
										Location c3 = c.getWorld().getHighestBlockAt((c.getX() << 4) + 15, (c.getZ() << 4)).getLocation();
										Location c4 = c.getWorld().getHighestBlockAt((c.getX() << 4) + 15, (c.getZ() << 4) + 15).getLocation();
										// Steps down one block to the surface under each corner,
										// so that a water or lava surface can be replaced with
										// stone before a torch is placed on it.
										c1.add(0, -1, 0);
										c2.add(0, -1, 0);
										c3.add(0, -1, 0);
										c4.add(0, -1, 0);
										if(c1.getBlock().getType().equals(Material.WATER) || c1.getBlock().getType().equals(Material.LAVA)) {
											c.getWorld().getBlockAt(c1).setType(Material.STONE);
										}
										if(c2.getBlock().getType().equals(Material.WATER) || c2.getBlock().getType().equals(Material.LAVA)) {
											c.getWorld().getBlockAt(c2).setType(Material.STONE);
										}
										if(c3.getBlock().getType().equals(Material.WATER) || c3.getBlock().getType().equals(Material.LAVA)) {
											c.getWorld().getBlockAt(c3).setType(Material.STONE);
										}
										if(c4.getBlock().getType().equals(Material.WATER) || c4.getBlock().getType().equals(Material.LAVA)) {
											c.getWorld().getBlockAt(c4).setType(Material.STONE);
										}
										// Moves back up to the column's top location, where a
										// torch marks each of the four corners of the claim.
										c1.add(0,1,0);
										c2.add(0,1,0);
										c3.add(0,1,0);
										c4.add(0,1,0);
										c.getWorld().getBlockAt(c1).setType(Material.TORCH);
										c.getWorld().getBlockAt(c2).setType(Material.TORCH);
										c.getWorld().getBlockAt(c3).setType(Material.TORCH);
										c.getWorld().getBlockAt(c4).setType(Material.TORCH);
										// A count of 1 means this was the player's first plot,
										// which the payment check let through for free, so nothing
										// is withdrawn. Later claims are charged ClaimPrice here.
										if(Sequel.getPlotAmount(player.getUniqueId().toString()) == 1) {
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimedFirstPlot").replace("&", "§"));
										}
										else {
											EconomyHandler.eco.withdrawPlayer(player, main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice"));
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimedPlot").replace("&", "§").replace("{1}", String.valueOf(main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice"))));
										}
										// youCanClaim re-reads the plot list, so the remaining
										// count it reports already includes this claim.
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.YouMayClaim").replace("&", "§").replace("{1}", String.valueOf(youCanClaim(player))));
									}
									else {
										// Shortfall as a double: ClaimPrice 500 with a balance of
										// 120.5 reports 379.5.
										double missingMoney = main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice") - EconomyHandler.eco.getBalance(player);
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.MissingMoney").replace("&", "§").replace("{1}", String.valueOf(missingMoney)));
									}
								}
								else {
									// Without Vault, the same claim and torch marking run with no
									// balance check and no withdrawal.
									Sequel.claimPlot(c.toString(), player.getUniqueId().toString(), player.getName(), c.getX(), c.getZ());
									Location c1 = c.getWorld().getHighestBlockAt((c.getX() << 4), (c.getZ() << 4)).getLocation();
									Location c2 = c.getWorld().getHighestBlockAt((c.getX() << 4), (c.getZ() << 4) + 15).getLocation();
									Location c3 = c.getWorld().getHighestBlockAt((c.getX() << 4) + 15, (c.getZ() << 4)).getLocation();
									Location c4 = c.getWorld().getHighestBlockAt((c.getX() << 4) + 15, (c.getZ() << 4) + 15).getLocation();
									c1.add(0, -1, 0);
									c2.add(0, -1, 0);
									c3.add(0, -1, 0);
									c4.add(0, -1, 0);
									if(c1.getBlock().getType().equals(Material.WATER) || c1.getBlock().getType().equals(Material.LAVA)) {
										c.getWorld().getBlockAt(c1).setType(Material.STONE);
									}
									if(c2.getBlock().getType().equals(Material.WATER) || c2.getBlock().getType().equals(Material.LAVA)) {
										c.getWorld().getBlockAt(c2).setType(Material.STONE);
									}
									if(c3.getBlock().getType().equals(Material.WATER) || c3.getBlock().getType().equals(Material.LAVA)) {
										c.getWorld().getBlockAt(c3).setType(Material.STONE);
									}
									if(c4.getBlock().getType().equals(Material.WATER) || c4.getBlock().getType().equals(Material.LAVA)) {
										c.getWorld().getBlockAt(c4).setType(Material.STONE);
									}
									c1.add(0,1,0);
									c2.add(0,1,0);
									c3.add(0,1,0);
									c4.add(0,1,0);
									c.getWorld().getBlockAt(c1).setType(Material.TORCH);
									c.getWorld().getBlockAt(c2).setType(Material.TORCH);
									c.getWorld().getBlockAt(c3).setType(Material.TORCH);
									c.getWorld().getBlockAt(c4).setType(Material.TORCH);
									if(Sequel.getPlotAmount(player.getUniqueId().toString()) == 1) {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimedFirstPlot").replace("&", "§"));
									}
									else {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimedPlot").replace("&", "§").replace("{1}", String.valueOf(main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice"))));
									}
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.YouMayClaim").replace("&", "§").replace("{1}", String.valueOf(youCanClaim(player))));
									player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
								}
							}
							else {
								// The chunk is already a plot. The Owner field holds a UUID
								// string, which is compared with the caller's to choose between
								// YouOwnPlot and PlotTaken. PlotTaken names the owner by
								// DisplayName.
								Map<String, String> info = Sequel.getPlotInfo(c.toString());
								if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.YouOwnPlot").replace("&", "§"));
								}
								else {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotTaken").replace("&", "§").replace("{1}", info.get("DisplayName")));
								}
								info.clear();
							}
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
						}
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.MaxPlots").replace("&", "§").replace("{1}", String.valueOf(plotMax)));
					}
				}
				else {
					// A fixed usage line followed by the configurable ClaimUsage text. Every
					// handler's usage branch follows this pattern.
					player.sendMessage("§cUsage: /plot claim");
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimUsage").replace("&", "§"));
				}
			}
			else {
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the chunk under the player if the player owns it. A chunk that is not a plot at all
	 * gets the same NotOwner message as someone else's plot. Unlike claimPlot, this method lets an
	 * SQLException propagate to the caller.
	 */
	public static void unclaimPlot(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.unclaim")) {
			if(args.length == 1) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					Chunk c = player.getLocation().getChunk();
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							Sequel.unclaimPlot(c.toString());
							// The count is read after the removal, so zero means the player has
							// just given up their last plot. That case gets UnclaimedFirstPlot and
							// no refund.
							if(Sequel.getPlotAmount(player.getUniqueId().toString()) != 0) {
								// Integer arithmetic truncates: ClaimPrice 15 at 50 percent gives
								// 750 / 100 = 7, and 500 at 75 percent gives 375. Multiplying
								// before dividing keeps small percentages from being lost to
								// rounding.
								int moneyBack = (main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice") * main.getConfig().getInt("SurvivalPlots.Settings.PercentageBackOnUnclaim"))/100;
								// Without Vault, the refund is only reported in the message, not
								// paid.
								if(Bukkit.getPluginManager().isPluginEnabled("Vault")) {
									EconomyHandler.eco.depositPlayer(player, moneyBack);
								}
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnclaimedPlot").replace("&", "§").replace("{1}", String.valueOf(moneyBack)));
							}
							else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnclaimedFirstPlot").replace("&", "§"));
							}
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
						}
						info.clear();
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot unclaim");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnclaimUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Adds a named player to the trusted list of the caller's plot. The name is matched, ignoring
	 * case, against every offline player the server knows. Each match that is not the caller is
	 * processed, and the flags below then decide which failure message, if any, is sent.
	 */
	public static void trustPlayer(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.trust")) {
			if(args.length == 2) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					Chunk c = player.getLocation().getChunk();
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							// playerFound is set only for a matching player other than the caller.
							// alreadyTrusted records a duplicate, so that player is not added
							// again.
							boolean playerFound = false;
							boolean alreadyTrusted = false;
							for(OfflinePlayer p : main.getServer().getOfflinePlayers()) {
								if(p.getName().equalsIgnoreCase(args[1])) {
									// A caller cannot trust themselves. A self match leaves
									// playerFound false, and the name check after the loop then
									// sends CantTrustYourself instead of PlayerNotFound.
									if(!p.getUniqueId().toString().equalsIgnoreCase(player.getUniqueId().toString())) {
										ArrayList<String> trustedList = Sequel.getTrustedList(c.toString());
										for(String trusted : trustedList) {
											// The trusted list may hold null entries, which are
											// skipped. UUIDs are compared as strings, ignoring
											// case.
											if(trusted != null) {
												if(trusted.equalsIgnoreCase(p.getUniqueId().toString())) {
													player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerAlreadyTrusted").replace("&", "§").replace("{1}", p.getName()));
													alreadyTrusted = true;
												}
											}
										}
										if(!alreadyTrusted) {
											// A new trust is stored only while getTrustedAmount
											// reports fewer than 16. Once the plot reports 16, the
											// next attempt is refused with TooManyTrusted.
											if(Sequel.getTrustedAmount(c.toString()) < 16) {
												Sequel.trustPlayer(c.toString(), p.getUniqueId().toString());
												player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.TrustedPlayer").replace("&", "§").replace("{1}", p.getName()));
												// The newly trusted player is told only if online,
												// found by matching the name against each online
												// player.
												for(Player check : main.getServer().getOnlinePlayers()) {
													if(check.getName().equalsIgnoreCase(p.getName())) {
														check.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.BeenTrusted").replace("&", "§").replace("{1}", player.getName()));
													}
												}
											}
											else {
												player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.TooManyTrusted").replace("&", "§"));
											}
										}
										playerFound = true;
									}
								}
							}
							if(!playerFound) {
								if(!player.getName().equalsIgnoreCase(args[1])) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerNotFound").replace("&", "§").replace("{1}", args[1]));
								}
								else {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.CantTrustYourself").replace("&", "§"));
								}
							}
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
						}
						info.clear();
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot trust <name>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.TrustUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Works like trustPlayer in reverse: it removes the named player from the trusted list of the
	 * caller's plot, using the same offline-player lookup, self check and ownership rules.
	 */
	public static void untrustPlayer(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.untrust")) {
			if(args.length == 2) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					Chunk c = player.getLocation().getChunk();
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							boolean playerFound = false;
							boolean wasTrusted = false;
							for(OfflinePlayer p : main.getServer().getOfflinePlayers()) {
								if(p.getName().equalsIgnoreCase(args[1])) {
									// As in trustPlayer, a self match leaves playerFound false, so
									// the check after the loop can send CantUntrustYourself.
									if(!p.getUniqueId().toString().equalsIgnoreCase(player.getUniqueId().toString())) {
										ArrayList<String> trustedList = Sequel.getTrustedList(c.toString());
										for(String trusted : trustedList) {
											if(trusted != null) {
												if(trusted.equalsIgnoreCase(p.getUniqueId().toString())) {
													// Each list entry holding the target's UUID triggers
													// an untrust call and messages to both players.
													Sequel.untrustPlayer(c.toString(), p.getUniqueId().toString());
													player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UntrustedPlayer").replace("&", "§").replace("{1}", p.getName()));
													for(Player check : main.getServer().getOnlinePlayers()) {
														if(check.getName().equalsIgnoreCase(p.getName())) {
															check.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.BeenUntrusted").replace("&", "§").replace("{1}", player.getName()));
														}
													}
													wasTrusted = true;
												}
											}
										}
										// wasTrusted is set only when some list entry held this
										// player's UUID.
										if(!wasTrusted) {
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerNotTrusted").replace("&", "§").replace("{1}", p.getName()));
										}
										playerFound = true;
									}
								}
							}
							if(!playerFound) {
								if(!player.getName().equalsIgnoreCase(args[1])) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerNotFound").replace("&", "§").replace("{1}", args[1]));
								}
								else {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.CantUntrustYourself").replace("&", "§"));
								}
							}
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
						}
						info.clear();
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot untrust <name>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UntrustUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Chat form of plot info. With one argument, it shows the owner, each trusted player and the
	 * sale price of the chunk underfoot. If the chunk is not a plot, it sends NoOwner with the
	 * claim price instead. With two arguments it replies only with a placeholder text or
	 * NoPermission.
	 */
	public static void getPlotInfo(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.info")) {
			if(args.length == 1) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					Chunk c = player.getLocation().getChunk();
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotInfo").replace("&", "§").replace("{1}", info.get("DisplayName")));
						ArrayList<String> trustedList = Sequel.getTrustedList(c.toString());
						for(String trusted : trustedList) {
							if(trusted != null) {
								// Trusted entries are stored as UUID strings and turned into names
								// through the server's offline-player lookup.
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.IsTrusted").replace("&", "§").replace("{1}", main.getServer().getOfflinePlayer(UUID.fromString(trusted)).getName()));
							}
						}
						if(info.get("ForSale").equalsIgnoreCase("true")) {
							// ForSale is a string flag compared, ignoring case, to true. The Price
							// string is parsed as an int before printing, so a stored 0500 prints
							// as 500.
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotForSale").replace("&", "§").replace("{1}", String.valueOf(Integer.valueOf(info.get("Price")))));
						}
						info.clear();
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoOwner").replace("&", "§").replace("{1}", String.valueOf(main.getConfig().getInt("SurvivalPlots.Settings.ClaimPrice"))));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else if(args.length == 2) {
				if(player.hasPermission("survivalplots.info.others")) {
					player.sendMessage("§7This feature will soon be available.");
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot info or /plot info <player>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InfoUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Builds display lines for a chunk: owner, sale state, a blank line, a trusted heading, then
	 * the names or None. Returns an empty list when the chunk is not a plot, and null when a
	 * Sequel call throws SQLException, so callers must handle both.
	 */
	public static ArrayList<String> getPlotInfo(Chunk c) {
		try {
			ArrayList<String> list = new ArrayList<String>();
			if(Sequel.plotExist(c.toString())) {
				Map<String, String> info = Sequel.getPlotInfo(c.toString());
				list.add("§7Plot owner: §a" + info.get("DisplayName"));
				if(info.get("ForSale").equalsIgnoreCase("true")) {
					list.add("§7For sale: §atrue");
				}
				else {
					list.add("§7For sale: §cfalse");
				}
				// A lone formatting code gives a visually blank separator line.
				list.add("§7");
				list.add("§7Trusted players:");
				// Set once any non-null trusted entry is listed; if none is, the single line None
				// is added.
				boolean isTrusted = false;
				ArrayList<String> trustedList = Sequel.getTrustedList(c.toString());
				for(String trusted : trustedList) {
					if(trusted != null) {
						list.add("§7- §a" + main.getServer().getOfflinePlayer(UUID.fromString(trusted)).getName());
						isTrusted = true;
					}
				}
				if(!isTrusted) {
					list.add("§7None");
				}
				info.clear();
			}
			return list;
		} catch (SQLException e) {
			return null;
		}
	}
	
	/**
	 * Lets the owner put the chunk underfoot up for sale at a price, or take it off sale with the
	 * word false. AllowPlotSale in the config must be true for either.
	 */
	public static void sellPlot(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.sell")) {
			if(args.length == 2) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					if(main.getConfig().getBoolean("SurvivalPlots.Settings.AllowPlotSale")) {
						Chunk c = player.getLocation().getChunk();
						if(Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								// false is checked first, ignoring case, so FALSE also ends the
								// sale. Any other text must parse as an int.
								if(args[1].equalsIgnoreCase("false")) {
									Sequel.setNotForSale(c.toString());
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoLongerSelling").replace("&", "§"));
								}
								else {
									try {
										int price = Integer.parseInt(args[1]);
										// Both bounds are inclusive. With a minimum of 100 and a
										// maximum of 10000, both 100 and 10000 are accepted, while
										// 99 gets InvalidPrice. Input such as 12.5 or abc fails
										// parsing and gets PriceNotInteger.
										if(price >= main.getConfig().getInt("SurvivalPlots.Settings.MinimumForSalePrice") && price <= main.getConfig().getInt("SurvivalPlots.Settings.MaximumForSalePrice")) {
											Sequel.setForSale(c.toString(), price);
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SellingPlot").replace("&", "§").replace("{1}", String.valueOf(price)));
										}
										else {
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidPrice").replace("&", "§").replace("{1}", String.valueOf(main.getConfig().getInt("SurvivalPlots.Settings.MinimumForSalePrice"))).replace("{2}", String.valueOf(main.getConfig().getInt("SurvivalPlots.Settings.MaximumForSalePrice"))));
										}
									} catch (NumberFormatException e) {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PriceNotInteger").replace("&", "§"));
									}
								}
							}
							else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
							}
							info.clear();
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
						}
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotSellingDisabled").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot sell <price> or /plot sell false");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.SellUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Buys the chunk under the player when it is marked for sale. Unlike claimPlot, the plot limit
	 * is checked before the world, and Vault is required: without it the purchase is refused with
	 * a fixed message.
	 */
	public static void buyPlot(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.buy")) {
			if(args.length == 1) {
				Chunk c = player.getLocation().getChunk();
				// Same plot limit formula as claimPlot, so a purchase counts against the limit
				// just like a claim.
				int plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Default");
				if(player.hasPermission("survivalplots.plotlimits.vip3")) {
					plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP3");
				}
				else if(player.hasPermission("survivalplots.plotlimits.vip2")) {
					plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP2");
				}
				else if(player.hasPermission("survivalplots.plotlimits.vip1")) {
					plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP1");
				}
				for(int i = 33; i > 0; i--) {
					if(player.hasPermission("survivalplots.plotlimits.extra." + i)) {
						plotMax += i;
						i = 0;
					}
				}
				if(player.hasPermission("survivalplots.plotlimits.Admin")) {
					plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Admin");
				}
				if(Sequel.getPlotAmount(player.getUniqueId().toString()) < plotMax) {
					if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
						if(Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if(info.get("ForSale").equalsIgnoreCase("true")) {
								if(Bukkit.getPluginManager().isPluginEnabled("Vault")) {
									if(EconomyHandler.eco.getBalance(player) >= Integer.valueOf(info.get("Price"))) {
										// Seller UUID, seller name and price are read from info
										// before the owner changes, because the payment and
										// messages need the old owner.
										String seller = info.get("Owner");
										String sellerDisplayName = info.get("DisplayName");
										int price = Integer.valueOf(info.get("Price"));
										// Ownership passes to the buyer before any money moves.
										// The buyer is then charged, and the seller credited, the
										// same int price.
										Sequel.setNewOwner(c.toString(), player.getUniqueId().toString(), player.getName());
										EconomyHandler.eco.withdrawPlayer(player, price);
										// The seller is paid through an OfflinePlayer built from
										// the stored UUID, so they need not be online to receive
										// the money.
										EconomyHandler.eco.depositPlayer(main.getServer().getOfflinePlayer(UUID.fromString(seller)), price);
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PurchasedPlot").replace("&", "§").replace("{1}", sellerDisplayName).replace("{2}", String.valueOf(price)));
										for(Player check : main.getServer().getOnlinePlayers()) {
											// The seller is found among online players by the
											// stored DisplayName. The sold message therefore
											// reaches only an online player whose current name
											// equals it.
											if(check.getName().equalsIgnoreCase(sellerDisplayName)) {
												check.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotSold").replace("&", "§").replace("{1}", player.getName()).replace("{2}", String.valueOf(price)));
											}
										}
									}
									else {
										// Example: a Price of 1000 with a balance of 250 reports
										// 750.0 missing, since the value is formatted from a
										// double.
										double missingMoney = Double.valueOf(info.get("Price")) - EconomyHandler.eco.getBalance(player);
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.MissingMoney").replace("&", "§").replace("{1}", String.valueOf(missingMoney)));
									}
								}
								else {
									player.sendMessage("§cSorry, this cannot be done without Vault.");
								}
							}
							else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotForSale").replace("&", "§"));
							}
							info.clear();
						}
						else {
							// A chunk that is not a plot is reported as not for sale.
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotForSale").replace("&", "§"));
						}
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.MaxPlots").replace("&", "§").replace("{1}", String.valueOf(plotMax)));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot buy");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.BuyUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Opens a 45-slot inventory view with one grass item per plot. With one argument it lists the
	 * caller's own plots; with two arguments and the extra permission, it lists a named player's
	 * plots. Each item is named Plot N, with the optional plot name in brackets, and its lore
	 * carries the coordinates and the record's Plot field.
	 */
	public static void getMyPlots(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.list")) {
			boolean havePlot = false;
			// plots serves as both the 1-based number shown in item names (plots + 1) and the
			// 0-based slot index. havePlot decides between opening the view and sending the
			// none-owned message.
			int plots = 0;
			if(args.length == 1) {
				Inventory inv = Bukkit.createInventory(null, 45, "Your plots");
				for(String plot : Sequel.getPlotList(player.getUniqueId().toString())) {
					// Null entries in the plot list are skipped and use up neither a number nor a
					// slot.
					if(plot != null) {
						Map<String, String> info = Sequel.getPlotInfo(plot);
						ItemStack i = new ItemStack(Material.GRASS);
						ItemMeta im = i.getItemMeta();
						if(info.get("PlotName") != null) {
							im.setDisplayName("§ePlot " + (plots + 1) + " (" + info.get("PlotName") + ")");
						}
						else {
							im.setDisplayName("§ePlot " + (plots + 1));
						}
						// The last lore line holds the record's Plot field in dark grey, so each
						// item carries a copy of that value.
						im.setLore(Arrays.asList("§7View information about Plot " + (plots + 1), "§7Teleport, modify settings, etc.", "§7X: " + info.get("X") + ", Z: " + info.get("Z"), "§8" + info.get("Plot")));
						i.setItemMeta(im);
						// Slots run from 0 to 44. From the 46th plot on, items are still built and
						// counted but are not placed.
						if(plots < 45) {
							inv.setItem(plots, i);
						}
						havePlot = true;
						plots++;
						info.clear();
					}
				}
				if(havePlot) {
					player.openInventory(inv);
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.YouOwnNone").replace("&", "§"));
				}
			}
			else if(args.length == 2) {
				if(player.hasPermission("survivalplots.list.others")) {
					boolean playerFound = false;
					// Every offline player whose name matches is handled, and each match opens its
					// own view.
					for(OfflinePlayer p : main.getServer().getOfflinePlayers()) {
						if(p.getName().equalsIgnoreCase(args[1])) {
							Inventory inv = Bukkit.createInventory(null, 45, p.getName() + "s plots");
							for(String plot : Sequel.getPlotList(p.getUniqueId().toString())) {
								if(plot != null) {
									Map<String, String> info = Sequel.getPlotInfo(plot);
									ItemStack plotItem = new ItemStack(Material.GRASS);
									ItemMeta im = plotItem.getItemMeta();
									if(info.get("PlotName") != null) {
										im.setDisplayName("§ePlot " + (plots + 1) + " (" + info.get("PlotName") + ")");
									}
									else {
										im.setDisplayName("§ePlot " + (plots + 1));
									}
									im.setLore(Arrays.asList("§7Teleport to Plot " + (plots + 1), "§7X: " + info.get("X") + ", Z: " + info.get("Z"), "§8" + info.get("Plot")));
									plotItem.setItemMeta(im);
									if(plots < 45) {
										inv.setItem(plots, plotItem);
									}
									havePlot = true;
									plots++;
									info.clear();
								}
							}
							if(havePlot) {
								player.openInventory(inv);
							}
							else {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerOwnsNone").replace("&", "§").replace("{1}", p.getName()));
							}
							playerFound = true;
						}
					}
					if(!playerFound) {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerNotFound").replace("&", "§").replace("{1}", args[1]));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot list or /plot list <player>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.MeUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Stores args[1] as the name of the caller's plot underfoot. Exactly two arguments are
	 * accepted, so the name must be a single argument. The confirmation text is fixed rather than
	 * taken from Localization.
	 */
	public static void setPlotName(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.name")) {
			if(args.length == 2) {
				Chunk c = player.getLocation().getChunk();
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							Sequel.setPlotName(c.toString(), args[1]);
							player.sendMessage("§6[SurvivalPlots] §7You have give the plot the name " + args[1] + ".");
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
						}
						info.clear();
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot name <name>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NameUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Toggles or sets the Locked flag of the caller's plot. The flag is read as the string 0 for
	 * unlocked, and any other value counts as locked, so toggling it writes 0. The on/off form
	 * ignores case, and any other word gets the usage text.
	 */
	public static void lockPlot(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.lock")) {
			if(args.length == 1) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					Chunk c = player.getLocation().getChunk();
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							// Example: Locked 0 becomes 1 with LockedPlot, and Locked 1 becomes 0
							// with UnlockedPlot.
							if(info.get("Locked").equalsIgnoreCase("0")) {
								Sequel.lockPlot(c.toString(), 1);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.LockedPlot").replace("&", "§"));
							}
							else {
								Sequel.lockPlot(c.toString(), 0);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnlockedPlot").replace("&", "§"));
							}
						}
						info.clear();
					}
				}
			}
			else if(args.length == 2) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					Chunk c = player.getLocation().getChunk();
					if(Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if(info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							if(args[1].equalsIgnoreCase("off")) {
								Sequel.lockPlot(c.toString(), 0);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.UnlockedPlot").replace("&", "§"));
							}
							else if(args[1].equalsIgnoreCase("on")) {
								Sequel.lockPlot(c.toString(), 1);
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.LockedPlot").replace("&", "§"));
							}
							else {
								player.sendMessage("§cUsage: /plot lock <on:off>");
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.LockUsage").replace("&", "§"));
							}
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
						}
						info.clear();
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NotOwner").replace("&", "§"));
					}
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot lock <on:off>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.LockUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Sells the next extra.N plot-limit tier. With one argument it quotes the price. With confirm
	 * it charges the player and runs the configured ExtendMaxCommand from the console to grant the
	 * permission.
	 */
	public static void extendPlotLimit(Player player, String args[]) {
		if(player.hasPermission("survivalplots.extendmax")) {
			int plotExtNum = 0;
			// plotExtNum is the tier on sale: one above the highest extra.N held for N from 1 to
			// 32, or 1 when none is held. The chain checks from the top, so holding both extra.5
			// and extra.2 gives 6.
			if(player.hasPermission("survivalplots.plotlimits.extra.32")) {
				plotExtNum = 33;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.31")) {
				plotExtNum = 32;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.30")) {
				plotExtNum = 31;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.29")) {
				plotExtNum = 30;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.28")) {
				plotExtNum = 29;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.27")) {
				plotExtNum = 28;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.26")) {
				plotExtNum = 27;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.25")) {
				plotExtNum = 26;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.24")) {
				plotExtNum = 25;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.23")) {
				plotExtNum = 24;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.22")) {
				plotExtNum = 23;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.21")) {
				plotExtNum = 22;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.20")) {
				plotExtNum = 21;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.19")) {
				plotExtNum = 20;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.18")) {
				plotExtNum = 19;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.17")) {
				plotExtNum = 18;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.16")) {
				plotExtNum = 17;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.15")) {
				plotExtNum = 16;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.14")) {
				plotExtNum = 15;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.13")) {
				plotExtNum = 14;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.12")) {
				plotExtNum = 13;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.11")) {
				plotExtNum = 12;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.10")) {
				plotExtNum = 11;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.9")) {
				plotExtNum = 10;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.8")) {
				plotExtNum = 9;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.7")) {
				plotExtNum = 8;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.6")) {
				plotExtNum = 7;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.5")) {
				plotExtNum = 6;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.4")) {
				plotExtNum = 5;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.3")) {
				plotExtNum = 4;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.2")) {
				plotExtNum = 3;
			}
			else if(player.hasPermission("survivalplots.plotlimits.extra.1")) {
				plotExtNum = 2;
			}
			else {
				plotExtNum = 1;
			}
			if(args.length == 1) {
				// extra.33 is the last tier; its holders get ExtendedMax instead of a price.
				if(!player.hasPermission("survivalplots.plotlimits.extra.33")) {
					// Price grows geometrically: the base times the multiplier raised to
					// plotExtNum - 1. With a base of 1000, a multiplier of 1.5 and tier 3, the
					// loop runs twice and gives 1000 * 1.5 * 1.5 = 2250. Tier 1 runs the loop zero
					// times and costs the base.
					double priceMoney = main.getConfig().getInt("SurvivalPlots.Settings.ExtendMaxPlotsForMoneyPrice");
					for(int i = plotExtNum-1; i > 0; i--) {
						priceMoney *= main.getConfig().getDouble("SurvivalPlots.Settings.ExtendMaxPlotsMultiplier");
					}
					// The price is truncated to an int and grouped with %,d. Replacing the commas
					// with spaces turns 1234567 into 1 234 567 where the default locale groups
					// digits with commas.
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ExtendMax").replace("&", "§").replace("{1}", String.format("%,d", (int) priceMoney).replace(',', ' ')));
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ExtendedMax").replace("&", "§"));
				}
			}
			else if(args.length == 2) {
				if(args[1].equalsIgnoreCase("confirm")) {
					double balance = EconomyHandler.eco.getBalance(player);
					// Recomputed the same way as the quote, so the confirm step charges against
					// the figure the one-argument form showed.
					double price = main.getConfig().getInt("SurvivalPlots.Settings.ExtendMaxPlotsForMoneyPrice");
					for(int i = plotExtNum-1; i > 0; i--) {
						price *= main.getConfig().getDouble("SurvivalPlots.Settings.ExtendMaxPlotsMultiplier");
					}
					// The balance is compared with the full double price, but the withdrawal takes
					// the truncated int. A price of 2250.75 therefore requires a balance of
					// 2250.75 and charges 2250.
					if(balance >= price) {
						if(!player.hasPermission("survivalplots.plotlimits.extra.33")) {
							EconomyHandler.eco.withdrawPlayer(player, (int) price);
							// ExtendMaxCommand is a template: {1} becomes the player name and {2}
							// the permission node, for example survivalplots.plotlimits.extra.3
							// for tier 3. The limit formula takes only the largest extra.N held,
							// so after this grant the bonus becomes the new N rather than adding
							// to the old tier.
							main.getServer().dispatchCommand(main.getServer().getConsoleSender(), main.getConfig().getString("SurvivalPlots.Settings.ExtendMaxCommand").replace("{1}", player.getName()).replace("{2}", "survivalplots.plotlimits.extra." + plotExtNum));
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ExtendedSuccessfullyMoney").replace("&", "§").replace("{1}", String.format("%,d", (int) price).replace(',', ' ')));
						}
						else {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ExtendedMax").replace("&", "§"));
						}
					}
					else {
						// The shortfall is truncated to an int. A price of 2250 against a balance
						// of 1000.4 shows 1 249.
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.MissingMoneyExtend").replace("&", "§").replace("{1}", String.format("%,d", (int) (price-balance)).replace(',', ' ')));
					}
					
				}
				else {
					player.sendMessage("§cUsage: /plot extendmax confirm");
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ExtendMaxUsage").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /plot extendmax confirm");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ExtendMaxUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Prints one usage line for each command whose permission the player holds, across the /plot,
	 * /spm and /spa command sets, with descriptions from Localization. havePermission records
	 * whether any line was sent, so a player with none gets a fallback message.
	 */
	public static void getHelp(Player player, String args[]) {
		boolean havePermission = false;
		player.sendMessage("§f============ §6[SurvivalPlots] §f============");
		if(player.hasPermission("survivalplots.claim")) {
			player.sendMessage("§6/plot claim: " + main.getConfig().getString("SurvivalPlots.Localization.ClaimUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.unclaim")) {
			player.sendMessage("§6/plot unclaim: " + main.getConfig().getString("SurvivalPlots.Localization.UnclaimUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.trust")) {
			player.sendMessage("§6/plot trust §e<name>: " + main.getConfig().getString("SurvivalPlots.Localization.TrustUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.untrust")) {
			player.sendMessage("§6/plot untrust §e<name>: " + main.getConfig().getString("SurvivalPlots.Localization.UntrustUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.info")) {
			player.sendMessage("§6/plot info: " + main.getConfig().getString("SurvivalPlots.Localization.InfoUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.sell")) {
			player.sendMessage("§6/plot sell §e<price:false>: " + main.getConfig().getString("SurvivalPlots.Localization.SellUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.buy")) {
			player.sendMessage("§6/plot buy: " + main.getConfig().getString("SurvivalPlots.Localization.BuyUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.list")) {
			player.sendMessage("§6/plot list: " + main.getConfig().getString("SurvivalPlots.Localization.ListUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.list.others")) {
			player.sendMessage("§6/plot list §e<name>: " + main.getConfig().getString("SurvivalPlots.Localization.ListOthersUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.lock")) {
			player.sendMessage("§6/plot lock §e<on:off>: " + main.getConfig().getString("SurvivalPlots.Localization.LockUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.extendmax")) {
			player.sendMessage("§6/plot extendmax: " + main.getConfig().getString("SurvivalPlots.Localization.ExtendMaxUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.mod.setprice")) {
			player.sendMessage("§6/spm setprice §e<price>: " + main.getConfig().getString("SurvivalPlots.Localization.SetPriceUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.mod.setpercentage")) {
			player.sendMessage("§6/spm setpercentage §e<percent>: " + main.getConfig().getString("SurvivalPlots.Localization.SetPercentageUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.mod.sale")) {
			player.sendMessage("§6/spm sale §e<true:false>: " + main.getConfig().getString("SurvivalPlots.Localization.ModSaleUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.mod.purgeplayer")) {
			player.sendMessage("§6/spm purgeplayer §e<name>: " + main.getConfig().getString("SurvivalPlots.Localization.PurgePlayerUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.mod.purgeplot")) {
			player.sendMessage("§6/spm purgeplot: " + main.getConfig().getString("SurvivalPlots.Localization.PurgePlotUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.admin.purgeall")) {
			player.sendMessage("§6/spa purgeall: " + main.getConfig().getString("SurvivalPlots.Localization.PurgeAllUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.admin.claim")) {
			player.sendMessage("§6/spa claim: " + main.getConfig().getString("SurvivalPlots.Localization.ServerClaimUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.admin.unclaim")) {
			player.sendMessage("§6/spa unclaim: " + main.getConfig().getString("SurvivalPlots.Localization.ServerUnclaimUsage").replace("&", "§"));
			havePermission = true;
		}
		if(player.hasPermission("survivalplots.admin.reload")) {
			player.sendMessage("§6/spa reload: " + main.getConfig().getString("SurvivalPlots.Localization.ReloadUsage").replace("&", "§"));
			havePermission = true;
		}
		if(!havePermission) {
			player.sendMessage("§7Sorry, you have no permissions for the plot system.");
		}
	}
	
	/**
	 * Passes the UUID of every offline player whose name matches args[1] to Sequel.purgePlayer.
	 * Only the mod permission is checked; there is no world or ownership check.
	 */
	public static void purgePlayer(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.mod.purgeplayer")) {
			if(args.length == 2) {
				boolean foundPlayer = false;
				for(OfflinePlayer p : main.getServer().getOfflinePlayers()) {
					if(p.getName().equalsIgnoreCase(args[1])) {
						Sequel.purgePlayer(p.getUniqueId().toString());
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerPlotsPurged").replace("&", "§").replace("{1}", p.getName()));
						foundPlayer = true;
					}
				}
				if(!foundPlayer) {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlayerNotFound").replace("&", "§").replace("{1}", args[1]));
				}
			}
			else {
				player.sendMessage("§cUsage: /spm purgeplayer <name>");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PurgePlayerUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Removes the plot record of the chunk underfoot, whoever owns it, and without a main-world
	 * check.
	 */
	public static void purgePlot(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.mod.purgeplot")) {
			if(args.length == 1) {
				Chunk c = player.getLocation().getChunk();
				if(Sequel.plotExist(c.toString())) {
					// Info is fetched before the purge, so the former owner's DisplayName is still
					// available for the PlotPurged message.
					Map<String, String> info = Sequel.getPlotInfo(c.toString());
					Sequel.purgePlot(c.toString());
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotPurged").replace("&", "§").replace("{1}", info.get("DisplayName")));
					info.clear();
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPlotOwner").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /spm purgeplot");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PurgePlotUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Claims the chunk underfoot through Sequel.serverClaim under the caller's UUID and name. An
	 * existing plot is first cleared by running /spm purgeplot as the player, which is why the
	 * purgeplot permission is required in addition to admin.claim.
	 */
	public static void serverClaim(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.admin.claim")) {
			if(player.hasPermission("survivalplots.mod.purgeplot")) {
				if(args.length == 1) {
					if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
						Chunk c = player.getLocation().getChunk();
						if(Sequel.plotExist(c.toString())) {
							player.performCommand("spm purgeplot");
						}
						// Reached whether or not the chunk was a plot before.
						Sequel.serverClaim(c.toString(), player.getUniqueId().toString(), player.getName(), c.getX(), c.getZ());
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ServerClaimedPlot").replace("&", "§"));
					}
					else {
						player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
					}
				}
				else {
					player.sendMessage("§cUsage: /spa claim");
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ServerClaimUsage").replace("&", "§"));
				}
			}
			else {
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Hands the removal to /spm purgeplot run as the player, so that command's own checks and
	 * messages apply. This method itself checks only admin.unclaim, the argument count and the
	 * world.
	 */
	public static void serverUnclaim(Player player, String args[]) {
		if(player.hasPermission("survivalplots.admin.unclaim")) {
			if(args.length == 1) {
				if(player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
					player.performCommand("spm purgeplot");
				}
				else {
					player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.InvalidWorld").replace("&", "§"));
				}
			}
			else {
				player.sendMessage("§cUsage: /spa unclaim");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ServerUnclaimUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
		}
	}
	
	/**
	 * Two-step purge of every plot. A bare call only warns the player and logs the intent. Only a
	 * second call with confirm calls Sequel.purgeAll, logs it and tells every online player. A
	 * denied attempt is logged as well.
	 */
	public static void purgeAllPlots(Player player, String args[]) throws SQLException {
		if(player.hasPermission("survivalplots.admin.purgeall")) {
			if(args.length == 1) {
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PurgeAllconfirm").replace("&", "§"));
				main.getServer().getLogger().info("[SurvivalPlots] " + player.getName() + " is about to purge all plots on the server.");
			}
			else if(args.length == 2 && args[1].equalsIgnoreCase("confirm")) {
				Sequel.purgeAll();
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.AllPlotsPurged").replace("&", "§"));
				main.getServer().getLogger().info("[SurvivalPlots] " + player.getName() + " purged all plots on the server.");
				for(Player p : main.getServer().getOnlinePlayers()) {
					p.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.AllPlotsPurgedBc").replace("&", "§").replace("{1}", player.getName()));
				}
			}
			else {
				player.sendMessage("§cUsage: /spa purgeall");
				player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PurgeAllUsage").replace("&", "§"));
			}
		}
		else {
			player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoPermission").replace("&", "§"));
			main.getServer().getLogger().info("[SurvivalPlots] " + player.getName() + " was denied access to the command.");
		}
	}
	
	/**
	 * Remaining claims: the limit from the same formula as claimPlot, minus the number of non-null
	 * entries in the player's plot list. A null list counts as zero plots. The result can be
	 * negative: a limit of 3 with 5 plots gives -2.
	 */
	public static int youCanClaim(Player player) throws SQLException {
		int plotAmount = 0;
		ArrayList<String> plots = Sequel.getPlotList(player.getUniqueId().toString());
		if(plots != null) {
			for(String plot : plots) {
				if(plot != null) {
					plotAmount+=1;
				}
			}
		}
		int plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Default");
		if(player.hasPermission("survivalplots.plotlimits.vip3")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP3");
		}
		else if(player.hasPermission("survivalplots.plotlimits.vip2")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP2");
		}
		else if(player.hasPermission("survivalplots.plotlimits.vip1")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP1");
		}
		// Same largest-tier-only bonus loop as in claimPlot.
		for(int i = 33; i > 0; i--) {
			if(player.hasPermission("survivalplots.plotlimits.extra." + i)) {
				plotMax += i;
				i = 0;
			}
		}
		if(player.hasPermission("survivalplots.plotlimits.Admin")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Admin");
		}
		return plotMax-plotAmount;
	}
	
	/**
	 * Returns the plot limit alone, computed from permissions and config without any Sequel call,
	 * so unlike youCanClaim it declares no SQLException.
	 */
	public static int getMaxPlotAmount(Player player) {
		int plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Default");
		if(player.hasPermission("survivalplots.plotlimits.vip3")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP3");
		}
		else if(player.hasPermission("survivalplots.plotlimits.vip2")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP2");
		}
		else if(player.hasPermission("survivalplots.plotlimits.vip1")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.VIP1");
		}
		for(int i = 33; i > 0; i--) {
			if(player.hasPermission("survivalplots.plotlimits.extra." + i)) {
				plotMax += i;
				i = 0;
			}
		}
		if(player.hasPermission("survivalplots.plotlimits.Admin")) {
			plotMax = main.getConfig().getInt("SurvivalPlots.PlotLimits.Admin");
		}
		return plotMax;
	}
}
