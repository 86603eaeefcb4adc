package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the Bukkit server: queues tasks from any thread for the server's main thread,
 * which runs them in order.
 */
public class BukkitScheduler {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
    }

    /**
     * Called on the main thread: waits up to timeoutMs for the next task and runs it; false when
     * none came.
     */
    public boolean runNext(long timeoutMs) throws InterruptedException {
        Runnable task = tasks.poll(timeoutMs, TimeUnit.MILLISECONDS);
        if (task == null) return false;
        task.run();
        return true;
    }
}
