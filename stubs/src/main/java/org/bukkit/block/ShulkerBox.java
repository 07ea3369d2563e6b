/*
 * Holds 27 slots; copy() clones each stack; equality compares only slot contents.
 */
package org.bukkit.block;

import java.util.Arrays;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's ShulkerBox: the block state of a shulker box, with its 27-slot inventory. */
public class ShulkerBox implements BlockState {
    private final Inventory inventory = new Inventory(27, null);

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ShulkerBox copy() {
        ShulkerBox copy = new ShulkerBox();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            copy.inventory.setItem(i, item == null ? null : item.clone());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShulkerBox other && Arrays.equals(inventory.getContents(), other.inventory.getContents());
    }
}
