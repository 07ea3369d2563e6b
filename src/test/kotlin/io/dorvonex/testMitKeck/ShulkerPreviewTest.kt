/*
 * Drives the plugin through the server the way the game would. Each test gets a fresh server,
 * world, plugin and two players, and feeds the plugin clicks, drags, closes, quits and ticks. It
 * then checks inventories, cursors, messages and the log. Helpers build boxes through copied meta,
 * read a box back and open a preview by right-click.
 */
package io.dorvonex.testMitKeck

import java.util.logging.Handler
import java.util.logging.LogRecord
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.block.ShulkerBox
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BlockStateMeta
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The plugin as the stand-in server loads it from plugin.yml, enables it and passes it clicks. */
class ShulkerPreviewTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server, plugin and log; the
     * server's constructor also points Bukkit's static calls at it.
     */
    private val server = Server("StandIn", "1.20-stand-in")
    private val world = World().also { server.worlds.add(it) }
    private val plugin = server.loadPlugin()
    private val log = mutableListOf<String>()
    private val alice = Player("alice", world)
    private val bob = Player("bob", world)

    init {
        // Records are kept in order and off the console; the first test reads the enable lines as
        // log[0] and log[1].
        plugin.logger.useParentHandlers = false
        plugin.logger.addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                log += record.message
            }

            override fun flush() {}

            override fun close() {}
        })
        server.enablePlugin(plugin)
    }

    /**
     * Meta and block state come out as copies, so both are written back; the stacks fill slots 0,
     * 1, … in argument order.
     */
    private fun shulker(vararg contents: ItemStack) = ItemStack(Material.RED_SHULKER_BOX).apply {
        val meta = itemMeta as BlockStateMeta
        val box = meta.blockState as ShulkerBox
        contents.forEachIndexed { slot, item -> box.inventory.setItem(slot, item) }
        meta.setBlockState(box)
        itemMeta = meta
    }

    /** What the box in the player's first inventory slot holds now. */
    private fun boxOf(player: Player) =
        ((player.inventory.getItem(0).itemMeta as BlockStateMeta).blockState as ShulkerBox).inventory

    private fun rightClick(player: Player, inventory: Inventory, slot: Int) =
        server.click(player, inventory, slot, ClickType.RIGHT, InventoryAction.PICKUP_HALF)

    private fun leftClick(player: Player, inventory: Inventory, slot: Int, action: InventoryAction = InventoryAction.PICKUP_ALL) =
        server.click(player, inventory, slot, ClickType.LEFT, action)

    /**
     * Replaces whatever is in slot 0; the result is the player's open view, the mirror once the
     * plugin opened one.
     */
    private fun openPreview(player: Player, vararg contents: ItemStack): Inventory {
        player.inventory.setItem(0, shulker(*contents))
        rightClick(player, player.inventory, 0)
        return player.openInventory
    }

    @Test
    fun `the server enables the plugin from plugin yml, which logs and registers its listener`() {
        assertEquals("[TestMitKeck] Enabling TestMitKeck v1.0", log[0])
        assertEquals("[TestMitKeck] Server: StandIn, Bukkit: 1.20-stand-in, Worlds: 1", log[1])
        alice.inventory.setItem(0, shulker())
        assertTrue(rightClick(alice, alice.inventory, 0).isCancelled)
        server.disablePlugin(plugin)
        assertEquals("[TestMitKeck] Disabling TestMitKeck", log.last())
    }

    @Test
    fun `a right-click on a shulker box opens one mirror of its contents and keeps the box in place, and nothing on another item`() {
        val mirror = openPreview(alice, ItemStack(Material.DIAMOND, 5))
        // §d is the code ChatColor.LIGHT_PURPLE gives; 27 is the slot count of a ShulkerBox's
        // inventory.
        assertEquals("§dRed Shulker Box", mirror.title)
        assertEquals(27, mirror.size)
        assertEquals("5 x DIAMOND", mirror.getItem(0).toString())
        assertEquals(Material.RED_SHULKER_BOX, alice.inventory.getItem(0).type)

        // While the first mirror stays open, a second right-click is cancelled and answered with a
        // GRAY (§7) message.
        assertTrue(rightClick(alice, alice.inventory, 0).isCancelled)
        assertEquals(listOf("§7You already have a shulker preview open."), alice.messages)

        bob.inventory.setItem(0, ItemStack(Material.STONE))
        // A right-click on plain stone is not cancelled, so the server puts it on the cursor and
        // opens nothing.
        assertFalse(rightClick(bob, bob.inventory, 0).isCancelled)
        assertNull(bob.openInventory)
    }

    @Test
    fun `a box in a shared chest that one player previews is refused to another`() {
        val chest = Bukkit.createInventory(null, 27, "Chest").apply { setItem(0, shulker()) }
        // Alice previews the box in chest slot 0 first; bob's right-click on the same box opens no
        // mirror, so his view stays the chest.
        for (player in listOf(alice, bob)) {
            player.openInventory(chest)
            rightClick(player, chest, 0)
        }
        assertEquals(chest, bob.openInventory)
    }

    @Test
    fun `a display name over 28 characters is cut to its first 28 and an ellipsis`() {
        // 29 characters is one over the limit and is cut to 28 plus '…'; exactly 28 is kept whole,
        // so the boundary is checked both ways.
        for ((name, title) in listOf("A".repeat(29) to "A".repeat(28) + "…", "B".repeat(28) to "B".repeat(28))) {
            val player = Player(name, world)
            player.inventory.setItem(0, shulker().apply { itemMeta = itemMeta.apply { displayName = name } })
            rightClick(player, player.inventory, 0)
            assertEquals("§d$title", player.openInventory.title)
        }
    }

    @Test
    fun `edits by click and by drag are queued a tick later and the timer writes them into the box`() {
        val mirror = openPreview(alice, ItemStack(Material.DIAMOND, 6))
        // PICKUP_HALF of 6 takes (6+1)/2 = 3. Two ticks in, after the drag put those 3 in slot 5,
        // the box still holds 6. Only after 20 more ticks does it show 3 and 3.
        leftClick(alice, mirror, 0, InventoryAction.PICKUP_HALF)
        server.tick(1)
        server.drag(alice, mapOf(5 to alice.itemOnCursor))
        server.tick(1)
        assertEquals("6 x DIAMOND", boxOf(alice).getItem(0).toString())
        server.tick(20)
        assertEquals("3 x DIAMOND", boxOf(alice).getItem(0).toString())
        assertEquals("3 x DIAMOND", boxOf(alice).getItem(5).toString())
    }

    @Test
    fun `a mirror item swapped for one that differs only in its contents is written into the box`() {
        // The mirror holds an empty box and the cursor a box with one diamond; they differ only in
        // block state, which ItemStack.equals compares through BlockStateMeta.
        val mirror = openPreview(alice, shulker())
        alice.itemOnCursor = shulker(ItemStack(Material.DIAMOND))
        leftClick(alice, mirror, 0, InventoryAction.PLACE_ALL)
        server.tick(21)
        assertEquals(mirror.getItem(0), boxOf(alice).getItem(0))
    }

    /**
     * Takes both diamonds and waits one tick, so the edit is pending; the end must empty the box
     * at once, and a new right-click opens a fresh mirror without a message.
     */
    private fun editThenEnd(end: (Player) -> Unit) {
        val mirror = openPreview(alice, ItemStack(Material.DIAMOND, 2))
        leftClick(alice, mirror, 0)
        server.tick(1)
        end(alice)
        assertNull(boxOf(alice).getItem(0))
        rightClick(alice, alice.inventory, 0)
        assertNotSame(mirror, alice.openInventory)
        assertEquals(emptyList<String>(), alice.messages)
    }

    @Test
    fun `closing the mirror writes the pending edits at once and ends the session`() = editThenEnd(server::close)

    @Test
    fun `quitting writes the pending edits and ends the session`() = editThenEnd(server::quit)

    /** A left-click takes 7 diamonds from chest slot 3; then the given slots are filled and a preview opens. */
    private fun pickUpThenOpen(chestTaken: IntRange, playerTaken: IntRange): Pair<Inventory, Player> {
        val chest = Bukkit.createInventory(null, 27, "Chest")
        val player = Player("carol", world)
        chest.setItem(3, ItemStack(Material.DIAMOND, 7))
        player.inventory.setItem(0, shulker())
        player.openInventory(chest)
        leftClick(player, chest, 3)
        assertEquals("7 x DIAMOND", player.itemOnCursor.toString())
        // Chest slots run 0 to 26 and player slots 1 to 40, since player slot 0 holds the box.
        for (slot in chestTaken) chest.setItem(slot, ItemStack(Material.STONE))
        for (slot in playerTaken) player.inventory.setItem(slot, ItemStack(Material.STONE))
        rightClick(player, player.inventory, 0)
        assertEquals(Material.AIR, player.itemOnCursor.type)
        return chest to player
    }

    @Test
    fun `a left-click pickup is put back into its chest slot when a preview opens`() {
        val (chest, _) = pickUpThenOpen(IntRange.EMPTY, IntRange.EMPTY)
        assertEquals("7 x DIAMOND", chest.getItem(3).toString())
    }

    @Test
    fun `a pickup whose slot is taken goes to a free chest slot, the player's same slot, a free one, else is dropped`() {
        // Chest slot 3 taken: the diamonds land in chest slot 0, the first free one.
        assertEquals("7 x DIAMOND", pickUpThenOpen(3..3, IntRange.EMPTY).first.getItem(0).toString())
        // Chest full: they go to the player's slot 3, the index they came from.
        assertEquals("7 x DIAMOND", pickUpThenOpen(0..26, IntRange.EMPTY).second.inventory.getItem(3).toString())
        // Player slots 1 to 3 also taken: slot 4, the next free one, gets them.
        assertEquals("7 x DIAMOND", pickUpThenOpen(0..26, 1..3).second.inventory.getItem(4).toString())
        // Chest and all 41 player slots are full, so they are dropped; the world is shared by all
        // four calls, yet only this one drops.
        pickUpThenOpen(0..26, 1..40)
        assertEquals("[7 x DIAMOND]", world.dropped.toString())
    }

    @Test
    fun `a pickup is put back only while on the cursor, and only what the cursor holds`() {
        // After the first put-back, PICKUP_HALF takes (7+1)/2 = 4, which the preview returns. Then
        // all of slot 3 is placed in slot 5, so the cursor is empty and nothing returns. A total
        // of 7 shows nothing was copied or lost.
        val (chest, player) = pickUpThenOpen(IntRange.EMPTY, IntRange.EMPTY)
        server.close(player)
        player.openInventory(chest)
        leftClick(player, chest, 3, InventoryAction.PICKUP_HALF)
        rightClick(player, player.inventory, 0)
        server.close(player)
        player.openInventory(chest)
        leftClick(player, chest, 3)
        leftClick(player, chest, 5, InventoryAction.PLACE_ALL)
        rightClick(player, player.inventory, 0)
        assertEquals(7, chest.contents.sumOf { it?.amount ?: 0 })
    }

    @Test
    fun `two players preview at once and each one's edit reaches only their own box`() {
        val aliceMirror = openPreview(alice, ItemStack(Material.DIAMOND, 2))
        val bobMirror = openPreview(bob, ItemStack(Material.STONE, 4))
        assertNotSame(aliceMirror, bobMirror)
        // Alice takes both diamonds and bob (4+1)/2 = 2 stone, so her box ends empty and his keeps
        // 2.
        leftClick(alice, aliceMirror, 0)
        leftClick(bob, bobMirror, 0, InventoryAction.PICKUP_HALF)
        server.tick(21)
        assertNull(boxOf(alice).getItem(0))
        assertEquals("2 x STONE", boxOf(bob).getItem(0).toString())
    }

    @Test
    fun `opening a preview again leaves one shulker box, not a copy of it`() {
        openPreview(alice)
        server.close(alice)
        rightClick(alice, alice.inventory, 0)
        assertEquals(1, alice.inventory.contents.count { it?.type == Material.RED_SHULKER_BOX })
    }
}
