package xyz.sydabex.chatcontrol;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

/**
 * Every line a user reads, from messages.yml in the data folder (the default one is written there
 * first when it is absent).
 */
public class MessageManager {

    /**
     * Keys are flat, such as "pm.received" beside "pm.received.console", so the file is read as one
     * plain map: as nested sections one key would hide the other.
     */
    private Map<String, Object> messages = Map.of();

    public MessageManager(ChatControl plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            messages = new Yaml().load(reader);
        } catch (Exception t) {
            BugReport.log(t, "MessageManager.load");
        }
    }

    public void send(CommandSender sender, String key, String... placeholders) {
        sender.sendMessage(render(key, placeholders));
    }

    /** The line as section-sign legacy text, for the places that send a plain string. */
    public String getLegacy(String key, String... placeholders) {
        return LegacyComponentSerializer.legacySection().serialize(render(key, placeholders));
    }

    /**
     * Placeholders come in pairs ("%player%", name) and are replaced as plain text before the colours
     * are read, so a value that holds tags, such as a coloured name, shows in its colour. A key that
     * is missing from the file shows as itself.
     */
    private Component render(String key, String... placeholders) {
        Object raw = messages.get(key);
        String text = raw != null ? raw.toString() : key;
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace(placeholders[i], placeholders[i + 1]);
        }
        return MiniMessage.miniMessage().deserialize(ChatManager.toMiniMessage(text));
    }
}
