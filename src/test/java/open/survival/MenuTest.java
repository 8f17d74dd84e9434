/*
 * Opens the plot menu, the plot lists and the settings menu, then clicks their slots. Each button
 * is found in the printed inventory, "slot MATERIAL name [lore]", and each click is checked
 * against the effect of the matching /plot command. The layout depends on who looks and on the
 * plot's state: a free chunk shows a claim chest, the owner sees trust, lock and unclaim buttons,
 * and another player sees a buy anvil while the plot is for sale. A settings menu belongs to one
 * plot, and every click in it is checked against the current owner, so a menu left open after the
 * plot changes hands is refused.
 */
package open.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The plot menu, the plot lists and the plot settings menu, opened and clicked on the stand-in server. */
class MenuTest {
	@Test
	void plotMenuButtonsRunTheirCommands() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "lock", "unclaim", "list");
			server.join("Bob", "buy");
			String out = server.run("Alice /plot");
			assertTrue(out.contains("[Alice inventory] Plot Menu\n  0 CHEST §aClaim the plot") && out.contains("  8 BOOK §eYour plots"), out);
			// The click both runs the claim and cancels the InventoryClickEvent, so the chest
			// cannot be taken out of the menu.
			out = server.run("Alice click 0");
			assertTrue(out.contains("You claimed your first plot for free.") && out.contains("InventoryClickEvent cancelled"), out);
			out = server.run("Alice /plot");
			assertTrue(out.contains("  0 PAPER §3Information [§7Plot owner: §aAlice, §7For sale: §cfalse, §7, §7Trusted players:, §7None]"), out);
			assertTrue(out.contains("  1 PLAYER_HEAD §aTrust player") && out.contains("  2 LEVER §eLock/Unlock the plot") && out.contains("  3 BARRIER §cUnclaim the plot"), out);
			assertTrue(server.run("Alice click 1").contains("type §a/plot trust <name>"));
			assertTrue(server.run("Alice /plot", "Alice click 2").contains("The plot is now unlocked."));
			// Slot 8 opens the player's own plot list.
			assertTrue(server.run("Alice /plot", "Alice click 8").contains("[Alice inventory] Your plots"));
			server.join("Alice", "sell");
			server.run("Alice /plot sell 300");
			out = server.run("Bob /plot");
			// Bob is not the owner, so he sees the buy anvil in slot 1 and no lock lever.
			assertTrue(out.contains("  1 ANVIL §aBuy the plot") && !out.contains("LEVER"), out);
			assertTrue(server.run("money Bob 300", "Bob click 1").contains("You bought the plot of Alice for 300."));
			server.join("Bob", "unclaim");
			// After buying, this is Bob's only plot, so unclaiming it is handled like a free plot
			// and the table ends empty.
			assertTrue(server.run("Bob /plot", "Bob click 3").contains("You unclaimed your free plot."));
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_main"));
		}
	}

	@Test
	void ownListOpensSettingsAndAnotherPlayersListTeleports() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "list", "name");
			server.join("Bob", "list", "list.others");
			server.run("Alice /plot claim");
			// Clicking her own list entry opens the settings menu. Its slot 0 head leads back to
			// the list and carries the plot key in its lore.
			assertTrue(server.run("Alice /plot list", "Alice click 0").contains("[Alice inventory] Plot settings\n  0 PLAYER_HEAD §bAlice [§7Return to the plot list., §8world,0,0]"));
			assertTrue(server.run("Alice click 0").contains("[Alice inventory] Your plots"));
			server.run("Alice /plot name Home");
			// Once the plot has a name, the settings title uses it.
			assertTrue(server.run("Alice /plot list", "Alice click 0").contains("[Alice inventory] Settings for Home"));
			server.run("Bob tp 100 64 100");
			// In another player's list the same click teleports instead. Bob lands at 8, 64, 8,
			// the middle of chunk 0,0.
			String out = server.run("Bob /plot list Alice", "Bob click 0");
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §aYou were teleported to the plot."), out);
			assertEquals("world 8.0 64.0 8.0", server.console.getServer().getPlayerExact("Bob").getLocation().toString());
			// The teleport closes the inventory, so the next click finds none open.
			assertTrue(server.run("Bob click 0").contains("Bob has no inventory open"));
		}
	}

	@Test
	void settingsButtonsActOnTheOwnersPlot() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "list", "trust");
			// Alice owns world,0,0 for free and world,1,0 for 1000, which leaves her with 0. The
			// second entry in her list, slot 1, is world,1,0.
			server.run("money Alice 1000", "Alice /plot claim", "Alice tp 20 64 0", "Alice /plot claim", "Alice /plot list");
			String out = server.run("Alice click 1");
			// Sale buttons sit in slots 9 to 12 at rising prices: 500 in slot 9, 2500 in slot 11
			// as the query confirms, and 5000 in slot 12.
			assertTrue(out.contains("  8 ENDER_PEARL §aTeleport to the plot") && out.contains("  9 IRON_INGOT §aSell for 500") && out.contains("  12 DIAMOND §aSell for 5000"), out);
			assertTrue(out.contains("  16 LEVER §eUnlock the plot") && out.contains("  17 BARRIER §cUnclaim the plot"), out);
			assertTrue(server.run("Alice click 11").contains("The plot is now for sale for 2500."));
			assertEquals("2500\n", TestServer.query("SELECT Price FROM survivalplots_main WHERE Plot = 'world,1,0'"));
			out = server.run("Alice /plot list", "Alice click 1");
			// While the plot is for sale, slot 9 becomes the stop-sale cobweb and the price items
			// are gone.
			assertTrue(out.contains("  9 COBWEB §cStop the sale") && !out.contains("IRON_INGOT"), out);
			assertTrue(server.run("Alice click 9").contains("The plot is no longer for sale."));
			assertTrue(server.run("Alice /plot list", "Alice click 1", "Alice click 16").contains("The plot is now unlocked."));
			// The Locked column stores the lock as 0 or 1, and the lever's label flips to match.
			assertEquals("0\n", TestServer.query("SELECT Locked FROM survivalplots_main WHERE Plot = 'world,1,0'"));
			out = server.run("Alice /plot list", "Alice click 1");
			assertTrue(out.contains("  16 LEVER §eLock the plot"), out);
			assertTrue(server.run("Alice click 16").contains("The plot is now locked."));
			assertEquals("1\n", TestServer.query("SELECT Locked FROM survivalplots_main WHERE Plot = 'world,1,0'"));
			// Alice moves away and opens the settings for world,0,0, so the teleport lands her in
			// the middle of that chunk.
			server.run("Alice tp 100 64 100", "Alice /plot list", "Alice click 0");
			assertTrue(server.run("Alice click 8").contains("You were teleported to the plot."));
			assertEquals("world 8.0 64.0 8.0", server.console.getServer().getPlayerExact("Alice").getLocation().toString());
			// Unclaiming world,1,0 refunds 500 of the 1000 it cost, which takes Alice from 0 to
			// 500. world,0,0 stays.
			out = server.run("Alice /plot list", "Alice click 1", "Alice click 17", "money Alice");
			assertTrue(out.contains("You unclaimed the plot and got 500 back.") && out.contains("Alice has 500.0"), out);
			assertEquals("world,0,0\n", TestServer.query("SELECT Plot FROM survivalplots_main"));
		}
	}

	@Test
	void settingsButtonsRefuseAPlotThatChangedHands() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "list", "sell", "trust");
			server.join("Bob", "buy");
			server.join("Mod", "mod.purgeplot");
			// Alice opens the settings for her plot, and Bob buys it while that menu is still
			// open.
			server.run("Alice /plot claim", "Alice /plot sell 100", "money Bob 100", "Alice /plot list", "Alice click 0", "Bob /plot buy");
			// The open menu still points at the sold plot, and its sell slot refuses.
			assertTrue(server.run("Alice click 9").contains("The plot has already been sold."));
			assertEquals("Bob\n", TestServer.query("SELECT DisplayName FROM survivalplots_main"));
			server.run("Mod /spm purgeplot");
			for (String slot : new String[] { "1", "8", "9", "10", "11", "12", "16", "17" }) {
				// Each round Alice reclaims the plot, trusts Bob so that slot 1 holds his head,
				// opens the settings, and then Mod purges the plot before her click. Every button
				// in the loop must refuse.
				server.run("Alice /plot claim", "Alice /plot trust Bob", "Alice /plot list", "Alice click 0", "Mod /spm purgeplot");
				assertTrue(server.run("Alice click " + slot).contains("You do not own this plot."), slot);
			}
			// Every round ends with a purge and every click was refused, so no row is left.
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_main"));
		}
	}

	@Test
	void settingsShowTrustedHeadsThatUntrustWhenClicked() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "list", "trust");
			server.run("Alice /plot claim");
			// Eight trusted heads fill slots 1 to 8, which pushes the other buttons down one row
			// of nine: teleport moves to 17, sell to 18, the lever to 25 and unclaim to 26. After
			// one untrust, seven heads fit, and teleport moves back to 8 and the lever to 16.
			for (int i = 1; i <= 8; i++) {
				server.run("join P" + i, "Alice /plot trust P" + i);
			}
			String out = server.run("Alice /plot list", "Alice click 0");
			assertTrue(out.contains("[Alice inventory] Plot settings\n  0 PLAYER_HEAD §bAlice"), out);
			assertTrue(out.contains("  1 PLAYER_HEAD §3P1 [§7Click here to untrust the player., §7, §8world,0,0] (head of P1)"), out);
			assertTrue(out.contains("  8 PLAYER_HEAD §3P8") && out.contains("  17 ENDER_PEARL") && out.contains("  18 IRON_INGOT"), out);
			assertTrue(out.contains("  25 LEVER") && out.contains("  26 BARRIER"), out);
			// Clicking P3's head untrusts P3, and both Alice and P3 are told.
			out = server.run("Alice click 3");
			assertTrue(out.contains("[Alice] §6[SurvivalPlots] §aYou untrusted P3 on this plot.") && out.contains("[P3] §6[SurvivalPlots] §cAlice untrusted you on a plot."), out);
			// One of the eight trust rows is gone.
			assertEquals("7\n", TestServer.query("SELECT COUNT(*) FROM survivalplots_trusted"));
			out = server.run("Alice /plot list", "Alice click 0");
			assertTrue(out.contains("  7 PLAYER_HEAD §3P8") && out.contains("  8 ENDER_PEARL") && out.contains("  16 LEVER"), out);
			assertFalse(out.contains("§3P3"), out);
		}
	}
}
