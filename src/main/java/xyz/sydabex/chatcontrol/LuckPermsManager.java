package xyz.sydabex.chatcontrol;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;

/**
 * Reads prefixes and suffixes through the LuckPerms API, which the server serves while LuckPerms is
 * loaded.
 */
public class LuckPermsManager {

    private LuckPerms luckPerms;

    public LuckPermsManager(ChatControl plugin) {
        // The API classes come with the LuckPerms plug-in, so they are only asked for when it is
        // loaded.
        if (plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            luckPerms = plugin.getServer().getServicesManager().load(LuckPerms.class);
            plugin.getLogger().info("Hooked into LuckPerms.");
        }
    }

    public boolean isHooked() {
        return luckPerms != null;
    }

    /** Null when the player has none. Only called while hooked. */
    public String getPrefix(Player player) {
        return luckPerms.getPlayerAdapter(Player.class).getMetaData(player).getPrefix();
    }

    /** Null when the player has none. Only called while hooked. */
    public String getSuffix(Player player) {
        return luckPerms.getPlayerAdapter(Player.class).getMetaData(player).getSuffix();
    }
}
