// Stand-in of the Bukkit API: a message about to go to every player.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class BroadcastMessageEvent extends Event {
	private final String message;

	public BroadcastMessageEvent(String message) { this.message = message; }
	public String getMessage() { return message; }
}
