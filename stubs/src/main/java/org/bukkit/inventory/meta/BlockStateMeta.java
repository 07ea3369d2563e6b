package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

/**
 * Stand-in for Bukkit's BlockStateMeta: the meta of an item that holds a block state. The state is
 * copied in and out, so a clone of this meta may share it.
 */
public class BlockStateMeta extends ItemMeta {
    private BlockState blockState;

    public BlockStateMeta(BlockState blockState) {
        this.blockState = blockState;
    }

    public BlockState getBlockState() {
        return blockState.copy();
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState.copy();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && blockState.equals(((BlockStateMeta) o).blockState);
    }
}
