package org.bukkit.event;

/** Stand-in for Bukkit's Event; here every event can be cancelled, as Bukkit's Cancellable ones can. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
