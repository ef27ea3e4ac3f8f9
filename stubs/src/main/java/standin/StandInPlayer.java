// Stand-in for a player on the Paper server, with the permissions given when it joined.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInPlayer extends StandInSender implements Player {

    private final UUID uniqueId;

    public StandInPlayer(String name, Set<String> permissions, Consumer<String> output) {
        super(name, permissions, output);
        // The offline-mode id, which the name alone decides, so stored data finds the player again
        // after a restart.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public World getWorld() {
        return () -> "world";
    }
}
