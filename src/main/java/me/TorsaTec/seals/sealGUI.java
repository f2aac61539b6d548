/*
 * Runs a slot-machine style reveal for one player and pays out when the reward is claimed. show
 * adds the configured increment to the stored jackpot, fixes the reward tier and lays out a
 * 45-slot inventory. It then schedules tasks that reroll a 3x3 grid every four ticks, freeze its
 * rows top to bottom and finally place a claim item in slot 4. onInventoryClick blocks item
 * movement and, when the claim item is clicked, pays a random reward of the stored tier; until
 * then, onInventoryClose reopens the view. The fields inv, rewardTier and canCloseNow carry this
 * state between show and the two handlers.
 */
package me.TorsaTec.seals;

import java.util.List;

import me.TorsaTec.seals.Utils.StringUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One instance per opened GUI; it registers itself as a listener in show, only reacts to its
 * own inventory and unregisters once the reward is claimed.
 */
public class sealGUI implements Listener {
	/**
	 * Appended to every title this class creates.
	 */
	private static String IDENTIFIER = StringUtils.encodeString("%S1");
	private Seals plugin = null;
	private Inventory inv = null;
	private String rewardTier = null;
	private ItemStack rewardItem = null;
	/**
	 * Set once, when the claim is accepted; it stops both a second payout and the close handler's
	 * reopening.
	 */
	private boolean canCloseNow = false;
	public void show(Seals plugin, final Player p) {
		this.plugin = plugin;
		// Each opened GUI raises the stored jackpot total and saves it before anything is shown.
		plugin.jackpotFile.set("total", plugin.jackpotFile.getDouble("total") + plugin.getConfig().getDouble("Jackpot_Increment"));
		plugin.jackpotFile.save();
		Bukkit.getPluginManager().registerEvents(this, plugin);
		// The payout tier is fixed here; the spinning slots call getTier separately, so only
		// rewardTier decides what the claim pays.
		rewardTier = plugin.getTier();
		rewardItem = plugin.tierItemMap.get(rewardTier);
		inv = Bukkit.createInventory(null, 45, Seals.makeColors(plugin.getConfig().getString("GUI_Title")) + IDENTIFIER);
		for (int i=0; i<45; i++) {
			inv.setItem(i, Seals.GUIFILLER);
		}
		// Rows 1 to 3 get markers in columns 1, 3, 5 and 7; row 2 (slots 19, 21, 23 and 25) uses
		// the win-row item to frame slots 20, 22 and 24.
		for (int i=1; i<4; i++) {
			if (i == 2) {
				for (int j=0; j<4; j++) {
					inv.setItem((j*2)+1 + (9*i), Seals.GUIWINROW);
				}
			} else {
				for (int j=0; j<4; j++) {
					inv.setItem((j*2)+1 + (9*i), Seals.GUIFILLERMIDDLE);
				}
			}
		}
		// Slot 0 shows the jackpot item.
		inv.setItem(0, plugin.getUpdatedJackpot());
		// Columns 2, 4 and 6 of rows 1 to 3 form the grid, e.g. row 2 with j=1 gives 2+2+18 = slot
		// 22.
		for (int i=1; i<4; i++) {
			for (int j=0; j<3; j++) {
				inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
			}
		}
		p.openInventory(inv);
		// Twenty-five rerolls run at ticks 4, 8 and so on up to 100; the final sequence keeps the
		// same spacing from tick 104.
		for (int i=0; i<25;i++) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=1; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
				}
			}, 4*i + 4);
		}
		// Strict greater-than keeps the first tier met on ties; if no chance is above 0 the name
		// stays empty and the else branch runs.
		double highestChance = 0;
		String highestChanceTier = "";
		for (String s : plugin.chanceMap.keySet()) {
			if (plugin.chanceMap.get(s) > highestChance) {
				highestChanceTier = s;
				highestChance = plugin.chanceMap.get(s);
			}
		}
		// A draw of the most likely tier leaves the middle row random instead of lining up the
		// reward item.
		if (rewardTier.equals(highestChanceTier)) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=1; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
				}
			}, 104);
			// From tick 108 row 1 stays as it was left at 104, and from tick 116 row 2 is frozen
			// too, so the rows settle top to bottom.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=2; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
				}
			}, 108);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=2; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
				}
			}, 112);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=3; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
				}
			}, 116);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=3; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
					// Re-rolls slot 24 until it differs from slot 22, while a tier that can come up
					// has a dissimilar item.
					while (inv.getItem(22).isSimilar(inv.getItem(24)) && plugin.chanceMap.keySet().stream().anyMatch(t -> plugin.chanceMap.get(t) > 0 && !inv.getItem(22).isSimilar(plugin.tierItemMap.get(t)))) {
						inv.setItem(24, plugin.tierItemMap.get(plugin.getTier()));
					}
					// The claim item appears only after the last reroll at tick 120.
					inv.setItem(4, plugin.getUpdatedClaim(rewardTier));
				}
			}, 120);
			
		} else {
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=1; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
					// Slots 20, 22 and 24 lock to the reward item at ticks 104, 112 and 120, so
					// the match shows one slot at a time.
					inv.setItem(20, rewardItem);
				}
			}, 104);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=2; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
					inv.setItem(20, rewardItem);
				}
			}, 108);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=2; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
					inv.setItem(20, rewardItem);
					inv.setItem(22, rewardItem);
				}
			}, 112);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=3; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
					inv.setItem(20, rewardItem);
					inv.setItem(22, rewardItem);
				}
			}, 116);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					for (int i=3; i<4; i++) {
						for (int j=0; j<3; j++) {
							inv.setItem((j*2)+2 + (9*i), plugin.tierItemMap.get(plugin.getTier()));
						}
					}
					inv.setItem(20, rewardItem);
					inv.setItem(22, rewardItem);
					inv.setItem(24, rewardItem);
					inv.setItem(4, plugin.getUpdatedClaim(rewardTier));
				}
			}, 120);
		}
	}
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// Only this instance's inventory is handled; each click in its view is cancelled so
		// nothing can be taken.
		if (e.getInventory().equals(inv)) {
			e.setCancelled(true);
			ItemStack item = e.getCurrentItem();
			if (item == null) {return;}
			// A claim is recognised when the type and the display name both match Seals.CLAIM.
			if (!item.getType().equals(Seals.CLAIM.getType())) {return;}
			if (!item.getItemMeta().getDisplayName().equals(Seals.CLAIM.getItemMeta().getDisplayName())) {return;}
			if (canCloseNow) {return;}
			Player p = (Player)(e.getWhoClicked());
			// Set before closeInventory so that onInventoryClose sees the claim and does not
			// reopen the view.
			canCloseNow = true;
			p.closeInventory();
			HandlerList.unregisterAll(this);
			List<SealReward> sealRewards = plugin.rewardMap.get(rewardTier);
			// The index falls in 0 to size-1, e.g. 3 rewards and a random 0.7 give (int) 2.1 = 2.
			int randomReward = (int) (Math.random() * sealRewards.size());
			SealReward sr = sealRewards.get(randomReward);
			for (String s : sr.messages) {
				p.sendMessage(Seals.makeColors(s));
			}
			for (ItemStack i : sr.items) {
				// With no empty slot the item is dropped at the player's feet instead.
				if (p.getInventory().firstEmpty() != -1) {
					p.getInventory().addItem(i);
				} else {
					p.getWorld().dropItemNaturally(p.getLocation(), i);
				}
			}
			if (sr.includeJackpot) {
				// The message reads the total before it is reset to 0 and saved, so it shows the
				// amount paid.
				plugin.econ.depositPlayer(p, plugin.jackpotFile.getDouble("total"));
				p.sendMessage(Seals.makeColors(plugin.getConfig().getString("Jackpot_Message").replace("%Seals_jackpot%",plugin.jackpotFile.getDouble("total")+"")));
				plugin.jackpotFile.set("total",0);
				plugin.jackpotFile.save();
			}
			for (String s : sr.commands) {
				// Commands run as the console with %player% replaced by the claimer's name.
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replace("%player%", p.getName()));
			}
		}
	}
	@EventHandler
	public void onInventoryClose(final InventoryCloseEvent e) {
		if (canCloseNow || !e.getInventory().equals(inv)) {
			return;
		}
		// Reopen the GUI until the reward has been claimed
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				e.getPlayer().openInventory(inv);
			}
		}, 1l);
	}
}
