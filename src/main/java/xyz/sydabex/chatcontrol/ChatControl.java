package xyz.sydabex.chatcontrol;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: creates the managers and joins them to the server.
 */
public class ChatControl extends JavaPlugin {

    private ConfigManager configManager;
    private MessageManager messageManager;
    private NameColorManager nameColorManager;
    private LuckPermsManager luckPermsManager;

    @Override
    public void onEnable() {
        // Config and messages come first: every other part reads them.
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        nameColorManager = new NameColorManager(this);
        luckPermsManager = new LuckPermsManager(this);

        NameColorCommand nameColorCommand = new NameColorCommand(this);
        getCommand("namecolor").setExecutor(nameColorCommand);
        getCommand("namecolor").setTabCompleter(nameColorCommand);
        // Registers its seven commands on the command map itself.
        new PrivateMessageManager(this);
        getServer().getPluginManager().registerEvents(new ChatManager(this), this);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public NameColorManager getNameColorManager() {
        return nameColorManager;
    }

    public LuckPermsManager getLuckPermsManager() {
        return luckPermsManager;
    }
}
