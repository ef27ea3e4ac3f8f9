// Stand-in for a command sender of the Paper server (the console, and the base of each player):
// every line it receives is printed as "[name] text", with colours in MiniMessage form.
package standin;

import java.util.Set;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public class StandInSender implements CommandSender {

    private final String name;
    /** Null for the console, which holds every permission. */
    private final Set<String> permissions;
    private final Consumer<String> output;

    public StandInSender(String name, Set<String> permissions, Consumer<String> output) {
        this.name = name;
        this.permissions = permissions;
        this.output = output;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        for (String line : MiniMessage.miniMessage().serialize(message).split("\n")) {
            output.accept("[" + name + "] " + line);
        }
    }
}
