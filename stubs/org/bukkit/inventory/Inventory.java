// Stand-in of the Bukkit API: slots holding copies of items; a stack that falls to 0 is gone.
package org.bukkit.inventory;

public class Inventory {
	private final ItemStack[] items;
	private final String title;

	public Inventory(int size, String title) {
		items = new ItemStack[size];
		this.title = title;
	}

	public String getTitle() { return title; }
	public int getSize() { return items.length; }

	public ItemStack getItem(int slot) {
		if (items[slot] != null && items[slot].getAmount() < 1) items[slot] = null;
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) { items[slot] = item == null ? null : item.clone(); }

	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (getItem(i) == null) return i;
		}
		return -1;
	}

	/**
	 * Bukkit returns what did not fit; this drops it.
	 */
	public void addItem(ItemStack... add) {
		for (ItemStack item : add) {
			int left = item.getAmount();
			for (int i = 0; i < items.length && left > 0; i++) {
				ItemStack stack = getItem(i);
				if (stack != null && stack.isSimilar(item)) {
					// Caps all stacks at 64; Bukkit uses each material's maximum.
					int moved = Math.max(0, Math.min(left, 64 - stack.getAmount()));
					stack.setAmount(stack.getAmount() + moved);
					left -= moved;
				}
			}
			for (int slot = firstEmpty(); left > 0 && slot != -1; slot = firstEmpty()) {
				ItemStack stack = item.clone();
				stack.setAmount(Math.min(left, 64));
				items[slot] = stack;
				left -= stack.getAmount();
			}
		}
	}
}
