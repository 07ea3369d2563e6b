package org.bukkit;

/** Stand-in for Bukkit's Location: the plugin only hands a player's location on to a drop, so it holds nothing. */
public class Location {
}
