// Stand-in for the Paper API's CommandSender (on Paper, sendMessage(Component) comes from Audience).
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    /** Legacy text with section-sign colour codes. */
    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
