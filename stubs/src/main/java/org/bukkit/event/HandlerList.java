// Stand-in for the Paper API's HandlerList: the handlers of one event class, called in the order
// they were registered, each with the plug-in that registered it.
package org.bukkit.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final Map<Consumer<Event>, Plugin> handlers = Collections.synchronizedMap(new LinkedHashMap<>());

    public HandlerList() {
        ALL.add(this);
    }

    public void register(Plugin plugin, Consumer<Event> handler) {
        handlers.put(handler, plugin);
    }

    public void call(Event event) {
        List.copyOf(handlers.keySet()).forEach(handler -> handler.accept(event));
    }

    /** Drops every handler of the plug-in, from every event's list, as when it is disabled. */
    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(list -> list.handlers.values().removeIf(plugin::equals));
    }
}
