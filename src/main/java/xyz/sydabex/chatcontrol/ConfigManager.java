/*
 * Loads config.yml once, when the manager is built, and answers each setting by reading the loaded
 * YAML under its key. An edit to the file therefore takes effect only when a new ConfigManager is
 * made, which is why the tests restart the server after changing a setting.
 */
package xyz.sydabex.chatcontrol;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads config.yml from the data folder, where the default one is written first when it is absent.
 */
public class ConfigManager {

    private final FileConfiguration config;

    public ConfigManager(ChatControl plugin) {
        File file = new File(plugin.getDataFolder(), "config.yml");
        // Passing false leaves an existing file alone, and the check keeps an owner's edited copy
        // from being replaced.
        if (!file.exists()) plugin.saveResource("config.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isChatEnabled() {
        return config.getBoolean("chat-enabled");
    }

    public String getChatFormat() {
        return config.getString("chat-format");
    }

    public boolean isEnableMaxLineLength() {
        return config.getBoolean("enable-max-line-length");
    }

    public int getMaxLineLength() {
        // A missing key reads as 0 and a missing flag as false.
        return config.getInt("max-line-length");
    }

    public boolean isEnableNameColor() {
        return config.getBoolean("enable-name-color");
    }

    public String getDefaultNameColor() {
        return config.getString("default-name-color");
    }

    public String getJoinFormat() {
        return config.getString("join-format");
    }

    public String getLeaveFormat() {
        return config.getString("leave-format");
    }

    public boolean isLuckPermsIntegration() {
        return config.getBoolean("luckperms-integration");
    }
}
