/*
 * Tests private messages and their aliases, reply, the toggle that refuses messages, social spy
 * and ignoring. Before each test three players join: Alice and Bob may ignore, while Admin holds
 * admin rights. Each test types commands, then checks what the sender and the target receive, and
 * also that refused messages never reach the target.
 */
package xyz.sydabex.chatcontrol;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrivateMessageTest extends ServerTest {

    @BeforeEach
    void players() {
        // Admin is the only one holding chatcontrol.admin, which the tests show passing the toggle
        // and ignores and opening social spy, but not granting the right to ignore.
        run("join Alice chatcontrol.ignore", "join Bob chatcontrol.ignore", "join Admin chatcontrol.admin");
    }

    @Test
    void msgAndItsAliasesReachTheTarget() {
        // /chatcontrol:w is the alias written with the plug-in's name as its prefix.
        String out = run("Alice /msg Bob one", "Alice /tell Bob two", "Alice /whisper Bob three", "Alice /pm Bob four",
            "Alice /w Bob five", "Alice /chatcontrol:w Bob six");
        for (String word : new String[] {"one", "two", "three", "four", "five", "six"}) {
            assertHas(out, "[Alice] <gray>[me -> Bob] <white>" + word, "[Bob] <gray>[Alice -> me] <white>" + word);
        }
        // The console's own copy comes without colour tags, and the target sees the sender as
        // Console.
        assertHas(run("console /msg Bob hello there"), "[Bob] <gray>[Console -> me] <white>hello there",
            "[CONSOLE] [me -> Bob] hello there");
        assertHas(run("console /msg Ghost hi"), "[CONSOLE] Player not found.");
        // The console has no reply target, so /r refuses it.
        assertHas(run("console /r hi"), "[CONSOLE] This command is only for players.");
    }

    @Test
    void msgRefusals() {
        assertHas(run("Alice /tell Alice hi"), "[Alice] <red>You can't message yourself.");
        assertHas(run("Alice /msg Ghost hi"), "[Alice] <red>That player is not online.");
        assertHas(run("Alice /w Bob"), "[Alice] <red>Usage: /w \\<player> \\<message>");
        // 257 characters is refused while 256, the limit itself, is delivered.
        String out = run("Alice /msg Bob " + "x".repeat(257), "Alice /msg Bob " + "y".repeat(256));
        assertHas(out, "[Alice] <red>That message is too long: at most 256 characters.", "[Bob] <gray>[Alice -> me] <white>yyy");
        // No part of the refused message reaches anyone.
        assertLacks(out, "xxx");
    }

    @Test
    void replyAnswersTheLastDeliveredSender() {
        // Bob has no reply target until a message has been delivered to him.
        assertHas(run("Bob /r hi"), "[Bob] <red>Nobody has messaged you yet.");
        run("Alice /msg Bob hi", "Bob /togglepm");
        // Admin passes the toggle and becomes Bob's reply target; Alice's blocked attempt does not.
        run("Admin /msg Bob from admin", "Alice /msg Bob again");
        // The reply goes to Admin, the last sender whose message was delivered.
        assertHas(run("Bob /reply thanks"), "[Admin] <gray>[Bob -> me] <white>thanks");
        // A reply is held to the same length limit as /msg.
        assertHas(run("Bob /r " + "z".repeat(300)), "[Bob] <red>That message is too long");
        run("quit Admin");
        // The first reply finds Admin gone, and the second shows the target was cleared by that
        // failure.
        assertHas(run("Bob /r still there?", "Bob /r hello?"), "[Bob] <red>That player is not online.",
            "[Bob] <red>Nobody has messaged you yet.");
        // A reply with no text gets its usage line.
        assertHas(run("Bob /r"), "[Bob] <red>Usage: /r \\<message>");
    }

    @Test
    void togglePmBlocksOthersButNotAdmins() {
        // /tpm is the short form of /togglepm.
        assertHas(run("Bob /tpm"), "[Bob] <yellow>You no longer receive private messages.");
        String out = run("Alice /msg Bob hi", "Admin /msg Bob important");
        assertHas(out, "[Alice] <red>That player isn't receiving private messages.", "[Bob] <gray>[Admin -> me] <white>important");
        // Alice's blocked message never reaches Bob.
        assertLacks(out, "[Bob] <gray>[Alice");
        // Toggling a second time lets Alice's messages through again.
        assertHas(run("Bob /togglepm", "Alice /msg Bob hi"), "[Bob] <green>You receive private messages again.",
            "[Bob] <gray>[Alice -> me] <white>hi");
    }

    @Test
    void socialSpySeesOtherPlayersMessages() {
        // Alice lacks the right for social spy.
        assertHas(run("Alice /spy"), "[Alice] <red>You don't have permission to do that.");
        assertHas(run("Admin /socialspy", "Alice /msg Bob secret"), "[Admin] <green>Social spy on.",
            "[Admin] <dark_gray>[Spy] </dark_gray><gray>Alice -> Bob: secret");
        // A spy is not shown the messages they send themselves.
        assertLacks(run("Admin /msg Bob mine"), "[Spy]");
        String out = run("Admin /spy", "Alice /msg Bob later");
        assertHas(out, "[Admin] <yellow>Social spy off.");
        // With spy off, Admin sees no other players' messages.
        assertLacks(out, "[Spy]");
    }

    @Test
    void ignoreUnignoreAndIgnoreList() {
        assertHas(run("Bob /ignorelist"), "[Bob] <gray>You don't ignore anyone.");
        assertHas(run("Bob /ignore"), "[Bob] <red>Usage: /ignore \\<player>");
        assertHas(run("Bob /ignore Bob"), "[Bob] <red>You can't ignore yourself.");
        // /block is an alias of /ignore, and ignoring the same player twice is reported rather
        // than repeated.
        assertHas(run("Bob /block Alice", "Bob /ignore Alice"), "[Bob] <green>You now ignore Alice.", "[Bob] <yellow>You already ignore Alice.");
        String out = run("Alice /msg Bob hi", "Admin /msg Bob hi");
        // Admin's message passes Bob's ignore, while Alice's is refused.
        assertHas(out, "[Alice] <red>That player is ignoring you.", "[Bob] <gray>[Admin -> me]");
        assertLacks(out, "[Bob] <gray>[Alice");
        // Ignoring is one-way.
        assertHas(run("Bob /msg Alice hi"), "[Alice] <gray>[Bob -> me]");
        // /ignores is an alias of /ignorelist, which lists each ignored player on its own line.
        assertHas(run("Bob /ignores"), "[Bob] <gold>You ignore:", "[Bob] <gray>- Alice");
        // /unblock is an alias of /unignore; once Alice is unignored, her messages arrive again.
        assertHas(run("Bob /unblock Alice", "Bob /unignore Alice", "Alice /msg Bob back"), "[Bob] <green>You no longer ignore Alice.",
            "[Bob] <yellow>You don't ignore Alice.", "[Bob] <gray>[Alice -> me] <white>back");
        // Admin lacks chatcontrol.ignore, so both ignore commands are refused.
        assertHas(run("Admin /ignore Alice", "Admin /ignored"), "[Admin] <red>You don't have permission to do that.");
    }

    @Test
    void tabCompletionOfNames() {
        run("Bob /ignore Alice");
        String out = run("tab Bob /msg ", "tab Bob /tell A", "tab Bob /ignore ", "tab Bob /unignore ", "tab Bob /msg Alice ");
        // /msg lists every online player, Bob himself included, and a typed prefix narrows the
        // list; /ignore leaves out Bob and Alice, whom he already ignores; /unignore lists only
        // ignored players; after a target's name nothing is offered.
        assertHas(out, "[Bob] tab: Alice Bob Admin\n[Bob] tab: Alice Admin\n[Bob] tab: Admin\n[Bob] tab: Alice\n[Bob] tab: ");
    }
}
