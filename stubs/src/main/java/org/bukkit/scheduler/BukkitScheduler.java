/* Stand-in for org.bukkit.scheduler.BukkitScheduler (Bukkit API, not served here): tasks run on the main thread by ticks, 20 a second; async tasks off it. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Time advances only through tick(), whose caller runs the due tasks; async tasks start at once on
 * daemon pool threads.
 */
public class BukkitScheduler {
	private static final class Task {
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long due;

		Task(JavaPlugin plugin, Runnable runnable, long due, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final Server server;
	private final List<Task> tasks = new ArrayList<>();
	private final List<Future<?>> running = new ArrayList<>();
	private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "Async task");
		thread.setDaemon(true);
		return thread;
	});
	private long tick;
	private int lastId;

	public BukkitScheduler(Server server) {
		this.server = server;
	}

	public synchronized int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** A period of 0 runs the task once. */
	public synchronized int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		// Bukkit repeats a task with period 0 every tick; here it runs once.
		tasks.add(new Task(plugin, task, tick + Math.max(1, delay), period));
		return ++lastId;
	}

	public synchronized void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		running.add(async.submit(() -> run(plugin, task)));
	}

	public synchronized void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/** One tick: runs on the calling (main) thread each task that has come due. */
	public void tick() {
		List<Task> due = new ArrayList<>();
		synchronized (this) {
			tick++;
			for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
				Task task = it.next();
				if (task.due <= tick) {
					due.add(task);
					if (task.period > 0) {
						task.due += task.period;
					} else {
						it.remove();
					}
				}
			}
		}
		for (Task task : due) {
			run(task.plugin, task.runnable);
		}
	}

	/** Waits until every async task started so far has ended. */
	public void awaitAsync() {
		while (true) {
			Future<?> next;
			synchronized (this) {
				if (running.isEmpty()) {
					return;
				}
				next = running.remove(0);
			}
			try {
				next.get();
			} catch (InterruptedException | ExecutionException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void run(JavaPlugin plugin, Runnable task) {
		try {
			task.run();
		} catch (Throwable t) {
			server.getLogger().log(Level.SEVERE, "Task of " + plugin.getName() + " threw an exception", t);
		}
	}
}
