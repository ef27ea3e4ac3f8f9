// Stand-in for the LuckPerms plug-in: it registers a LuckPerms service that answers each player's
// prefix and suffix, as set with the server's "meta" input line. Other API calls are unsupported.
package standin;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.platform.PlayerAdapter;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsStandIn extends JavaPlugin {

    /** "uuid prefix" or "uuid suffix" to its text. */
    private final Map<String, String> meta = new ConcurrentHashMap<>();

    /** Key is "prefix" or "suffix"; a null text removes it. */
    public void setMeta(UUID player, String key, String text) {
        if (text == null) {
            meta.remove(player + " " + key);
        } else {
            meta.put(player + " " + key, text);
        }
    }

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(LuckPerms.class, proxy(LuckPerms.class, null), this, ServicePriority.Normal);
    }

    /** The API object of that type: player is the one whose meta it answers, for CachedMetaData. */
    private <T> T proxy(Class<T> type, Player player) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
            switch (method.getName()) {
                case "getPlayerAdapter" -> proxy(PlayerAdapter.class, null);
                case "getMetaData" -> proxy(CachedMetaData.class, (Player) args[0]);
                case "getPrefix", "getSuffix" ->
                    meta.get(player.getUniqueId() + " " + method.getName().substring(3).toLowerCase());
                default -> throw new UnsupportedOperationException("LuckPerms stand-in: " + method.getName());
            }));
    }
}
