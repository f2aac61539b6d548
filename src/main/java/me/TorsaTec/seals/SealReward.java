/*
 * One reward bundle from a tier file: item stacks, command and message lines, and a jackpot flag.
 * The constructor keeps the passed lists themselves, not copies.
 */
package me.TorsaTec.seals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class SealReward
{

	public List<ItemStack> items = new ArrayList<>();
	public List<String> commands = new ArrayList<>();
	public boolean includeJackpot = false;
	public List<String> messages = new ArrayList<>();


	public SealReward(List<ItemStack> items, List<String> commands, boolean includeJackpot, List<String> messages)
	{
		this.items = items;
		this.commands = commands;
		this.includeJackpot = includeJackpot;
		this.messages = messages;
	}

}
