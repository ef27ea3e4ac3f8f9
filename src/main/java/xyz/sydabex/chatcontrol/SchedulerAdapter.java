package xyz.sydabex.chatcontrol;

import org.bukkit.plugin.Plugin;

/**
 * The one place where the plug-in hands work to the server's scheduler.
 */
public final class SchedulerAdapter {

    private SchedulerAdapter() {
    }

    /** Runs the task off the calling thread. */
    public static void runGlobalAsync(Plugin plugin, Runnable task) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, task);
    }
}
