/*
 * Runs the seal plugin. On enable it builds the seal and GUI template items from config, loads
 * each tier's reward bundles, turns the configured tier weights into probabilities and hooks into
 * Vault's economy. Seals are handed out when the console or an admin runs the configured command,
 * or, on 1.12, when a matching broadcast appears. Right-clicking a seal consumes one and opens
 * sealGUI. getTier draws a tier by weight, and getUpdatedJackpot and getUpdatedClaim return
 * filled-in copies of the templates. Other classes share the static plugin reference and templates
 * and the public per-tier maps, which hold data only after onEnable.
 */
package me.TorsaTec.seals;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.TorsaTec.seals.Utils.EnableUtils;
import me.TorsaTec.seals.Utils.ItemCreator;
import me.TorsaTec.seals.Utils.PluginFile;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.libs.jline.internal.InputStreamReader;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Seals extends JavaPlugin implements Listener
{

	public static Seals plugin;
	/**
	 * Stays null when setupEconomy fails, which only logs and does not stop the plugin.
	 */
	public Economy econ = null;

	/**
	 * Templates built once in onEnable. getUpdatedJackpot and getUpdatedClaim clone before
	 * editing, so the placeholders survive in the template.
	 */
	public static ItemStack SEALITEM = null;
	public static ItemStack GUIFILLER = null;
	public static ItemStack GUIFILLERMIDDLE = null;
	public static ItemStack GUIWINROW = null;
	public static ItemStack JACKPOT = null;
	public static ItemStack CLAIM = null;


	/**
	 * Keyed by tier name and filled by loadTiers: tierItemMap from each file's GUI_Item section,
	 * rewardMap from its other sections.
	 */
	public Map<String, ItemStack> tierItemMap = new HashMap<>();
	public Map<String, List<SealReward>> rewardMap = new HashMap<>();
	/**
	 * Each loaded tier's weight divided by the sum of all loaded tiers' weights.
	 */
	public Map<String, Double> chanceMap = new HashMap<>();
	public PluginFile jackpotFile = new PluginFile(this, "jackpot.yml");

	/**
	 * Player UUID string to the time in ms of the last accepted seal click, used as a 500 ms
	 * cooldown.
	 */
	private Map<String, Long> lastInteractMap = new HashMap<>();


	public void onEnable()
	{
		EnableUtils.handleOnEnable(this, this, "50083");

		plugin = this;
		SEALITEM = ItemCreator.createItemFromConfiguration(getConfig().getConfigurationSection("Seal"));
		GUIFILLER = ItemCreator.createItemFromConfiguration(getConfig().getConfigurationSection("GUI_Filler"));
		GUIFILLERMIDDLE = ItemCreator.createItemFromConfiguration(getConfig().getConfigurationSection("GUI_Filler_Middle"));
		GUIWINROW = ItemCreator.createItemFromConfiguration(getConfig().getConfigurationSection("GUI_Win_Row"));
		JACKPOT = ItemCreator.createItemFromConfiguration(getConfig().getConfigurationSection("GUI_Jackpot"));
		CLAIM = ItemCreator.createItemFromConfiguration(getConfig().getConfigurationSection("GUI_Claim"));
		// Requires a Tiers section in config.
		loadTiers();

		if (!setupEconomy())
		{
			Bukkit.getLogger().severe("You need to add Vault to your server.");
		}

		// Only when the version string contains 1.12 does the broadcast phrase trigger work;
		// otherwise only the command triggers do.
		if (Bukkit.getVersion().contains("1.12"))
		{
			Bukkit.getPluginManager().registerEvents(new ifVersion1point12(), this);
			System.out.println("[Seals] 1.12 found. Broadcast listener is available.");
		}
	}


	public void onDisable() 
	{
		Bukkit.getLogger().info(makeColors("Seals from SealWorks shutting down. Bshzzzzzz"));
	}


	@EventHandler
	public void onInteract(PlayerInteractEvent e) 
	{
		ItemStack item = e.getItem();
		// isSimilar ignores stack size, so a stack of any amount matches the template.
		if (e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK))
		{
			if (item != null && item.isSimilar(SEALITEM))
			{
				// The first use seeds 0, so the elapsed time exceeds 500 and the first click
				// always passes.
				if (!lastInteractMap.containsKey(e.getPlayer().getUniqueId().toString()))
				{
					lastInteractMap.put(e.getPlayer().getUniqueId().toString(), 0L);
				}
				// Example: an accepted click at t=1000 and another at t=1300 gives 300, not over
				// 500, so the second is ignored without using a seal. Only accepted clicks move
				// the timestamp.
				if (System.currentTimeMillis() - lastInteractMap.get(e.getPlayer().getUniqueId().toString()) > 500)
				{
					lastInteractMap.put(e.getPlayer().getUniqueId().toString(), System.currentTimeMillis());
					sealGUI sg = new sealGUI();
					// One seal is taken from the used stack before the GUI opens.
					item.setAmount(item.getAmount()-1);
					sg.show(this, e.getPlayer());
				}
			}
		}
	}



	@EventHandler
	public void onCommand(ServerCommandEvent e)
	{
		// Console commands have no slash, so the first '/' of the configured command is removed
		// before the exact match, e.g. '/seals drop' becomes 'seals drop'. Skipped in phrase mode.
		if (e.getCommand().equals(getConfig().getString("Broadcast_Command_To_Search_For").replaceFirst("(/)", "")) && !getConfig().getBoolean("Broadcast_Use_Phrase_Instead_Of_Command"))
		{
			e.setCancelled(true);
			for (Player p : Bukkit.getOnlinePlayers())		
			{
				// firstEmpty returns -1 when no slot is empty, and the seal is then dropped at the
				// player's feet instead. An empty message setting sends nothing.
				if (p.getInventory().firstEmpty() != -1)
				{
					p.getInventory().addItem(SEALITEM);
					if (!getConfig().getString("Seal_Message").equals(""))
					{
						p.sendMessage(makeColors(getConfig().getString("Seal_Message")));
					}
				}
				else
				{
					p.getWorld().dropItemNaturally(p.getLocation(), SEALITEM);
					if (!getConfig().getString("Seal_Dropped_Message").equals(""))
					{
						p.sendMessage(makeColors(getConfig().getString("Seal_Dropped_Message")));
					}
				}
			}


		}
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e)
	{
		// Player messages keep their slash, so the configured command is matched as written. The
		// sender also needs seals.admin.
		if (e.getMessage().equals(getConfig().getString("Broadcast_Command_To_Search_For")) && !getConfig().getBoolean("Broadcast_Use_Phrase_Instead_Of_Command") && e.getPlayer().hasPermission("seals.admin"))
		{
			e.setCancelled(true);
			for (Player p : Bukkit.getOnlinePlayers())		
			{
				if (p.getInventory().firstEmpty() != -1)
				{
					p.getInventory().addItem(SEALITEM);
					if (!getConfig().getString("Seal_Message").equals(""))
					{
						p.sendMessage(makeColors(getConfig().getString("Seal_Message")));
					}
				}
				else
				{
					p.getWorld().dropItemNaturally(p.getLocation(), SEALITEM);
					if (!getConfig().getString("Seal_Dropped_Message").equals(""))
					{
						p.sendMessage(makeColors(getConfig().getString("Seal_Dropped_Message")));
					}
				}
			}


		}
	}


	private void loadTiers()
	{
		for (String tier : getConfig().getConfigurationSection("Tiers").getKeys(false))
		{
			File folder = new File("plugins/Seals/tiers");
			// The first tier to find no folder writes out the two bundled example files. mkdirs
			// runs after the try, so the folder exists even if saving throws, and later tiers skip
			// this block.
			if (!folder.exists()) {
				try {

					FileConfiguration cfg = YamlConfiguration.loadConfiguration(new InputStreamReader(this.getResource("tutorial.yml")));
					cfg.save("plugins/Seals/tiers/tutorial.yml");
					cfg = YamlConfiguration.loadConfiguration(new InputStreamReader(this.getResource("superdeeduperrare.yml")));
					cfg.save("plugins/Seals/tiers/superdeeduperrare.yml");
				} catch (IOException e) {
					e.printStackTrace();
				}
				folder.mkdirs();
			}
			File file = new File("plugins/Seals/tiers/" + tier + ".yml");
			// A tier without its file gets no rewardMap entry and so no share of the chances
			// below.
			if (!file.exists()) {
				Bukkit.getLogger().severe("NOTICE!\nNOTICE!\nNOTICE\nMISCONFIGURED CONFIG.YML. MISSING '" + tier + ".yml'!");
				continue;
			}
			PluginFile pf = new PluginFile(this, "tiers/" + tier + ".yml");
			List<SealReward> rewards = new ArrayList<>();
			for (String rewardBundleName : pf.getKeys(false))
			{
				if (rewardBundleName.equalsIgnoreCase("GUI_Item"))
				{
					tierItemMap.put(tier, ItemCreator.createItemFromConfiguration(pf.getConfigurationSection(rewardBundleName)));
					continue;
				}
				List<ItemStack> items = new ArrayList<>();
				List<String> commands = new ArrayList<>();
				List<String> messages = new ArrayList<>();
				boolean includeJackpot = false;
				ConfigurationSection rewardBundleSec = pf.getConfigurationSection(rewardBundleName);
				// commands, messages and jackpot, in any case, are special keys. Every other key
				// is read as an item section.
				for (String id : rewardBundleSec.getKeys(false))
				{
					if (id.equalsIgnoreCase("commands"))
					{
						commands = rewardBundleSec.getStringList(id);
						continue;
					}
					else
					{
						if (id.equalsIgnoreCase("messages"))
						{
							messages = rewardBundleSec.getStringList(id);
							continue;
						}
						else
						{
							if (id.equalsIgnoreCase("jackpot"))
							{
								includeJackpot = rewardBundleSec.getBoolean("jackpot");
								continue;
							}
						}
					}
					items.add(ItemCreator.createItemFromConfiguration(rewardBundleSec.getConfigurationSection(id)));
				}
				// Unset lists stay empty rather than null, and the jackpot flag defaults to false.
				SealReward sr = new SealReward(items, commands, includeJackpot, messages);
				rewards.add(sr);
			}
			rewardMap.put(tier, rewards);
		}
		// Weights 3 and 1 for two loaded tiers give chances 0.75 and 0.25.
		double totalChances = 0;
		for (String tier : rewardMap.keySet())
		{
			totalChances += getConfig().getDouble("Tiers." + tier);
		}

		for (String tier : rewardMap.keySet())
		{
			double chance = getConfig().getDouble("Tiers." + tier)/totalChances;
			chanceMap.put(tier, chance);
		}
	}


	public String getTier()
	{
		// One roll walks down the summed chances, rolled again if rounding leaves it past their sum
		while(true)
		{
			double roll = Math.random();
			for (String tier : chanceMap.keySet())
			{
				// With A=0.75 first, B=0.25 and a roll of 0.8: 0.05 remains after A, then
				// 0.05-0.25 is negative, so B wins. HashMap order varies, but each tier keeps its
				// probability.
				if ((roll -= chanceMap.get(tier)) < 0)
				{
					return tier;
				}
			}
		}
	}

	public ItemStack getUpdatedJackpot()
	{
		ItemStack item = JACKPOT.clone();
		ItemMeta meta = item.getItemMeta();
		// The number comes from the 'total' key of jackpot.yml.
		meta.setDisplayName(meta.getDisplayName().replace("%Seals_jackpot%", ""+jackpotFile.getLong("total")));
		item.setItemMeta(meta);
		return item;
	}

	public ItemStack getUpdatedClaim(String tier)
	{
		ItemStack item = CLAIM.clone();
		ItemMeta meta = item.getItemMeta();
		// Without lore an empty list is set. The tier name appears only where a lore line holds
		// %Seals_tier%.
		List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
		for (int i = 0; i < lore.size(); i++)
		{
			lore.set(i, lore.get(i).replace("%Seals_tier%", tier));
		}
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}


	private boolean setupEconomy()
	{
		if (getServer().getPluginManager().getPlugin("Vault") == null)
		{
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null)
		{
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	public static String makeColors(String s)
	{
		// Each pattern is a regex, but these codes have no special characters, so each &x pair is
		// swapped for the matching colour or format code.
		String replaced = s.replaceAll("&0", ChatColor.BLACK+"");
		replaced = replaced.replaceAll("&1", ChatColor.DARK_BLUE+"");
		replaced = replaced.replaceAll("&2", ChatColor.DARK_GREEN+"");
		replaced = replaced.replaceAll("&3", ChatColor.DARK_AQUA+"");
		replaced = replaced.replaceAll("&4", ChatColor.DARK_RED+"");
		replaced = replaced.replaceAll("&5", ChatColor.DARK_PURPLE+"");
		replaced = replaced.replaceAll("&6", ChatColor.GOLD+"");
		replaced = replaced.replaceAll("&7", ChatColor.GRAY+"");
		replaced = replaced.replaceAll("&8", ChatColor.DARK_GRAY+"");
		replaced = replaced.replaceAll("&9", ChatColor.BLUE+"");
		replaced = replaced.replaceAll("&a", ChatColor.GREEN+"");
		replaced = replaced.replaceAll("&b", ChatColor.AQUA+"");
		replaced = replaced.replaceAll("&c", ChatColor.RED+"");
		replaced = replaced.replaceAll("&d", ChatColor.LIGHT_PURPLE+"");
		replaced = replaced.replaceAll("&e", ChatColor.YELLOW+"");
		replaced = replaced.replaceAll("&f", ChatColor.WHITE+"");
		replaced = replaced.replaceAll("&r", ChatColor.RESET+"");
		replaced = replaced.replaceAll("&l", ChatColor.BOLD+"");
		replaced = replaced.replaceAll("&o", ChatColor.ITALIC+"");
		replaced = replaced.replaceAll("&k", ChatColor.MAGIC+"");
		replaced = replaced.replaceAll("&m", ChatColor.STRIKETHROUGH+"");
		replaced = replaced.replaceAll("&n", ChatColor.UNDERLINE+"");
		// The pattern matches one backslash, so every backslash becomes a space.
		replaced = replaced.replaceAll("\\\\", " ");
		return replaced;
	}
}
