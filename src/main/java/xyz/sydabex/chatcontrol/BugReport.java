package xyz.sydabex.chatcontrol;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Appends internal errors to bugreport.txt in the data folder, so a server owner can send them in
 * with a bug report.
 */
public final class BugReport {

    private BugReport() {
    }

    public static void log(Throwable t, String where, String... details) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("ChatControl");
        StringWriter entry = new StringWriter();
        PrintWriter out = new PrintWriter(entry);
        out.println("[" + LocalDateTime.now() + "] " + where);
        for (String detail : details) {
            out.println("  " + detail);
        }
        t.printStackTrace(out);
        out.println();
        plugin.getLogger().warning("Internal error in " + where + ": " + t + " (see bugreport.txt)");
        // Async saves and commands may report at once; one entry is written at a time.
        synchronized (BugReport.class) {
            try {
                Files.writeString(new File(plugin.getDataFolder(), "bugreport.txt").toPath(), entry.toString(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not write bugreport.txt", e);
            }
        }
    }
}
