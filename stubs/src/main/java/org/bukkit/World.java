package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's World: it keeps the stacks dropped in it. */
public class World {
    private final List<ItemStack> dropped = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
    }

    public List<ItemStack> getDropped() {
        return dropped;
    }
}
