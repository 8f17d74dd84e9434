/*
 * Drives the plot protection listeners with console verbs and checks the printed lines. Each event
 * verb prints whether its event was allowed or cancelled, and text sent to a player shows as
 * "[Name] ..." in chat or "[Name action bar] ..." on the action bar. Every test starts from
 * plots(), which builds the same layout of owned, trusted, server and wild chunks. Many tests run
 * "wait 20" between two denials, because a denial that comes within 20 ticks of the player's last
 * one is cancelled without a message.
 */
package open.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The protection listeners, the move notices and the cache clear, driven by the stand-in server's event verbs. */
class ProtectionTest {
	/** Alice owns chunks (0,0) and (1,0), unlocked, with Tom trusted on (0,0); the server owns (2,0); Bob is a stranger. */
	private static TestServer plots(Object... settings) throws Exception {
		// start rather than load, so the economy is hooked after 50 ticks, before the money and
		// claim lines run. Each settings pair is a config path and its value.
		TestServer server = TestServer.start(settings);
		server.join("Alice", "claim", "trust", "lock", "sell");
		server.join("Admin", "admin.claim", "mod.purgeplot");
		server.join("Tom");
		server.join("Bob");
		// A chunk spans 16 blocks, so x 20 lies in chunk 1 (20 >> 4 = 1) and x 40 in chunk 2. Each
		// claim takes the chunk the player stands in, which is why Alice and Admin teleport before
		// claiming. The lock is turned off on each of Alice's plots separately. The 1000 pays for
		// Alice's second claim, since only the first plot is free (the wilderness notice later
		// asks 1000). Both players end back in chunk (0,0).
		server.run("money Alice 1000", "Alice /plot claim", "Alice /plot trust Tom", "Alice /plot lock off", "Alice tp 20 64 0", "Alice /plot claim",
				"Alice /plot lock off", "Admin tp 40 64 0", "Admin /spa claim", "Alice tp 0 64 0", "Admin tp 0 64 0");
		return server;
	}

	@Test
	void movingAcrossChunksShowsWhoOwnsTheLand() throws Exception {
		try (TestServer server = plots()) {
			// Putting chunk (1,0) up for sale changes what Bob is shown when he enters it.
			server.run("Alice tp 20 64 0", "Alice /plot sell 500");
			String out = server.run("Bob tp 100 64 0");
			assertTrue(out.contains("[Bob action bar] §2Wilderness") && out.contains("Type /plot claim to claim your first plot for free."), out);
			assertTrue(server.run("Bob tp 5 64 5").contains("[Bob action bar] §aPlot of Alice"));
			out = server.run("Bob tp 20 64 5");
			// A plot for sale gives a chat line about the price, not the owner's name on the
			// action bar.
			assertFalse(out.contains("action bar"), out);
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §7This plot is for sale for §a500"), out);
			assertTrue(server.run("Bob tp 40 64 5").contains("[Bob action bar] §6Server plot"));
			// Leaving chunk (2,0) and coming back shows the notice again.
			assertTrue(server.run("Bob tp 100 64 0", "Bob tp 40 64 0").contains("[Bob action bar] §6Server plot"));
			// Block (41, 1) is still in chunk (2,0), so a move inside one chunk prints only the
			// event line and no notice.
			assertEquals("PlayerMoveEvent allowed\n", server.run("Bob tp 41 64 1"));
			// Plots are kept per world, so chunk (0,0) of world_nether is wilderness, not Alice's.
			// The second move stays in the wilderness and gets no notice.
			assertEquals("[Bob action bar] §2Wilderness\n[Bob] §6[SurvivalPlots] §7You are in the wilderness. Type /plot claim to claim your first plot for free.\nPlayerMoveEvent allowed\nPlayerMoveEvent allowed\n", server.run("Bob tp 100 64 100 world_nether", "Bob tp 0 64 0 world_nether"));
			// Alice already owns plots, so the wilderness offers her a claim for 1000 instead of a
			// free one.
			assertTrue(server.run("Alice tp 100 64 0").contains("Type /plot claim to claim this plot for 1000."));
			// By the 60th tick after her move, Alice's action bar has been set back to empty.
			assertTrue(server.run("wait 59", "wait 1").endsWith("[Alice action bar] \n"));
		}
		// With the help setting off, the wilderness action bar remains but no chat line is sent.
		try (TestServer server = plots("SurvivalPlots.Settings.SendHelpMessageOnWildness", false)) {
			String out = server.run("Bob tp 100 64 0");
			assertTrue(out.contains("[Bob action bar] §2Wilderness") && !out.contains("[Bob] "), out);
		}
	}

	@Test
	void buildingAndBreakingNeedOwnershipOrTrustAndSayItOnceASecond() throws Exception {
		try (TestServer server = plots()) {
			// The torch lands in chunk (0,0), where Tom is trusted, so he may break it too.
			assertTrue(server.run("Alice place 1 64 1 TORCH").contains("BlockPlaceEvent allowed"));
			assertTrue(server.run("Tom break 1 64 1").contains("BlockBreakEvent allowed"));
			String out = server.run("Bob place 2 64 2 STONE");
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §cYou may not build here.\nBlockPlaceEvent cancelled"), out);
			assertEquals("BlockBreakEvent cancelled\n", server.run("Bob break 2 63 2"));
			assertEquals("world 2 63 2 STONE\n", server.run("block 2 63 2"));
			server.run("wait 20");
			assertTrue(server.run("Bob break 2 63 2").contains("You may not break blocks here."));
			// Tom's trust covers only chunk (0,0), not Alice's chunk (1,0) at x 20.
			assertTrue(server.run("Tom place 20 64 0 STONE").contains("BlockPlaceEvent cancelled"));
			// With default settings, the wilderness at chunk (6,0) is open to anyone.
			assertEquals("BlockPlaceEvent allowed\nBlockBreakEvent allowed\n", server.run("Bob place 100 64 0 STONE", "Bob break 100 64 0"));
		}
	}

	@Test
	void bypassPermissionsOpenPlayerPlotsButNotServerPlots() throws Exception {
		try (TestServer server = plots()) {
			server.run("perm Bob survivalplots.bypass.build", "perm Bob survivalplots.bypass.break");
			// The build and break bypasses open Alice's plot to Bob, and they also cover filling
			// buckets and hanging and removing item frames.
			assertEquals("BlockPlaceEvent allowed\nBlockBreakEvent allowed\n", server.run("Bob place 2 64 2 STONE", "Bob break 2 64 2"));
			assertEquals("PlayerBucketFillEvent allowed\nHangingPlaceEvent allowed\nSpawned ITEM_FRAME with id 1\nHangingBreakByEntityEvent allowed\n",
					server.run("Bob fill 3 63 3", "Bob hang 3 64 3", "Bob unhang 3 64 3"));
			String out = server.run("Bob place 40 64 0 STONE");
			// A server plot refuses a player who has only the player-plot bypasses, and it names
			// the server as the reason.
			assertTrue(out.contains("[Bob] §6[SurvivalPlots] §cThis plot belongs to the server.\nBlockPlaceEvent cancelled"), out);
			assertEquals("BlockBreakEvent cancelled\nPlayerBucketEmptyEvent cancelled\nHangingPlaceEvent cancelled\nHangingBreakByEntityEvent cancelled\n",
					server.run("Bob break 40 63 0", "Bob empty 40 63 0", "Bob hang 40 64 0", "Bob unhang 40 64 0"));
			// A separate node, survivalplots.bypass.server, opens server plots.
			server.run("perm Bob survivalplots.bypass.server");
			assertEquals("BlockPlaceEvent allowed\nBlockBreakEvent allowed\n", server.run("Bob place 40 64 0 STONE", "Bob break 40 64 0"));
		}
	}

	@Test
	void bucketsAndHangingsFollowTheBuildRules() throws Exception {
		try (TestServer server = plots()) {
			// Filling and emptying buckets have their own denial messages. Placing and removing a
			// hanging reuse the build and break messages.
			assertTrue(server.run("Bob fill 2 63 2").contains("You may not fill buckets here.\nPlayerBucketFillEvent cancelled"));
			assertTrue(server.run("wait 20", "Bob empty 2 63 2").contains("You may not empty buckets here.\nPlayerBucketEmptyEvent cancelled"));
			assertTrue(server.run("wait 20", "Bob hang 2 64 2").contains("You may not build here.\nHangingPlaceEvent cancelled"));
			assertTrue(server.run("wait 20", "Bob unhang 2 64 2").contains("You may not break blocks here.\nHangingBreakByEntityEvent cancelled"));
			assertEquals("PlayerBucketFillEvent allowed\nPlayerBucketEmptyEvent allowed\nHangingPlaceEvent allowed\nSpawned ITEM_FRAME with id 1\nHangingBreakByEntityEvent allowed\n",
					server.run("Tom fill 2 63 2", "Alice empty 2 63 2", "Alice hang 2 64 2", "Tom unhang 2 64 2"));
			// Tom's fill set the block to air and Alice's later empty set it to water, so the last
			// allowed verb decides the block.
			assertEquals("world 2 63 2 WATER\n", server.run("block 2 63 2"));
		}
	}

	@Test
	void protectUnclaimedPlotsClosesTheWilderness() throws Exception {
		try (TestServer server = plots("SurvivalPlots.Settings.ProtectUnclaimedPlots", true)) {
			// With ProtectUnclaimedPlots on, the wilderness follows the same rules as a plot
			// nobody may use.
			assertTrue(server.run("Bob place 100 64 0 STONE").contains("You may not build here.\nBlockPlaceEvent cancelled"));
			assertEquals("BlockBreakEvent cancelled\nPlayerBucketFillEvent cancelled\nPlayerBucketEmptyEvent cancelled\nHangingPlaceEvent cancelled\nHangingBreakByEntityEvent cancelled\n",
					server.run("Bob break 100 63 0", "Bob fill 100 63 0", "Bob empty 100 63 0", "Bob hang 100 64 0", "Bob unhang 100 64 0"));
			assertTrue(server.run("wait 20", "Bob hold ARMOR_STAND", "Bob use 100 63 0").contains("You may not place armor stands here.\nPlayerInteractEvent cancelled"));
			// Admin needs the build bypass to place farmland in the now protected wilderness.
			server.run("Alice place 5 63 5 FARMLAND", "perm Admin survivalplots.bypass.build", "Admin place 100 63 0 FARMLAND");
			// Trampling farmland on a plot is left to its owner: Tom is refused even though he is
			// trusted and the plot is unlocked. In the protected wilderness it is refused to
			// everyone.
			assertEquals("PlayerInteractEvent cancelled\nPlayerInteractEvent cancelled\nPlayerInteractEvent allowed\nPlayerInteractEvent cancelled\n",
					server.run("Tom step 5 63 5", "Bob step 5 63 5", "Alice step 5 63 5", "Bob step 100 63 0"));
			server.run("perm Bob survivalplots.bypass.build", "perm Bob survivalplots.bypass.break");
			assertEquals("BlockPlaceEvent allowed\nBlockBreakEvent allowed\n", server.run("Bob place 100 64 0 STONE", "Bob break 100 64 0"));
		}
	}

	@Test
	void interactingFollowsTheProtectionListsAndTheLock() throws Exception {
		try (TestServer server = plots()) {
			server.run("Alice place 1 64 1 STONE_PRESSURE_PLATE", "Alice place 2 64 2 CHEST", "Alice place 100 63 0 FARMLAND", "Alice place 3 63 3 FARMLAND");
			// A pressure plate is guarded: Bob is cancelled while trusted Tom and Alice pass.
			// Stepping at (5,64,5), where nothing was placed, is not checked.
			assertEquals("PlayerInteractEvent cancelled\nPlayerInteractEvent allowed\nPlayerInteractEvent allowed\nPlayerInteractEvent allowed\n",
					server.run("Bob step 1 64 1", "Tom step 1 64 1", "Alice step 1 64 1", "Bob step 5 64 5"));
			assertTrue(server.run("Bob use 2 64 2").contains("You may not use that here.\nPlayerInteractEvent cancelled"));
			// Using the plain stone at (2,63,2) is allowed, and so is using farmland in the
			// wilderness, so only listed blocks on plots are guarded.
			assertEquals("PlayerInteractEvent allowed\nPlayerInteractEvent allowed\nPlayerInteractEvent allowed\n", server.run("Tom use 2 64 2", "Bob use 2 63 2", "Bob use 100 63 0"));
			// Here farmland in the wilderness may be trampled, but on Alice's plot only Alice may
			// trample it.
			assertEquals("PlayerInteractEvent allowed\nPlayerInteractEvent cancelled\nPlayerInteractEvent cancelled\nPlayerInteractEvent allowed\n",
					server.run("Bob step 100 63 0", "Bob step 3 63 3", "Tom step 3 63 3", "Alice step 3 63 3"));
			server.run("Alice /plot lock on");
			// Locking the plot takes away Tom's trusted use of the pressure plate and the chest.
			assertEquals("PlayerInteractEvent cancelled\n", server.run("Tom step 1 64 1"));
			assertTrue(server.run("wait 20", "Tom use 2 64 2").contains("You may not use that here.\nPlayerInteractEvent cancelled"));
			server.run("perm Bob survivalplots.bypass.interact", "perm Bob survivalplots.bypass.break");
			// With both bypass nodes, Bob may use guarded blocks and trample farmland even on the
			// locked plot.
			assertEquals("PlayerInteractEvent allowed\nPlayerInteractEvent allowed\nPlayerInteractEvent allowed\n", server.run("Bob step 1 64 1", "Bob use 2 64 2", "Bob step 3 63 3"));
		}
	}

	@Test
	void armorStandsNeedTheOwnerOrAnUnlockedTrust() throws Exception {
		try (TestServer server = plots()) {
			server.run("Bob hold ARMOR_STAND", "Tom hold ARMOR_STAND", "Alice hold ARMOR_STAND");
			assertTrue(server.run("Bob use 2 63 2").contains("You may not place armor stands here.\nPlayerInteractEvent cancelled"));
			// A trusted player on an unlocked plot, the owner, and anyone in the wilderness may
			// place armor stands.
			assertEquals("PlayerInteractEvent allowed\nPlayerInteractEvent allowed\nPlayerInteractEvent allowed\n", server.run("Tom use 2 63 2", "Alice use 2 63 2", "Bob use 100 63 0"));
			server.run("Alice /plot lock on");
			assertTrue(server.run("wait 20", "Tom use 2 63 2").contains("You may not place armor stands here.\nPlayerInteractEvent cancelled"));
		}
	}

	@Test
	void hittingMobsInPlotsNeedsTheOwnerOrAnUnlockedTrust() throws Exception {
		try (TestServer server = plots()) {
			server.run("spawn COW 5 64 5", "spawn COW 100 64 0");
			assertTrue(server.run("Bob hit 1").contains("You may not hurt that here.\nEntityDamageByEntityEvent cancelled"));
			// Players are not protected, so Bob may hit Alice, and cow 2 stands in the wilderness.
			assertEquals("EntityDamageByEntityEvent allowed\nEntityDamageByEntityEvent allowed\nEntityDamageByEntityEvent allowed\nEntityDamageByEntityEvent allowed\n",
					server.run("Tom hit 1", "Alice hit 1", "Bob hit 2", "Bob hit Alice"));
			server.run("Alice /plot lock on");
			assertTrue(server.run("wait 20", "Tom hit 1").contains("You may not hurt that here.\nEntityDamageByEntityEvent cancelled"));
			// After the lock, Tom may not hurt the cow, but he may still hit a player.
			assertEquals("EntityDamageByEntityEvent allowed\n", server.run("Tom hit Alice"));
			server.run("perm Bob survivalplots.bypass.interact");
			assertEquals("EntityDamageByEntityEvent allowed\n", server.run("Bob hit 1"));
		}
	}

	@Test
	void touchingEntitiesIsForTheOwnerOfTheChunkYouStandIn() throws Exception {
		try (TestServer server = plots()) {
			server.run("spawn ARMOR_STAND 5 64 5");
			assertTrue(server.run("Bob touch 1").contains("You may not touch that here.\nPlayerInteractAtEntityEvent cancelled"));
			// Touching is for the owner only: trusted Tom is refused on the unlocked plot while
			// Alice passes.
			assertTrue(server.run("Tom touch 1", "Alice touch 1").endsWith("You may not touch that here.\nPlayerInteractAtEntityEvent cancelled\nPlayerInteractAtEntityEvent allowed\n"));
			// Alice is refused once she stands in the wilderness, although the armor stand is
			// still on her plot, so the check uses the chunk the player stands in.
			assertTrue(server.run("wait 20", "Alice tp 100 64 0", "Alice touch 1").contains("You may not touch that here.\nPlayerInteractAtEntityEvent cancelled"));
			server.run("perm Bob survivalplots.bypass.interact");
			assertEquals("PlayerInteractAtEntityEvent allowed\n", server.run("Bob touch 1"));
		}
	}

	@Test
	void flowIsStoppedAtBordersBetweenOwners() throws Exception {
		try (TestServer server = plots()) {
			// The first flow crosses from chunk 0 into chunk 1, both Alice's. The last crosses
			// between two wild chunks, (6,0) and (6,1).
			assertEquals("BlockFromToEvent allowed\nBlockFromToEvent allowed\nBlockFromToEvent allowed\n",
					server.run("flow 15 63 5 16 63 5", "flow 5 63 5 6 63 5", "flow 100 63 0 100 63 16"));
			// Flow is refused from Alice's chunk (1,0) into server chunk (2,0), and both ways
			// between Alice's chunk (0,0) and wild chunk (-1,0) (-1 >> 4 = -1).
			assertEquals("BlockFromToEvent cancelled\nBlockFromToEvent cancelled\nBlockFromToEvent cancelled\n",
					server.run("flow 31 63 5 32 63 5", "flow 0 63 5 -1 63 5", "flow -1 63 5 0 63 5"));
		}
	}

	@Test
	void anSqlErrorReopensTheConnectionAndCancelsTheEvent() throws Exception {
		try (TestServer server = plots()) {
			Connection broken = Sequel.c;
			// Closing the shared connection makes the next query fail. The place is at x 200, in
			// the wilderness, which would otherwise be allowed.
			broken.close();
			assertEquals("BlockPlaceEvent cancelled\n", server.run("Alice place 200 64 0 STONE"));
			assertNotSame(broken, Sequel.c);
			assertFalse(Sequel.c.isClosed());
			// The same place now passes on the reopened connection.
			assertEquals("BlockPlaceEvent allowed\n", server.run("Alice place 200 64 0 STONE"));
		}
	}

	@Test
	void theCacheClearKeepsTheAnswersComingFromMariadb() throws Exception {
		try (TestServer server = plots()) {
			File config = new File(server.folder, "plugins/SurvivalPlots/config.yml");
			assertTrue(Files.readString(config.toPath()).contains("Cache:"));
			// At 20 ticks a second, 288000 ticks are 14400 seconds, four hours. After that the
			// Cache section is gone from config.yml.
			server.run("wait 288000");
			assertFalse(Files.readString(config.toPath()).contains("Cache:"));
			// Joining Bob again grants him the info node.
			server.join("Bob", "info");
			assertTrue(server.run("Bob /plot info").contains("This plot is owned by §aAlice"));
			// Ownership and trust still decide place events after the cache clear.
			assertTrue(server.run("Bob place 2 64 2 STONE").contains("BlockPlaceEvent cancelled"));
			assertTrue(server.run("Tom place 2 64 2 STONE").contains("BlockPlaceEvent allowed"));
		}
	}
}
