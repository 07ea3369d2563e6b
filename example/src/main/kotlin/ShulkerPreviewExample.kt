/*
 * Runs the plugin outside a game. A server loads and enables it and prints its log. Two players
 * then preview and edit their own shulker boxes, and ticks let the edits reach the boxes. Closing
 * and quitting end the sessions. Last, a chest pickup goes back when a preview opens.
 */
package io.dorvonex.testMitKeck.example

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

/** Plays the server's part: loads and enables the plugin from plugin.yml, passes it two players' clicks, disables it. */
fun main() {
    val server = Server("StandIn", "1.20-stand-in")
    val world = World().also { server.worlds.add(it) }
    val plugin = server.loadPlugin()
    // With parent handlers off, each record is printed once, here, and not also by the console
    // handler.
    plugin.logger.useParentHandlers = false
    plugin.logger.addHandler(object : Handler() {
        override fun publish(record: LogRecord) = println("  log: ${record.message}")

        override fun flush() {}

        override fun close() {}
    })
    server.enablePlugin(plugin)

    val alice = Player("alice", world)
    val bob = Player("bob", world)
    for ((player, item) in listOf(alice to ItemStack(Material.DIAMOND, 6), bob to ItemStack(Material.STONE, 4))) {
        val box = ItemStack(Material.RED_SHULKER_BOX)
        // The getters return copies, so the filled state must be set back and the meta reassigned,
        // or the box stays empty.
        val meta = box.itemMeta as BlockStateMeta
        val state = meta.blockState as ShulkerBox
        state.inventory.setItem(0, item)
        meta.setBlockState(state)
        box.itemMeta = meta
        player.inventory.setItem(0, box)
        println("${player.name} right-clicks the shulker box in their inventory")
        // Uncancelled, PICKUP_HALF would put (1+1)/2 = 1 box on the cursor; the plugin should
        // cancel it and open a mirror instead.
        server.click(player, player.inventory, 0, ClickType.RIGHT, InventoryAction.PICKUP_HALF)
        println("${player.name}'s mirror '${player.openInventory.title}': ${contentsOf(player.openInventory)}")
    }

    println("alice takes half her diamonds and drags them to slot 5; bob takes his stone; a second passes")
    // Of 6 diamonds, (6+1)/2 = 3 go to the cursor and 3 stay in slot 0; the drag then places that
    // same cursor stack in slot 5.
    server.click(alice, alice.openInventory, 0, ClickType.LEFT, InventoryAction.PICKUP_HALF)
    server.drag(alice, mapOf(5 to alice.itemOnCursor))
    server.click(bob, bob.openInventory, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL)
    server.tick(21)
    println("alice's box after the sync: ${contentsOf(boxOf(alice))}; bob's: ${contentsOf(boxOf(bob))}")

    println("alice moves slot 5 into her own inventory and closes the mirror; bob puts his stone back and quits")
    server.click(alice, alice.openInventory, 5, ClickType.LEFT, InventoryAction.PICKUP_ALL)
    server.click(alice, alice.inventory, 1, ClickType.LEFT, InventoryAction.PLACE_ALL)
    server.click(bob, bob.openInventory, 0, ClickType.LEFT, InventoryAction.PLACE_ALL)
    server.tick(1)
    server.close(alice)
    server.quit(bob)
    println("alice's box: ${contentsOf(boxOf(alice))}; bob's: ${contentsOf(boxOf(bob))}")

    val chest = Bukkit.createInventory(null, 27, "Chest")
    chest.setItem(3, ItemStack(Material.STONE, 7))
    alice.openInventory(chest)
    server.click(alice, chest, 3, ClickType.LEFT, InventoryAction.PICKUP_ALL)
    println("alice picks up chest slot 3; cursor: ${alice.itemOnCursor}; then right-clicks her box")
    // The 7 stone are still on the cursor; the tests expect them back in chest slot 3 once the
    // preview opens.
    server.click(alice, alice.inventory, 0, ClickType.RIGHT, InventoryAction.PICKUP_HALF)
    println("chest slot 3: ${chest.getItem(3)}; cursor: ${alice.itemOnCursor}")
    server.close(alice)
    server.disablePlugin(plugin)
}

/**
 * The getters copy, so this is a snapshot of the box: changing it does not change the item.
 */
private fun boxOf(player: Player) =
    ((player.inventory.getItem(0).itemMeta as BlockStateMeta).blockState as ShulkerBox).inventory

private fun contentsOf(inventory: Inventory) =
    inventory.contents.withIndex().filter { it.value != null }.joinToString(prefix = "[", postfix = "]") { "slot ${it.index}: ${it.value}" }
