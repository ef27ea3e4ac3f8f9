/*
 * Static entry point for other plugins to query chat state and broadcast synthetic join or leave
 * lines. Each public method first looks up the running ChatControl instance by name through the
 * plugin manager. If that instance is absent, or is of another class, the method returns false or
 * does nothing. Fake messages use an explicit format or fall back to the configured one, fill in
 * player placeholders, parse the text as MiniMessage and send the component to every online
 * player.
 */
package xyz.sydabex.chatcontrol.api;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import xyz.sydabex.chatcontrol.ChatControl;
import xyz.sydabex.chatcontrol.ChatManager;

public final class ChatControlAPI {

    /**
     * Returns null when no plugin named ChatControl is loaded or the loaded one is not this
     * plugin's class, so every caller must check for null.
     */
    private static ChatControl getPlugin() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("ChatControl");
        return plugin instanceof ChatControl ? (ChatControl) plugin : null;
    }

    /**
     * Check if chat is enabled.
     */
    public static boolean isChatEnabled() {
        ChatControl cc = getPlugin();
        // Short-circuits to false when the plugin is missing, so a caller cannot tell a missing
        // plugin apart from disabled chat.
        return cc != null && cc.getConfigManager().isChatEnabled();
    }

    /**
     * Simulate a join message, broadcast to all online players.
     */
    public static void sendFakeJoinMessage(Player player) {
        sendFakeJoinMessage(player, null);
    }

    /**
     * Simulate a join message with a custom format.
     */
    public static void sendFakeJoinMessage(Player player, String format) {
        ChatControl cc = getPlugin();
        if (cc == null) return;
        // A null format selects the configured join format; any non-null string, even one without
        // placeholders, is used as given.
        String resolved = format != null ? format : cc.getConfigManager().getJoinFormat();
        resolved = resolvePlaceholders(resolved, player, cc);
        Component comp = MiniMessage.miniMessage().deserialize(resolved);
        broadcastComponent(comp);
    }

    /**
     * Simulate a leave message.
     */
    public static void sendFakeLeaveMessage(Player player) {
        sendFakeLeaveMessage(player, null);
    }

    /**
     * Simulate a leave message with a custom format.
     */
    public static void sendFakeLeaveMessage(Player player, String format) {
        ChatControl cc = getPlugin();
        if (cc == null) return;
        String resolved = format != null ? format : cc.getConfigManager().getLeaveFormat();
        resolved = resolvePlaceholders(resolved, player, cc);
        Component comp = MiniMessage.miniMessage().deserialize(resolved);
        broadcastComponent(comp);
    }

    private static String resolvePlaceholders(String format, Player player, ChatControl cc) {
        // Placeholders are literal text replacements of every occurrence, e.g. "<gray>%player%
        // joined %world%" for Steve in world "lobby" becomes "<gray>Steve joined lobby" before
        // parsing.
        format = format.replace("%player%", player.getName())
                       .replace("%world%", player.getWorld().getName());
        // displayname: legacy → MiniMessage
        format = format.replace("%displayname%", ChatManager.toMiniMessage(player.getDisplayName()));
        // Prefix and suffix come from LuckPerms only when the config flag is on and the hook is
        // active; otherwise the tokens are blanked so they never appear literally.
        if (cc.getConfigManager().isLuckPermsIntegration() && cc.getLuckPermsManager().isHooked()) {
            format = format
                .replace("%prefix%", ChatManager.toMiniMessage(cc.getLuckPermsManager().getPrefix(player)))
                .replace("%suffix%", ChatManager.toMiniMessage(cc.getLuckPermsManager().getSuffix(player)));
        } else {
            format = format.replace("%prefix%", "").replace("%suffix%", "");
        }
        return format;
    }

    private static void broadcastComponent(Component comp) {
        // Only players online at call time receive the component; the console is not sent anything
        // here.
        Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(comp));
    }
}
