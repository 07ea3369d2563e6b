package org.bukkit;

/** Stand-in for Bukkit's Material: the few materials that the plugin, its example and tests use. */
public enum Material {
    AIR,
    STONE,
    DIAMOND,
    SHULKER_BOX,
    RED_SHULKER_BOX
}
