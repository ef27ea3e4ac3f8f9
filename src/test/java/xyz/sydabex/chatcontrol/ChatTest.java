/*
 * Tests the chat line, the join and leave lines, the API's fake lines, the LuckPerms prefix and
 * suffix, and the bug report. Each test types input lines into a server started in a fresh folder,
 * then checks the lines received, each given as the recipient in brackets followed by the text
 * with its colours written as tags. OtherPlugin, registered as a second listener, steers the join
 * and leave events through its action field.
 */
package xyz.sydabex.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import xyz.sydabex.chatcontrol.api.ChatControlAPI;
import xyz.sydabex.chatcontrol.api.event.ChatControlJoinEvent;
import xyz.sydabex.chatcontrol.api.event.ChatControlLeaveEvent;

class ChatTest extends ServerTest {

    /** Another plug-in's listener: it cancels, hides or replaces the format of both events. */
    public static class OtherPlugin implements Listener {
        /**
         * Empty by default, which leaves both events neither cancelled nor hidden and keeps their
         * format.
         */
        String action = "";

        @EventHandler
        public void onJoin(ChatControlJoinEvent event) {
            // Both flags are set from the one field on every event, so at most one of cancel and
            // hide is on for a given event.
            event.setCancelled(action.equals("cancel"));
            event.setHideMessage(action.equals("hide"));
            if (action.equals("replace")) event.setFormatMessage("<aqua>Welcome %player%");
        }

        @EventHandler
        public void onLeave(ChatControlLeaveEvent event) {
            event.setCancelled(action.equals("cancel"));
            event.setHideMessage(action.equals("hide"));
            if (action.equals("replace")) event.setFormatMessage("<aqua>Bye %player%");
        }
    }

    @Test
    void chatLineReachesEveryoneInTheFormatWithTheNameColour() {
        run("join Alice chatcontrol.namecolor", "join Bob", "Alice /namecolor &c");
        // The typed <bold> arrives escaped as \<bold>, so a player's text never turns into
        // formatting; in the Java string, \\ stands for one backslash.
        String out = run("Alice hello <bold>all");
        assertHas(out, "[Alice] <red>Alice</red><dark_gray> » </dark_gray>hello \\<bold>all",
            "[Bob] <red>Alice</red><dark_gray> » </dark_gray>hello \\<bold>all");
        // 257 characters is one over the limit of 256 that the refusal names, so Bob receives
        // nothing.
        assertLacks(run("Alice " + "x".repeat(257)), "[Bob]");
        // received still holds the lines from the run above, because run clears it only when it
        // starts.
        assertHas(received.toString(), "[Alice] <red>That message is too long: at most 256 characters.");
    }

    @Test
    void chatSwitchedOffIsRefused() throws Exception {
        // The setting is read only when the plug-in loads, so restartWith rewrites config.yml and
        // starts the server again.
        restartWith("chat-enabled", "false");
        String out = run("join Alice", "join Bob", "Alice hello");
        assertHas(out, "[Alice] <red>Chat is disabled.");
        // The line is refused before any formatting, so no recipient sees the text.
        assertLacks(out, "hello");
        assertFalse(ChatControlAPI.isChatEnabled());
    }

    @Test
    void joinAndLeaveLinesFollowTheEvent() {
        OtherPlugin other = new OtherPlugin();
        server.registerEvents(other, server.getPlugin("ChatControl"));
        // With action empty, the configured join and leave formats reach Alice.
        assertHas(run("join Alice", "join Bob", "quit Bob"), "[Alice] <dark_gray>[<green>+<dark_gray>] <gray>Bob",
            "[Alice] <dark_gray>[<red>-<dark_gray>] <gray>Bob");
        other.action = "cancel";
        // A cancelled event keeps the server's own join and quit lines, shown here in yellow.
        assertHas(run("join Bob", "quit Bob"), "[Alice] <yellow>Bob joined the game", "[Alice] <yellow>Bob left the game");
        other.action = "hide";
        // Hidden, the server's line is removed and nothing is broadcast in its place, so Alice
        // receives no line at all.
        assertFalse(run("join Bob", "quit Bob").contains("[Alice]"));
        other.action = "replace";
        // %player% in the replaced format is filled with the joining or leaving player's name.
        assertHas(run("join Bob", "quit Bob"), "[Alice] <aqua>Welcome Bob", "[Alice] <aqua>Bye Bob");
    }

    @Test
    void apiSendsFakeLinesWithPlaceholders() {
        assertTrue(ChatControlAPI.isChatEnabled());
        run("join Alice", "join Bob");
        Player bob = Bukkit.getPlayer("Bob");
        received.clear();
        // Without a format, the configured ones are used, matching the lines checked above.
        ChatControlAPI.sendFakeJoinMessage(bob);
        ChatControlAPI.sendFakeLeaveMessage(bob);
        // Without LuckPerms, %prefix% and %suffix% become empty, which leaves the bare brackets.
        ChatControlAPI.sendFakeJoinMessage(bob, "%displayname% in %world%[%prefix%%suffix%]");
        ChatControlAPI.sendFakeLeaveMessage(bob, "<red>%player% gone");
        assertHas(String.join("\n", received), "[Alice] <dark_gray>[<green>+<dark_gray>] <gray>Bob",
            "[Alice] <dark_gray>[<red>-<dark_gray>] <gray>Bob", "[Alice] Bob in world[]", "[Alice] <red>Bob gone");
    }

    @Test
    void luckPermsPrefixAndSuffixWhenHookedAndEnabled() throws Exception {
        // The server from @BeforeEach has no LuckPerms, so it is stopped and a new one is started
        // with it.
        server.stop();
        start(true);
        // The prefix carries an & code and a trailing space and the suffix a MiniMessage tag; both
        // are converted before they enter the line.
        run("join Alice", "meta Alice prefix &7[Admin] ", "meta Alice suffix <gold>*");
        // As the expected text shows, the prefix's unclosed <gray> colours the name until the
        // suffix's <gold> begins.
        assertHas(run("Alice hi"), "[Alice] <gray>[Admin] <white>Alice</white></gray><gold>*<dark_gray> » </dark_gray></gold>hi");
        ChatControlAPI.sendFakeJoinMessage(Bukkit.getPlayer("Alice"), "%prefix%%player%%suffix%");
        assertHas(received.toString(), "[Alice] <gray>[Admin] Alice<gold>*");
        // With no value, the prefix is removed, so the line starts at the name while the suffix
        // stays.
        assertHas(run("meta Alice prefix", "Alice hi"), "[Alice] <white>Alice</white><gold>*<dark_gray>");
        restartWith("luckperms-integration", "false");
        // The restarted server has no players, so Alice joins again before chatting.
        assertHas(run("join Alice", "Alice hi"), "[Alice] <white>Alice</white><dark_gray> » ");
    }

    @Test
    void anInternalErrorIsAppendedToTheBugReport() throws Exception {
        // A file where the data folder should be, so the name colour cannot be saved.
        assertTrue(new File(folder, "plugins/ChatControl/data").createNewFile());
        // Setting a colour starts the save, which fails on the file lying where the folder should
        // be.
        run("join Alice chatcontrol.namecolor", "Alice /namecolor &c");
        server.stop();
        String report = read(dataFile("bugreport.txt"));
        // BugReport.log writes the bracketed time and the place on one line, then the stack trace,
        // whose frames begin with a tab and "at".
        assertHas(report, "] NameColorManager.saveAsync\n", "Exception: ", "\tat xyz.sydabex.chatcontrol.NameColorManager");
    }
}
