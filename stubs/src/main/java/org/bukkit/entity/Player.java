package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's Player: a 41-slot inventory, a cursor, the inventory it has open and the messages sent to it. */
public class Player {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final World world;
    private final Inventory inventory = new Inventory(41, null);
    private final List<String> messages = new ArrayList<>();
    private ItemStack cursor;
    private Inventory openInventory;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /** Null closes the view. */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    /** The top inventory of the view the player has open, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }
}
