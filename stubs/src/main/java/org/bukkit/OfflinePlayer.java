// Stand-in for the Paper API's OfflinePlayer: a player the server may have seen before.
package org.bukkit;

public interface OfflinePlayer {

    /** Null when the server has never seen the player. */
    String getName();
}
