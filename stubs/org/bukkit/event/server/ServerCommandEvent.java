// Stand-in of the Bukkit API: a command typed at the console.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {
	private final String command;

	public ServerCommandEvent(String command) { this.command = command; }
	public String getCommand() { return command; }
}
