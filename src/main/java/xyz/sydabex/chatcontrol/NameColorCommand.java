/*
 * Handles the name-color command and its tab completion by routing the first argument to help,
 * reset/clear, preview or set, and otherwise reading it as an online player's name (for admins) or
 * as the start of a color for the sender. Paths that change a color end in applyColorToPlayer,
 * which decides between self and other permission, validates through
 * NameColorManager.validateColor and stores the formatted value; preview uses the same validation
 * but only renders the result. Permissions are tiered, since the admin nodes imply the player
 * permission through hasNameColorPermission. Replies go out by message key through the plugin's
 * message manager, and any exception is logged to the bug report rather than passed to the server.
 */
package xyz.sydabex.chatcontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class NameColorCommand implements CommandExecutor, TabCompleter {

    private final ChatControl plugin;

    public NameColorCommand(ChatControl plugin) {
        this.plugin = plugin;
    }

    /**
     * Either admin node grants admin rights, which gate setting or resetting other players' colors
     * and listing online player names in completions.
     */
    private boolean hasAdminPermission(CommandSender sender) {
        return sender.hasPermission("chatcontrol.admin") || sender.hasPermission("chatcontrol.namecolor.admin");
    }

    /**
     * Admins always count as having the player permission, so the admin checks never need to test
     * this node as well.
     */
    private boolean hasNameColorPermission(CommandSender sender) {
        return sender.hasPermission("chatcontrol.namecolor") || hasAdminPermission(sender);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // Checked before anything else, so with the feature off even help, reset and preview
            // answer only with the disabled message.
            if (!plugin.getConfigManager().isEnableNameColor()) {
                plugin.getMessageManager().send(sender, "namecolor.disabled");
                return true;
            }
            if (args.length == 0) {
                sendHelp(sender, label);
                return true;
            }
            // Lower-cased only for keyword matching; args[0] keeps its original case when it is
            // later looked up as a player name.
            String sub = args[0].toLowerCase();
            
            if (sub.equals("help")) {
                sendHelp(sender, label);
                return true;
            }
            if (sub.equals("reset") || sub.equals("clear")) {
                handleReset(sender, label, args);
                return true;
            }
            if (sub.equals("preview")) {
                handlePreview(sender, label, args);
                return true;
            }
            if (sub.equals("set")) {
                handleSet(sender, label, args);
                return true;
            }
            
            // Reached only when the first word is not a keyword. An admin with two or more words
            // may name an online player first, so "/nc Steve <red>" colors Steve. If no online
            // player matches, or the sender is no admin, the whole line falls through and is
            // validated as the sender's own color.
            if (args.length >= 2 && hasAdminPermission(sender)) {
                Player target = Bukkit.getPlayer(args[0]);
                if (target != null) {
                    // Remaining words are joined with single spaces so that MiniMessage input
                    // containing spaces arrives as one color string.
                    String color = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                    applyColorToPlayer(sender, target, color);
                    return true;
                }
            }
            
            // A player gets the full argument line as their own color, while the console without a
            // matched target ends at help.
            if (sender instanceof Player) {
                String color = String.join(" ", args);
                applyColorToPlayer(sender, (Player) sender, color);
                return true;
            }
            
            sendHelp(sender, label);
            return true;
        } catch (Exception t) {
            BugReport.log(t, "NameColorCommand.onCommand",
                "sender=" + sender.getName() + " args=" + String.join(" ", args));
            sender.sendMessage("§c[ChatControl] §7An internal error occurred. Check bugreport.txt.");
            return true;
        }
    }

    /**
     * Picks the usage text for the highest permission held; with neither node the help call itself
     * reports no permission.
     */
    private void sendHelp(CommandSender sender, String label) {
        if (hasAdminPermission(sender)) {
            plugin.getMessageManager().send(sender, "namecolor.usage-admin", "%label%", label);
        } else if (hasNameColorPermission(sender)) {
            plugin.getMessageManager().send(sender, "namecolor.usage-player", "%label%", label);
        } else {
            plugin.getMessageManager().send(sender, "commands.no-permission");
        }
    }

    /**
     * Two arguments mean "set <color>" for the sender, and three or more mean "set <player>
     * <color...>", which needs admin. Only args[1] is used in the two-argument form, so "set"
     * alone falls back to help.
     */
    private void handleSet(CommandSender sender, String label, String[] args) {
        if (args.length == 2) {
            if (!(sender instanceof Player)) {
                plugin.getMessageManager().send(sender, "namecolor.console-specify-player", "%label%", label);
                return;
            }
            if (!hasNameColorPermission(sender)) {
                plugin.getMessageManager().send(sender, "commands.no-permission");
                return;
            }
            // applyColorToPlayer checks permission again; here isSelf is true, so only the player
            // permission is needed.
            applyColorToPlayer(sender, (Player) sender, args[1]);
        } else if (args.length >= 3) {
            if (!hasAdminPermission(sender)) {
                plugin.getMessageManager().send(sender, "commands.no-permission");
                return;
            }
            // Bukkit.getPlayer only finds online players, so offline players cannot be targeted
            // and get the not-found message.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "commands.clear.not-found");
                return;
            }
            String color = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            applyColorToPlayer(sender, target, color);
        } else {
            sendHelp(sender, label);
        }
    }

    /**
     * Mirrors handleSet: with no further argument the sender's own color is removed, and with a
     * second argument it names an online player and needs admin. Arguments after the name are
     * ignored.
     */
    private void handleReset(CommandSender sender, String label, String[] args) {
        if (args.length == 1) {
            if (!(sender instanceof Player)) {
                plugin.getMessageManager().send(sender, "namecolor.console-specify-player", "%label%", label);
                return;
            }
            if (!hasNameColorPermission(sender)) {
                plugin.getMessageManager().send(sender, "commands.no-permission");
                return;
            }
            Player player = (Player) sender;
            plugin.getNameColorManager().resetNameColor(player.getUniqueId());
            plugin.getMessageManager().send(sender, "namecolor.reset-success");
        } else if (args.length >= 2) {
            if (!hasAdminPermission(sender)) {
                plugin.getMessageManager().send(sender, "commands.no-permission");
                return;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "commands.clear.not-found");
                return;
            }
            plugin.getNameColorManager().resetNameColor(target.getUniqueId());
            plugin.getMessageManager().send(sender, "namecolor.admin.reset-success", "%player%", target.getName());
            // The target is told with the same message a self reset produces, in addition to the
            // admin's confirmation.
            plugin.getMessageManager().send(target, "namecolor.reset-success");
        }
    }

    /**
     * Validates exactly like set but never stores anything, showing the sender's own name in the
     * candidate color.
     */
    private void handlePreview(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can preview name colors.");
            return;
        }
        Player player = (Player) sender;
        if (!hasNameColorPermission(player)) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "namecolor.preview-usage", "%label%", label);
            return;
        }
        String colorInput = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        NameColorManager.ValidationResult result = plugin.getNameColorManager().validateColor(colorInput);
        if (!result.isValid()) {
            sendValidationError(sender, result);
            return;
        }
        // applyNameToColor closes an open gradient, rainbow or transition after the name, so the
        // effect spans the whole name.
        String previewTag = plugin.getNameColorManager().applyNameToColor(result.getFormatted(), player.getName());
        if (NameColorManager.isMiniMessageSupported()) {
            try {
                // The placeholder takes a string, so the component is turned into section-sign
                // legacy text; if parsing or serializing throws, the raw tag string is shown
                // instead.
                Component comp = MiniMessage.miniMessage().deserialize(previewTag);
                String serialized = LegacyComponentSerializer.legacySection().serialize(comp);
                plugin.getMessageManager().send(sender, "namecolor.preview-result", "%preview%", serialized);
                return;
            } catch (Exception ignored) {
                // Fall through to raw text
            }
        }
        plugin.getMessageManager().send(sender, "namecolor.preview-result", "%preview%", previewTag);
    }

    private void applyColorToPlayer(CommandSender sender, Player target, String colorInput) {
        // UUIDs are compared, so an admin naming themselves counts as self, needs only the player
        // permission and gets the self message.
        boolean isSelf = sender instanceof Player && ((Player) sender).getUniqueId().equals(target.getUniqueId());
        if (isSelf && !hasNameColorPermission(sender)) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return;
        }
        if (!isSelf && !hasAdminPermission(sender)) {
            plugin.getMessageManager().send(sender, "commands.no-permission");
            return;
        }
        // Only the formatted value from validation is stored, never the raw input.
        NameColorManager.ValidationResult result = plugin.getNameColorManager().validateColor(colorInput);
        if (!result.isValid()) {
            sendValidationError(sender, result);
            return;
        }
        // setNameColor saves asynchronously; the confirmation is built from the same formatted
        // value, so it shows what was stored.
        plugin.getNameColorManager().setNameColor(target.getUniqueId(), result.getFormatted());
        String coloredName = plugin.getNameColorManager().applyNameToColor(result.getFormatted(), target.getName());
        if (isSelf) {
            plugin.getMessageManager().send(sender, "namecolor.set-success", "%color%", coloredName);
        } else {
            plugin.getMessageManager().send(sender, "namecolor.admin.set-success", "%player%", target.getName(), "%color%", coloredName);
            plugin.getMessageManager().send(target, "namecolor.admin.set-notify", "%color%", coloredName);
        }
    }

    /**
     * Maps the manager's reason codes to message keys; "empty", "invalid-format" and any other
     * code share the generic invalid-format message.
     */
    private void sendValidationError(CommandSender sender, NameColorManager.ValidationResult result) {
        String reason = result.getErrorReason();
        if ("minimessage-unsupported".equals(reason)) {
            plugin.getMessageManager().send(sender, "namecolor.error.minimessage-unsupported");
        } else if ("disallowed-tags".equals(reason)) {
            plugin.getMessageManager().send(sender, "namecolor.error.disallowed-tags");
        } else if ("invalid-legacy".equals(reason)) {
            plugin.getMessageManager().send(sender, "namecolor.error.invalid-legacy");
        } else {
            plugin.getMessageManager().send(sender, "namecolor.error.invalid-format");
        }
    }

    /**
     * Used when MiniMessage is available: gradients, rainbow and named colors, plus a few legacy
     * codes, which are still accepted there.
     */
    private static final List<String> COMMON_COLOR_SUGGESTIONS = Arrays.asList(
        "<gradient:#ff0000:#0000ff>",
        "<gradient:red:blue>",
        "<gradient:gold:yellow>",
        "<gradient:#00ffcc:#ff00cc>",
        "<rainbow>",
        "<red>", "<green>", "<blue>", "<yellow>", "<gold>", "<aqua>", "<light_purple>",
        "&c", "&a", "&b", "&e", "&6", "&d"
    );

    /**
     * All sixteen legacy color codes, offered when MiniMessage is missing, since validation then
     * rejects any input containing angle brackets.
     */
    private static final List<String> LEGACY_ONLY_SUGGESTIONS = Arrays.asList(
        "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7",
        "&8", "&9", "&a", "&b", "&c", "&d", "&e", "&f"
    );

    /**
     * Returns an empty list instead of null in every failing or unmatched case, so Bukkit does not
     * fall back to suggesting player names on its own.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        try {
            if (!plugin.getConfigManager().isEnableNameColor()) return Collections.emptyList();
            boolean isAdmin = hasAdminPermission(sender);
            boolean isPermitted = hasNameColorPermission(sender);
            if (!isPermitted) return Collections.emptyList();
            List<String> colorList = NameColorManager.isMiniMessageSupported() ? COMMON_COLOR_SUGGESTIONS : LEGACY_ONLY_SUGGESTIONS;

            if (args.length == 1) {
                List<String> list = new ArrayList<>();
                list.add("set");
                list.add("reset");
                list.add("preview");
                list.add("help");
                if (isAdmin) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        list.add(p.getName());
                    }
                }
                list.addAll(colorList);
                // Matching is a case-insensitive prefix test; typing "<G", for example, offers all
                // four gradients plus "<green>" and "<gold>".
                return list.stream().filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase())).collect(Collectors.toList());
            }
        
            if (args.length == 2) {
                String sub = args[0].toLowerCase();
                if (sub.equals("set") || sub.equals("preview")) {
                    List<String> list = new ArrayList<>(colorList);
                    // In "set" the second word may be the sender's own color or, for an admin, a
                    // target name, so both are offered.
                    if (isAdmin && sub.equals("set")) {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            list.add(p.getName());
                        }
                    }
                    return list.stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
                } else if (sub.equals("reset") || sub.equals("clear")) {
                    if (isAdmin) {
                        return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
                    }
                } else if (isAdmin && Bukkit.getPlayer(args[0]) != null) {
                    return colorList.stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
                }
            }
        
            if (args.length == 3) {
                String sub = args[0].toLowerCase();
                // A third word only matters for admin "set <player> <color>"; no suggestions are
                // given past the third word.
                if (sub.equals("set") && isAdmin) {
                    return colorList.stream().filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase())).collect(Collectors.toList());
                }
            }
        } catch (Exception t) {
            BugReport.log(t, "NameColorCommand.onTabComplete");
        }
        return Collections.emptyList();
    }
}
