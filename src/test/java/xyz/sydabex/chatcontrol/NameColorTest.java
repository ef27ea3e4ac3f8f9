/*
 * Tests the /namecolor command: setting, previewing, resetting and clearing a name colour for
 * oneself and, with admin rights, for another player, together with validation, help, tab
 * completion, the disabled switch and storage across a restart. Players get their permissions as
 * they join: chatcontrol.namecolor covers their own colour, while chatcontrol.namecolor.admin or
 * chatcontrol.admin covers other players. Each test types lines as players or the console, then
 * checks the lines received.
 */
package xyz.sydabex.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class NameColorTest extends ServerTest {

    /**
     * The refusal for a missing permission, which the tests below look for or count.
     */
    private static final String NO_PERMISSION = "<red>You don't have permission to do that.";

    @Test
    void playerSetsOwnColourWithSetOrBareForm() {
        // The set form takes the colour after the word set; a style code such as &l is shown in
        // the confirmation too.
        String out = run("join Alice chatcontrol.namecolor", "Alice /namecolor set &c&l");
        assertHas(out, "[Alice] <green>Your name now looks like this: </green><bold><red>Alice");
        // The bare form takes the words after the command as the colour. A gradient from red
        // #ff5555 to blue #5555ff over the five letters of Alice gives the three middle letters
        // the steps #d55580, #aa55aa and #8055d5.
        out = run("Alice /namecolor <gradient:red:blue>", "Alice hi");
        assertHas(out, "[Alice] <green>Your name now looks like this: </green><red>A</red><#d55580>l",
            "[Alice] <red>A</red><#d55580>l</#d55580><#aa55aa>i</#aa55aa><#8055d5>c</#8055d5><blue>e</blue><dark_gray> » </dark_gray>hi");
    }

    @Test
    void colourValidationRefusesTagsThatAreNotStylesAndNonColours() {
        run("join Alice chatcontrol.namecolor");
        // A hover tag is neither a colour nor a style, so it is refused.
        assertHas(run("Alice /namecolor set <hover:show_text:x>"), "[Alice] <red>Only colours and styles are allowed");
        // A closing tag on its own is refused as well.
        assertHas(run("Alice /namecolor </click>"), "[Alice] <red>Only colours and styles are allowed");
        // Content tags under their short aliases, which an empty argument would otherwise let through.
        assertHas(run("Alice /namecolor <key:>"), "[Alice] <red>Only colours and styles are allowed");
        assertHas(run("Alice /namecolor <tr:>"), "[Alice] <red>Only colours and styles are allowed");
        // Text that forms no colour at all gets a different refusal from a tag of the wrong kind.
        assertHas(run("Alice /namecolor banana"), "[Alice] <red>That is not a valid colour.");
        // The bare form joins its words with spaces, and a space is not a colour.
        assertHas(run("Alice /namecolor &c &l"), "[Alice] <red>That is not a valid colour.");
        // No refused attempt stored anything, so Alice keeps the default white.
        assertHas(run("Alice hi"), "[Alice] <white>Alice</white>");
    }

    @Test
    void permissionsDecideWhatEachFormMayDo() {
        // Nobody lacks chatcontrol.namecolor, so every one of the four forms is refused.
        String out = run("join Nobody", "Nobody /namecolor &c", "Nobody /namecolor set &c", "Nobody /namecolor preview &c",
            "Nobody /namecolor reset");
        // Splitting with a limit of -1 keeps empty trailing pieces, so the number of pieces minus
        // one is exactly the number of refusals.
        assertEquals(4, out.split(NO_PERMISSION, -1).length - 1, out);
        run("join Alice chatcontrol.namecolor");
        // Alice holds only the right for her own colour, so both forms that name another player
        // are refused.
        out = run("Alice /namecolor set Nobody &c", "Alice /namecolor reset Nobody");
        assertEquals(2, out.split(NO_PERMISSION, -1).length - 1, out);
        // Without admin rights a player's name is not a target: the words are taken as a colour.
        assertHas(run("Alice /namecolor Nobody &c"), "[Alice] <red>That is not a valid colour.");
        // Nobody's colour never changed, so it is still the default white.
        assertHas(run("Nobody hi"), "[Alice] <white>Nobody</white>");
    }

    @Test
    void resetAndClearForOneselfAndForAnother() {
        run("join Alice chatcontrol.namecolor", "join Admin chatcontrol.namecolor.admin", "Alice /namecolor &c");
        // Reset brings back the default white in the chat line.
        assertHas(run("Alice /namecolor reset", "Alice hi"), "[Alice] <green>Your name colour was reset.", "[Alice] <white>Alice</white>");
        run("Alice /namecolor &c");
        // Clear with a player's name resets that player's colour, and it tells both the admin and
        // the target.
        assertHas(run("Admin /namecolor clear Alice", "Alice hi"), "[Admin] <green>Alice's name colour was reset.",
            "[Alice] <green>Your name colour was reset.", "[Admin] <white>Alice</white>");
        assertHas(run("Admin /namecolor reset Ghost"), "[Admin] <red>That player is not online.");
        // The console has no name of its own to colour, so a reset that names no player gets a
        // hint to name one.
        assertHas(run("console /namecolor reset"), "[CONSOLE] <red>Name a player: /namecolor set");
    }

    @Test
    void previewShowsTheColourAndStoresNothing() {
        run("join Alice chatcontrol.namecolor");
        assertHas(run("Alice /namecolor preview &6"), "[Alice] <gray>Preview: </gray><gold>Alice");
        assertHas(run("Alice /namecolor preview"), "[Alice] <red>Usage: /namecolor preview \\<colour>");
        // Only a player has a name to preview, so the console is refused.
        assertHas(run("console /namecolor preview &6"), "[CONSOLE] <red>Only players can preview name colors.");
        assertHas(run("Alice hi"), "[Alice] <white>Alice</white>");
        // Preview only shows the colour, so the store file is never written.
        assertFalse(dataFile("data/namecolors.yml").exists());
    }

    @Test
    void helpShowsTheUsageThatThePermissionsAllow() {
        run("join Alice chatcontrol.namecolor", "join Admin chatcontrol.admin", "join Nobody");
        // The bare command with nothing after it shows the help, limited to the forms Alice may
        // use.
        assertHas(run("Alice /namecolor"), "[Alice] <gold>Name colours: <yellow>/namecolor [set] \\<colour>");
        String admin = run("Admin /namecolor help");
        // Only an admin's help shows the form that takes a player.
        assertHas(admin, "/namecolor reset [player]");
        assertHas(run("Nobody /namecolor help"), NO_PERMISSION);
    }

    @Test
    void everyFormAnswersDisabledWhileNameColoursAreOff() throws Exception {
        restartWith("enable-name-color", "false");
        String out = run("join Admin chatcontrol.admin", "Admin /namecolor", "Admin /namecolor help", "Admin /namecolor set &c",
            "Admin /namecolor reset", "Admin /namecolor preview &c", "tab Admin /namecolor ");
        // Each of the five commands answers that name colours are disabled; the sixth line is a
        // tab request.
        assertEquals(5, out.split("<red>Name colours are disabled.", -1).length - 1, out);
        // The tab request gets an empty list; the added newline lets the match succeed even when
        // that line is the last one.
        assertHas(out + "\n", "[Admin] tab: \n");
    }

    @Test
    void adminsAndTheConsoleSetAnotherPlayersColourAndTheTargetIsTold() {
        run("join Admin chatcontrol.namecolor.admin", "join Bob");
        // The admin sees the new look and Bob is told that an admin set it.
        assertHas(run("Admin /namecolor set Bob &a&l"), "[Admin] <green>Bob's name now looks like this: </green><bold><green>Bob",
            "[Bob] <green>An admin set your name colour: </green><bold><green>Bob");
        // An admin may also use the bare form with a player's name before the colour.
        assertHas(run("Admin /namecolor Bob <gold>"), "[Bob] <green>An admin set your name colour: </green><gold>Bob");
        assertHas(run("console /namecolor set Bob &b"), "[CONSOLE] <green>Bob's name now looks like this: </green><aqua>Bob",
            "[Bob] <green>An admin set your name colour: </green><aqua>Bob");
        assertHas(run("console /namecolor Bob &e"), "[Bob] <green>An admin set your name colour: </green><yellow>Bob");
        // A player who is not online cannot be given a colour.
        assertHas(run("console /namecolor set Ghost &e"), "[CONSOLE] <red>That player is not online.");
        // Naming oneself through the admin form is a change of one's own colour.
        assertHas(run("Admin /namecolor set Admin &c"), "[Admin] <green>Your name now looks like this: </green><red>Admin");
    }

    @Test
    void tabCompletionOffersPlayerNamesToAdminsOnly() {
        run("join Alice chatcontrol.namecolor", "join Admin chatcontrol.admin", "join Nobody");
        String out = run("tab Alice /namecolor ", "tab Alice /namecolor set <g", "tab Alice /namecolor reset ");
        // After set, only suggestions starting with <g are listed; the closing newline checks that
        // the list ends at <gold>.
        assertHas(out, "[Alice] tab: set reset preview help <gradient:#ff0000:#0000ff>", "[Alice] tab: <gradient:#ff0000:#0000ff> <gradient:red:blue> <gradient:gold:yellow> <gradient:#00ffcc:#ff00cc> <green> <gold>\n");
        // Alice lacks admin rights, so no player name is offered to her.
        assertLacks(out, "Nobody");
        out = run("tab Admin /namecolor A", "tab Admin /namecolor set Alice &", "tab Admin /namecolor reset N", "tab Admin /namecolor Alice <r",
            "tab Nobody /namecolor ");
        // An admin's first argument offers the matching online names, and after a name come the
        // colours that match what was typed; Nobody, holding no permission, gets an empty list.
        assertHas(out, "[Admin] tab: Alice Admin", "[Admin] tab: &c &a &b &e &6 &d", "[Admin] tab: Nobody", "[Admin] tab: <rainbow> <red>",
            "[Nobody] tab: ");
    }

    @Test
    void coloursAreStoredAndLoadedAgainAfterARestart() throws Exception {
        run("join Alice chatcontrol.namecolor", "Alice /namecolor &d");
        server.stop();
        // A new server in the same folder reads the stored colours back.
        start(false);
        // The restart dropped every player, so Alice joins again before chatting.
        assertHas(run("join Alice chatcontrol.namecolor", "Alice hi"), "[Alice] <light_purple>Alice</light_purple>");
    }
}
