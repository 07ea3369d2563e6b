package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's InventoryEvent: an event on a player's view, whose top inventory getInventory() gives. */
public abstract class InventoryEvent extends Event {
    protected final Player player;
    private final Inventory top;

    protected InventoryEvent(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Inventory getInventory() {
        return top;
    }
}
