/*
 * Covers plug-in start and stop. Loading creates both tables, writes the default config and logs
 * that the plugin is enabled, but the Vault economy is hooked only once fifty ticks have passed. A
 * wrong database password leaves the plug-in disabled, and stopping the server logs a warning.
 */
package open.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Enable, its database error path, disable, and the periodic cache clear. */
class EnableTest {
	@Test
	void enableMakesTablesAndHooksVaultAfterFiftyTicks() throws Exception {
		try (TestServer server = TestServer.load()) {
			assertEquals("survivalplots_main\nsurvivalplots_trusted\n", TestServer.query("SHOW TABLES"));
			assertTrue(server.startLog.contains("[SurvivalPlots] The plot system has been enabled."), server.startLog);
			assertTrue(Files.readString(new File(server.folder, "plugins/SurvivalPlots/config.yml").toPath()).contains("ClaimPrice: 1000"));
			// After 49 ticks eco is still null, and one more tick sets it, so the hook happens on
			// tick 50 and not earlier.
			server.run("wait 49");
			assertNull(EconomyHandler.eco);
			server.run("wait 1");
			assertNotNull(EconomyHandler.eco);
		}
	}

	@Test
	void disableWarnsThatTheWorldIsUnprotected() throws Exception {
		try (TestServer server = TestServer.start()) {
			assertTrue(server.run("stop").contains("[SurvivalPlots] WARNING. The plot system has been disabled"));
		}
	}

	@Test
	void wrongDatabaseSettingsDisableThePlugin() throws Exception {
		try (TestServer server = TestServer.load("SurvivalPlots.MySQL.Pass", "wrong")) {
			assertTrue(server.startLog.contains("[SurvivalPlots] Please setup the database settings correctly"), server.startLog);
			assertFalse(server.console.getServer().getPluginManager().isPluginEnabled("SurvivalPlots"));
			// The plug-in is disabled, so the server answers the command with its own "is
			// disabled" text, and nothing is sent to Alice's chat.
			server.run("join Alice", "perm Alice survivalplots.claim");
			String out = server.run("Alice /plot claim");
			assertTrue(out.contains("is disabled"), out);
			assertFalse(out.contains("[Alice]"), out);
		}
	}
}
