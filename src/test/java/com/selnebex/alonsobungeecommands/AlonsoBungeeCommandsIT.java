/*
 * Loads the built plug-in into a StandInProxy and checks, line by line, what the console and each
 * player receive for given command lines. enable runs once for the whole class. It removes any
 * config.yml so the plug-in must write its own on enable, copies the jar into the plugins folder
 * and joins three players: alice on lobby with five permission nodes, bob on survival and carol on
 * lobby with none. Then it starts the proxy. Every test shares that proxy and that config file, so
 * tests that edit the config put the text back and reload before they end.
 */
package com.selnebex.alonsobungeecommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

// Loads the built jar into the stand-in proxy, as the proxy loads it from its plugins folder
public class AlonsoBungeeCommandsIT {

    /**
     * Set once in enable and shared by every test, along with its received list and its players.
     */
    private static StandInProxy proxy;
    private static Path config;

    @BeforeClass
    public static void enable() throws Exception {
        File plugins = new File("target/it/plugins");
        config = new File(plugins, "AlonsoBungeeCommands/config.yml").toPath();
        // Starting from no file is what lets enableWritesConfigAndRegistersCommands show that the
        // plug-in itself writes the config on enable.
        Files.deleteIfExists(config);
        plugins.mkdirs();
        Files.copy(new File("target/AlonsoBungeeCommands.jar").toPath(), new File(plugins, "AlonsoBungeeCommands.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        proxy = new StandInProxy(plugins);
        proxy.join("alice@lobby:alonsobungeecommands.reload,alonsobungeecommands.console,alonsobungeecommands.announce,alonsobungeecommands.actionbar,alonsobungeecommands.title");
        proxy.join("bob@survival");
        proxy.join("carol@lobby");
        proxy.start();
    }

    /**
     * Returns the proxy's live list, not a copy, and the next run clears it, so a caller must
     * check the result before running another line.
     */
    private static List<String> run(String line) {
        proxy.received.clear();
        proxy.run(line);
        return proxy.received;
    }

    private static void edit(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Fails the test when the text to replace is absent, instead of writing the file back
        // unchanged and then testing stale settings.
        assertTrue(text.contains(from));
        Files.write(config, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void enableWritesConfigAndRegistersCommands() {
        assertTrue(Files.exists(config));
        // Each name is checked as the console, so this proves registration only, not the
        // player-side permission or server checks.
        for (String command : Arrays.asList("discord", "console", "announce", "global", "actionbar", "title", "abcreload")) {
            assertTrue(command, proxy.getPluginManager().isExecutableCommand(command, proxy.getConsole()));
        }
    }

    @Test
    public void disableSaysSo() {
        proxy.received.clear();
        proxy.stop();
        assertEquals(Arrays.asList("[CONSOLE] [AlonsoBungeeCommands] Plugin has been disabled"), proxy.received);
    }

    @Test
    public void reloadFromPlayerAndConsole() throws Exception {
        edit("&7Hello &e{PLAYER}&7!", "Hi {PLAYER}");
        assertEquals(Arrays.asList("[alice] Config reloaded!"), run("alice /abcreload"));
        // The whole /discord message is one received entry whose text goes on after the newline,
        // so only its start is compared.
        assertTrue(run("alice /discord").get(0).startsWith("[alice] Hi alice\n"));
        edit("Hi {PLAYER}", "&7Hello &e{PLAYER}&7!");
        assertEquals(Arrays.asList("[CONSOLE] Config reloaded!"), run("console abcreload"));
        assertTrue(run("alice /discord").get(0).startsWith("[alice] Hello alice!\n"));
    }

    @Test
    public void message() {
        assertEquals(Arrays.asList("[alice] Hello alice!\nJoin our Discord: discord.gg/example"), run("alice /discord"));
    }

    @Test
    public void consoleRunsTheArguments() {
        assertTrue(run("alice /console alert hi {PLAYER}").contains("[bob] hi alice"));
    }

    @Test
    public void commandRunsItsCommands() {
        assertTrue(run("alice /announce").contains("[bob] alice is announcing!"));
    }

    @Test
    public void globalToEveryServerOrTheSendersOwn() throws Exception {
        assertTrue(run("bob /global hi all").containsAll(Arrays.asList("[alice] [survival] bob: hi all", "[bob] [survival] bob: hi all")));
        // With Stream set to SERVER only players on the sender's server receive it: alice on lobby
        // reaches herself and carol, but not bob on survival.
        edit("Action: GLOBAL\n    Stream: GLOBAL", "Action: GLOBAL\n    Stream: SERVER");
        run("console abcreload");
        assertEquals(Arrays.asList("[alice] [lobby] alice: hi", "[carol] [lobby] alice: hi"), run("alice /global hi"));
        edit("Action: GLOBAL\n    Stream: SERVER", "Action: GLOBAL\n    Stream: GLOBAL");
        run("console abcreload");
    }

    @Test
    public void actionBarToTheSendersServer() {
        assertEquals(Arrays.asList("[alice action bar] hey you", "[carol action bar] hey you"), run("alice /actionbar hey you"));
    }

    @Test
    public void titleToEveryServer() {
        // Sent by alice yet shown to all three players, with {PLAYER} filled in per recipient
        // rather than with the sender's name.
        assertEquals(Arrays.asList("[alice title] Hi alice / Welcome (60 ticks)", "[bob title] Hi bob / Welcome (60 ticks)",
                "[carol title] Hi carol / Welcome (60 ticks)"), run("alice /title t:'Hi {PLAYER}' s:'Welcome'"));
        // A title without the t:'...' s:'...' form only sends the usage line back to the sender.
        assertEquals(Arrays.asList("[alice] Invalid format, use: /title t:'<title>' s:'<subtitle>'"), run("alice /title Hi"));
    }

    @Test
    public void checksBeforeTheAction() {
        // One case per check, each stopping before the action runs: the console is refused,
        // discord is off on survival, carol lacks the node, and /global has no message.
        assertEquals(Arrays.asList("[CONSOLE] Console cannot perform this command!"), run("console discord"));
        assertEquals(Arrays.asList("[bob] This command is disabled on this server!"), run("bob /discord"));
        assertEquals(Arrays.asList("[carol] You do not have permission to do that!"), run("carol /console alert hi"));
        assertEquals(Arrays.asList("[carol] You do not have permission to do that!"), run("carol /abcreload"));
        assertEquals(Arrays.asList("[alice] Usage: /global <message>"), run("alice /global"));
    }
}
