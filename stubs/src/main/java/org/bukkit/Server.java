package org.bukkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server and for Bukkit's Server. It loads a plugin from the plugin.yml
 * on the classpath, passes a player's clicks, drags, closes and quits to it as events, makes the
 * moves that those stand for, and advances the ticks. Nothing of the game itself runs.
 */
public class Server {
    private final String name;
    private final String bukkitVersion;
    private final List<World> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(String name, String bukkitVersion) {
        this.name = name;
        this.bukkitVersion = bukkitVersion;
        Bukkit.setServer(this);
    }

    public String getName() {
        return name;
    }

    public String getBukkitVersion() {
        return bukkitVersion;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Inventory createInventory(Player holder, int size, String title) {
        return new Inventory(size, title);
    }

    /** Reads plugin.yml, creates the class that its main names, and hands it its description, logger and server. */
    public JavaPlugin loadPlugin() throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, getClass().getClassLoader())
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, Logger.getLogger(description.getName()));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
    }

    /**
     * A click on a slot of the clicked inventory, which is the top or the bottom (the player's own)
     * inventory of the player's view. Where the event is not cancelled, PLACE_ALL swaps the cursor
     * with the slot; a pickup puts the larger half of the stack (PICKUP_HALF) or all of it on the cursor.
     */
    public InventoryClickEvent click(Player player, Inventory clicked, int slot, ClickType click, InventoryAction action) {
        InventoryClickEvent event = new InventoryClickEvent(player, topOf(player), clicked, slot, click, action);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return event;
        }
        ItemStack current = clicked.getItem(slot);
        if (action == InventoryAction.PLACE_ALL) {
            clicked.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(current);
        } else if (current != null) {
            int taken = action == InventoryAction.PICKUP_HALF ? (current.getAmount() + 1) / 2 : current.getAmount();
            ItemStack onCursor = current.clone();
            onCursor.setAmount(taken);
            current.setAmount(current.getAmount() - taken);
            if (current.getAmount() == 0) {
                clicked.setItem(slot, null);
            }
            player.setItemOnCursor(onCursor);
        }
        return event;
    }

    /** A drag over the top inventory: where not cancelled, the slots take the given stacks and the cursor is emptied. */
    public void drag(Player player, Map<Integer, ItemStack> newItems) {
        InventoryDragEvent event = new InventoryDragEvent(player, topOf(player));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            newItems.forEach(event.getInventory()::setItem);
            player.setItemOnCursor(null);
        }
    }

    public void close(Player player) {
        pluginManager.callEvent(new InventoryCloseEvent(player, topOf(player)));
        player.openInventory(null);
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** With no inventory open, the player's own inventory is the top of the view. */
    private static Inventory topOf(Player player) {
        Inventory open = player.getOpenInventory();
        return open != null ? open : player.getInventory();
    }
}
