/*
 * Only a display name: lore is always null, enchantments always empty.
 */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for Bukkit's ItemMeta: a display name; stand-in stacks carry no lore and no enchantments. */
public class ItemMeta implements Cloneable {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        return null;
    }

    public Map<Object, Integer> getEnchants() {
        return Map.of();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName);
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
