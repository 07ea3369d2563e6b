package org.bukkit.plugin.java;

import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for Bukkit's JavaPlugin: what the loading server hands a plugin, and the hooks a plugin overrides. */
public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;

    /** Called once by the server that loads the plugin. */
    public final void init(Server server, PluginDescriptionFile description, Logger logger) {
        this.server = server;
        this.description = description;
        this.logger = logger;
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
