package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's InventoryDragEvent: the cursor's stack spread over slots of a view. */
public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(Player who, Inventory top) {
        super(who, top);
    }

    public Player getWhoClicked() {
        return player;
    }
}
