package org.bukkit.inventory;

/** Stand-in for Bukkit's Inventory: slots that hold the stacks themselves, not copies, and a title. */
public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** A new array of the slots' own stacks. */
    public ItemStack[] getContents() {
        return items.clone();
    }

    public String getTitle() {
        return title;
    }
}
