// Stand-in for the Bukkit API (none is served here): runs each task when the server's tick count reaches it.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<Integer, BukkitTask>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        BukkitTask task = new BukkitTask(nextId++, currentTick + Math.max(1, delay), runnable);
        tasks.put(task.getTaskId(), task);
        return task;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<BukkitTask>(tasks.values())) {
                // A task that throws stops this loop; the Bukkit server logs such an exception and
                // goes on.
                if (task.tick <= currentTick && tasks.remove(task.getTaskId()) != null) task.runnable.run();
            }
        }
    }
}
