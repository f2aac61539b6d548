/*
 * Drives the Seals plug-in end to end: each test builds a Server through server() or start(),
 * optionally over a config.yml of bundled defaults plus overrides, feeds it console lines, then
 * checks printed lines, inventories and the plug-in's static state. All helpers use the server
 * field, so server() or start() comes first. Spins and reopenings advance only on tick lines,
 * because the Server runs scheduled tasks only inside tick.
 */
package me.TorsaTec.seals;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import me.TorsaTec.seals.Utils.PluginFile;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs the plug-in on the stand-in server, in a fresh plugins folder, through its console lines. */
class SealsTest {
	private Server server;

	/** A server over a fresh folder; settings are pairs of a config.yml path and its value. */
	private Server server(Object... settings) throws Exception {
		if (new File("plugins").exists()) {
			// Paths are deleted deepest first so each folder is already empty when its turn comes;
			// File.delete does nothing on a non-empty folder.
			Files.walk(new File("plugins").toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		// Without settings no config.yml is written here, so enable must create the defaults
		// itself, as the first test checks.
		if (settings.length > 0) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), "UTF-8"));
			// Arguments are read as path and value pairs, so an odd count throws
			// ArrayIndexOutOfBoundsException; a dotted path such as Tiers.superdeeduperrare
			// overrides one nested value.
			for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
			config.save("plugins/Seals/config.yml");
		}
		return server = new Server();
	}

	private void start(Object... settings) throws Exception {
		server(settings).start();
	}

	private void run(String... lines) {
		for (String line : lines) server.command(line);
	}

	private boolean printed(String line) {
		return server.out.contains(line);
	}

	private ItemStack slot(String player, int slot) {
		return server.players.get(player).getInventory().getItem(slot);
	}

	private boolean listensForBroadcasts() {
		return server.listeners.stream().anyMatch(l -> l instanceof ifVersion1point12);
	}

	private void fill(Player player) {
		// 36 full stacks fill every slot of the player inventory, so no further item fits.
		for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
	}

	/** New players each use a seal and spin until one lands on the tier; the claim shows at tick 120. */
	private Player spinUntil(String tier) {
		// No bound: the loop returns only once a spin lands on the tier, taking a new player and
		// seal each time.
		for (int i = 0; ; i++) {
			// At tick 119 slot 4 must still show the pane and one tick later the emerald, so the
			// result appears exactly 120 ticks after use.
			run("join P" + i, "giveseals", "P" + i + " use", "tick 119");
			Inventory gui = server.players.get("P" + i).getOpenInventory();
			assertEquals(Material.STAINED_GLASS_PANE, gui.getItem(4).getType());
			run("tick 1");
			assertEquals(Material.EMERALD, gui.getItem(4).getType());
			if (gui.getItem(4).getItemMeta().getLore().equals(Arrays.asList("§7Tier: " + tier))) return server.players.get("P" + i);
		}
	}

	@AfterEach
	void clearVersion() {
		// Server reads this property when built, so a value left here would change the next test's
		// version.
		System.clearProperty("minecraft.version");
	}

	@Test
	void enableWritesDefaultsAndWeighsTiers() throws Exception {
		start();
		for (String file : new String[] {"config.yml", "tiers/tutorial.yml", "tiers/superdeeduperrare.yml"}) {
			assertTrue(new File("plugins/Seals", file).isFile(), file);
		}
		// Chances are each tier's share of the total weight, so the two sum to 1.
		assertEquals(0.75, Seals.plugin.chanceMap.get("tutorial"));
		assertEquals(0.25, Seals.plugin.chanceMap.get("superdeeduperrare"));
		int tutorial = 0;
		for (int i = 0; i < 10000; i++) if (Seals.plugin.getTier().equals("tutorial")) tutorial++;
		// 10000 draws at 0.75 give a standard deviation near 43 (the square root of 10000 × 0.75 ×
		// 0.25), so ±300 is about seven deviations.
		assertEquals(7500, tutorial, 300);
		assertEquals(2, Seals.plugin.rewardMap.get("tutorial").size());
		assertTrue(Seals.plugin.rewardMap.get("superdeeduperrare").get(0).includeJackpot);
		assertEquals("§6§lSeal", Seals.SEALITEM.getItemMeta().getDisplayName());
		assertEquals(Material.DIAMOND, Seals.plugin.tierItemMap.get("superdeeduperrare").getType());
		assertNotNull(Seals.plugin.econ);
		assertTrue(listensForBroadcasts());
	}

	@Test
	void broadcastListenerOnlyOn112() throws Exception {
		System.setProperty("minecraft.version", "1.11.2");
		start();
		assertFalse(listensForBroadcasts());
	}

	@Test
	void missingVaultIsLoggedAndSealsRunOn() throws Exception {
		// Vault is removed before start, so the plug-in's lookup of it finds nothing.
		server().plugins.remove("Vault");
		server.start();
		assertTrue(printed("[SEVERE] You need to add Vault to your server."));
		assertNull(Seals.plugin.econ);
		run("join Alice", "giveseals");
		assertTrue(slot("Alice", 0).isSimilar(Seals.SEALITEM));
	}

	@Test
	void tierWithoutFileLogsNoticeAndTheOthersLoad() throws Exception {
		Map<String, Object> tiers = new LinkedHashMap<>();
		tiers.put("legendary", 5);
		tiers.put("tutorial", 3);
		// legendary has no tier file, so it is skipped and tutorial's weight 3 out of a loaded
		// total of 3 gives 1.0.
		start("Tiers", tiers);
		assertTrue(server.out.stream().anyMatch(l -> l.startsWith("[SEVERE] NOTICE!") && l.endsWith("MISSING 'legendary.yml'!")));
		assertEquals(Collections.singletonMap("tutorial", 1.0), Seals.plugin.chanceMap);
	}

	@Test
	void stopLogsShutdown() throws Exception {
		start();
		server.stop();
		assertTrue(printed("[INFO] Seals from SealWorks shutting down. Bshzzzzzz"));
	}

	@Test
	void consoleCommandGivesEveryPlayerASeal() throws Exception {
		start();
		// Two runs stack two seals in slot 0 and send two messages to each player.
		run("join Alice", "join Bob", "giveseals", "giveseals");
		for (String name : new String[] {"Alice", "Bob"}) {
			assertTrue(slot(name, 0).isSimilar(Seals.SEALITEM));
			assertEquals(2, slot(name, 0).getAmount());
			assertEquals(2, server.out.stream().filter((name + " <- §aYou got a seal.")::equals).count());
		}
		// No Console ran line means the plug-in cancelled the ServerCommandEvent, since
		// Server.command dispatches only uncancelled lines.
		assertFalse(printed("Console ran: giveseals"));
	}

	@Test
	void fullInventoryGetsSealDroppedAndEmptyMessageSendsNothing() throws Exception {
		start("Seal_Message", "");
		run("join Alice", "join Bob");
		fill(server.players.get("Bob"));
		run("giveseals");
		assertTrue(slot("Alice", 0).isSimilar(Seals.SEALITEM));
		assertFalse(server.out.stream().anyMatch(l -> l.startsWith("Alice <- ")));
		assertTrue(printed(Seals.SEALITEM + " dropped at the feet of Bob"));
		assertTrue(printed("Bob <- §cYour inventory is full, your seal was dropped."));
	}

	@Test
	void playerCommandNeedsAdmin() throws Exception {
		start();
		// Bob is not an operator, so his command passes through uncancelled and prints; Alice's,
		// once she is op, is handled and cancelled.
		run("join Alice", "join Bob", "Bob /giveseals");
		assertTrue(printed("Bob issued server command: /giveseals"));
		assertNull(slot("Alice", 0));
		run("op Alice", "Alice /giveseals");
		assertFalse(printed("Alice issued server command: /giveseals"));
		assertTrue(slot("Alice", 0).isSimilar(Seals.SEALITEM) && slot("Bob", 0).isSimilar(Seals.SEALITEM));
	}

	@Test
	void phraseModeGivesSealsOnBroadcastOnly() throws Exception {
		start("Broadcast_Use_Phrase_Instead_Of_Command", true);
		run("join Alice", "say hello", "giveseals");
		assertNull(slot("Alice", 0));
		assertTrue(printed("Console ran: giveseals"));
		run("say Seals for everyone!");
		assertTrue(slot("Alice", 0).isSimilar(Seals.SEALITEM));
		assertTrue(printed("Alice <- [Server] Seals for everyone!"));
	}

	@Test
	void useTakesSealGrowsJackpotAndOpensGui() throws Exception {
		start();
		// Two seals, one used: one is left and the jackpot grows by 10 with the default settings.
		run("join Alice", "giveseals", "giveseals", "Alice use");
		assertEquals(1, slot("Alice", 0).getAmount());
		// A fresh PluginFile reads jackpot.yml from disk, so this checks what was saved, not the
		// plug-in's copy in memory.
		assertEquals(10, new PluginFile(Seals.plugin, "jackpot.yml").getDouble("total"));
		Inventory gui = server.players.get("Alice").getOpenInventory();
		assertEquals(45, gui.getSize());
		assertTrue(gui.getTitle().startsWith("§8Seals"));
		assertEquals("§6Jackpot: 10", gui.getItem(0).getItemMeta().getDisplayName());
		assertEquals("§eWin row", gui.getItem(21).getItemMeta().getDisplayName());
		assertTrue(gui.getItem(10).isSimilar(Seals.GUIFILLERMIDDLE) && gui.getItem(40).isSimilar(Seals.GUIFILLER));
		assertTrue(Seals.plugin.tierItemMap.values().stream().anyMatch(gui.getItem(31)::isSimilar));
		run("join Bob", "giveseals", "giveseals", "Bob swap", "Bob use off");
		assertEquals(1, server.players.get("Bob").getItemInOffHand().getAmount());
		assertNotNull(server.players.get("Bob").getOpenInventory());
	}

	@Test
	void useIgnoresRepeatsOtherItemsAndLeftClicks() throws Exception {
		start();
		run("join Alice", "join Bob", "join Carol");
		server.players.get("Carol").getInventory().setItem(0, new ItemStack(Material.STONE, 1));
		// Alice's second use takes nothing more; Carol holds stone in slot 0, so her two seals
		// land in slot 1 and are not used.
		run("giveseals", "giveseals", "Alice use", "Alice use", "Carol use");
		Player bob = server.players.get("Bob");
		server.call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_AIR, bob.getItemInHand()));
		assertEquals(1, slot("Alice", 0).getAmount());
		assertEquals(2, slot("Bob", 0).getAmount());
		assertEquals(2, slot("Carol", 1).getAmount());
		assertNull(bob.getOpenInventory());
		assertNull(server.players.get("Carol").getOpenInventory());
	}

	@Test
	void spinStopsOnRewardTier() throws Exception {
		start();
		Inventory gui = spinUntil("superdeeduperrare").getOpenInventory();
		// A win shows the tier item in all three of slots 20, 22 and 24.
		for (int slot : new int[] {20, 22, 24}) {
			assertTrue(gui.getItem(slot).isSimilar(Seals.plugin.tierItemMap.get("superdeeduperrare")));
		}
	}

	@Test
	void mostLikelyTierStopsOnANearMiss() throws Exception {
		start();
		Inventory gui = spinUntil("tutorial").getOpenInventory();
		// A tutorial landing leaves 22 and 24 unequal, a near miss.
		assertFalse(gui.getItem(22).isSimilar(gui.getItem(24)));
		start("Tiers.superdeeduperrare", 0);
		// With superdeeduperrare weighted 0 only tutorial can be drawn; the timeout fails the test
		// rather than hanging if the spin never settles.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run("join Alice", "giveseals", "Alice use", "tick 120"));
		assertEquals(Material.EMERALD, server.players.get("Alice").getOpenInventory().getItem(4).getType());
	}

	@Test
	void guiCancelsClicksAndReopensWhenClosed() throws Exception {
		start();
		// click 13 is cancelled, so the item stays in the GUI and Alice's slot 0, emptied by use,
		// stays empty.
		run("join Alice", "giveseals", "Alice use", "Alice click 13");
		Player alice = server.players.get("Alice");
		Inventory gui = alice.getOpenInventory();
		assertNotNull(gui.getItem(13));
		assertEquals(0, alice.getInventory().firstEmpty());
		// Closing clears the open inventory, and one tick later the same GUI is reopened.
		run("Alice close");
		assertNull(alice.getOpenInventory());
		run("tick 1");
		assertSame(gui, alice.getOpenInventory());
	}

	@Test
	void claimPaysBundleAndJackpotOnce() throws Exception {
		start();
		Player winner = spinUntil("superdeeduperrare");
		String name = winner.getName();
		Inventory gui = winner.getOpenInventory();
		double total = Seals.plugin.jackpotFile.getDouble("total");
		assertTrue(total > 0);
		// The claim takes exactly one listener off the server.
		int listeners = server.listeners.size();
		run(name + " click 4");
		assertEquals(listeners - 1, server.listeners.size());
		assertNull(winner.getOpenInventory());
		assertTrue(printed(name + " <- §bSuper duper rare!"));
		assertTrue(printed(name + " was paid " + total + ", balance " + total));
		assertTrue(printed(name + " <- §6You won the jackpot of " + total + "!"));
		assertTrue(printed("Console ran: give " + name + " emerald 1"));
		assertEquals(0, new PluginFile(Seals.plugin, "jackpot.yml").getDouble("total"));
		ItemStack diamonds = winner.getInventory().getItem(0);
		assertEquals(Material.DIAMOND, diamonds.getType());
		assertEquals(2, diamonds.getAmount());
		int lines = server.out.size();
		// A second click on the old GUI, sent directly, must print nothing: the claim pays once.
		server.call(new InventoryClickEvent(gui, winner, gui.getItem(4)));
		assertEquals(lines, server.out.size());
	}

	@Test
	void rewardItemsDropForAFullInventory() throws Exception {
		start();
		Player winner = spinUntil("tutorial");
		fill(winner);
		run(winner.getName() + " click 4");
		assertTrue(server.out.stream().anyMatch(l -> l.matches("\\d+ (BREAD|IRON_INGOT) dropped at the feet of " + winner.getName())));
	}
}
