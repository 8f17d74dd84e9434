/* Stand-in for org.bukkit.Server (Bukkit API, not served here): the host that loads plug-ins from plugin.yml and keeps worlds, players and commands. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final Map<String, World> worlds = new ConcurrentHashMap<>();
	private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());

	/** The server folder holds plugins/NAME/ for each plug-in; every line shown goes to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() { }

			@Override
			public void close() { }
		});
	}

	/** Enables Vault, then every plug-in whose plugin.yml is on the class path, as a server does. */
	@SuppressWarnings("unchecked")
	public void start() throws IOException, ReflectiveOperationException {
		Bukkit.setServer(this);
		load(new Vault(), Map.of("name", "Vault"));
		for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
			Map<String, Object> description;
			try (InputStream in = url.openStream()) {
				description = new Yaml().load(in);
			}
			load((JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance(), description);
		}
	}

	private void load(JavaPlugin plugin, Map<String, Object> description) {
		plugin.init(this, description, new File(folder, "plugins/" + description.get("name")));
		pluginManager.enablePlugin(plugin);
	}

	/** Disables the plug-ins, the last enabled first. */
	public void stop() {
		List<JavaPlugin> plugins = Arrays.asList(pluginManager.getPlugins());
		Collections.reverse(plugins);
		for (JavaPlugin plugin : plugins) {
			pluginManager.disablePlugin(plugin);
		}
	}

	public void print(String line) {
		out.println(line);
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public String getVersion() {
		// Fixed text, whereas Bukkit reports the running server's version.
		return "stand-in server 1.0";
	}

	public int getPort() {
		// Always 25565 here, whereas Bukkit returns the port the server actually listens on.
		return 25565;
	}

	public World getWorld(String name) {
		// Makes a flat world for any name not seen before, whereas Bukkit returns null for a world
		// that is not loaded.
		return worlds.computeIfAbsent(name, World::new);
	}

	/** Joins a player by name, at the spawn of "world" the first time. */
	public Player join(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name, new Location(getWorld("world"), 0, 64, 0)));
	}

	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	/** Every player who has joined is online. */
	public Collection<Player> getOnlinePlayers() {
		synchronized (players) {
			return new ArrayList<>(players.values());
		}
	}

	public OfflinePlayer[] getOfflinePlayers() {
		// Lists only players joined since start, whereas Bukkit also lists players known from
		// earlier runs.
		return getOnlinePlayers().toArray(new OfflinePlayer[0]);
	}

	/** Never null: a player who has not joined since the start has no name here. */
	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		for (Player player : getOnlinePlayers()) {
			if (player.getUniqueId().equals(uuid)) {
				return player;
			}
		}
		return new OfflinePlayer() {
			public String getName() {
				return null;
			}

			public UUID getUniqueId() {
				return uuid;
			}
		};
	}

	private PluginCommand findCommand(String label) {
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			for (PluginCommand command : plugin.getCommands()) {
				if (command.matches(label)) {
					return command;
				}
			}
		}
		return null;
	}

	/** Runs a command line without its slash; the console also reaches the verbs perm and money. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (sender == console && consoleVerb(words[0], args)) {
			return true;
		}
		PluginCommand command = findCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		if (!command.getPlugin().isEnabled()) {
			logger.severe("Cannot execute command '" + words[0] + "': " + command.getPlugin().getName() + " is disabled.");
			return false;
		}
		try {
			return command.getExecutor().onCommand(sender, command, words[0], args);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Unhandled exception executing '" + line + "' in " + command.getPlugin().getName(), t);
			return false;
		}
	}

	public List<String> tabComplete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		PluginCommand command = findCommand(words[0]);
		// An executor that is not a TabExecutor gets an empty list here, whereas Bukkit falls back
		// to the online player names that start with the last word.
		if (command == null || !command.getPlugin().isEnabled() || !(command.getExecutor() instanceof TabExecutor)) {
			return List.of();
		}
		return ((TabExecutor) command.getExecutor()).onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** perm NAME NODE grants a permission; money NAME [AMOUNT] shows or sets a balance. */
	private boolean consoleVerb(String verb, String[] args) {
		Player player = args.length == 0 ? null : getPlayerExact(args[0]);
		if (player == null) {
			return false;
		}
		if (verb.equals("perm") && args.length == 2) {
			player.addPermission(args[1]);
			print("Granted " + args[1] + " to " + args[0]);
			return true;
		}
		if (verb.equals("money")) {
			Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
			if (args.length > 1) {
				double change = Double.parseDouble(args[1]) - economy.getBalance(player);
				if (change > 0) {
					economy.depositPlayer(player, change);
				} else {
					economy.withdrawPlayer(player, -change);
				}
			}
			print(player.getName() + " has " + economy.getBalance(player));
			return true;
		}
		return false;
	}
}
