package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's InventoryClickEvent: a click on a slot of the top or the bottom inventory of a view. */
public class InventoryClickEvent extends InventoryEvent {
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(Player who, Inventory top, Inventory clicked, int slot, ClickType click, InventoryAction action) {
        super(who, top);
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.action = action;
    }

    public Player getWhoClicked() {
        return player;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    /** The slot counted across the view, the top inventory first. */
    public int getRawSlot() {
        return clicked == getInventory() ? slot : getInventory().getSize() + slot;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    /** The slot inside the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }
}
