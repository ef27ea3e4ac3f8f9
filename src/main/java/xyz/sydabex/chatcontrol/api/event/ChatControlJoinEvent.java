/*
 * Cancellable Bukkit event carrying the joining player and a replaceable format string. Listeners
 * can cancel it, set a separate hide flag, or swap the format. The code that fires the event
 * decides how to act on these values.
 */
package xyz.sydabex.chatcontrol.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired before a join message is broadcast.
 */
public class ChatControlJoinEvent extends Event implements Cancellable {

    /**
     * One handler list shared by all instances; Bukkit finds it through the static getHandlerList,
     * so both accessors must return this same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private boolean cancelled;
    /**
     * Starts false and is kept apart from cancelled; this class only stores it.
     */
    private boolean hideMessage;
    /**
     * Not final so listeners can replace it, and may be null, matching the nullable getter.
     */
    private String formatMessage;

    public ChatControlJoinEvent(Player player, String formatMessage) {
        this.player = player;
        this.formatMessage = formatMessage;
    }

    @NotNull
    public Player getPlayer() { return player; }

    @Nullable
    public String getFormatMessage() { return formatMessage; }

    public void setFormatMessage(String formatMessage) { this.formatMessage = formatMessage; }

    public boolean isHideMessage() { return hideMessage; }
    public void setHideMessage(boolean hideMessage) { this.hideMessage = hideMessage; }

    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @NotNull
    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
