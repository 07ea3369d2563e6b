package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's InventoryCloseEvent: a player closes the view whose top inventory it names. */
public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(Player player, Inventory top) {
        super(player, top);
    }

    public Player getPlayer() {
        return player;
    }
}
