// Stand-in for the Bukkit API (none is served here): a task waiting for its tick.
package org.bukkit.scheduler;

public class BukkitTask {

    private final int taskId;
    final long tick;
    final Runnable runnable;

    BukkitTask(int taskId, long tick, Runnable runnable) {
        this.taskId = taskId;
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTaskId() {
        return taskId;
    }
}
