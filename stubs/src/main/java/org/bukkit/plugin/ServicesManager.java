// Stand-in for the Paper API's ServicesManager: one provider a service.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The provider of the service, or null. */
    <T> T load(Class<T> service);
}
