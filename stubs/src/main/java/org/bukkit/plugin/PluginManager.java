/* Stand-in for org.bukkit.plugin.PluginManager (Bukkit API, not served here): enables and disables plug-ins and delivers their events. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps plug-ins by name and handlers in registration order; disabling drops a plug-in's handlers
 * and sync tasks.
 */
public class PluginManager {
	private record Handler(JavaPlugin plugin, Listener listener, Method method) { }

	private final Server server;
	private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public JavaPlugin[] getPlugins() {
		return plugins.values().toArray(new JavaPlugin[0]);
	}

	public boolean isPluginEnabled(String name) {
		return plugins.containsKey(name) && plugins.get(name).isEnabled();
	}

	/** An exception from onEnable is logged and leaves the plug-in disabled. */
	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getName());
		plugin.setEnabled(true);
		try {
			plugin.onEnable();
		} catch (Throwable t) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
			disablePlugin(plugin);
		}
	}

	/** Calls onDisable and stops the plug-in's listeners and tasks; its commands no longer run. */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin == null || !plugin.isEnabled()) {
			return;
		}
		plugin.setEnabled(false);
		try {
			plugin.onDisable();
		} catch (Throwable t) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
		}
		handlers.removeIf(handler -> handler.plugin() == plugin);
		server.getScheduler().cancelTasks(plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		if (!plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		}
		for (Method method : listener.getClass().getMethods()) {
			// Only public methods are taken, and EventPriority and ignoreCancelled are ignored;
			// Bukkit also takes the listener class's non-public handlers, orders calls by priority
			// and skips cancelled events for ignoreCancelled handlers.
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/** Reaches every handler whose parameter type the event is an instance of. */
	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (InvocationTargetException e) {
					server.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
