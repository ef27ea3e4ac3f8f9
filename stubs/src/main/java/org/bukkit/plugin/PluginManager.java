// Stand-in for the Paper API's PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** The loaded plug-in of that name, or null. */
    Plugin getPlugin(String name);

    /** Registers each @EventHandler method of the listener with its event's handler list. */
    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
