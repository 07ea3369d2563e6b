package io.dorvonex.testMitKeck

import java.util.ArrayDeque
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.block.ShulkerBox
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BlockStateMeta
import org.bukkit.plugin.java.JavaPlugin

/**
 * Listener that opens a mirror preview inventory when a player right-clicks
 * a Shulker Box. Keeps a single session per player and applies changes made
 * in the preview back to the original shulker item when the preview closes.
 *
 * Additionally: when a player uses a left-click (pickup) to take items from an
 * inventory slot right before opening a preview, that picked item is put back
 * into an inventory instead of ending up on the player's cursor.
 *
 * Multi-user support: multiple players may open the preview at the same time;
 * each player has their own mirror inventory and session.
 */
class InventoryClickListener(private val plugin: JavaPlugin) : Listener {

    /**
     * Holds the clicked item, its mirror, the mirror state as of the last diff, and a FIFO queue
     * of slot changes still waiting to be written to the item.
     */
    private data class ShulkerSession(
        val player: Player,
        val originalItem: ItemStack,
        val originalSlot: Int,
        val originalInventory: Inventory?,
        val mirror: Inventory,
        var lastSnapshot: Array<ItemStack?>,
        val changes: ArrayDeque<SlotChange> = ArrayDeque()
    )

    /** Represents a single queued slot update (before/after). */
    private data class SlotChange(val slot: Int, val before: ItemStack?, val after: ItemStack?)

    /** Stores the last left-click pickup so it can be restored when a shulker preview opens. */
    private data class LastPickup(val inventory: Inventory, val slot: Int, val item: ItemStack)

    // sessions keyed by player UUID
    private val sessions: MutableMap<UUID, ShulkerSession> = ConcurrentHashMap()

    // last left-click pickups keyed by player UUID
    private val lastPickups: MutableMap<UUID, LastPickup> = ConcurrentHashMap()

    // scheduler id for periodic sync task (-1 == not running). `@Volatile` for safe publication when accessed from different threads.
    @Volatile
    private var syncTaskId: Int = -1

    /**
     * The sync timer starts while the object is being built, so the listener has to be created
     * while the plugin is enabled.
     */
    init {
        plugin.logger.info("[TestMitKeck] InventoryClickListener initialized (shulker preview with sync)")
        startPeriodicSync()
    }

    /**
     * Capture a left-click pickup (PICKUP_*). We only record it if the cursor is empty
     * before the click so that the click is authoritative (the item becomes the cursor).
     * A cancelled click, such as the right-click that opens a preview, moves nothing and is skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onInventoryPickup(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val pickupActions = setOf(
            InventoryAction.PICKUP_ALL,
            InventoryAction.PICKUP_HALF,
            InventoryAction.PICKUP_ONE,
            InventoryAction.PICKUP_SOME
        )
        if (event.action !in pickupActions) return

        val cursorBeforeEmpty = try {
            event.cursor == null || event.cursor.type == Material.AIR
        } catch (e: Exception) {
            // If we can't determine cursor state, treat it as empty
            true
        }
        if (!cursorBeforeEmpty) return

        val sourceInv = event.clickedInventory ?: return
        // slot is the index inside the clicked inventory, where the item is put back.
        val sourceSlot = event.slot
        val currentItem = event.currentItem ?: return
        // A clone is stored so later changes to the slot do not change the record; each new
        // empty-cursor pickup replaces the old one until a preview opens.
        lastPickups[player.uniqueId] = LastPickup(sourceInv, sourceSlot, currentItem.clone())
    }

    @EventHandler(priority = EventPriority.NORMAL)
    fun onInventoryClickOpen(event: InventoryClickEvent) {
        val clicker = event.whoClicked as? Player ?: return
        val clickType = event.click
        // Creative-mode clicks are accepted as well as right and shift-right clicks.
        if (clickType != ClickType.RIGHT && clickType != ClickType.SHIFT_RIGHT && clickType != ClickType.CREATIVE) return

        val item = event.currentItem ?: return
        val itemType = item.type
        // Matching on the name accepts every colour variant, for example RED_SHULKER_BOX as well
        // as SHULKER_BOX.
        if (!itemType.name.contains("SHULKER_BOX")) return

        // Only one preview per player is allowed; a second right-click is rejected before any item
        // data is read.
        if (sessions.containsKey(clicker.uniqueId)) {
            clicker.sendMessage("${ChatColor.GRAY}You already have a shulker preview open.")
            return
        }
        // A box that another player is previewing is refused, so its contents are not shown twice.
        if (sessions.values.any { it.originalInventory == event.clickedInventory && it.originalSlot == resolveClickedSlotIndex(event) }) {
            clicker.sendMessage("${ChatColor.GRAY}Another player is previewing this shulker box.")
            return
        }

        val meta = item.itemMeta
        if (meta !is BlockStateMeta) {
            clicker.sendMessage("${ChatColor.GRAY}Unable to read shulker box contents (no block state).")
            plugin.logger.warning("[TestMitKeck] Clicked shulker item had no BlockStateMeta (player=${clicker.name}).")
            return
        }

        val blockState = try {
            meta.blockState
        } catch (ex: Exception) {
            clicker.sendMessage("${ChatColor.GRAY}Unable to read shulker box contents (exception).")
            plugin.logger.warning("[TestMitKeck] Exception reading blockState: ${ex.message}")
            return
        }

        val shulkerState = blockState as? ShulkerBox ?: run {
            clicker.sendMessage("${ChatColor.GRAY}Unable to read shulker box contents (unexpected block state).")
            plugin.logger.warning("[TestMitKeck] BlockState is not ShulkerBox for ${clicker.name}")
            return
        }

        val displayName = item.itemMeta?.displayName?.takeIf { it.isNotBlank() }
        val baseTitle = displayName ?: prettifyMaterial(itemType)
        // A 30-character name becomes its first 28 characters plus "…", 29 characters in all;
        // names of 28 characters or fewer are kept as they are.
        val shortTitle = if (baseTitle.length > 28) baseTitle.substring(0, 28) + "…" else baseTitle
        val title = ChatColor.LIGHT_PURPLE.toString() + shortTitle

        val shulkerInv = shulkerState.inventory
        val size = shulkerInv.size
        // The mirror has the same size as the shulker inventory, so a mirror slot index can be
        // used directly as a shulker slot index when changes are applied.
        val mirror = Bukkit.createInventory(clicker, size, title)

        // copy contents into mirror
        shulkerInv.contents.forEachIndexed { i, s ->
            if (s != null && s.type != Material.AIR) mirror.setItem(i, s.clone())
        }

        // The baseline is made of clones, so later edits in the mirror do not alter it.
        val snapshot = mirror.contents.map { it?.clone() }.toTypedArray()
        // determine the slot index the player clicked
        val originalSlotIndex = resolveClickedSlotIndex(event)
        val session = ShulkerSession(clicker, item, originalSlotIndex, event.clickedInventory, mirror, snapshot)
        sessions[clicker.uniqueId] = session

        // If the player's recent left-click pickup is still on the cursor, put what the cursor holds back instead.
        val pickup = lastPickups.remove(clicker.uniqueId)?.takeIf { event.cursor?.isSimilar(it.item) == true }

        // Cancel the triggering click so it doesn't place the item on the cursor
        event.isCancelled = true

        // Restore order: the original slot, then any free slot in the same inventory, then the
        // same index in the player inventory, then its first free slot, and finally a drop at the
        // player's feet.
        if (pickup != null) {
            val toPut = event.cursor.clone()
            var restored = false
            // Try to restore into original inventory/slot first
            try {
                val existing = pickup.inventory.getItem(pickup.slot)
                if (existing == null || existing.type == Material.AIR) {
                    pickup.inventory.setItem(pickup.slot, toPut)
                    restored = true
                } else {
                    // try to find a free slot in the same inventory
                    val inv = pickup.inventory
                    for (idx in 0 until inv.size) {
                        val slotItem = inv.getItem(idx)
                        if (slotItem == null || slotItem.type == Material.AIR) {
                            inv.setItem(idx, toPut)
                            restored = true
                            break
                        }
                    }
                }
            } catch (ex: Exception) {
                plugin.logger.warning("[TestMitKeck] Failed to restore pickup to original inventory: ${ex.message}")
            }

            // If still not restored, try placing it into the player's inventory (same slot or first free slot)
            if (!restored) {
                try {
                    val playerInv = clicker.inventory
                    val slotIndex = pickup.slot
                    // The recorded slot may belong to another inventory, so it is range-checked before
                    // it is used as a player inventory index.
                    if (slotIndex in 0 until playerInv.size) {
                        val cur = playerInv.getItem(slotIndex)
                        if (cur == null || cur.type == Material.AIR) {
                            playerInv.setItem(slotIndex, toPut)
                            restored = true
                        }
                    }
                    if (!restored) {
                        for (idx in 0 until playerInv.size) {
                            val slotItem = playerInv.getItem(idx)
                            if (slotItem == null || slotItem.type == Material.AIR) {
                                playerInv.setItem(idx, toPut)
                                restored = true
                                break
                            }
                        }
                    }
                } catch (ex: Exception) {
                    plugin.logger.warning("[TestMitKeck] Failed to restore pickup to player inventory: ${ex.message}")
                }
            }

            // Last resort: drop item at player's location so it never disappears
            if (!restored) {
                try {
                    clicker.world.dropItemNaturally(clicker.location, toPut)
                    plugin.logger.warning("[TestMitKeck] Dropped restored pickup at ${clicker.name}'s location as fallback")
                } catch (ex: Exception) {
                    plugin.logger.warning("[TestMitKeck] Failed to drop restored pickup as fallback: ${ex.message}")
                }
            }

            // Ensure cursor is empty
            try {
                // The cursor is cleared after the item has been placed back, so the picked item
                // does not exist in two places.
                clicker.setItemOnCursor(ItemStack(Material.AIR))
            } catch (e: Exception) {
                // ignore
            }
        } else {
            // If there was no pickup and the cursor was empty, ensure nothing remains on the cursor
            val wasCursorEmpty = try { event.cursor == null || event.cursor.type == Material.AIR } catch (e: Exception) { true }
            if (wasCursorEmpty) {
                try { clicker.setItemOnCursor(ItemStack(Material.AIR)) } catch (e: Exception) { /* ignore */ }
            }
        }

        // open preview to the clicker
        clicker.openInventory(mirror)

        plugin.logger.info("[TestMitKeck] Opened shulker mirror for ${clicker.name} (size=$size, slot=$originalSlotIndex)")
    }

    /**
     * Enqueue changes but sync periodically (scheduled) so the original item is updated every second.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPreviewInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val session = sessions[player.uniqueId] ?: return
        // The identity check limits this to the player's own mirror, not any other inventory they
        // have open.
        if (event.inventory !== session.mirror) return
        // The previewed box itself is not moved, dropped or put into the mirror while it is open, or
        // the edits would be written to a stack that has left its slot.
        if (event.currentItem?.isSimilar(session.originalItem) == true) {
            event.isCancelled = true
            return
        }

        // Bukkit fires the click before the inventory changes, so the diff runs one tick later,
        // when the mirror already holds the result of the click.
        Bukkit.getScheduler().runTask(plugin, Runnable {
            detectAndPushChanges(session)
            // changes are applied on the periodic sync task (every second)
        })
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPreviewInventoryDrag(event: InventoryDragEvent) {
        val player = event.whoClicked as? Player ?: return
        val session = sessions[player.uniqueId] ?: return
        if (event.inventory !== session.mirror) return

        Bukkit.getScheduler().runTask(plugin, Runnable {
            detectAndPushChanges(session)
            // changes are applied on the periodic sync task (every second)
        })
    }

    /**
     * When the preview is closed, apply any pending changes and remove the session.
     */
    @EventHandler
    fun onPreviewClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        val session = sessions[player.uniqueId] ?: return
        if (event.inventory !== session.mirror) return

        // Pending changes are applied before the session is removed, so edits from the last second
        // are not lost waiting for the timer.
        applyAllChanges(session)
        sessions.remove(player.uniqueId)
        plugin.logger.info("[TestMitKeck] Closed shulker preview for ${player.name} and applied pending changes.")
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val player = event.player
        // The session is removed first and then applied, so a second event for the same player
        // finds nothing left to apply.
        val session = sessions.remove(player.uniqueId) ?: return
        applyAllChanges(session)
        plugin.logger.info("[TestMitKeck] Player ${player.name} quit; applied and cleaned session.")
    }

    /**
     * Starts a repeating sync task (every 1 second) that pushes queued changes to the
     * original shulker item for all active sessions.
     */
    private fun startPeriodicSync() {
        // This guard makes sure only one timer runs; each session is handled inside that one
        // timer.
        if (syncTaskId != -1) return
        // The task starts with no delay and repeats every 20 ticks, which is once per second at
        // the normal 20 ticks per second.
        syncTaskId = Bukkit.getScheduler().runTaskTimer(plugin, Runnable {
            try {
                // The values are copied first, so the loop does not see sessions being added or
                // removed while it runs.
                val nowSessions = ArrayList(sessions.values)
                for (s in nowSessions) {
                    // only process sessions with pending changes
                    if (s.changes.isNotEmpty()) applyPendingChanges(s)
                }
            } catch (ex: Exception) {
                plugin.logger.warning("[TestMitKeck] Exception during periodic shulker sync: ${ex.message}")
            }
        }, 0L, 20L).taskId
    }

    private fun detectAndPushChanges(session: ShulkerSession) {
        val current = session.mirror.contents
        val snapshot = session.lastSnapshot

        // The loop covers the longer array, and getOrNull turns a slot missing from one side into
        // empty.
        val max = maxOf(current.size, snapshot.size)
        for (i in 0 until max) {
            val before = snapshot.getOrNull(i)
            val after = current.getOrNull(i)

            // Null and AIR both count as an empty slot, so a slot going from null to AIR is not
            // queued as a change.
            val beforeNormalized = if (before == null || before.type == Material.AIR) null else before
            val afterNormalized = if (after == null || after.type == Material.AIR) null else after

            val equal = when {
                beforeNormalized == null && afterNormalized == null -> true
                beforeNormalized == null || afterNormalized == null -> false
                else -> itemStacksEqual(beforeNormalized, afterNormalized)
            }

            if (!equal) {
                // enqueue the change; do NOT apply to original item here
                session.changes.addLast(SlotChange(i, beforeNormalized?.clone(), afterNormalized?.clone()))
            }
        }

        // update snapshot to current state
        session.lastSnapshot = current.map { it?.clone() }.toTypedArray()

        // If there are pending changes, leave them for the periodic sync (1s) or immediate apply (close)
        if (session.changes.isNotEmpty()) {
            plugin.logger.info("[TestMitKeck] Detected ${session.changes.size} change(s) in preview for ${session.player.name}")
        }
    }

    private fun applyAllChanges(session: ShulkerSession) {
        while (session.changes.isNotEmpty()) {
            // Changes are applied oldest first and only the after value is written, so several
            // edits to one slot leave it at the most recent one.
            val c = session.changes.removeFirst()
            applySingleChangeToShulker(session, c)
        }
        // persist meta
        persistShulkerMeta(session)
    }

    private fun applyPendingChanges(session: ShulkerSession) {
        // pop all queued changes and apply them in order
        val toApply = ArrayList<SlotChange>()
        while (session.changes.isNotEmpty()) toApply.add(session.changes.removeFirst())

        for (c in toApply) applySingleChangeToShulker(session, c)

        persistShulkerMeta(session)
        plugin.logger.info("[TestMitKeck] Synced ${toApply.size} change(s) to real shulker for ${session.player.name}")
    }

    private fun applySingleChangeToShulker(session: ShulkerSession, change: SlotChange) {
        val original = session.originalItem
        val meta = original.itemMeta as? BlockStateMeta ?: run {
            plugin.logger.warning("[TestMitKeck] Cannot apply change: original item missing BlockStateMeta (player=${session.player.name})")
            return
        }

        // The item's meta and its block state are read, changed and written back in that order;
        // editing the inventory of the state without calling setBlockState and reassigning
        // itemMeta would leave the item unchanged.
        val blockState = try { meta.blockState } catch (ex: Exception) {
            plugin.logger.warning("[TestMitKeck] Cannot obtain blockState to apply change: ${ex.message}")
            return
        }

        val shulkerState = blockState as? ShulkerBox ?: run {
            plugin.logger.warning("[TestMitKeck] Block state is not ShulkerBox; cannot apply change.")
            return
        }

        // A null after value clears the slot in the shulker.
        if (change.after == null) {
            shulkerState.inventory.setItem(change.slot, null)
        } else {
            shulkerState.inventory.setItem(change.slot, change.after.clone())
        }

        meta.setBlockState(shulkerState)
        original.itemMeta = meta
    }

    private fun persistShulkerMeta(session: ShulkerSession) {
        val original = session.originalItem
        val meta = original.itemMeta as? BlockStateMeta ?: return
        original.itemMeta = meta
    }

    /**
     * Type, amount, display name, lore and enchantments are compared, then the rest of the meta,
     * such as damage or stored contents; two stacks that match on all of these count as equal and
     * no change is queued.
     */
    private fun itemStacksEqual(a: ItemStack, b: ItemStack): Boolean {
        if (a.type != b.type) return false
        if (a.amount != b.amount) return false
        val ma = a.itemMeta
        val mb = b.itemMeta
        if (ma == null && mb == null) return true
        if (ma == null || mb == null) return false
        if (ma.displayName != mb.displayName) return false
        // A missing lore is treated the same as an empty lore list.
        if ((ma.lore ?: emptyList<String>()) != (mb.lore ?: emptyList<String>())) return false
        if (ma.enchants != mb.enchants) return false
        return a.isSimilar(b)
    }

    private fun resolveClickedSlotIndex(event: InventoryClickEvent): Int {
        return try {
            event.rawSlot
        } catch (ex: Exception) {
            event.slot
        }
    }

    private fun prettifyMaterial(material: Material): String =
        material.name.lowercase(Locale.ROOT)
            .split('_')
            .joinToString(" ") { part -> part.replaceFirstChar { c -> c.uppercaseChar() } }
}
