package io.dorvonex.testMitKeck

import org.bukkit.plugin.java.JavaPlugin

class TestMitKeck : JavaPlugin() {

    /**
     * Logs first, so the enable message appears even if listener registration throws.
     */
    override fun onEnable() {
        // helpful startup message for debugging
        PluginDebug.logEnable(this)

        // register the inventory click listener
        server.pluginManager.registerEvents(InventoryClickListener(this), this)
    }

    override fun onDisable() {
        PluginDebug.logDisable(this)
    }
}
