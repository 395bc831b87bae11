/*
 * Checks the plug-in's commands and events end to end. Before every test a new ServerConsole
 * starts the server on an empty folder, joins alice, makes her an operator and joins bob. Each
 * test then plays console lines (moves, deaths, respawns, ticks, player commands) and checks
 * either the printed text or the saved config.yml text. In the printed text a "[name]" prefix
 * marks a message sent to that player. Players first join at world 0 64 0, so a "where" line after
 * a command shows whether a teleport happened.
 */
package talnevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the plug-in: alice is an op, bob is not. */
class JobsTest {

    /**
     * JUnit gives every test a new empty folder, so no config.yml exists yet and the plug-in
     * starts from its defaults.
     */
    @TempDir
    File folder;
    ServerConsole console;

    @BeforeEach
    void start() throws Exception {
        console = new ServerConsole(folder);
        // Only alice is made an operator; bob stays a plain player, which the tests use to reach
        // the op-only and player-only paths.
        console.run("join alice", "op alice", "join bob");
    }

    @Test
    void enableWritesEachDefault() throws Exception {
        // The defaults are read back as text from plugins/TalneVo/config.yml, so the first enable
        // must save them to disk. Cooldowns are whole minutes, 5 by default.
        String config = console.configFile();
        for (String line : new String[] {"hubCommand: enable", "spawnCommand: enable", "onRespawn: spawn", "onJoin: hub",
                "backCommand: enable", "tprCommand: enable", "warpCommand: enable", "tprCrossWorld: disable",
                "homeCooldown: 5", "spawnCooldown: 5", "tprCooldown: 5", "warpCooldown: 5"}) {
            assertTrue(config.contains(line), line);
        }
    }

    @Test
    void hub() {
        // The hub is one per server: asked for before any /hub set, bob gets the not-set reply.
        assertTrue(console.run("bob /hub").contains("[bob] Hub has not been set for this server"));
        // goto loads the lobby world on demand, and /hub set stores alice's place there, 1 2 3.
        console.run("goto alice lobby 1 2 3", "alice /hub set");
        // A non-op using /hub set is answered as if the subcommand did not exist, unlike /warp
        // set, which says permission is missing.
        assertTrue(console.run("bob /hub set").contains("[bob] Unknown command"));
        assertTrue(console.run("bob /hub", "where bob").contains("bob is in lobby 1.0 2.0 3.0"));
        // bob is moved back to world first, so a teleport that ran anyway would show in the where
        // line.
        console.run("alice /ss command disable hub", "goto bob world 0 64 0");
        // With the hub command disabled, bob gets the same reply as for a command plugin.yml does
        // not list, and the where line right after it shows he did not move.
        assertTrue(console.run("bob /hub", "where bob").contains("Unknown command. Type \"/help\" for help.\nbob is in world"));
        console.run("alice /ss command enable hub");
        assertTrue(console.run("alice /hub remove").contains("Server hub has been removed"));
        assertTrue(console.run("bob /hub").contains("Hub has not been set"));
    }

    @Test
    void worldSpawnWithCooldown() {
        // Spawn is kept per world, so the reply names the world, unlike the server-wide hub.
        assertTrue(console.run("bob /spawn").contains("Spawn has not been set for this world"));
        console.run("goto alice world 7 70 7", "alice /spawn set");
        // Between the two uses bob is sent back to world 0 64 0. The first /spawn lands him at 7
        // 70 7, and the second is blocked by the 5-minute default.
        String out = console.run("bob /spawn", "where bob", "goto bob world 0 64 0", "bob /spawn");
        assertTrue(out.contains("[bob] Teleported to spawn\nbob is in world 7.0 70.0 7.0"));
        assertTrue(out.contains("[bob] You must wait"));
        assertTrue(console.run("alice /spawn remove").contains("World spawn have been removed"));
        // Removing the spawn of world also drops its entry, so the plug-in's config holds nothing
        // at the key world.
        assertFalse(console.main().config.contains("world"));
    }

    @Test
    void homeSharedByTheWorldGroup() {
        assertTrue(console.run("bob /home").contains("You have not set a home in this world"));
        // The home is set in world and used from world_the_end. Both belong to the world group, so
        // the home is found.
        console.run("goto bob world 3 70 3", "bob /home set", "goto bob world_the_end 0 64 0");
        assertTrue(console.run("bob /home", "where bob").contains("bob is in world 3.0 70.0 3.0"));
        // world_nether is in the same group too, and the cooldown started by the last use still
        // blocks there.
        assertTrue(console.run("goto bob world_nether 0 64 0", "bob /home").contains("You must wait"));
        assertTrue(console.run("bob /home remove", "bob /home").contains("You have not set a home in this world"));
    }

    @Test
    void backToTheDeathPointOnce() {
        // Dying records the death point. respawn leaves bob at the server default of world 0 64 0,
        // since no spawn has been set.
        console.run("goto bob world 9 60 9", "die bob", "respawn bob");
        assertTrue(console.run("bob /back", "where bob").contains("bob is in world 9.0 60.0 9.0"));
        // A death point is used up by one /back.
        assertTrue(console.run("bob /back").contains("No death point found"));
        console.run("alice /ss command disable back", "die bob", "respawn bob");
        assertTrue(console.run("bob /back").contains("[bob] Unknown command"));
        // With /back on again nothing is found, so no death point was kept for the death while it
        // was off.
        assertTrue(console.run("alice /ss command enable back", "bob /back").contains("No death point found"));
    }

    @Test
    void teleportRequest() {
        // A target must be online and must not be the sender. Neither refusal starts a cooldown,
        // since the third /tpr still goes through.
        assertTrue(console.run("bob /tpr carol").contains("[bob] Player carol is not online"));
        assertTrue(console.run("bob /tpr bob").contains("[bob] You cannot send a request to yourself"));
        String out = console.run("bob /tpr alice");
        assertTrue(out.contains("[bob] Teleport request sent to alice"));
        assertTrue(out.contains("[alice] bob wants to teleport to you"));
        // A sent request starts the sender's 5-minute TPR cooldown.
        assertTrue(console.run("bob /tpr alice").contains("[bob] You must wait"));
    }

    @Test
    void acceptMovesTheRequesterAfter100Ticks() {
        // alice accepts with /tpa, and after 99 of the 100 ticks bob has still not moved.
        console.run("goto alice world 5 80 5", "bob /tpr alice", "alice /tpa", "tick 99");
        assertTrue(console.run("where bob").contains("bob is in world 0.0 64.0 0.0"));
        // alice moves after accepting, so the check below shows whether the teleport uses her
        // place when it runs or when it was accepted.
        console.run("goto alice world 6 80 6");
        // The 100th tick moves bob to 6 80 6, alice's new place, not 5 80 5. At 20 ticks a second
        // the wait is 5 seconds.
        assertTrue(console.run("tick 1", "where bob").contains("[bob] Teleported to alice\nbob is in world 6.0 80.0 6.0"));
    }

    @Test
    void denyDropsTheRequest() {
        String out = console.run("bob /tpr alice", "alice /tpdeny");
        // A deny tells both players and removes the request, so a later /tpa finds none.
        assertTrue(out.contains("[bob] alice denied your teleport request"));
        assertTrue(out.contains("[alice] Denied teleport request from bob"));
        assertTrue(console.run("alice /tpa").contains("You have no pending teleport requests"));
    }

    @Test
    void cancelBeforeTheTeleportRuns() {
        console.run("goto alice world 5 80 5", "bob /tpr alice", "alice /tpa");
        // /tpc works in the wait between /tpa and the teleport.
        assertTrue(console.run("bob /tpc").contains("[bob] Teleport cancelled"));
        // All 100 ticks pass and bob is still at 0 64 0, so the scheduled teleport was dropped.
        assertTrue(console.run("tick 100", "where bob").contains("bob is in world 0.0 64.0 0.0"));
    }

    @Test
    void warps() {
        assertTrue(console.run("bob /warp").contains("No warps have been set"));
        assertTrue(console.run("bob /warp set shop").contains("You do not have permission"));
        // The warp typed as Shop is stored in lower case, as the list below shows.
        console.run("goto alice world 4 70 4", "alice /warp set Shop");
        assertTrue(console.run("bob /warp").contains("[bob] Available warps:\n[bob] shop"));
        // Names are matched ignoring case, so SHOP finds shop.
        assertTrue(console.run("bob /warp SHOP", "where bob").contains("[bob] Teleported to warp shop\nbob is in world 4.0 70.0 4.0"));
        assertTrue(console.run("bob /warp shop").contains("You must wait"));
        assertTrue(console.run("alice /warp remove shop").contains("Warp shop has been removed"));
        assertTrue(console.run("alice /warp shop").contains("Warp shop does not exist"));
    }

    @Test
    void settings() throws Exception {
        assertTrue(console.run("alice /ss onjoin spawn").contains("Server join location has been set to spawn"));
        // onrespawn disable is saved as onRespawn: default, and tpr enable sets tprCrossWorld, not
        // tprCommand.
        console.run("alice /ss onrespawn disable", "alice /ss command disable warp", "alice /ss tpr enable");
        String config = console.configFile();
        for (String line : new String[] {"onJoin: spawn", "onRespawn: default", "warpCommand: disable", "tprCrossWorld: enable"}) {
            assertTrue(config.contains(line), line);
        }
        // Each line lacks a word or has a bad one, such as home, which is not a command the
        // settings can turn off, and each gets the same help text.
        for (String line : new String[] {"alice /ss", "alice /ss onjoin", "alice /ss onjoin nowhere", "alice /ss command on hub",
                "alice /ss command enable home", "alice /ss tpr maybe", "alice /ss cooldown home", "alice /ss what"}) {
            assertTrue(console.run(line).contains("Help: ServerSpawns Config"), line);
        }
        // bob is not an op, and the exact match shows /ss info gives him nothing but the usage
        // line.
        assertEquals("[bob] /ss <onjoin|onrespawn|command|cooldown|tpr|info|reset>\n", console.run("bob /ss info"));
        // The console may not run /ss, even though it counts as an op.
        assertEquals("[console] Only players can use this command\n", console.run("console /ss info"));
    }

    @Test
    void cooldowns() throws Exception {
        // Without the world word the value is the global default.
        assertTrue(console.run("alice /ss cooldown home 1").contains("Home cooldown set to 1 minute(s) (global default)"));
        assertTrue(console.run("alice /ss cooldown warp x").contains("Cooldown must be a whole number of minutes"));
        assertTrue(console.configFile().contains("homeCooldown: 1"));
        // The second use falls inside the 1-minute cooldown started by the first.
        String out = console.run("bob /home set", "bob /home", "bob /home");
        assertTrue(out.contains("[bob] You must wait"));
        // One minute is 1200 ticks at 20 a second, so after 1199 ticks nothing has been printed.
        assertTrue(console.run("tick 1199").isEmpty());
        // The 1200th tick prints the reset notice to bob and nothing else.
        assertEquals("[bob] Your home cooldown has reset\n", console.run("tick 1"));
        // alice is in world here, and the override is saved nested under worldCooldowns and that
        // group's name.
        assertTrue(console.run("alice /ss cooldown world spawn 2").contains("Spawn cooldown for world set to 2 minute(s)"));
        assertTrue(console.configFile().contains("worldCooldowns:\n  world:\n    spawn: 2"));
        // reset removes the override, and a second reset finds none to remove.
        assertTrue(console.run("alice /ss cooldown world spawn reset").contains("override for world removed"));
        assertTrue(console.run("alice /ss cooldown world spawn reset").contains("No spawn cooldown override set for world"));
    }

    @Test
    void info() {
        // A TPR cooldown of 0 turns it off, and a 10-minute override replaces the 5-minute home
        // default for alice's group.
        console.run("alice /hub set", "alice /home set", "alice /ss cooldown world home 10", "alice /ss cooldown tpr 0");
        // Info shows the override apart from the global defaults, so Spawn still shows 5 min.
        String out = console.run("alice /ss info");
        for (String line : new String[] {"Hub world: world", "On join: hub", "Hub command: enabled", "Cross-world TPR: disabled",
                "Home: 10 min (world override)", "Spawn: 5 min", "TPR: disabled", "Home set (this world): set"}) {
            assertTrue(out.contains(line), line);
        }
    }

    @Test
    void resetWritesTheDefaultsBack() throws Exception {
        // A warp, a join setting and a cooldown are changed first, so each can be seen to go back.
        console.run("alice /warp set shop", "alice /ss onjoin spawn", "alice /ss cooldown home 9");
        assertTrue(console.run("alice /ss reset").contains("ServerSpawns settings reset"));
        String config = console.configFile();
        assertTrue(config.contains("onJoin: hub") && config.contains("homeCooldown: 5"), config);
        // Reset also drops the warps, both from the config file and from what /warp lists.
        assertFalse(config.contains("warps"), config);
        assertTrue(console.run("bob /warp").contains("No warps have been set"));
        // After reset no spawn is set, so bob respawns at the server default of world 0 64 0 and
        // is only told about /back.
        assertEquals("bob died\n[bob] Type /back to return to your death point\nbob respawned in world 0.0 64.0 0.0\n",
                console.run("die bob", "respawn bob"));
    }

    @Test
    void joinTeleports() {
        // bob quits and joins again, so the join event also fires for a known player. onJoin
        // defaults to hub.
        console.run("goto alice lobby 1 70 1", "alice /hub set", "quit bob", "join bob");
        assertTrue(console.run("where bob").contains("bob is in lobby 1.0 70.0 1.0"));
        // carol is new, and with onJoin spawn she goes to the spawn of world, where she joined.
        console.run("alice /ss onjoin spawn", "goto alice world 2 70 2", "alice /spawn set", "join carol");
        assertTrue(console.run("where carol").contains("carol is in world 2.0 70.0 2.0"));
        // With onJoin off, dave stays where he joined in world_nether.
        console.run("alice /ss onjoin disable", "join dave world_nether");
        assertTrue(console.run("where dave").contains("dave is in world_nether 0.0 64.0 0.0"));
    }

    @Test
    void respawnPoint() {
        // onrespawn hub sends the respawn to the lobby hub, and the death also brings the /back
        // prompt.
        console.run("goto alice lobby 1 70 1", "alice /hub set", "alice /ss onrespawn hub", "die bob");
        assertTrue(console.run("respawn bob").contains("[bob] Type /back to return to your death point\nbob respawned in lobby 1.0 70.0 1.0"));
        // bob first uses up his death point with /back. The spawn chosen is then that of bob's own
        // world, world_nether, and the exact match shows no /back prompt.
        console.run("goto bob world 0 0 0", "bob /back", "alice /ss onrespawn spawn", "goto alice world_nether 3 40 3", "alice /spawn set",
                "goto bob world_nether 0 0 0");
        assertEquals("bob respawned in world_nether 3.0 40.0 3.0\n", console.run("respawn bob"));
    }

    @Test
    void tabCompletion() {
        console.run("alice /warp set shop");
        // An op gets the subcommands and the warp names together, in sorted order.
        assertEquals("Tab: [remove, set, shop]\n", console.run("tab alice /warp "));
        assertEquals("Tab: [shop]\n", console.run("tab alice /warp remove s"));
        assertEquals("Tab: [command, cooldown]\n", console.run("tab alice /ss c"));
        // Only these five commands can be turned on or off; home is not among them.
        assertEquals("Tab: [back, hub, spawn, tpr, warp]\n", console.run("tab alice /ss command enable "));
        // After a world override's command name, only reset is offered.
        assertEquals("Tab: [reset]\n", console.run("tab alice /ss cooldown world home "));
        assertEquals("Tab: [bob]\n", console.run("tab alice /tpr b"));
    }

    @Test
    void dataKeptAcrossARestart() throws Exception {
        // Every kind of saved data is changed in one run: hub, spawn and warp at world_the_end 1
        // 70 1, bob's home in world, a join setting and a 0 override.
        console.run("goto alice world_the_end 1 70 1", "alice /hub set", "alice /spawn set", "alice /warp set shop",
                "goto bob world 2 70 2", "bob /home set", "alice /ss onjoin disable", "alice /ss cooldown world home 0");
        // A second server on the same folder must read all of it back from config.yml.
        console = new ServerConsole(folder);
        console.run("join alice", "op alice", "join bob");
        // The 0 override survives the restart and shows as disabled.
        assertTrue(console.run("alice /ss info").contains("Home: disabled (world override)"));
        assertTrue(console.run("bob /home", "where bob").contains("bob is in world 2.0 70.0 2.0"));
        assertTrue(console.run("bob /hub", "where bob").contains("bob is in world_the_end 1.0 70.0 1.0"));
        // bob is first moved elsewhere in world_the_end, so the teleport shows in the where line.
        assertTrue(console.run("goto bob world_the_end 0 0 0", "bob /spawn", "where bob").contains("bob is in world_the_end 1.0 70.0 1.0"));
        assertTrue(console.run("goto bob world_the_end 0 0 0", "bob /warp shop", "where bob").contains("bob is in world_the_end 1.0 70.0 1.0"));
    }
}
