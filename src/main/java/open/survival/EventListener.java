/*
 * Enforces chunk-based plot protection in one configured world by listening to Bukkit events. Each
 * handler turns the affected chunk's toString() into a plot key, asks Sequel whether that plot
 * exists and who owns it, and cancels the event for players who are neither the owner nor on the
 * plot's trusted list. Permission nodes under survivalplots.bypass widen what a player may do,
 * while Server-owned plots stay closed unless survivalplots.bypass.server is also held. Denial
 * messages come from the plugin config with & turned into § colour codes and are throttled through
 * the shared CommandHandler.msgCooldown collection, which each message-sending branch adds to and
 * a scheduled task empties one second later. Movement between chunks is handled asynchronously and
 * only announces ownership, sale prices and claim help; in every other handler an SQLException
 * reconnects Sequel.c and cancels the event.
 */
package open.survival;

import com.connorlinfoot.actionbarapi2.ActionBarAPI;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One instance serves every handler; settings and messages are read through main.getConfig() at
 * the time of each event rather than being cached in fields.
 */
public class EventListener implements Listener {
	
	/**
	 * The plugin instance, used for config lookups, as the owner of scheduled tasks, and for the
	 * MySQL settings when reconnecting.
	 */
	public CommandHandler main;
	
	public EventListener(CommandHandler instance) {
        // Registers this listener with the server's plugin manager so the @EventHandler methods
        // below start receiving events, then keeps the plugin in main for their config and
        // scheduler calls.
        instance.getServer().getPluginManager().registerEvents(this, instance);
        main = instance;
    }

	/**
	 * Tells a player whose plot they have walked into. On each chunk change in the main world it
	 * looks up both chunks' plots and picks one of several notices. It never cancels the move, the
	 * whole check runs as an asynchronous task, and an SQL failure there is ignored rather than
	 * triggering a reconnect.
	 */
	@EventHandler
	public void onPlayerMove(final PlayerMoveEvent e) {
        BukkitRunnable r = new BukkitRunnable(){
    		@Override
    		public void run(){
    			try {
    				Player player = e.getPlayer();
    				// The world test uses the player's location and matches
    				// SurvivalPlots.Settings.MainWorld ignoring case.
    				if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
    					// Chunks are compared as object references, so moves within one chunk skip
    					// every lookup below.
    					if (e.getFrom().getChunk() != e.getTo().getChunk()) {
    						// Four cases follow: both chunks claimed, only the destination
    						// claimed, only the origin claimed (entering wilderness), and neither
    						// claimed, which shows nothing.
    						if (Sequel.plotExist(e.getTo().getChunk().toString()) && Sequel.plotExist(e.getFrom().getChunk().toString())) {
    							Map<String, String> info = Sequel.getPlotInfo(e.getTo().getChunk().toString());
    							Map<String, String> fromInfo = Sequel.getPlotInfo(e.getFrom().getChunk().toString());
    							// Example: walking from a plot owned by a player UUID into one
    							// owned by Server shows ServerOwned. Server to Server fails this
    							// test and falls to the else branch, where equal owners send no
    							// action bar but the for-sale notice can still appear.
    							if (info.get("Owner").equalsIgnoreCase("Server") && !fromInfo.get("Owner").equalsIgnoreCase("Server")) {
    								ActionBarAPI.sendActionBar(player, main.getConfig().getString("SurvivalPlots.Localization.ServerOwned").replace("&", "§"), 60);
    							} else {
    								// Owner values are compared ignoring case; any change of owner
    								// between two claimed chunks, including from Server to a
    								// player, shows PlayerOwned with {1} filled from DisplayName.
    								if (!info.get("Owner").equalsIgnoreCase(fromInfo.get("Owner"))) {
    									ActionBarAPI.sendActionBar(player, main.getConfig().getString("SurvivalPlots.Localization.PlayerOwned").replace("&", "§").replace("{1}", info.get("DisplayName")), 60);
    								}
    								// ForSale must be the text true, ignoring case; the Price
    								// string is placed into {1} exactly as stored.
    								if (info.get("ForSale").equalsIgnoreCase("true")) {
                                        player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotForSale").replace("&", "§").replace("{1}", String.valueOf(info.get("Price"))));
    								}
    							}
    							info.clear();
    							fromInfo.clear();
    						} else {
    							// Entering a claimed chunk from an unclaimed one always shows an
    							// owner notice, since there is no previous owner to compare with.
    							if (Sequel.plotExist(e.getTo().getChunk().toString())) {
        							Map<String, String> info = Sequel.getPlotInfo(e.getTo().getChunk().toString());
        							if (info.get("Owner").equalsIgnoreCase("Server")) {
        								ActionBarAPI.sendActionBar(player, main.getConfig().getString("SurvivalPlots.Localization.ServerOwned").replace("&", "§"), 60);
        							} else {
        								ActionBarAPI.sendActionBar(player, main.getConfig().getString("SurvivalPlots.Localization.PlayerOwned").replace("&", "§").replace("{1}", info.get("DisplayName")), 60);
        								if (info.get("ForSale").equalsIgnoreCase("true")) {
                                            // In this branch Price passes through Integer.valueOf
                                            // before printing, so a stored 0150 would appear as
                                            // 150.
                                            player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.PlotForSale").replace("&", "§").replace("{1}", String.valueOf(Integer.valueOf(info.get("Price")))));
        								}
        							}
        							info.clear();
    							} else {
    								// Leaving a claimed chunk for an unclaimed one shows the
    								// Wilderness notice and, when SendHelpMessageOnWildness is
    								// true, a claim hint.
    								if (Sequel.plotExist(e.getFrom().getChunk().toString())) {
    									ActionBarAPI.sendActionBar(player, main.getConfig().getString("SurvivalPlots.Localization.Wilderness").replace("&", "§"), 60);
    									if (main.getConfig().getBoolean("SurvivalPlots.Settings.SendHelpMessageOnWildness")) {
    										// A player whose plot count from Sequel is 0 gets
    										// ClaimFirstPlotHelp; anyone else gets ClaimPlotHelp
    										// with {1} set to the configured ClaimPrice string.
    										if (Sequel.getPlotAmount(player.getUniqueId().toString()) == 0) {
        										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimFirstPlotHelp").replace("&", "§"));
    										} else {
    	        								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.ClaimPlotHelp").replace("&", "§").replace("{1}", String.valueOf(main.getConfig().getString("SurvivalPlots.Settings.ClaimPrice"))));
    										}
    									}
    								}
    							}
    						}
    					}
    				}
    			} catch (SQLException e) {
    			}
    		}
    	};
    	// runTaskAsynchronously runs the lookups on a scheduler thread owned by the plugin, so the
    	// database calls are not made while the move event is being handled; the task reads the
    	// event object later from that thread.
    	r.runTaskAsynchronously(main);
	}
	
	/**
	 * Guards block placement in the main world. Without survivalplots.bypass.build, a player may
	 * place only in a chunk they own, in one whose trusted list holds their UUID, or in an
	 * unclaimed chunk when ProtectUnclaimedPlots is false. With the build bypass but without
	 * survivalplots.bypass.server, only Server-owned plots are refused, and holding both bypasses
	 * skips every check. The placed block decides the chunk, while the world test uses the
	 * player's location.
	 */
	@EventHandler
	public void onBlockPlace(final BlockPlaceEvent e) {
		Player player = e.getPlayer();
		Chunk c = e.getBlock().getChunk();
		// Set by the trusted-list scan and read after it ends; starting false means an empty
		// trusted list denies.
		boolean playerFound = false;
		try {
			// Every protection check below sits inside this test, so placements in other worlds
			// pass untouched.
			if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				if (!player.hasPermission("survivalplots.bypass.build")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						// Owner holds a UUID string or Server; comparing it with the player's UUID
						// ignores case, and an owner never needs to be on their own trusted list.
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							// The scan does not stop on a match and skips null entries. Example: a
							// trusted list of [null, the player's UUID] sets playerFound on the
							// second entry, and the placement goes ahead.
							for (String trusted : Sequel.getTrustedList(c.toString())) {
								if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
									playerFound = true;
								}
							}
							if (!playerFound) {
								// A refusal always cancels; the cooldown only controls the
								// message. A player already in the shared msgCooldown, put there
								// by any handler in this class, is refused silently, so repeated
								// attempts within the window produce one message.
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBuild").replace("&", "§"));
									e.setCancelled(true);
									// The entry is added before the removal is scheduled, so a
									// second event in the same tick already finds it.
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									// A main-thread task removes the entry 20 ticks later, which
									// is one second at the normal rate of 20 ticks per second.
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
						info.clear();
					} else {
						// An unclaimed chunk is open to everyone unless ProtectUnclaimedPlots is
						// true, in which case it is closed to all players without the build
						// bypass.
						if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBuild").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
					}
				} else if (!player.hasPermission("survivalplots.bypass.server")) {
					// Reached only by players who hold survivalplots.bypass.build but not
					// survivalplots.bypass.server; they may build in any player's plot and in
					// unclaimed chunks, and are stopped only where Owner is Server.
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						// Server, matched ignoring case, marks a server plot; plots with any other
						// owner stay open to this player.
						if (info.get("Owner").equalsIgnoreCase("Server")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoServer").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
						info.clear();
					}
				}
			}
		} catch (SQLException ex) {
			// Any SQL failure first closes Sequel.c and puts a new connection there, then cancels
			// the event, whether or not the reconnect worked. A database outage therefore denies
			// the action rather than allowing it. The other handlers end the same way.
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				// When the reconnect fails, the assignment never happens and the closed previous
				// connection stays in Sequel.c.
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Mirrors onBlockPlace for breaking blocks: the same owner, trusted-list, unclaimed-chunk and
	 * Server-plot rules, but keyed on survivalplots.bypass.break and answered with NoBreak. Break
	 * and build bypasses are checked separately, so a player holding only one of them is still
	 * restricted by the other handler.
	 */
	@EventHandler
	public void onBlockBreak(final BlockBreakEvent e) {
		Player player = e.getPlayer();
		Chunk c = e.getBlock().getChunk();
		boolean playerFound = false;
		try {
			if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				if (!player.hasPermission("survivalplots.bypass.break")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							for (String trusted : Sequel.getTrustedList(c.toString())) {
								if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
									playerFound = true;
								}
							}
							if (!playerFound) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBreak").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
						info.clear();
					} else {
						if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBreak").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
					}
				} else if (!player.hasPermission("survivalplots.bypass.server")) {
					// Break bypass without server bypass leaves only Server-owned plots closed.
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (info.get("Owner").equalsIgnoreCase("Server")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoServer").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
						info.clear();
					}
				}
			}
		} catch (SQLException ex) {
			// Same recovery as in onBlockPlace: put a new connection in place, then cancel the
			// break whether or not the reconnect worked.
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Applies the block-placement rules to hanging entities, using survivalplots.bypass.build and
	 * the NoBuild message.
	 */
	@EventHandler
	public void onFramePlace(final HangingPlaceEvent e) {
		Player player = e.getPlayer();
		// The plot is the chunk holding the hanging entity's location, not the chunk the player
		// stands in.
		Chunk c = e.getEntity().getLocation().getChunk();
		boolean playerFound = false;
		try {
			if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				if (!player.hasPermission("survivalplots.bypass.build")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							for (String trusted : Sequel.getTrustedList(c.toString())) {
								if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
									playerFound = true;
								}
							}
							if (!playerFound) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBuild").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
						info.clear();
					} else {
						if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBuild").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
					}
				} else if (!player.hasPermission("survivalplots.bypass.server")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (info.get("Owner").equalsIgnoreCase("Server")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoServer").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
						info.clear();
					}
				}
			}
		} catch (SQLException ex) {
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Applies the block-break rules when an entity removes a hanging entity, using
	 * survivalplots.bypass.break and NoBreak.
	 */
	@EventHandler
	public void onFrameBreak(final HangingBreakByEntityEvent e) {
		// The remover is kept only as an Entity, and its world, permissions, UUID and messages are
		// used directly, so whatever entity the event names as remover is measured against the
		// owner and trusted list the same way a player is.
		Entity player = e.getRemover();
		Chunk c = e.getEntity().getLocation().getChunk();
		boolean playerFound = false;
		try {
			if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				if (!player.hasPermission("survivalplots.bypass.break")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							for (String trusted : Sequel.getTrustedList(c.toString())) {
								if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
									playerFound = true;
								}
							}
							if (!playerFound) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBreak").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
						info.clear();
					} else {
						if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBreak").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
					}
				} else if (!player.hasPermission("survivalplots.bypass.server")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (info.get("Owner").equalsIgnoreCase("Server")) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoServer").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
						info.clear();
					}
				}
			}
		} catch (SQLException ex) {
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Guards filling a bucket with the build permission and the NoBucketFill message; the plot is
	 * the chunk of the clicked block.
	 */
	@EventHandler
	public void onBucketFill(final PlayerBucketFillEvent e) {
		Player player = e.getPlayer();
		Chunk c;
		boolean playerFound = false;
		try {
			if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				// When the event reports no clicked block, nothing is checked and the fill goes
				// ahead.
				if (e.getBlockClicked() != null) {
					// c is assigned only inside this null check, so every later use has a chunk.
					c = e.getBlockClicked().getChunk();
					if (!player.hasPermission("survivalplots.bypass.build")) {
						if (Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								for (String trusted : Sequel.getTrustedList(c.toString())) {
									if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
										playerFound = true;
									}
								}
								if (!playerFound) {
									if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBucketFill").replace("&", "§"));
										e.setCancelled(true);
										CommandHandler.msgCooldown.add(player.getUniqueId().toString());
										Runnable myRunnable = new Runnable() {
											@Override
											public void run() {
												CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
											}
										};
										Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
									} else {
										e.setCancelled(true);
									}
								}
							}
							info.clear();
						} else {
							if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBucketFill").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
					} else if (!player.hasPermission("survivalplots.bypass.server")) {
						if (Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if (info.get("Owner").equalsIgnoreCase("Server")) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoServer").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
							info.clear();
						}
					}
				}
			}
		} catch (SQLException ex) {
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Same checks as onBucketFill for emptying a bucket, answered with NoBucketEmpty;
	 * survivalplots.bypass.build covers both directions.
	 */
	@EventHandler
	public void onBucketEmpty(final PlayerBucketEmptyEvent e) {
		Player player = e.getPlayer();
		Chunk c;
		boolean playerFound = false;
		try {
			if (player.getLocation().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				if (e.getBlockClicked() != null) {
					c = e.getBlockClicked().getChunk();
					if (!player.hasPermission("survivalplots.bypass.build")) {
						if (Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								for (String trusted : Sequel.getTrustedList(c.toString())) {
									if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
										playerFound = true;
									}
								}
								if (!playerFound) {
									if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBucketEmpty").replace("&", "§"));
										e.setCancelled(true);
										CommandHandler.msgCooldown.add(player.getUniqueId().toString());
										Runnable myRunnable = new Runnable() {
											@Override
											public void run() {
												CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
											}
										};
										Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
									} else {
										e.setCancelled(true);
									}
								}
							}
							info.clear();
						} else {
							if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBucketEmpty").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
					} else if (!player.hasPermission("survivalplots.bypass.server")) {
						if (Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if (info.get("Owner").equalsIgnoreCase("Server")) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoServer").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
							info.clear();
						}
					}
				}
			}
		} catch (SQLException ex) {
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Handles three kinds of block interaction: stepping on blocks (physical actions),
	 * right-clicking configured block types, and right-clicking a block while holding an armor
	 * stand. The physical checks apply only in the main world, but the right-click checks sit
	 * outside that test and run in every world. Farmland trampling is skipped with the break
	 * bypass, everything else with survivalplots.bypass.interact. The two right-click checks are
	 * independent, so one event can pass through both.
	 */
	@EventHandler
	public void onInteract(final PlayerInteractEvent e) {
		Player player = e.getPlayer();
		Chunk c;
		boolean playerFound = false;
		try {
			// Covers only the physical branches; the right-click section starts after this block
			// closes.
			if (player.getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
				// Farmland trampling. In unclaimed chunks it is blocked only while
				// ProtectUnclaimedPlots is true, and for anyone lacking survivalplots.bypass.break.
				if (e.getAction() == Action.PHYSICAL && e.getClickedBlock().getType() == Material.FARMLAND) {
					c = e.getClickedBlock().getChunk();
					if (!Sequel.plotExist(c.toString())) {
						if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots") && !player.hasPermission("survivalplots.bypass.break")) {
							e.setCancelled(true);
						}
					} else if (!player.hasPermission("survivalplots.bypass.break")) {
						// In a claimed chunk, trampling is blocked for non-owners lacking
						// survivalplots.bypass.break. The trusted list is not consulted and no
						// message is sent.
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							e.setCancelled(true);
						}
						info.clear();
					}
				} else if (e.getAction() == Action.PHYSICAL && e.getClickedBlock().getType() != null &&
						main.getConfig().getStringList("SurvivalPlots.Protection.Physical").contains(e.getClickedBlock().getType().toString()) &&
						!player.hasPermission("survivalplots.bypass.interact")) {
					// Physical actions on block types listed in SurvivalPlots.Protection.Physical,
					// matched by material name, are refused silently for players without the
					// interact bypass; unclaimed chunks stay open here whatever
					// ProtectUnclaimedPlots says.
					c = e.getClickedBlock().getChunk();
					// playerFound is reset before each scan because several scans in this method
					// share the one variable.
					playerFound = false;
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							// Locked must be exactly the text 0 for the trusted list to count; any
							// other value refuses every non-owner. Example: Locked = 1 with the
							// player on the trusted list still cancels.
							if (info.get("Locked").equalsIgnoreCase("0")) {
								for (String trusted : Sequel.getTrustedList(c.toString())) {
									if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
										playerFound = true;
									}
								}
								if (!playerFound) {
									e.setCancelled(true);
								}
							} else {
								// Locked plot: the physical action is refused for every non-owner,
								// with no message.
								e.setCancelled(true);
							}
						}
						info.clear();
					}
				}
			}
			// Runs after the main-world block and therefore in any world.
			if (!player.hasPermission("survivalplots.bypass.interact")) {
				// Both right-click branches sit inside this null check, so their getClickedBlock()
				// calls always have a block.
				if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null) {
					// Only block types listed in SurvivalPlots.Protection.RightClick, matched by
					// material name, are checked; in unclaimed chunks they stay usable because
					// this branch has no ProtectUnclaimedPlots test.
					if (main.getConfig().getStringList("SurvivalPlots.Protection.RightClick").contains(e.getClickedBlock().getType().toString())) {
						c = e.getClickedBlock().getChunk();
						playerFound = false;
						if (Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								// Locked equal to 0 lets trusted players through; otherwise the
								// else branch refuses every non-owner.
								if (info.get("Locked").equalsIgnoreCase("0")) {
									for (String trusted : Sequel.getTrustedList(c.toString())) {
										if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
											playerFound = true;
										}
									}
									if (!playerFound) {
										if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBlockInteract").replace("&", "§"));
											e.setCancelled(true);
											CommandHandler.msgCooldown.add(player.getUniqueId().toString());
											Runnable myRunnable = new Runnable() {
												@Override
												public void run() {
													CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
												}
											};
											Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
										} else {
											e.setCancelled(true);
										}
									}
								} else {
									// Locked plot: trust is not consulted, and every non-owner
									// gets NoBlockInteract and a cancel.
									if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoBlockInteract").replace("&", "§"));
										e.setCancelled(true);
										CommandHandler.msgCooldown.add(player.getUniqueId().toString());
										Runnable myRunnable = new Runnable() {
											@Override
											public void run() {
												CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
											}
										};
										Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
									} else {
										e.setCancelled(true);
									}
								}
							}
							info.clear();
						}
					}
					// Checked even when the clicked block was also a listed type; if the first
					// branch already refused, its cooldown entry makes this branch cancel
					// silently.
					if (e.getAction() == Action.RIGHT_CLICK_BLOCK && player.getInventory().getItemInHand() != null &&
							player.getInventory().getItemInHand().getType() == Material.ARMOR_STAND) {
						// The plot is the chunk of the clicked block.
						c = e.getClickedBlock().getChunk();
						playerFound = false;
						if (Sequel.plotExist(c.toString())) {
							Map<String, String> info = Sequel.getPlotInfo(c.toString());
							if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
								if (info.get("Locked").equalsIgnoreCase("0")) {
									for (String trusted : Sequel.getTrustedList(c.toString())) {
										if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
											playerFound = true;
										}
									}
									if (!playerFound) {
										if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
											player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoArmorStandPlace").replace("&", "§"));
											e.setCancelled(true);
											CommandHandler.msgCooldown.add(player.getUniqueId().toString());
											Runnable myRunnable = new Runnable() {
												@Override
												public void run() {
													CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
												}
											};
											Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
										} else {
											e.setCancelled(true);
										}
									}
								} else {
									if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
										player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoArmorStandPlace").replace("&", "§"));
										e.setCancelled(true);
										CommandHandler.msgCooldown.add(player.getUniqueId().toString());
										Runnable myRunnable = new Runnable() {
											@Override
											public void run() {
												CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
											}
										};
										Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
									} else {
										e.setCancelled(true);
									}
								}
							}
							info.clear();
						} else {
							// Unlike the listed-block branch, placing an armor stand in an
							// unclaimed chunk is refused when ProtectUnclaimedPlots is true.
							if (main.getConfig().getBoolean("SurvivalPlots.Settings.ProtectUnclaimedPlots")) {
								if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
									player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoArmorStandPlace").replace("&", "§"));
									e.setCancelled(true);
									CommandHandler.msgCooldown.add(player.getUniqueId().toString());
									Runnable myRunnable = new Runnable() {
										@Override
										public void run() {
											CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
										}
									};
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
								} else {
									e.setCancelled(true);
								}
							}
						}
					}
				}
			}
		} catch (SQLException ex) {
			// Same recovery as in onBlockPlace; the interaction is cancelled whichever branch was
			// running.
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			e.setCancelled(true);
		}
	}
	
	/**
	 * Stops blocks that the event reports moving from one chunk to another, such as flowing
	 * liquids, from crossing a plot boundary. Claimed into unclaimed is cancelled, unclaimed into
	 * unclaimed is allowed, unclaimed into claimed is cancelled, and claimed into claimed is
	 * allowed only when the Owner values match. There is no world test, so this runs in every
	 * world.
	 */
	@EventHandler
	public void onBlockFromTo(final BlockFromToEvent e) {
		try {
			// Moves within one chunk (the same Chunk object) need no lookup.
			if (e.getBlock().getChunk() != e.getToBlock().getChunk()) {
				if (!Sequel.plotExist(e.getToBlock().getChunk().toString())) {
					// Target unclaimed: refused only when the source is claimed, so flow leaving a
					// plot is held back while flow across wilderness continues.
					if (Sequel.plotExist(e.getBlock().getChunk().toString())) {
						e.setCancelled(true);
					}
				} else {
					// Both ends claimed: the Owner values are compared ignoring case, so flow
					// between two plots of the same owner, or between two Server plots, is kept.
					if (Sequel.plotExist(e.getBlock().getChunk().toString())) {
						Map<String, String> info = Sequel.getPlotInfo(e.getBlock().getChunk().toString());
						Map<String, String> toInfo = Sequel.getPlotInfo(e.getToBlock().getChunk().toString());
						if (!info.get("Owner").equalsIgnoreCase(toInfo.get("Owner"))) {
							e.setCancelled(true);
						}
						info.clear();
						toInfo.clear();
					} else {
						// Source unclaimed and target claimed: always refused, which keeps outside
						// flow out of plots.
						e.setCancelled(true);
					}
				}
			}
		} catch (SQLException ex) {
			try {
				Sequel.c.close();
				Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
				main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
				main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
				"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			// An SQL failure cancels the move; a NullPointerException anywhere in the checks is
			// caught below and leaves the event as it was.
			e.setCancelled(true);
		} catch (NullPointerException ex2) {
		}
	}
	
	/**
	 * Protects entities in claimed chunks from direct attacks by players without
	 * survivalplots.bypass.interact, using the victim's chunk as the plot. Players are never
	 * shielded: hits on another Player pass, as do hits in unclaimed chunks, damage from
	 * non-player damagers, and causes other than ENTITY_ATTACK.
	 */
	@EventHandler
	public void onMobDamage(final EntityDamageEvent e) {
		if (e.getEntity().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
			try {
				// Only damage with a damager is examined; plain EntityDamageEvent instances, such
				// as fall damage, pass untouched.
				if (e instanceof EntityDamageByEntityEvent) {
					if (((EntityDamageByEntityEvent) e).getDamager() instanceof Player) {
						Entity player = ((EntityDamageByEntityEvent) e).getDamager();
						Chunk c = e.getEntity().getLocation().getChunk();
						boolean playerFound = false;
						if (!player.hasPermission("survivalplots.bypass.interact")) {
							// Only direct attacks count; other causes reported with a player
							// damager pass.
							if (e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
								if (Sequel.plotExist(c.toString())) {
									Map<String, String> info = Sequel.getPlotInfo(c.toString());
									if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
										// As in onInteract, Locked equal to 0 lets trusted players
										// through, and any other value refuses every non-owner.
										if (info.get("Locked").equalsIgnoreCase("0")) {
											for (String trusted : Sequel.getTrustedList(c.toString())) {
												if (trusted != null && trusted.equalsIgnoreCase(player.getUniqueId().toString())) {
													playerFound = true;
												}
											}
											if (!playerFound && !(e.getEntity() instanceof Player)) {
												if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
													player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoEntityInteract").replace("&", "§"));
													e.setCancelled(true);
													CommandHandler.msgCooldown.add(player.getUniqueId().toString());
													Runnable myRunnable = new Runnable() {
														@Override
														public void run() {
															CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
														}
													};
													Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
												} else {
													e.setCancelled(true);
												}
											}
										} else {
											// Locked plot: every non-owner is refused, but still
											// only when the victim is not a Player.
											if (!(e.getEntity() instanceof Player)) {
												if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
													player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoEntityInteract").replace("&", "§"));
													e.setCancelled(true);
													CommandHandler.msgCooldown.add(player.getUniqueId().toString());
													Runnable myRunnable = new Runnable() {
														@Override
														public void run() {
															CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
														}
													};
													Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
												} else {
													e.setCancelled(true);
												}
											}
										}
									}
									info.clear();
								}
							}
						}
					}
				}
			} catch (SQLException ex) {
				// This reconnect path sits inside the world test, so it only runs for damage in
				// the main world.
				try {
					Sequel.c.close();
					Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
					main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
					main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
					"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
				} catch (SQLException ex2) {
					ex2.printStackTrace();
				}
				e.setCancelled(true);
			}
		}
	}
	
	/**
	 * Refuses entity interactions, answered with NoArmorStandInteract, to players without
	 * survivalplots.bypass.interact unless they own the chunk they stand in. Neither the trusted
	 * list nor Locked is consulted, and an unclaimed chunk is refused regardless of
	 * ProtectUnclaimedPlots, so outside their own plots such players cannot complete this
	 * interaction at all.
	 */
	@EventHandler
	public void onMobInteract(final PlayerInteractAtEntityEvent e) {
		Player player = e.getPlayer();
		// The plot comes from the player's own position, not the clicked entity's, so a player
		// standing in their own plot is allowed even when the entity is across a chunk boundary.
		Chunk c = e.getPlayer().getLocation().getChunk();
		if (e.getPlayer().getWorld().getName().equalsIgnoreCase(main.getConfig().getString("SurvivalPlots.Settings.MainWorld"))) {
			try {
				if (!player.hasPermission("survivalplots.bypass.interact")) {
					if (Sequel.plotExist(c.toString())) {
						Map<String, String> info = Sequel.getPlotInfo(c.toString());
						if (!info.get("Owner").equalsIgnoreCase(player.getUniqueId().toString())) {
							if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
								player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoArmorStandInteract").replace("&", "§"));
								e.setCancelled(true);
								CommandHandler.msgCooldown.add(player.getUniqueId().toString());
								Runnable myRunnable = new Runnable() {
									@Override
									public void run() {
										CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
									}
								};
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
							} else {
								e.setCancelled(true);
							}
						}
						info.clear();
					} else {
						// Unclaimed chunk: refused for every player who reaches this point.
						if (!CommandHandler.msgCooldown.contains(player.getUniqueId().toString())) {
							player.sendMessage(main.getConfig().getString("SurvivalPlots.Localization.NoArmorStandInteract").replace("&", "§"));
							e.setCancelled(true);
							CommandHandler.msgCooldown.add(player.getUniqueId().toString());
							Runnable myRunnable = new Runnable() {
								@Override
								public void run() {
									CommandHandler.msgCooldown.remove(player.getUniqueId().toString());
								}
							};
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, myRunnable, 20L);
						} else {
							e.setCancelled(true);
						}
					}
				}
			} catch (SQLException ex) {
				// Same reconnect-and-cancel path as the other handlers, again limited to the main
				// world.
				try {
					Sequel.c.close();
					Sequel.c = DriverManager.getConnection("jdbc:mysql://" +
					main.getConfig().getString("SurvivalPlots.MySQL.Host") + "/" +
					main.getConfig().getString("SurvivalPlots.MySQL.Database") + "?" +
					"user=" + main.getConfig().getString("SurvivalPlots.MySQL.User") + "&password=" + main.getConfig().getString("SurvivalPlots.MySQL.Pass"));			
				} catch (SQLException ex2) {
					ex2.printStackTrace();
				}
				e.setCancelled(true);
			}
		}
	}
}
