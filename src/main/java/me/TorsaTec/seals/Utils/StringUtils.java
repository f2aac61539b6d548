package me.TorsaTec.seals.Utils;

import org.bukkit.ChatColor;

public class StringUtils {

	/**
	 * Puts the colour character before every character, so the text is not shown in game.
	 */
	public static String encodeString(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(ChatColor.COLOR_CHAR).append(c);
		}
		return sb.toString();
	}
}
