package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plugin uses; toString() gives the § code. */
public enum ChatColor {
    GRAY('7'),
    LIGHT_PURPLE('d');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
