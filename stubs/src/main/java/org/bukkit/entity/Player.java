// Stand-in for the Paper API's Player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Paper's Player declares far more members than this stub.
 */
public interface Player extends CommandSender, OfflinePlayer {

    UUID getUniqueId();

    String getDisplayName();

    World getWorld();
}
