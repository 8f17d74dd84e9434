/* Stand-in for org.bukkit.plugin.ServicesManager (Bukkit API, not served here): providers by service class. */
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> registrations = new ConcurrentHashMap<>();

	public <T> void register(Class<T> service, T provider, JavaPlugin plugin) {
		registrations.put(service, new RegisteredServiceProvider<>(provider));
	}

	/** Null when no plug-in provides the service. */
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) registrations.get(service);
	}
}
