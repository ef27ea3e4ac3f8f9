/*
 * Keeps each player's chosen name color in memory by UUID, loads it from data/namecolors.yml on
 * construction and rewrites the whole file asynchronously after each set or reset. It also
 * validates candidate colors and builds a tagged name string from a stored color. A static probe
 * decides once whether MiniMessage is usable. With MiniMessage, colors are screened for blocked
 * tags and then parsed; without it, only legacy & and § codes pass. The effective color for a
 * player falls back to the configured default when they have no custom color or lack the
 * permission for one.
 */
package xyz.sydabex.chatcontrol;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class NameColorManager {

    private final ChatControl plugin;
    /**
     * Concurrent map because saveAsync iterates it on another thread while commands change it;
     * stored values are always trimmed and non-empty.
     */
    private final Map<UUID, String> playerColors = new ConcurrentHashMap<>();
    private final File dataFile;
    /**
     * Serializes file writes so overlapping saves never write at once; each save writes a full
     * snapshot of the map as iterated at that time.
     */
    private final Object saveLock = new Object();

    /**
     * Throwable is caught so a missing class error only turns MiniMessage support off instead of
     * failing class initialization.
     */
    private static final boolean HAS_MINIMESSAGE;
    static {
        boolean hasMini;
        try {
            Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
            MiniMessage.miniMessage();
            hasMini = true;
        } catch (Throwable t) {
            hasMini = false;
        }
        HAS_MINIMESSAGE = hasMini;
    }

    /**
     * Case-insensitive and covers both opening and closing forms. It blocks interactive and
     * content tags, under their short aliases too, so a name color can only style text, e.g.
     * "<hover:show_text:x>" and "<tr:x>" are rejected. "tr" must end there, or it would block
     * "<transition>".
     */
    private static final Pattern DISALLOWED_TAGS = Pattern.compile(
        "(?i)<(/?)(click|hover|insert|keybind|key|translatable|translate|tr(?![a-z])|lang|nbt|data|score|selector|sel)[^>]*>"
    );

    /**
     * The whole string must be one or more codes, each made of & or § plus a hex digit, k to o, or
     * r; "&c&l" passes, while "&cRed" and "&g" fail.
     */
    private static final Pattern LEGACY_COLOR_PATTERN = Pattern.compile(
        "(?i)^([&§][0-9a-fk-orA-FK-OR])+$"
    );

    public NameColorManager(ChatControl plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data/namecolors.yml");
        load();
    }

    public static boolean isMiniMessageSupported() {
        return HAS_MINIMESSAGE;
    }

    public void load() {
        try {
            playerColors.clear();
            // A missing file leaves the map empty; keys that are not UUIDs are skipped and blank
            // values are dropped.
            if (!dataFile.exists()) return;
            FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
            for (String key : config.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    String color = config.getString(key);
                    if (color != null && !color.trim().isEmpty()) {
                        playerColors.put(uuid, color.trim());
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception t) {
            BugReport.log(t, "NameColorManager.load");
        }
    }

    public void saveAsync() {
        SchedulerAdapter.runGlobalAsync(plugin, () -> {
            synchronized (saveLock) {
                try {
                    // Creates the data directory on the first save.
                    if (!dataFile.getParentFile().exists()) dataFile.getParentFile().mkdirs();
                    FileConfiguration config = new YamlConfiguration();
                    for (Map.Entry<UUID, String> entry : playerColors.entrySet()) {
                        config.set(entry.getKey().toString(), entry.getValue());
                    }
                    config.save(dataFile);
                } catch (Exception t) {
                    BugReport.log(t, "NameColorManager.saveAsync");
                }
            }
        });
    }

    public String getRawNameColor(UUID uuid) {
        return playerColors.get(uuid);
    }

    public boolean hasCustomNameColor(UUID uuid) {
        String color = playerColors.get(uuid);
        return color != null && !color.isEmpty();
    }

    public void setNameColor(UUID uuid, String color) {
        // A null or blank color counts as a reset, so blank values are never stored.
        if (color == null || color.trim().isEmpty()) {
            resetNameColor(uuid);
            return;
        }
        playerColors.put(uuid, color.trim());
        saveAsync();
    }

    public void resetNameColor(UUID uuid) {
        playerColors.remove(uuid);
        saveAsync();
    }

    public String getEffectiveNameColor(Player player) {
        // An empty string, not the default, is returned when the feature is off, so callers apply
        // no color at all.
        if (!plugin.getConfigManager().isEnableNameColor()) return ""; 
        
        // Only these two nodes unlock a custom color; the stored value is kept when permission is
        // lost and takes effect again if it is regained.
        if (player.hasPermission("chatcontrol.namecolor") || player.hasPermission("chatcontrol.admin")) {
            String custom = playerColors.get(player.getUniqueId());
            if (custom != null && !custom.trim().isEmpty()) return custom.trim();
        }
        
        String defaultColor = plugin.getConfigManager().getDefaultNameColor();
        // "<white>" is used only when the configured default is null; a blank configured default
        // yields "" after trimming.
        return defaultColor != null ? defaultColor.trim() : "<white>";
    }

    public String getFormattedNameColor(Player player) {
        String effective = getEffectiveNameColor(player);
        // An empty effective color is returned as "" without being passed to the MiniMessage
        // conversion.
        if (effective == null || effective.isEmpty()) return "";
        
        if (HAS_MINIMESSAGE) {
            return ChatManager.toMiniMessage(effective);
        }
        return effective;
    }

    /** Wraps name with color tag. If color is a gradient/rainbow/transition, wraps name too. */
    public String applyNameToColor(String nameColor, String namePlaceholder) {
        if (nameColor == null || nameColor.isEmpty()) return namePlaceholder;
        
        String formattedColor = HAS_MINIMESSAGE ? ChatManager.toMiniMessage(nameColor) : nameColor;
        
        if (HAS_MINIMESSAGE) {
            String lower = formattedColor.toLowerCase();
            // The closing tag is added only when none is present, e.g. a formatted color
            // "<gradient:red:blue>" with "Steve" gives "<gradient:red:blue>Steve</gradient>",
            // while "<red>" simply gives "<red>Steve".
            if (lower.contains("<gradient") && !lower.contains("</gradient>")) {
                return formattedColor + namePlaceholder + "</gradient>";
            } else if (lower.contains("<rainbow") && !lower.contains("</rainbow>")) {
                return formattedColor + namePlaceholder + "</rainbow>";
            } else if (lower.contains("<transition") && !lower.contains("</transition>")) {
                return formattedColor + namePlaceholder + "</transition>";
            }
        }
        
        return formattedColor + namePlaceholder;
    }

    public ValidationResult validateColor(String input) {
        // Blank input gets the "empty" code, which the command reports as the generic
        // invalid-format message.
        if (input == null || input.trim().isEmpty()) {
            return new ValidationResult(false, null, "empty");
        }
        String trimmed = input.trim();

        if (!HAS_MINIMESSAGE) {
            // Without MiniMessage, input holding both "<" and ">" gets the more specific
            // unsupported code instead of invalid-legacy.
            if (trimmed.contains("<") && trimmed.contains(">")) {
                return new ValidationResult(false, null, "minimessage-unsupported");
            }
            if (!LEGACY_COLOR_PATTERN.matcher(trimmed).matches()) {
                return new ValidationResult(false, null, "invalid-legacy");
            }
            return new ValidationResult(true, trimmed, null); // Legacy format returned as-is
        }

        // Screened before conversion and parsing, so a blocked tag never reaches the parser.
        if (DISALLOWED_TAGS.matcher(trimmed).find()) {
            return new ValidationResult(false, null, "disallowed-tags");
        }

        // Validate using structural deserialization with dummy text
        String converted = ChatManager.toMiniMessage(trimmed);
        try {
            // Sample text is appended so the tags have content to apply to. The stored value is
            // the converted form without it. The parser is lenient and keeps what it cannot read as
            // text, so any text left beside the sample means the input is not only a colour.
            Component parsed = MiniMessage.miniMessage().deserialize(converted + "test");
            // For example, "<red>" leaves plain text "test" and passes, whereas "<red>hi" leaves
            // "hitest" and is rejected.
            if (!PlainTextComponentSerializer.plainText().serialize(parsed).equals("test")) {
                return new ValidationResult(false, null, "invalid-format");
            }
            return new ValidationResult(true, converted, null);
        } catch (Exception e) {
            return new ValidationResult(false, null, "invalid-format");
        }
    }

    /**
     * Immutable outcome of validateColor: formatted is set only when valid and errorReason only
     * when invalid, with codes "empty", "minimessage-unsupported", "invalid-legacy",
     * "disallowed-tags" or "invalid-format".
     */
    public static class ValidationResult {
        private final boolean valid;
        private final String formatted;
        private final String errorReason;

        public ValidationResult(boolean valid, String formatted, String errorReason) {
            this.valid = valid;
            this.formatted = formatted;
            this.errorReason = errorReason;
        }

        public boolean isValid() { return valid; }
        public String getFormatted() { return formatted; }
        public String getErrorReason() { return errorReason; }
    }
}
