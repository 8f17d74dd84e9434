/* Stand-in server's console (the host's part, not Bukkit API): starts the server in the working directory and takes one verb a line. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

public class Console {
	/** The ticks a server spends starting, about 2.5 seconds, before anyone can join it. */
	private static final int STARTUP_TICKS = 50;

	private final Server server;
	private final Map<Integer, Entity> entities = new TreeMap<>();
	private boolean running = true;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		Console console = new Console(new Server(new File("."), out));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				out.println("Console input failed: " + e);
			}
			lines.add("stop");
		}, "Console reader");
		reader.setDaemon(true);
		reader.start();
		console.server.start();
		long nextTick = System.currentTimeMillis() + 50;
		int ticks = 0;
		while (console.running) {
			// Lines typed during the first STARTUP_TICKS wait for them, as players cannot join a server that is still starting.
			String line = ticks < STARTUP_TICKS ? null : lines.poll(Math.max(1, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line != null) {
				console.execute(line);
			}
			if (System.currentTimeMillis() >= nextTick) {
				console.server.getScheduler().tick();
				nextTick += 50;
				if (++ticks == STARTUP_TICKS) {
					out.println("Done: the server takes console lines now.");
				}
			} else if (line == null) {
				Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
			}
		}
	}

	public Server getServer() {
		return server;
	}

	/** Runs one line; async tasks it started have ended when this returns. */
	public void execute(String line) {
		try {
			run(line.stripLeading());
		} catch (RuntimeException e) {
			server.print("Cannot run '" + line + "': " + e);
		}
		server.getScheduler().awaitAsync();
	}

	private void run(String line) {
		String[] w = line.split(" +");
		switch (w[0]) {
		case "":
			return;
		case "join":
			server.join(w[1]);
			server.print(w[1] + " joined the game");
			return;
		case "spawn":
			spawn(new Entity(w[1].toUpperCase(), UUID.randomUUID(), location(server.getWorld("world"), w, 2)));
			return;
		case "flow":
			World world = server.getWorld("world");
			fire(new BlockFromToEvent(location(world, w, 1).getBlock(), location(world, w, 4).getBlock()));
			return;
		case "block":
			server.print(location(server.getWorld(w.length > 4 ? w[4] : "world"), w, 1).getBlock().toString());
			return;
		case "wait":
			for (int i = Integer.parseInt(w[1]); i > 0; i--) {
				server.getScheduler().tick();
			}
			return;
		case "stop":
			server.stop();
			running = false;
			return;
		default:
		}
		Player player = server.getPlayerExact(w[0]);
		if (player == null || w.length < 2) {
			server.dispatchCommand(server.getConsoleSender(), line);
		} else if (w[1].startsWith("/")) {
			player.performCommand(line.substring(line.indexOf('/') + 1));
		} else {
			playerVerb(player, w, line);
		}
	}

	private void playerVerb(Player player, String[] w, String line) {
		World world = player.getWorld();
		switch (w[1]) {
		case "tab":
			server.print(server.tabComplete(player, line.substring(line.indexOf('/') + 1)).toString());
			return;
		case "tp":
			Location to = location(w.length > 5 ? server.getWorld(w[5]) : world, w, 2);
			// In this console, a teleport fires PlayerMoveEvent; in Bukkit a teleport fires
			// PlayerTeleportEvent instead.
			if (!fire(new PlayerMoveEvent(player, player.getLocation(), to))) {
				player.teleport(to);
			}
			return;
		case "place":
			Block placed = location(world, w, 2).getBlock();
			if (!fire(new BlockPlaceEvent(placed, player))) {
				placed.setType(Material.valueOf(w[5].toUpperCase()));
			}
			return;
		case "break":
			Block broken = location(world, w, 2).getBlock();
			if (!fire(new BlockBreakEvent(broken, player))) {
				broken.setType(Material.AIR);
			}
			return;
		case "fill":
			Block filled = location(world, w, 2).getBlock();
			if (!fire(new PlayerBucketFillEvent(player, filled))) {
				filled.setType(Material.AIR);
			}
			return;
		case "empty":
			Block emptied = location(world, w, 2).getBlock();
			if (!fire(new PlayerBucketEmptyEvent(player, emptied))) {
				emptied.setType(Material.WATER);
			}
			return;
		case "hang":
			Entity hanging = new Entity("ITEM_FRAME", UUID.randomUUID(), location(world, w, 2));
			if (!fire(new HangingPlaceEvent(hanging, player))) {
				spawn(hanging);
			}
			return;
		case "unhang":
			fire(new HangingBreakByEntityEvent(new Entity("ITEM_FRAME", UUID.randomUUID(), location(world, w, 2)), player));
			return;
		case "use":
			fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, location(world, w, 2).getBlock()));
			return;
		case "step":
			fire(new PlayerInteractEvent(player, Action.PHYSICAL, location(world, w, 2).getBlock()));
			return;
		case "hold":
			player.getInventory().setItemInHand(new ItemStack(Material.valueOf(w[2].toUpperCase())));
			return;
		case "hit":
			fire(new EntityDamageByEntityEvent(player, target(w[2]), DamageCause.ENTITY_ATTACK));
			return;
		case "touch":
			fire(new PlayerInteractAtEntityEvent(player, target(w[2])));
			return;
		case "click":
			if (player.getOpenInventory() == null) {
				server.print(player.getName() + " has no inventory open");
			} else {
				fire(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(w[2])));
			}
			return;
		default:
			server.print("Unknown verb: " + String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
		}
	}

	/** Calls the event, lets the async tasks it started end before its outcome takes effect, and prints whether it was cancelled. */
	private boolean fire(Event event) {
		server.getPluginManager().callEvent(event);
		server.getScheduler().awaitAsync();
		server.print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " allowed"));
		return event.isCancelled();
	}

	private void spawn(Entity entity) {
		entities.put(entities.size() + 1, entity);
		server.print("Spawned " + entity.getType() + " with id " + entities.size());
	}

	/** A spawned entity by its id, or a player by name. */
	private Entity target(String idOrName) {
		Player player = server.getPlayerExact(idOrName);
		return player != null ? player : entities.get(Integer.parseInt(idOrName));
	}

	private static Location location(World world, String[] w, int from) {
		return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
	}
}
