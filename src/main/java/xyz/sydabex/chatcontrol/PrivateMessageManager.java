/*
 * Runs the private-message commands: the constructor registers seven commands straight into the
 * server command map, each wrapped in a RegisteredCommand that calls back into this instance's
 * onCommand and onTabComplete. onCommand dispatches on the command's name to one handler per
 * command. Both /msg and /r end in sendPm, which applies the toggle and ignore checks, records the
 * reply target, delivers to both players, logs, and copies the message to social spies. All state
 * is held in memory in four concurrent collections keyed by player UUID: reply targets, PM
 * toggles, spies and ignore lists.
 */
package xyz.sydabex.chatcontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Handles /msg, /r (and their aliases), and all private-message related
 * commands.
 */
public class PrivateMessageManager implements CommandExecutor, TabCompleter {

    /**
     * Supplies the server, config, message templates and logger used throughout; the UUID-keyed
     * collections below are concurrent, so they can be read during iteration (as in the spy loop)
     * without throwing.
     */
    private final ChatControl plugin;

    /** Maps recipient UUID → last sender UUID (for /r). */
    private final Map<UUID, UUID> lastSenders = new ConcurrentHashMap<>();

    /** Players who have PM disabled via /togglepm. */
    private final Map<UUID, Boolean> pmBlocked = new ConcurrentHashMap<>();

    /** Social Spy: Players with permission watching all PMs */
    private final Set<UUID> socialSpies = ConcurrentHashMap.newKeySet();

    /** Ignore system: Player -> Set of ignored UUIDs */
    private final Map<UUID, Set<UUID>> ignoredPlayers = new ConcurrentHashMap<>();

    /**
     * Registration happens here, so each construction adds a full set of commands to the command
     * map, all routed to this instance and its state.
     */
    public PrivateMessageManager(ChatControl plugin) {
        this.plugin = plugin;
        // The usage strings are stored on the command as its usage message, and the aliases
        // resolve to the same command, so typing "tell" reaches onCommand with command name "msg".
        register("msg", "Send a private message", "/msg <player> <message>",
                List.of("tell", "whisper", "pm", "w"));
        register("r", "Reply to the last private message", "/r <message>",
                List.of("reply"));
        register("togglepm", "Toggle receiving private messages", "/togglepm",
                List.of("tpm"));
        register("socialspy", "Toggle social spy (view all private messages)", "/socialspy",
                List.of("spy"));
        register("ignore", "Ignore a player's private messages", "/ignore <player>",
                List.of("block"));
        register("unignore", "Unignore a player", "/unignore <player>",
                List.of("unblock"));
        register("ignorelist", "List all ignored players", "/ignorelist",
                List.of("ignored", "ignores"));
    }

    /** Minimal PluginCommand-compatible Command for direct CommandMap registration. */
    private static final class RegisteredCommand extends Command
            implements PluginIdentifiableCommand {

        /**
         * Kept so execute can refuse to run while the plugin is disabled, and so getPlugin can
         * identify the owning plugin.
         */
        private final ChatControl plugin;
        private final CommandExecutor executor;
        private final TabCompleter tabCompleter;

        RegisteredCommand(
                ChatControl plugin,
                String name,
                String description,
                String usage,
                List<String> aliases,
                CommandExecutor executor,
                TabCompleter tabCompleter) {
            // Bukkit's Command constructor stores the description, usage message and aliases;
            // execute reads usageMessage later.
            super(name, description, usage, aliases);
            this.plugin = plugin;
            this.executor = executor;
            this.tabCompleter = tabCompleter;
        }

        @Override
        public boolean execute(CommandSender sender, String commandLabel, String[] args) {
            // Mirrors the disabled-plugin behaviour of Bukkit's own plugin commands by throwing a
            // CommandException instead of running the executor.
            if (!plugin.isEnabled()) {
                throw new CommandException(
                        "Cannot execute command '" + commandLabel + "' in plugin "
                                + plugin.getDescription().getFullName() + " - plugin is disabled.");
            }

            // No permission is set on these commands here, so Bukkit's testPermission passes for
            // everyone. The real permission checks happen inside the individual handlers.
            if (!testPermission(sender)) {
                return true;
            }

            boolean success = executor.onCommand(sender, this, commandLabel, args);
            // When the executor returns false, each line of the usage message is sent, with any
            // "<command>" placeholder replaced by the alias the player typed.
            if (!success && usageMessage.length() > 0) {
                for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) {
                    sender.sendMessage(line);
                }
            }

            return success;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias,
                String[] args) {
            // Completion is delegated to the same object that executes commands, which is this
            // manager.
            return tabCompleter.onTabComplete(sender, this, alias, args);
        }

        @Override
        public Plugin getPlugin() {
            return plugin;
        }
    }

    private void register(String command, String description, String usage, List<String> aliases) {
        // The plugin name is used as the fallback prefix, so each command can also be reached in
        // the "pluginname:msg" form if another plugin claims the plain name.
        plugin.getServer().getCommandMap()
                .register(
                        plugin.getName(),
                        new RegisteredCommand(plugin, command, description, usage, aliases, this, this));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // Non-player senders, such as the console, can only use msg, and only with a recipient
            // plus at least one word. This path skips the toggle, ignore and length checks and
            // records no reply target.
            if (!(sender instanceof Player player)) {
                if (command.getName().equals("msg") && args.length >= 2) {
                    // The recipient is looked up among online players by name; a null result means
                    // no match.
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target == null) {
                        sender.sendMessage("Player not found.");
                        return true;
                    }
                    String message = buildMessage(args, 1);
                    plugin.getMessageManager().send(target, "pm.received.console", "%message%", message);
                    sender.sendMessage("[me -> " + target.getName() + "] " + message);
                    plugin.getLogger()
                            .info("[PM] Console -> " + target.getName() + ": " + message);
                    return true;
                }
                sender.sendMessage("This command is only for players.");
                return true;
            }

            // The switch uses the command's name rather than the typed label, so every alias
            // reaches the same handler.
            return switch (command.getName()) {
                case "msg" -> handleMsg(player, args, label);
                case "r" -> handleReply(player, args);
                case "togglepm" -> handleTogglePm(player);
                case "socialspy" -> handleSocialSpy(player);
                case "ignore" -> handleIgnore(player, args);
                case "unignore" -> handleUnignore(player, args);
                case "ignorelist" -> handleIgnoreList(player);
                default -> true;
            };
        } catch (Exception t) {
            // Any failure is logged with the sender and command for context. Returning true keeps
            // the usage message from being printed as a side effect of the error.
            BugReport.log(t, "PrivateMessageManager.onCommand",
                    "sender=" + sender.getName() + " cmd=" + command.getName());
            return true;
        }
    }

    // ── /msg ────────────────────────────────────────────────────────────

    private boolean handleMsg(Player sender, String[] args, String label) {
        // Fewer than two arguments means either the recipient or the message text is missing. The
        // typed label is passed along so the usage text shows the alias actually used.
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "pm.usage", "%label%", label);
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "pm.not-found");
            return true;
        }

        // Prevents messaging oneself, which would otherwise overwrite the player's own reply
        // target in sendPm.
        if (sender.equals(target)) {
            plugin.getMessageManager().send(sender, "pm.self");
            return true;
        }

        // The arguments after the name are joined with single spaces; for example,
        // ["Steve","hi","there"] becomes "hi there".
        String message = buildMessage(args, 1);
        // The length limit applies to the joined text: with a maximum of 10, "hi there" (8
        // characters) is sent, while "hello there" (11 characters) is rejected.
        ConfigManager cm = plugin.getConfigManager();
        
        // Max length check for PMs
        if (cm.isEnableMaxLineLength() && message.length() > cm.getMaxLineLength()) {
            plugin.getMessageManager().send(sender, "chat.too-long", "%max%", String.valueOf(cm.getMaxLineLength()));
            return true;
        }

        sendPm(sender, target, message);
        return true;
    }

    // ── /r ──────────────────────────────────────────────────────────────

    private boolean handleReply(Player sender, String[] args) {
        if (args.length < 1) {
            plugin.getMessageManager().send(sender, "pm.reply.usage");
            return true;
        }

        // The reply target is whoever last sent this player a message that got through, as
        // recorded in sendPm. Sending a message does not set your own reply target.
        UUID targetId = lastSenders.get(sender.getUniqueId());
        if (targetId == null) {
            plugin.getMessageManager().send(sender, "pm.reply.no-target");
            return true;
        }

        Player target = Bukkit.getPlayer(targetId);
        // If the last sender has gone offline, the entry is dropped so the next /r reports that
        // there is no target instead of "not found" again.
        if (target == null) {
            plugin.getMessageManager().send(sender, "pm.not-found");
            lastSenders.remove(sender.getUniqueId());
            return true;
        }

        // Starts at index 0 because /r takes no player argument, so every word is part of the
        // message.
        String message = buildMessage(args, 0);
        ConfigManager cm = plugin.getConfigManager();
        if (cm.isEnableMaxLineLength() && message.length() > cm.getMaxLineLength()) {
            plugin.getMessageManager().send(sender, "chat.too-long", "%max%", String.valueOf(cm.getMaxLineLength()));
            return true;
        }

        sendPm(sender, target, message);
        return true;
    }

    // ── /togglepm ───────────────────────────────────────────────────────

    private boolean handleTogglePm(Player sender) {
        // A missing entry means PMs are on. The stored value flips, and "off" is reported when the
        // new value is true, meaning the player is now blocking.
        boolean current = pmBlocked.getOrDefault(sender.getUniqueId(), false);
        pmBlocked.put(sender.getUniqueId(), !current);

        plugin.getMessageManager().send(sender,
                !current ? "pm.toggle.off" : "pm.toggle.on");
        return true;
    }

    private boolean handleSocialSpy(Player sender) {
        // Only holders of chatcontrol.admin can turn spying on or off, and membership in the set
        // is toggled.
        if (!sender.hasPermission("chatcontrol.admin")) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return true;
        }

        if (socialSpies.contains(sender.getUniqueId())) {
            socialSpies.remove(sender.getUniqueId());
            plugin.getMessageManager().send(sender, "pm.socialspy.off");
        } else {
            socialSpies.add(sender.getUniqueId());
            plugin.getMessageManager().send(sender, "pm.socialspy.on");
        }
        return true;
    }

    // ── Internal ────────────────────────────────────────────────────────

    private void sendPm(Player sender, Player target, String message) {
        // Check if target has toggled PMs off
        if (pmBlocked.getOrDefault(target.getUniqueId(), false) && !sender.hasPermission("chatcontrol.admin")) {
            // Holders of chatcontrol.admin bypass both the PM toggle and the ignore list.
            plugin.getMessageManager().send(sender, "pm.target-blocked");
            return;
        }

        // Check if target is ignoring the sender
        Set<UUID> targetIgnores = ignoredPlayers.get(target.getUniqueId());
        // This checks the recipient's ignore list; the sender's own ignores never stop them from
        // sending.
        if (targetIgnores != null && targetIgnores.contains(sender.getUniqueId()) && !sender.hasPermission("chatcontrol.admin")) {
            plugin.getMessageManager().send(sender, "pm.ignore.blocked");
            return;
        }

        // The reply target is recorded only after both checks pass, so a blocked attempt leaves
        // the recipient's /r target unchanged.
        lastSenders.put(target.getUniqueId(), sender.getUniqueId());

        plugin.getMessageManager().send(sender, "pm.sent",
                "%target%", target.getName(), "%message%", message);
        plugin.getMessageManager().send(target, "pm.received",
                "%sender%", sender.getName(), "%message%", message);

        // Every delivered message is also written to the server log.
        plugin.getLogger().info("[PM] " + sender.getName() + " -> " + target.getName() + ": " + message);

        // Social Spy
        String spyMsg = plugin.getMessageManager().getLegacy("pm.socialspy.format",
                "%sender%", sender.getName(),
                "%target%", target.getName(),
                "%message%", message);

        // The spy text is built once. Spies who are the sender or the recipient are skipped
        // because they already see the message, and spies who are offline are skipped but stay in
        // the set.
        for (UUID spyUuid : socialSpies) {
            if (!spyUuid.equals(sender.getUniqueId()) && !spyUuid.equals(target.getUniqueId())) {
                Player spy = Bukkit.getPlayer(spyUuid);
                if (spy != null) {
                    spy.sendMessage(spyMsg);
                }
            }
        }
    }

    // ── /ignore ─────────────────────────────────────────────────────────

    private boolean handleIgnore(Player sender, String[] args) {
        // Ignoring needs chatcontrol.ignore, and the target must be online, since it is looked up
        // by name.
        if (!sender.hasPermission("chatcontrol.ignore")) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return true;
        }
        if (args.length < 1) {
            plugin.getMessageManager().send(sender, "pm.usage", "%label%", "ignore");
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "pm.not-found");
            return true;
        }
        if (sender.equals(target)) {
            plugin.getMessageManager().send(sender, "pm.ignore.self");
            return true;
        }

        // The per-player set is created on first use and is concurrent, matching the outer map.
        Set<UUID> ignores = ignoredPlayers.computeIfAbsent(sender.getUniqueId(), k -> ConcurrentHashMap.newKeySet());
        if (ignores.contains(target.getUniqueId())) {
            plugin.getMessageManager().send(sender, "pm.ignore.already", "%target%", target.getName());
            return true;
        }

        ignores.add(target.getUniqueId());
        plugin.getMessageManager().send(sender, "pm.ignore.added", "%target%", target.getName());
        return true;
    }

    private boolean handleUnignore(Player sender, String[] args) {
        if (!sender.hasPermission("chatcontrol.ignore")) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return true;
        }
        if (args.length < 1) {
            plugin.getMessageManager().send(sender, "pm.usage", "%label%", "unignore");
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "pm.not-found");
            return true;
        }

        // Uses get rather than computeIfAbsent, so unignoring never creates an empty entry.
        // Removing the last UUID leaves an empty set, which the list command treats like a missing
        // one.
        Set<UUID> ignores = ignoredPlayers.get(sender.getUniqueId());
        if (ignores == null || !ignores.contains(target.getUniqueId())) {
            plugin.getMessageManager().send(sender, "pm.ignore.not-ignored", "%target%", target.getName());
            return true;
        }

        ignores.remove(target.getUniqueId());
        plugin.getMessageManager().send(sender, "pm.ignore.removed", "%target%", target.getName());
        return true;
    }

    private boolean handleIgnoreList(Player sender) {
        if (!sender.hasPermission("chatcontrol.ignore")) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return true;
        }

        // A null set and an empty set both produce the "empty" message.
        Set<UUID> ignores = ignoredPlayers.get(sender.getUniqueId());
        if (ignores == null || ignores.isEmpty()) {
            plugin.getMessageManager().send(sender, "pm.ignore.list-empty");
            return true;
        }

        plugin.getMessageManager().send(sender, "pm.ignore.list-header");
        for (UUID uuid : ignores) {
            // Names come from offline-player data, which may have no name; in that case the first
            // eight characters of the UUID text, such as "123e4567", are shown.
            String name = Bukkit.getOfflinePlayer(uuid).getName();
            if (name == null) {
                name = uuid.toString().substring(0, 8); // Fallback for missing names
            }
            plugin.getMessageManager().send(sender, "pm.ignore.list-entry", "%player%", name);
        }
        return true;
    }

    /**
     * Returns an empty string when start is at or past the end of args, and words are joined with
     * exactly one space.
     */
    private String buildMessage(String[] args, int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (i > start)
                sb.append(" ");
            sb.append(args[i]);
        }
        return sb.toString();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
            String[] args) {
        try {
            // Non-player senders get no suggestions.
            if (!(sender instanceof Player player))
                return new ArrayList<>();

            String cmd = command.getName();
            // Names are filtered by a case-insensitive prefix match on the partial argument, and
            // the sender's own name is included.
            if (cmd.equals("msg") && args.length == 1) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            }

            if (cmd.equals("ignore") && args.length == 1) {
                // Return all players except those the player already ignores
                Set<UUID> ignores = ignoredPlayers.getOrDefault(player.getUniqueId(), ConcurrentHashMap.newKeySet());
                return Bukkit.getOnlinePlayers().stream()
                        .filter(p -> !p.equals(player) && !ignores.contains(p.getUniqueId()))
                        .map(Player::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // Suggestions include offline ignored players whose name is known; UUIDs without a
            // name are dropped.
            if (cmd.equals("unignore") && args.length == 1) {
                // Return only currently ignored players
                Set<UUID> ignores = ignoredPlayers.getOrDefault(player.getUniqueId(), ConcurrentHashMap.newKeySet());
                return ignores.stream()
                        .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                        .filter(Objects::nonNull)
                        .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            }

        } catch (Exception t) {
            // After logging the error, execution falls through to an empty suggestion list.
            BugReport.log(t, "PrivateMessageManager.onTabComplete");
        }
        return new ArrayList<>();
    }
}
