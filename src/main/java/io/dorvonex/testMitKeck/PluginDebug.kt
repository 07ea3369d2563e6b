/*
 * Logs tagged enable and disable messages through a Bukkit plugin's logger: name and version on
 * enable, then server name, Bukkit version and world count. Failed description lookups fall back
 * to defaults, and a failed server query logs a warning rather than throwing.
 */
package io.dorvonex.testMitKeck

import org.bukkit.plugin.java.JavaPlugin

/**
 * Small debugging helper for plugin enable / disable logs.
 */
object PluginDebug {

    fun logEnable(plugin: JavaPlugin) {
        // If reading the description throws, desc is null, so the name and version fall back to
        // the defaults below.
        val desc = try { plugin.description } catch (e: Exception) { null }
        val name = desc?.name ?: "TestMitKeck"
        val version = desc?.version ?: "unknown"
        plugin.logger.info("[TestMitKeck] Enabling $name v$version")

        // Log some server info to help with debugging
        try {
            val serverName: String = plugin.server.name
            val bukkitVersion: String = plugin.server.bukkitVersion
            val worlds = plugin.server.worlds.size
            plugin.logger.info("[TestMitKeck] Server: $serverName, Bukkit: $bukkitVersion, Worlds: $worlds")
        } catch (ex: Exception) {
            plugin.logger.warning("[TestMitKeck] PluginDebug: failed to query server info: ${ex.message}")
        }
    }

    fun logDisable(plugin: JavaPlugin) {
        val name: String = try { plugin.description.name } catch (e: Exception) { "TestMitKeck" }
        plugin.logger.info("[TestMitKeck] Disabling $name")
    }
}
