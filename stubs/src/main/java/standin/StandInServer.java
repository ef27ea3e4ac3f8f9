// Stand-in for the Paper server, which no registry here serves: the players, the console, the
// plug-ins with their events, commands and services, and an async scheduler. Started as a program,
// it loads the plug-in jars in ./plugins and reads its input lines (see the README) until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, CommandMap, ServicesManager, BukkitScheduler {

    private final File pluginsFolder;
    private final Consumer<String> output;
    private final StandInSender console;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> seenNames = new ConcurrentHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final ExecutorService async = Executors.newCachedThreadPool();

    /** Output takes every line that a player or the console receives. */
    public StandInServer(File folder, Consumer<String> output, boolean withLuckPerms) {
        this.pluginsFolder = new File(folder, "plugins");
        this.output = output;
        this.console = new StandInSender("CONSOLE", null, output);
        Bukkit.setServer(this);
        if (withLuckPerms) {
            enable(new LuckPermsStandIn(), new PluginDescriptionFile("LuckPerms", "stand-in", LuckPermsStandIn.class.getName()),
                getClass().getClassLoader());
        }
    }

    /** Arguments: "luckperms" starts the LuckPerms stand-in too. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."), System.out::println, Arrays.asList(args).contains("luckperms"));
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            server.loadPlugin(jar);
        }
        System.out.println("Ready: type a line, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            try {
                server.handle(line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    /** Runs one input line, such as "join Alice chatcontrol.namecolor" or "Alice /msg Bob hi". */
    public void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> {
                String[] names = rest.split(" ");
                join(names[0], new LinkedHashSet<>(Arrays.asList(names).subList(1, names.length)));
            }
            case "quit" -> quit(player(rest));
            case "meta" -> {
                String[] parts = rest.split(" ", 3);
                LuckPermsStandIn luckPerms = (LuckPermsStandIn) plugins.get("LuckPerms");
                if (luckPerms == null) {
                    throw new IllegalArgumentException("LuckPerms is not loaded: start the server with luckperms");
                }
                luckPerms.setMeta(player(parts[0]).getUniqueId(), parts[1], parts.length > 2 ? parts[2] : null);
            }
            case "tab" -> {
                String[] parts = rest.split(" ", 2);
                CommandSender sender = sender(parts[0]);
                output.accept("[" + sender.getName() + "] tab: " + String.join(" ", tabComplete(sender, parts[1].substring(1))));
            }
            default -> {
                if (rest.startsWith("/")) {
                    dispatch(sender(words[0]), rest.substring(1));
                } else {
                    chat(player(words[0]), rest);
                }
            }
        }
    }

    /** Disables the plug-ins, then waits for the tasks already handed to the scheduler. */
    public void stop() throws InterruptedException {
        // Disables in load order, whereas Paper disables in reverse load order and also cancels
        // each plug-in's tasks and unregisters its services.
        for (JavaPlugin plugin : plugins.values()) {
            plugin.setEnabled(false);
            HandlerList.unregisterAll(plugin);
        }
        async.shutdown();
        async.awaitTermination(30, TimeUnit.SECONDS);
    }

    /** Loads a plug-in jar, or a folder of classes, by its plugin.yml, and enables it. */
    public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        enable(plugin, description, loader);
        return plugin;
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        plugins.put(description.getName(), plugin);
        for (String name : description.getCommands().keySet()) {
            // Takes only the command names from plugin.yml; Paper also reads each one's aliases,
            // description, usage and permission.
            register(description.getName(), new PluginCommand(name));
        }
        plugin.setEnabled(true);
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private void join(String name, Set<String> permissions) {
        StandInPlayer player = new StandInPlayer(name, permissions, output);
        players.put(name.toLowerCase(), player);
        seenNames.put(player.getUniqueId(), name);
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        callEvent(event);
        broadcast(event.joinMessage());
    }

    private void quit(StandInPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        callEvent(event);
        players.remove(player.getName().toLowerCase());
        broadcast(event.quitMessage());
    }

    private void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new LinkedHashSet<>(players.values()));
        callEvent(event);
        if (!event.isCancelled()) {
            // Sends to the recipients alone in a fixed form, where Paper uses the event's format
            // and also logs the line to the console.
            event.getRecipients().forEach(recipient -> recipient.sendMessage("<" + player.getDisplayName() + "> " + message));
        }
    }

    private void broadcast(Component message) {
        if (message != null) {
            players.values().forEach(player -> player.sendMessage(message));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            // Exceptions from the command reach the caller as they are; Paper wraps them in a
            // CommandException.
            command.execute(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** The suggestions for the last word of a command line as typed so far. */
    private List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = getCommand(parts[0]);
        // A bare label gives no suggestions here; Paper lists the matching command labels.
        return command == null || parts.length == 1
            ? List.of() : command.tabComplete(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ── Server ──────────────────────────────────────────────────────────

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public CommandMap getCommandMap() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = players.get(name.toLowerCase());
        if (exact != null) {
            return exact;
        }
        return players.values().stream()
            .filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase()))
            .min(Comparator.comparingInt(player -> player.getName().length()))
            .orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        // Knows only names seen since this server started; Paper also remembers players from
        // before a restart.
        return () -> seenNames.get(id);
    }

    // ── PluginManager ───────────────────────────────────────────────────

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Scans public methods only and skips the enabled check; Paper also scans the listener's
        // own non-public methods and throws for a disabled plug-in.
        for (Method method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class)) {
                continue;
            }
            method.setAccessible(true);
            try {
                HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                handlers.register(plugin, event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                            + " to " + plugin.getName(), e.getCause());
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(method + " does not take an event with a handler list", e);
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Runs handlers in registration order on the calling thread; Paper orders them by priority
        // and checks an event's sync or async kind against the thread.
        event.getHandlers().call(event);
    }

    // ── CommandMap ──────────────────────────────────────────────────────

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase() + ":";
        commands.put(prefix + command.getName(), command);
        for (String alias : command.getAliases()) {
            commands.put(prefix + alias, command);
            commands.putIfAbsent(alias, command);
        }
        return commands.putIfAbsent(command.getName(), command) == null;
    }

    @Override
    public Command getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    // ── ServicesManager and BukkitScheduler ─────────────────────────────

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Keeps one provider per service, the last registered, ignoring plugin and priority; Paper
        // keeps them all and load picks the highest priority.
        services.put(service, provider);
    }

    @Override
    public <T> T load(Class<T> service) {
        return service.cast(services.get(service));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Ignores the plug-in, so a disabled one is not refused as on Paper, and the returned task
        // has no id or cancel.
        async.execute(task);
        return new BukkitTask() { };
    }
}
