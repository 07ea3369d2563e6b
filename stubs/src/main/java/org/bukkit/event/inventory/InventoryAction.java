package org.bukkit.event.inventory;

/** Stand-in for Bukkit's InventoryAction: the pickups that the plugin records, and placing the cursor. */
public enum InventoryAction {
    PICKUP_ALL,
    PICKUP_HALF,
    PICKUP_ONE,
    PICKUP_SOME,
    PLACE_ALL
}
