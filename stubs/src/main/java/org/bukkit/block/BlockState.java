package org.bukkit.block;

/** Stand-in for Bukkit's BlockState. copy() is the stand-in's own: BlockStateMeta hands out and stores copies. */
public interface BlockState {
    BlockState copy();
}
