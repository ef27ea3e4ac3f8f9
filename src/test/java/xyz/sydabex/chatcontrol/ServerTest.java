package xyz.sydabex.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder and loads the plug-in from target/classes by its
 * plugin.yml, as the server loads a plug-in jar; tests then type the server's input lines.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    final List<String> received = new CopyOnWriteArrayList<>();
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        start(false);
    }

    void start(boolean withLuckPerms) throws Exception {
        server = new StandInServer(folder, received::add, withLuckPerms);
        server.loadPlugin(new File("target/classes"));
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /** Changes a setting in config.yml, then starts the server again so it is read. */
    void restartWith(String setting, String value) throws Exception {
        server.stop();
        File config = dataFile("config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replaceAll("(?m)^" + setting + ":.*$", setting + ": " + value));
        start(false);
    }

    File dataFile(String name) {
        return new File(folder, "plugins/ChatControl/" + name);
    }

    /** Runs the input lines; returns what was received meanwhile, one line each. */
    String run(String... lines) {
        received.clear();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", received);
    }

    static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
        }
    }

    static void assertLacks(String out, String... parts) {
        for (String part : parts) {
            assertFalse(out.contains(part), () -> "\"" + part + "\" in:\n" + out);
        }
    }

    static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }
}
