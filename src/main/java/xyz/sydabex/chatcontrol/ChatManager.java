package xyz.sydabex.chatcontrol;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import xyz.sydabex.chatcontrol.api.ChatControlAPI;
import xyz.sydabex.chatcontrol.api.event.ChatControlJoinEvent;
import xyz.sydabex.chatcontrol.api.event.ChatControlLeaveEvent;

/**
 * Formats chat lines, and fires the join and leave events whose formats are then broadcast.
 */
public class ChatManager implements Listener {

    private static final Pattern LEGACY_CODE = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    /** The tag for each code, in the order of LEGACY_CODES. */
    private static final String[] TAGS = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
        "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
    };

    private final ChatControl plugin;

    public ChatManager(ChatControl plugin) {
        this.plugin = plugin;
    }

    /**
     * Turns & and § colour codes into MiniMessage tags, e.g. "&c&lHi" gives "<red><bold>Hi", and
     * leaves all other text as it is. Null gives "".
     */
    public static String toMiniMessage(String text) {
        if (text == null) return "";
        return LEGACY_CODE.matcher(text)
            .replaceAll(code -> "<" + TAGS[LEGACY_CODES.indexOf(Character.toLowerCase(code.group(1).charAt(0)))] + ">");
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        ConfigManager cm = plugin.getConfigManager();
        // The server's own plain line never shows: the formatted one is sent here instead.
        event.setCancelled(true);
        if (!cm.isChatEnabled()) {
            plugin.getMessageManager().send(player, "chat.disabled");
            return;
        }
        if (cm.isEnableMaxLineLength() && event.getMessage().length() > cm.getMaxLineLength()) {
            plugin.getMessageManager().send(player, "chat.too-long", "%max%", String.valueOf(cm.getMaxLineLength()));
            return;
        }
        NameColorManager names = plugin.getNameColorManager();
        LuckPermsManager luckPerms = plugin.getLuckPermsManager();
        boolean withMeta = cm.isLuckPermsIntegration() && luckPerms.isHooked();
        // The player's own text is escaped, so tags they type show as typed.
        String line = toMiniMessage(cm.getChatFormat())
            .replace("%prefix%", withMeta ? toMiniMessage(luckPerms.getPrefix(player)) : "")
            .replace("%suffix%", withMeta ? toMiniMessage(luckPerms.getSuffix(player)) : "")
            .replace("%name%", names.applyNameToColor(names.getFormattedNameColor(player), player.getName()))
            .replace("%message%", MiniMessage.miniMessage().escapeTags(event.getMessage()));
        Component component = MiniMessage.miniMessage().deserialize(line);
        event.getRecipients().forEach(recipient -> recipient.sendMessage(component));
    }

    /**
     * Cancelled, the server's own join line stays. Otherwise it is removed and, unless hidden, the
     * event's format (which a listener may have replaced) is broadcast.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        ChatControlJoinEvent joinEvent = new ChatControlJoinEvent(event.getPlayer(), plugin.getConfigManager().getJoinFormat());
        Bukkit.getPluginManager().callEvent(joinEvent);
        if (joinEvent.isCancelled()) return;
        event.joinMessage(null);
        if (!joinEvent.isHideMessage()) {
            ChatControlAPI.sendFakeJoinMessage(event.getPlayer(), joinEvent.getFormatMessage());
        }
    }

    /** The same as onJoin, for the leave line. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        ChatControlLeaveEvent leaveEvent = new ChatControlLeaveEvent(event.getPlayer(), plugin.getConfigManager().getLeaveFormat());
        Bukkit.getPluginManager().callEvent(leaveEvent);
        if (leaveEvent.isCancelled()) return;
        event.quitMessage(null);
        if (!leaveEvent.isHideMessage()) {
            ChatControlAPI.sendFakeLeaveMessage(event.getPlayer(), leaveEvent.getFormatMessage());
        }
    }
}
