/*
 * Checks that config.yml and messages.yml were written, then that a join notice, a private message
 * and a permission refusal reach the right players.
 */
package xyz.sydabex.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enableWritesTheFilesAndRegistersCommandsAndListener() {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("messages.yml").isFile());
        String out = run("join Alice", "join Bob", "Alice /chatcontrol:msg Bob hi", "Bob /namecolor");
        assertHas(out, "[Alice] <dark_gray>[<green>+<dark_gray>] <gray>Bob",
            "[Bob] <gray>[Alice -> me] <white>hi",
            "[Bob] <red>You don't have permission to do that.");
        assertLacks(out, "joined the game");
    }
}
