// Stand-in of a Minecraft 1.12 server with Vault, not a server: it loads the plug-in from its
// plugin.yml and runs console lines (see README), serving as plug-in manager, services manager,
// scheduler, world, console and Vault's economy. What it prints goes to standard output and to out.
package org.bukkit;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.libs.jline.internal.InputStreamReader;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.server.BroadcastMessageEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server implements Economy {
	public final String version = System.getProperty("minecraft.version", "1.12.2");
	public final Logger logger = Logger.getAnonymousLogger();
	public final Map<String, Player> players = new LinkedHashMap<>();
	public final Set<String> ops = new HashSet<>();
	public final List<Listener> listeners = new ArrayList<>();
	public final Map<String, Object> plugins = new HashMap<>();
	public final List<String> out = new ArrayList<>();
	private final Map<Class<?>, Object> services = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();
	private long tick;
	private JavaPlugin plugin;

	public Server() {
		Bukkit.server = this;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) { print("[" + r.getLevel() + "] " + r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown())); }
			public void flush() {}
			public void close() {}
		});
		plugins.put("Vault", this);
		services.put(Economy.class, this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			try {
				server.command(line);
			} catch (RuntimeException e) {
				server.logger.log(Level.SEVERE, "Could not run '" + line + "'", e);
			}
		}
		server.stop();
	}

	public void start() throws ReflectiveOperationException {
		print("Starting minecraft server version " + version);
		ConfigurationSection description = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml")));
		plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
		plugins.put(description.getString("name"), plugin);
		plugin.onEnable();
	}

	public void stop() { plugin.onDisable(); }

	public void command(String line) {
		String[] words = line.split(" ", 2);
		Player player = players.get(words[0]);
		if (words[0].equals("join")) {
			players.put(words[1], new Player(words[1]));
			print(words[1] + " joined the game");
		} else if (words[0].equals("tick")) {
			tick(Integer.parseInt(words[1]));
		} else if (player != null && words.length > 1) {
			playerLine(player, words[1]);
		} else if (!call(new ServerCommandEvent(line)).isCancelled()) {
			dispatchCommand(this, line);
		}
	}

	private void playerLine(Player player, String text) {
		String[] words = text.split(" ");
		Inventory open = player.getOpenInventory();
		if (text.startsWith("/")) {
			if (!call(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) print(player.getName() + " issued server command: " + text);
		} else if (words[0].equals("use")) {
			call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, text.equals("use off") ? player.getItemInOffHand() : player.getItemInHand()));
		} else if (words[0].equals("swap")) {
			player.swapHands();
		} else if (words[0].equals("click")) {
			int slot = Integer.parseInt(words[1]);
			ItemStack item = open.getItem(slot);
			if (!call(new InventoryClickEvent(open, player, item)).isCancelled() && item != null) {
				open.setItem(slot, null);
				player.getInventory().addItem(item);
			}
		} else if (words[0].equals("close")) {
			player.closeInventory();
		} else if (words[0].equals("look")) {
			if (open != null) show(player.getName() + " sees " + open.getTitle(), open);
			show(player.getName() + "'s inventory", player.getInventory());
			if (player.getItemInOffHand() != null) print("  off hand: " + player.getItemInOffHand());
		}
	}

	public void dispatchCommand(Server sender, String command) {
		String[] words = command.split(" ", 2);
		if (words[0].equals("op")) {
			ops.add(words[1]);
			print("Made " + words[1] + " a server operator");
		} else if (words[0].equals("say")) {
			String message = call(new BroadcastMessageEvent("[Server] " + words[1])).getMessage();
			print(message);
			for (Player p : players.values()) p.sendMessage(message);
		} else {
			print("Console ran: " + command);
		}
	}

	public <T extends Event> T call(T event) {
		for (Listener listener : new ArrayList<>(listeners)) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getSimpleName(), e.getCause());
					}
				}
			}
		}
		return event;
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			List<Runnable> due = tasks.remove(++tick);
			for (int j = 0; due != null && j < due.size(); j++) due.get(j).run();
		}
	}

	public Server getPluginManager() { return this; }
	public Server getServicesManager() { return this; }
	/**
	 * The plugin argument is ignored here.
	 */
	public void registerEvents(Listener listener, Object plugin) { listeners.add(listener); }
	public Object getPlugin(String name) { return plugins.get(name); }
	/**
	 * Tasks run only when tick is called and no task id is returned, unlike Bukkit's scheduler,
	 * which runs them on its own ticks and returns an id.
	 */
	public void scheduleSyncDelayedTask(Object plugin, Runnable task, long delay) { tasks.computeIfAbsent(tick + delay, t -> new ArrayList<>()).add(task); }

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return services.containsKey(service) ? new RegisteredServiceProvider<>(service.cast(services.get(service))) : null;
	}

	/**
	 * Only prints the drop, where Bukkit spawns an item entity at the location.
	 */
	public void dropItemNaturally(Player at, ItemStack item) { print(item + " dropped at the feet of " + at.getName()); }

	@Override
	public void depositPlayer(Player player, double amount) {
		balances.merge(player.getName(), amount, Double::sum);
		print(player.getName() + " was paid " + amount + ", balance " + balances.get(player.getName()));
	}

	public void print(String line) {
		System.out.println(line);
		out.add(line);
	}

	private void show(String head, Inventory inventory) {
		print(head);
		for (int i = 0; i < inventory.getSize(); i++) {
			if (inventory.getItem(i) != null) print("  " + i + ": " + inventory.getItem(i));
		}
	}
}
