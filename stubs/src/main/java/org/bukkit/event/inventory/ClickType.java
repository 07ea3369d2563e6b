package org.bukkit.event.inventory;

/** Stand-in for Bukkit's ClickType: the clicks that the plugin tells apart. */
public enum ClickType {
    LEFT,
    RIGHT,
    SHIFT_RIGHT,
    CREATIVE
}
