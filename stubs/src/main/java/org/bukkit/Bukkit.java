package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's static entry point: hands each call on to the running stand-in server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /** Set by a server as it starts; a later server takes the place of an earlier one. */
    static void setServer(Server running) {
        server = running;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Inventory createInventory(Player holder, int size, String title) {
        return server.createInventory(holder, size, title);
    }
}
