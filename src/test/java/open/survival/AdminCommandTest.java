/*
 * Drives the moderator commands under /spm and the admin commands under /spa through a TestServer,
 * checking the chat replies, the config.yml saved on disk and the rows left in the survivalplots
 * tables. Each test opens its own server in try-with-resources, so it closes even when an
 * assertion fails. It then joins players with the words they need, feeds console lines such as
 * "Name /command", "money", "tp" and "click" through run, and reads the database with the static
 * TestServer.query. Settings changes are checked in the reply, again in the file, and then by a
 * later claim, refund or menu that must use the new value.
 */
package open.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The moderator (/spm) and admin (/spa) commands typed on the stand-in server, against MariaDB. */
class AdminCommandTest {
	/**
	 * The five moderator grants given to the "Mod" player in the /spm tests. Tests that need a
	 * narrower set pass their own words to join instead.
	 */
	private static final String[] MOD = { "mod.setprice", "mod.setpercentage", "mod.sale", "mod.purgeplayer", "mod.purgeplot" };

	/**
	 * Resolves the plug-in's config.yml inside the server folder. Tests read it to see what a
	 * command saved, and the reload test writes a new ClaimPrice into it before /spa reload.
	 */
	private static Path config(TestServer server) {
		return new File(server.folder, "plugins/SurvivalPlots/config.yml").toPath();
	}

	@Test
	void setpriceAndSetpercentageAreSavedAndUsedByClaimsAndRefunds() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Mod", MOD);
			server.join("Alice", "claim", "unclaim");
			assertTrue(server.run("Mod /spm setprice 300").contains("The claim price is now 300."));
			assertTrue(server.run("Mod /spm setpercentage 20").contains("Unclaiming now gives back 20 percent."));
			// Rereading the file proves both values reached disk and not only memory. The
			// assertion message is the whole file, so a failure shows what was actually written.
			String saved = Files.readString(config(server));
			assertTrue(saved.contains("ClaimPrice: 300") && saved.contains("PercentageBackOnUnclaim: 20"), saved);
			// Alice's first claim is free, so the claim at x=20 is her paid one and costs the new
			// 300, which takes all of her 300. Unclaiming it refunds 20 percent of 300, which is
			// 60, so her balance ends at 60.0.
			server.run("money Alice 300", "Alice /plot claim", "Alice tp 20 64 0");
			String out = server.run("Alice /plot claim", "Alice /plot unclaim", "money Alice");
			assertTrue(out.contains("You claimed the plot for 300."), out);
			assertTrue(out.contains("You unclaimed the plot and got 60 back.") && out.contains("Alice has 60.0"), out);
		}
	}

	@Test
	void setpriceAndSetpercentageRefuseBadValues() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Mod", MOD);
			server.join("Alice");
			// A bare setprice changes nothing and prints the usage line together with the
			// command's description.
			String out = server.run("Mod /spm setprice");
			assertTrue(out.contains("/spm setprice <price>") && out.contains("[Mod] Sets the claim price."), out);
			assertTrue(server.run("Mod /spm setprice 2.5").contains("The price must be a whole number."));
			assertTrue(server.run("Mod /spm setpercentage 101").contains("The percentage must be from 0 to 100."));
			assertTrue(server.run("Mod /spm setpercentage -1").contains("The percentage must be from 0 to 100."));
			assertTrue(server.run("Mod /spm setpercentage half").contains("The percentage must be a whole number."));
			// Two numbers are refused with the help text rather than with the range message.
			assertTrue(server.run("Mod /spm setpercentage 1 2").contains("[Mod] Sets the percentage given back on unclaim."));
			assertTrue(server.run("Alice /spm setprice 5").contains("You do not have permission to do that."));
			assertTrue(server.run("Alice /spm setpercentage 5").contains("You do not have permission to do that."));
			// After every refusal the file still holds the default ClaimPrice of 1000, so no
			// rejected value was saved.
			assertTrue(Files.readString(config(server)).contains("ClaimPrice: 1000"));
		}
	}

	@Test
	void saleTurnsPlotSalesOnAndOff() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Mod", MOD);
			// Alice also holds mod.setprice, yet she is still refused /spm sale further down, so
			// that grant does not open the sale command.
			server.join("Alice", "claim", "sell", "mod.setprice");
			server.run("Alice /plot claim");
			assertTrue(server.run("Mod /spm sale false").contains("Players may no longer sell plots."));
			assertTrue(Files.readString(config(server)).contains("AllowPlotSale: false"));
			assertTrue(server.run("Alice /plot sell 500").contains("Selling plots is disabled."));
			// "TRUE" in capitals is accepted, so the value is matched without regard to case.
			// "maybe" is neither value and falls back to the help text.
			assertTrue(server.run("Mod /spm sale TRUE").contains("Players may now sell plots."));
			assertTrue(server.run("Alice /plot sell 500").contains("The plot is now for sale for 500."));
			assertTrue(server.run("Mod /spm sale maybe").contains("[Mod] Allows or forbids plot sales."));
			assertTrue(server.run("Alice /spm sale false").contains("You do not have permission to do that."));
			// /spm with no word prints the version banner.
			assertTrue(server.run("Mod /spm").contains("Server is running SurvivalPlots 2.0."));
		}
	}

	@Test
	void purgeplayerAndPurgeplotRemovePlots() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Mod", MOD);
			server.join("Alice", "claim");
			server.join("Bob", "claim");
			// Alice claims twice, the first plot free and the second paid from her 1000, and Bob
			// claims once at x=40, so three rows exist before the purge.
			server.run("money Alice 1000", "Alice /plot claim", "Alice tp 20 64 0", "Alice /plot claim", "Bob tp 40 64 0", "Bob /plot claim");
			// The lower-case "alice" still matches, and the reply uses the stored name "Alice".
			// Only Bob's row survives the purge.
			assertTrue(server.run("Mod /spm purgeplayer alice").contains("All plots of Alice were purged."));
			assertEquals("Bob\n", TestServer.query("SELECT DisplayName FROM survivalplots_main"));
			assertTrue(server.run("Mod /spm purgeplayer Zed").contains("No player named Zed was found."));
			// Mod still stands on chunk 0,0, where Alice's purged plot was, so that chunk now has
			// no owner.
			assertTrue(server.run("Mod /spm purgeplot").contains("Nobody owns this plot."));
			assertTrue(server.run("Mod tp 40 64 0", "Mod /spm purgeplot").contains("The plot of Bob was purged."));
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_main"));
			// Bob owns nothing after the purge, so his next claim counts as his first and is free.
			assertTrue(server.run("Bob /plot claim").contains("You claimed your first plot for free."));
		}
	}

	@Test
	void spaClaimMakesAServerPlotReplacingAnyOwnerAndUnclaimRemovesIt() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Admin", "admin.claim", "admin.unclaim", "mod.purgeplot");
			server.join("Alice", "claim", "admin.claim");
			server.run("Alice /plot claim");
			assertTrue(server.run("Alice /spa claim").contains("You do not have permission to do that."));
			String out = server.run("Admin /spa claim");
			// Claiming over Alice's plot purges her row first and then stores a row whose Owner
			// and DisplayName are both "Server".
			assertTrue(out.contains("The plot of Alice was purged.") && out.contains("The plot now belongs to the server."), out);
			assertEquals("world,0,0 Server Server\n", TestServer.query("SELECT Plot, Owner, DisplayName FROM survivalplots_main"));
			assertTrue(server.run("Admin /spa unclaim").contains("The plot of Server was purged."));
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_main"));
			// The main-world rule holds for server plots too.
			assertTrue(server.run("Admin tp 0 64 0 world_nether", "Admin /spa claim").contains("Plots can only be claimed in the main world."));
		}
	}

	@Test
	void purgeallWarnsThenRemovesThisServersPlotsAndTellsEveryone() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Admin", "admin.purgeall");
			server.join("Alice", "claim", "trust");
			server.join("Bob");
			server.run("Alice /plot claim", "Alice /plot trust Bob");
			// Inserts a row marked with server number 2 straight into the table. The confirmed
			// purge must leave this row in place.
			TestServer.query("INSERT INTO survivalplots_main (Plot, Owner, DisplayName, Server) VALUES ('world,9,9', 'x', 'Other', 2)");
			String out = server.run("Admin /spa purgeall");
			// Without "confirm" the command only warns the admin and writes a log line. The count
			// of 2 shows nothing was deleted.
			assertTrue(out.contains("Type /spa purgeall confirm to go on.") && out.contains("[INFO] [SurvivalPlots] Admin is about to purge all plots"), out);
			assertEquals("2\n", TestServer.query("SELECT COUNT(*) FROM survivalplots_main"));
			out = server.run("Admin /spa purgeall confirm");
			assertTrue(out.contains("[Admin] §6[SurvivalPlots] §aAll plots were purged."), out);
			// Bob is online but took no part in the purge, and he still gets the broadcast.
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §cAdmin purged all plots on the server."), out);
			assertEquals("Other\n", TestServer.query("SELECT DisplayName FROM survivalplots_main"));
			// The trust Alice gave Bob is deleted along with her plot.
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_trusted"));
			out = server.run("Alice /spa purgeall confirm");
			// Alice lacks the purgeall grant and gets the denial text asserted here, which differs
			// from the plug-in's usual permission message.
			assertTrue(out.contains("Alice was denied access to the command."), out);
		}
	}

	@Test
	void reloadReadsTheConfigFromDiskAgain() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Admin", "admin.reload", "info");
			assertTrue(server.run("Admin /plot info").contains("Claim it for §a1000"));
			// Edits the file on disk directly, so the next info reply can only show 700 if reload
			// reads the file again.
			Files.writeString(config(server), Files.readString(config(server)).replace("ClaimPrice: 1000", "ClaimPrice: 700"));
			assertTrue(server.run("Admin /spa reload").contains("The config was reloaded."));
			assertTrue(server.run("Admin /plot info").contains("Claim it for §a700"));
			// An extra word after reload prints the help line instead of reloading.
			assertTrue(server.run("Admin /spa reload now").contains("[Admin] Reloads the config."));
		}
	}

	@Test
	void configShowsVersionsAddressAndCachedChunks() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Admin", "admin.config", "claim");
			// The claim at chunk 0,0 and the move to x=20, which is chunk 1,0, come before the
			// check that reports 2 cached chunks.
			server.run("Admin /plot claim", "Admin tp 20 64 0");
			String out = server.run("Admin /spa config");
			assertTrue(out.contains("[Admin] Plugin Version: 2.0\n[Admin] Server Version: stand-in server 1.0\n[Admin] Server IP: "), out);
			// Only the port after the address is checked. The address itself depends on the
			// machine.
			assertTrue(out.contains(":25565\n[Admin] 2 Chunks Loaded Into Cache"), out);
			server.join("Alice");
			assertTrue(server.run("Alice /spa config").contains("You do not have permission to do that."));
		}
	}

	@Test
	void unknownWordsAndTheConsole() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Admin", "admin.reload");
			String out = server.run("Admin /spa dance");
			assertTrue(out.contains("Usage: /spa <claim:unclaim:purgeall:reload>") && out.contains("/spa reload: Reloads the config."), out);
			assertTrue(server.run("Admin /spa").contains("Server is running SurvivalPlots 2.0."));
			// Lines without a player name run as the console. The split counts the players-only
			// message; with limit -1, trailing empty pieces are kept, so the number of pieces
			// minus one equals the number of occurrences, here one for each command.
			out = server.run("spa config", "spm setprice 5");
			assertEquals(2, out.split("This command may only be executed by players.", -1).length - 1, out);
			assertFalse(out.contains("[Console]"), out);
		}
	}
}
