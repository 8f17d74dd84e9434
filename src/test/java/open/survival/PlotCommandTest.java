/*
 * Types every /plot subcommand as a player and checks the chat replies, the rows in
 * survivalplots_main and survivalplots_trusted, the blocks changed in the world and the balances
 * printed by "money". Each test starts a TestServer, joins players, sets money and position with
 * console lines, and asserts on what run returns. One helper wraps the plug-in's static Sequel.c
 * connection in a Proxy, so a test can check afterwards that each Statement the plug-in created
 * was closed.
 */
package open.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Every /plot subcommand typed by a player on the stand-in server, against MariaDB. */
class PlotCommandTest {
	/**
	 * The Owner value the main table is expected to hold for Alice, compared as text in the claim
	 * query.
	 */
	private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";

	@Test
	void claimStoresTheChunkWithTorchesAndTheFirstIsFree() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim");
			// Water and lava are placed on the chunk edge at y 63. The claim turns both into stone
			// and puts torches on the four corners at y 64.
			server.run("Alice place 15 63 0 WATER", "Alice place 0 63 15 LAVA");
			String out = server.run("Alice /plot claim");
			assertTrue(out.contains("You claimed your first plot for free."), out);
			assertTrue(out.contains("You may claim 1 more plots."), out);
			// The row stores the key "world,0,0", the chunk coordinates X 0 and Z 0, and server
			// number 1.
			assertEquals("world,0,0 " + ALICE + " Alice 0 0 1\n", TestServer.query("SELECT Plot, Owner, DisplayName, X, Z, Server FROM survivalplots_main"));
			assertEquals("world 0 64 0 TORCH\nworld 0 64 15 TORCH\nworld 15 64 0 TORCH\nworld 15 64 15 TORCH\nworld 15 63 0 STONE\nworld 0 63 15 STONE\n",
					server.run("block 0 64 0", "block 0 64 15", "block 15 64 0", "block 15 64 15", "block 15 63 0", "block 0 63 15"));
		}
	}

	@Test
	void laterClaimsAreChargedAndNeedTheMoney() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim");
			server.run("Alice /plot claim", "Alice tp 20 64 0");
			// The second claim, in chunk 1,0, costs the default 1000. With an empty balance the
			// whole 1000.0 is missing.
			assertTrue(server.run("Alice /plot claim").contains("You are missing 1000.0 to do that."));
			// 1500 minus the 1000 price leaves 500.
			String out = server.run("money Alice 1500", "Alice /plot claim", "money Alice");
			assertTrue(out.contains("You claimed the plot for 1000."), out);
			assertTrue(out.contains("Alice has 500.0"), out);
			assertEquals("2\n", TestServer.query("SELECT COUNT(*) FROM survivalplots_main"));
		}
	}

	@Test
	void theLimitComesFromPlotLimitsAndPermissions() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim");
			server.run("money Alice 10000", "Alice /plot claim", "Alice tp 20 64 0", "Alice /plot claim", "Alice tp 40 64 0");
			// With two plots Alice is at the default limit of 2, and the third claim is refused.
			assertTrue(server.run("Alice /plot claim").contains("You may own at most 2 plots."));
			server.run("perm Alice survivalplots.plotlimits.extra.1");
			// extra.1 raises the limit to 3, so the third claim succeeds and leaves 0 more.
			assertTrue(server.run("Alice /plot claim").contains("You may claim 0 more plots."));
			server.run("Alice tp 60 64 0");
			assertTrue(server.run("Alice /plot claim").contains("You may own at most 3 plots."));
			server.run("perm Alice survivalplots.plotlimits.vip1");
			// After vip1 the fourth claim succeeds with one more allowed, so the limit is now 5.
			assertTrue(server.run("Alice /plot claim").contains("You may claim 1 more plots."));
			server.run("perm Alice survivalplots.plotlimits.Admin", "Alice tp 80 64 0");
			// The Admin grant lets her claim a fifth plot with 95 more allowed, a limit of 100.
			assertTrue(server.run("Alice /plot claim").contains("You may claim 95 more plots."));
		}
	}

	@Test
	void claimIsRefusedElsewhereAndOnATakenChunk() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim");
			server.join("Bob", "claim");
			// Any word after claim prints the usage line.
			assertTrue(server.run("Bob /plot claim now").contains("Usage: /plot claim"));
			server.run("Alice /plot claim");
			assertTrue(server.run("Alice /plot claim").contains("You already own this plot."));
			assertTrue(server.run("Bob /plot claim").contains("This plot is owned by Alice."));
			assertTrue(server.run("Bob tp 0 64 0 world_nether", "Bob /plot claim").contains("Plots can only be claimed in the main world."));
			server.join("Carol");
			// Carol has no claim grant and is refused. The count then shows only Alice's plot was
			// stored.
			assertTrue(server.run("Carol /plot claim").contains("You do not have permission to do that."));
			assertEquals("1\n", TestServer.query("SELECT COUNT(*) FROM survivalplots_main"));
		}
	}

	@Test
	void unclaimRefundsThePercentageButNotForTheLastPlot() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "unclaim");
			server.join("Bob", "unclaim");
			// Alice gets world,0,0 for free and pays 1000 for world,1,0, which leaves her with 0.
			server.run("money Alice 1000", "Alice /plot claim", "Alice tp 20 64 0", "Alice /plot claim");
			assertTrue(server.run("Bob tp 20 64 0", "Bob /plot unclaim").contains("You do not own this plot."));
			// Unclaiming the paid plot refunds 500 of its 1000.
			String out = server.run("Alice /plot unclaim", "money Alice");
			assertTrue(out.contains("You unclaimed the plot and got 500 back."), out);
			assertTrue(out.contains("Alice has 500.0"), out);
			// Her last plot was the free one, so unclaiming it refunds nothing and her balance
			// stays at 500.0.
			out = server.run("Alice tp 0 64 0", "Alice /plot unclaim", "money Alice");
			assertTrue(out.contains("You unclaimed your free plot."), out);
			assertTrue(out.contains("Alice has 500.0"), out);
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_main"));
		}
	}

	/** From now on, every statement the plug-in prepares on Sequel.c, recorded by a connection that hands on to it. */
	private static List<Statement> recordStatements() {
		// The handler below adds to this list on every call that returns a Statement, and the test
		// keeps reading the same list.
		List<Statement> made = new ArrayList<>();
		// The real connection is captured before the swap. The handler forwards to it, because
		// calling through Sequel.c inside the handler would re-enter the proxy.
		Connection real = Sequel.c;
		// The Proxy implements only Connection. Each call, including prepareStatement and
		// createStatement, is passed by reflection with the same arguments to the real connection.
		Sequel.c = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
			try {
				Object result = method.invoke(real, args);
				// Only Statement results are kept, and prepared statements count as well. Results
				// of other calls pass through untouched.
				if (result instanceof Statement statement) {
					made.add(statement);
				}
				return result;
			} catch (InvocationTargetException e) {
				// Method.invoke wraps whatever the real connection threw. Rethrowing the cause
				// gives the plug-in the original SQLException instead of a reflection wrapper.
				throw e.getCause();
			}
		});
		return made;
	}

	@Test
	void trustAndUntrustTellBothPlayers() throws Exception {
		try (TestServer server = TestServer.start()) {
			// Recording starts before anyone joins, so statements made by the joins and by every
			// command are captured.
			List<Statement> made = recordStatements();
			server.join("Alice", "claim", "trust", "untrust");
			server.join("Bob");
			server.run("Alice /plot claim");
			// The lower-case "bob" resolves to the online player Bob.
			String out = server.run("Alice /plot trust bob");
			assertTrue(out.contains("[Alice] §6[SurvivalPlots] §aYou trusted Bob on this plot."), out);
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §aAlice trusted you on a plot."), out);
			assertEquals("world,0,0\n", TestServer.query("SELECT Plot FROM survivalplots_trusted"));
			assertTrue(server.run("Alice /plot trust Bob").contains("Bob is already trusted on this plot."));
			out = server.run("Alice /plot untrust Bob");
			assertTrue(out.contains("You untrusted Bob on this plot."), out);
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §cAlice untrusted you on a plot."), out);
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_trusted"));
			assertTrue(server.run("Alice /plot untrust Bob").contains("Bob is not trusted on this plot."));
			// Without at least one recorded statement, the closed-check loop would prove nothing.
			// Every statement must be closed once the commands have returned.
			assertFalse(made.isEmpty());
			for (Statement statement : made) {
				assertTrue(statement.isClosed());
			}
			// A trust stored before the list was ever read, as after the cache clear, is listed once.
			server.run("wait 288000");
			Sequel.trustPlayer("world,0,0", "bob");
			// The first read loads the list. The second must still hold the stored trust exactly
			// once, so the read does not add a duplicate.
			Sequel.getTrustedList("world,0,0");
			assertEquals(List.of("bob"), Sequel.getTrustedList("world,0,0"));
		}
	}

	@Test
	void trustAndUntrustRefuseUnknownNamesYourselfAndStrangersPlots() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "trust", "untrust");
			server.join("Bob", "trust");
			server.run("Alice /plot claim");
			assertTrue(server.run("Alice /plot trust Zed").contains("No player named Zed was found."));
			assertTrue(server.run("Alice /plot untrust Zed").contains("No player named Zed was found."));
			// The self check ignores case.
			assertTrue(server.run("Alice /plot trust alice").contains("You cannot trust yourself."));
			assertTrue(server.run("Alice /plot untrust Alice").contains("You cannot untrust yourself."));
			// Bob holds the trust grant but does not own the chunk.
			assertTrue(server.run("Bob /plot trust Alice").contains("You do not own this plot."));
			assertTrue(server.run("Alice /plot trust").contains("Usage: /plot trust <name>"));
		}
	}

	@Test
	void infoShowsOwnerTrustedPlayersAndSale() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "trust", "sell", "info");
			server.join("Bob", "info");
			// A free chunk shows the default claim price of 1000.
			assertTrue(server.run("Bob /plot info").contains("Nobody owns this plot. Claim it for §a1000"));
			server.run("Alice /plot claim", "Alice /plot trust Bob", "Alice /plot sell 2000");
			String out = server.run("Bob /plot info");
			assertTrue(out.contains("This plot is owned by §aAlice"), out);
			assertTrue(out.contains("§aBob §7is trusted."), out);
			assertTrue(out.contains("This plot is for sale for §a2000"), out);
		}
	}

	@Test
	void sellChecksThePriceAndTheSetting() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "sell");
			server.run("Alice /plot claim");
			// The accepted range is 100 to 1000000 inclusive, so 99 and 1000001 are refused and
			// 100 is accepted.
			assertTrue(server.run("Alice /plot sell 99").contains("The price must be from 100 to 1000000."));
			assertTrue(server.run("Alice /plot sell 1000001").contains("The price must be from 100 to 1000000."));
			assertTrue(server.run("Alice /plot sell cheap").contains("The price must be a whole number."));
			assertTrue(server.run("Alice /plot sell 100").contains("The plot is now for sale for 100."));
			assertEquals("true 100\n", TestServer.query("SELECT ForSale, Price FROM survivalplots_main"));
			// "false" ends the sale and sets the stored price back to 0.
			assertTrue(server.run("Alice /plot sell false").contains("The plot is no longer for sale."));
			assertEquals("false 0\n", TestServer.query("SELECT ForSale, Price FROM survivalplots_main"));
		}
		// A second server starts with AllowPlotSale turned off in its config.
		try (TestServer server = TestServer.start("SurvivalPlots.Settings.AllowPlotSale", false)) {
			server.join("Alice", "claim", "sell");
			assertTrue(server.run("Alice /plot claim", "Alice /plot sell 500").contains("Selling plots is disabled."));
		}
	}

	@Test
	void buyMovesOwnershipChargesTheBuyerAndPaysTheSeller() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "sell", "trust");
			server.join("Bob", "buy");
			server.join("Carol");
			server.run("Alice /plot claim", "Alice /plot trust Carol");
			assertTrue(server.run("Bob /plot buy").contains("This plot is not for sale."));
			server.run("Alice /plot sell 2000");
			// Bob's balance is empty, so the whole price of 2000.0 is missing.
			assertTrue(server.run("Bob /plot buy").contains("You are missing 2000.0 to do that."));
			// Bob pays 2000 of his 2500 and keeps 500. Alice had 0 after her free claim and ends
			// with 2000.
			String out = server.run("money Bob 2500", "Bob /plot buy", "money Bob", "money Alice");
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §aYou bought the plot of Alice for 2000."), out);
			assertTrue(out.contains("[Alice] §6[SurvivalPlots] §aBob bought your plot for 2000."), out);
			assertTrue(out.contains("Bob has 500.0") && out.contains("Alice has 2000.0"), out);
			// Ownership moves to Bob, the sale flag is cleared, and Carol's trust on the plot is
			// removed.
			assertEquals("Bob false\n", TestServer.query("SELECT DisplayName, ForSale FROM survivalplots_main"));
			assertEquals("", TestServer.query("SELECT * FROM survivalplots_trusted"));
		}
	}

	@Test
	void listOpensAnInventoryOfPlots() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "list");
			server.join("Bob", "list", "list.others");
			assertTrue(server.run("Alice /plot list").contains("You own no plots."));
			server.run("money Alice 1000", "Alice /plot claim", "Alice tp 20 64 0", "Alice /plot claim");
			String out = server.run("Alice /plot list");
			// Her own entries are named Plot 1 and Plot 2 in the order she claimed them. Their
			// lore offers settings and shows X, Z and the key.
			assertTrue(out.contains("[Alice inventory] Your plots\n  0 GRASS §ePlot 1 [§7View information about Plot 1, §7Teleport, modify settings, etc., §7X: 0, Z: 0, §8world,0,0]\n  1 GRASS §ePlot 2"), out);
			assertTrue(server.run("Alice /plot list Bob").contains("You do not have permission to do that."));
			out = server.run("Bob /plot list alice");
			// Another player's list has the title "Alices plots", and its lore offers only a
			// teleport.
			assertTrue(out.contains("[Bob inventory] Alices plots\n  0 GRASS §ePlot 1 [§7Teleport to Plot 1, §7X: 0, Z: 0, §8world,0,0]"), out);
			assertTrue(server.run("Bob /plot list Zed").contains("No player named Zed was found."));
			assertTrue(server.run("Alice /plot list Bob now").contains("Usage: /plot list or /plot list <player>"));
		}
	}

	@Test
	void nameAndLockChangeThePlot() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "name", "lock");
			server.join("Bob", "lock");
			server.run("Alice /plot claim");
			// The reply text is asserted exactly as the plug-in writes it.
			assertTrue(server.run("Alice /plot name Home").contains("You have give the plot the name Home."));
			assertTrue(server.run("Alice /plot lock off").contains("The plot is now unlocked."));
			assertEquals("Home 0\n", TestServer.query("SELECT PlotName, Locked FROM survivalplots_main"));
			assertTrue(server.run("Alice /plot lock").contains("The plot is now locked."));
			// lock with no word toggles the state, while on and off set it directly.
			assertTrue(server.run("Alice /plot lock").contains("The plot is now unlocked."));
			assertTrue(server.run("Alice /plot lock on").contains("The plot is now locked."));
			assertEquals("1\n", TestServer.query("SELECT Locked FROM survivalplots_main"));
			// Any other word prints the usage line.
			assertTrue(server.run("Alice /plot lock maybe").contains("Usage: /plot lock <on:off>"));
			assertTrue(server.run("Bob /plot lock off").contains("You do not own this plot."));
		}
	}

	@Test
	void extendmaxSellsTheNextTierAtAGrowingPrice() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "extendmax");
			// The first extra plot costs 10 000.
			assertTrue(server.run("Alice /plot extendmax").contains("One more plot costs §a10 000"));
			// 9999 is one short of 10 000, so the missing amount is 1.
			assertTrue(server.run("money Alice 9999", "Alice /plot extendmax confirm").contains("You are missing 1 to extend your plot limit."));
			// Alice pays 10 000 of her 30 000, leaving 20 000, and is granted extra.1.
			String out = server.run("money Alice 30000", "Alice /plot extendmax confirm", "money Alice");
			assertTrue(out.contains("Granted survivalplots.plotlimits.extra.1 to Alice"), out);
			assertTrue(out.contains("You may now own one more plot. It cost 10 000."), out);
			assertTrue(out.contains("Alice has 20000.0"), out);
			// With extra.1 the limit is 3. After this first claim she owns 1 plot, so 2 more are
			// allowed.
			assertTrue(server.run("Alice /plot claim").contains("You may claim 2 more plots."));
			// The next tier costs 15 000, which takes her from 20 000 to 5000 and grants extra.2.
			out = server.run("Alice /plot extendmax confirm", "money Alice");
			assertTrue(out.contains("Granted survivalplots.plotlimits.extra.2 to Alice") && out.contains("Alice has 5000.0"), out);
			server.run("perm Alice survivalplots.plotlimits.extra.33");
			// With the grant extra.33 the command reports the highest limit.
			assertTrue(server.run("Alice /plot extendmax").contains("You have reached the highest plot limit."));
			assertTrue(server.run("Alice /plot extendmax now").contains("Usage: /plot extendmax confirm"));
		}
	}

	@Test
	void helpUnknownWordsTabCompletionAndTheConsole() throws Exception {
		try (TestServer server = TestServer.start()) {
			server.join("Alice", "claim", "unclaim", "list", "lock");
			server.join("Bob");
			// /p works as an alias for /plot. Help lists only what Alice may use, so trust is left
			// out.
			String out = server.run("Alice /p help");
			assertTrue(out.contains("/plot claim: Claims the plot you stand in.") && out.contains("/plot lock §e<on:off>"), out);
			assertFalse(out.contains("/plot trust"), out);
			assertTrue(server.run("Bob /plot help").contains("Sorry, you have no permissions for the plot system."));
			assertTrue(server.run("Alice /plot dance").contains("[Alice] §eServer is running SurvivalPlots 2.0."));
			// Tab completion narrows by prefix: "u" gives unclaim and "l" gives list and lock. An
			// empty word lists everything she may use plus help. After a full subcommand and an
			// argument nothing is offered.
			assertEquals("[unclaim]\n[list, lock]\n[claim, unclaim, list, lock, help]\n[]\n",
					server.run("Alice tab /plot u", "Alice tab /p l", "Alice tab /plot ", "Alice tab /plot claim x"));
			// A line without a player name runs as the console, which the plug-in refuses for
			// /plot.
			out = server.run("plot claim");
			assertTrue(out.contains("[SurvivalPlots] This command may only be executed by players."), out);
			assertFalse(out.contains("[Console]"), out);
		}
	}
}
