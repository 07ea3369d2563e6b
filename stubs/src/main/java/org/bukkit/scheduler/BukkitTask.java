package org.bukkit.scheduler;

/** Stand-in for Bukkit's BukkitTask: a scheduled task, its id and the tick it is due at. */
public class BukkitTask {
    private final int taskId;
    final Runnable task;
    final long period;
    long dueTick;

    BukkitTask(int taskId, Runnable task, long dueTick, long period) {
        this.taskId = taskId;
        this.task = task;
        this.dueTick = dueTick;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }
}
