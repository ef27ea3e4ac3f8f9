// Stand-in for the Paper API's CommandMap.
package org.bukkit.command;

public interface CommandMap {

    /**
     * Registers the command under its name and aliases, and under each with the lower-cased
     * fallback prefix, such as "chatcontrol:msg". Returns false when the plain name was taken.
     */
    boolean register(String fallbackPrefix, Command command);

    /** The command for a label as typed, or null. */
    Command getCommand(String label);
}
