package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: tasks run on the caller's thread as the server advances the ticks. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** Runs the task at the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    /** Runs the task after delay ticks (at least one), then every period ticks; a period below 1 runs it once. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(nextId++, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Advances one tick and runs the tasks that are due; a task scheduled meanwhile waits for a later tick. */
    public void tick() {
        currentTick++;
        for (BukkitTask scheduled : List.copyOf(tasks)) {
            if (scheduled.dueTick > currentTick) {
                continue;
            }
            scheduled.task.run();
            if (scheduled.period > 0) {
                scheduled.dueTick += scheduled.period;
            } else {
                tasks.remove(scheduled);
            }
        }
    }
}
