package open.survival;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The stand-in server with the plug-in loaded from plugin.yml, in a new server folder, against
 * the survivalplots_test database, whose tables are dropped first.
 */
class TestServer implements AutoCloseable {
	final File folder;
	final Console console;
	/** What the start printed. */
	final String startLog;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Settings are pairs of a config path and a value, written to config.yml before the start. */
	private TestServer(Object... settings) throws Exception {
		folder = Files.createTempDirectory("survivalplots").toFile();
		FileConfiguration config = new FileConfiguration(new File(folder, "plugins/SurvivalPlots/config.yml"), null);
		config.set("SurvivalPlots.MySQL.Database", "survivalplots_test");
		for (int i = 0; i < settings.length; i += 2) {
			config.set((String) settings[i], settings[i + 1]);
		}
		config.save();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/?user=root&password="); Statement s = c.createStatement()) {
			s.execute("CREATE DATABASE IF NOT EXISTS survivalplots_test");
			s.execute("DROP TABLE IF EXISTS survivalplots_test.survivalplots_main, survivalplots_test.survivalplots_trusted");
		}
		CommandHandler.msgCooldown.clear();
		EconomyHandler.eco = null;
		console = new Console(new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8)));
		console.getServer().start();
		startLog = out.toString(StandardCharsets.UTF_8);
	}

	/** Started, without waiting for the Vault hook. */
	static TestServer load(Object... settings) throws Exception {
		return new TestServer(settings);
	}

	/** Started, with Vault hooked after 50 ticks. */
	static TestServer start(Object... settings) throws Exception {
		TestServer server = new TestServer(settings);
		server.run("wait 50");
		return server;
	}

	/** Joins a player and grants the given survivalplots.* nodes. */
	void join(String name, String... nodes) {
		run("join " + name);
		for (String node : nodes) {
			run("perm " + name + " survivalplots." + node);
		}
	}

	/** Runs console lines and gives what they printed. */
	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.execute(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Runs SQL on the test database and gives the rows it returns, one a line, columns split by spaces. */
	static String query(String sql) throws SQLException {
		StringBuilder rows = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/survivalplots_test?user=root&password="); Statement s = c.createStatement()) {
			ResultSet rs = s.execute(sql) ? s.getResultSet() : null;
			while (rs != null && rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					rows.append(i > 1 ? " " : "").append(rs.getString(i));
				}
				rows.append('\n');
			}
		}
		return rows.toString();
	}

	@Override
	public void close() throws SQLException {
		console.execute("stop");
	}
}
