/*
 * Checks the finer rules behind the commands: how worlds fold into world groups, how old config
 * keys are moved to new ones, and how cooldowns are chosen and timed. It also checks where /warp,
 * /back and /tpr look at the exact world rather than the group. Unlike JobsTest, each test calls
 * start() itself, so legacyKeysAreMoved can write a config.yml before the server starts.
 */
package talnevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: alice is an op, bob is not. */
class RulesTest {

    /**
     * A new empty folder per test, used both by start() and by any file written before it.
     */
    @TempDir
    File folder;

    ServerConsole start() throws Exception {
        ServerConsole console = new ServerConsole(folder);
        console.run("join alice", "op alice", "join bob");
        return console;
    }

    @Test
    void worldGroups() throws Exception {
        // A world's group is its name without a _nether, _the_end or _end ending; a name with none
        // of these endings is its own group.
        Main main = start().main();
        assertEquals("world", main.worldGroup("world_nether"));
        assertEquals("world", main.worldGroup("world_the_end"));
        assertEquals("lobby", main.worldGroup("lobby_end"));
        assertEquals("lobby", main.worldGroup("lobby"));
    }

    @Test
    void legacyKeysAreMoved() throws Exception {
        // Written before start(), so the plug-in first sees only old keys. The hubworld entry has
        // the YAML form a saved Location takes.
        File config = new File(folder, "plugins/TalneVo/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "hubCommandEnabled: true\njoinInHub: true\nrespawnAtSpawn: false\n"
                + "hubworld:\n  ==: org.bukkit.Location\n  world: world_nether\n  x: 1.0\n  y: 2.0\n  z: 3.0\n  yaw: 0.0\n  pitch: 0.0\n");
        ServerConsole console = start();
        String text = console.configFile();
        // spawnCommandEnabled is absent from the old file and comes out as spawnCommand: disable,
        // not the enable a fresh config gets.
        for (String line : new String[] {"hubCommand: enable", "spawnCommand: disable", "onJoin: hub", "onRespawn: default"}) {
            assertTrue(text.contains(line), line);
        }
        for (String key : new String[] {"hubCommandEnabled", "spawnCommandEnabled", "joinInHub", "respawnAtSpawn", "hubworld"}) {
            assertFalse(console.main().config.contains(key), key);
        }
        // The old hubworld place becomes the hub.
        assertTrue(console.run("bob /hub", "where bob").contains("bob is in world_nether 1.0 2.0 3.0"));
    }

    @Test
    void cooldownRules() throws Exception {
        ServerConsole console = start();
        Main main = console.main();
        // bob's home is in world, and alice, also in world, sets a 0 override for that group.
        console.run("goto bob world 1 1 1", "bob /home set", "alice /ss cooldown world home 0");
        // An override of 0 turns the cooldown off in this world group while the global value stays on.
        assertFalse(console.run("bob /home", "bob /home").contains("You must wait"));
        // A per-world override wins over the global value, and a blocked use tells the time left.
        console.run("goto bob lobby 1 1 1", "bob /home set", "goto alice lobby 0 0 0", "alice /ss cooldown world home 5",
                "alice /ss cooldown home 1");
        // alice stands in lobby, so the override of 5 is for the lobby group. Backdating bob's
        // last use by 69500 ms leaves 300000 - 69500 = 230500 ms, shown as 3m 50s. The global 1
        // minute (60000 ms) would already have passed and let him through.
        main.homeCooldowns.put(main.cooldownKey(Bukkit.getPlayerExact("bob")), System.currentTimeMillis() - 69500);
        assertTrue(console.run("bob /home").contains("[bob] You must wait 3m 50s before using that again"));
        // A refused /tpr costs no cooldown.
        console.run("bob /tpr carol", "bob /tpr bob", "goto alice world 0 0 0", "bob /tpr alice", "goto alice lobby 0 0 0");
        // The refusals were an offline target, bob himself, and alice in another world. With alice
        // moved to lobby, a request still goes through after them.
        assertTrue(console.run("bob /tpr alice").contains("[bob] Teleport request sent to alice"));
    }

    @Test
    void warpReturnPointIsUsedOnce() throws Exception {
        ServerConsole console = start();
        console.run("alice /ss cooldown warp 0", "goto alice lobby 5 5 5", "alice /warp set far", "goto alice world 9 9 9",
                "alice /warp set base", "goto bob world 1 1 1");
        // bob reaches far in lobby with no wait, as the warp cooldown is 0.
        assertTrue(console.run("bob /warp far", "where bob").contains("bob is in lobby 5.0 5.0 5.0"));
        String out = console.run("bob /warp base", "where bob");
        // Warping back into world, the group bob left, returns him to 1 1 1, where he left it,
        // rather than to base at 9 9 9.
        assertTrue(out.contains("[bob] Returned to your last location in world\nbob is in world 1.0 1.0 1.0"), out);
        // That return point is spent, so the next /warp base from lobby goes to base itself.
        assertTrue(console.run("goto bob lobby 0 0 0", "bob /warp base", "where bob").contains("bob is in world 9.0 9.0 9.0"));
    }

    @Test
    void backFromAnotherWorldKeepsTheDeathPoint() throws Exception {
        ServerConsole console = start();
        console.run("goto bob world_nether 4 4 4", "die bob", "respawn bob");
        // bob died in world_nether and respawned in world. Though both are in one group, /back
        // needs the exact world.
        assertTrue(console.run("bob /back").contains("[bob] Your death point is in another world"));
        // The refusal keeps the death point, so from world_nether /back still works.
        assertTrue(console.run("goto bob world_nether 0 0 0", "bob /back", "where bob").contains("bob is in world_nether 4.0 4.0 4.0"));
    }

    @Test
    void crossWorldRequestOnlyWhenEnabled() throws Exception {
        ServerConsole console = start();
        console.run("goto alice world_nether 0 0 0");
        // world and world_nether share a group, yet this counts as another world: cross-world
        // means any other world.
        assertTrue(console.run("bob /tpr alice").contains("[bob] alice is in another world. Cross-world requests are disabled"));
        assertTrue(console.run("alice /ss tpr enable", "bob /tpr alice").contains("[bob] Teleport request sent to alice"));
    }

    @Test
    void nonOpTabHasNoOpWords() throws Exception {
        ServerConsole console = start();
        console.run("alice /warp set shop");
        // A non-op gets no /ss words, only warp names for /warp, and nothing after remove.
        assertEquals("Tab: []\n", console.run("tab bob /ss "));
        assertEquals("Tab: [shop]\n", console.run("tab bob /warp "));
        assertEquals("Tab: []\n", console.run("tab bob /warp remove "));
    }

    @Test
    void cancelAfterTheTeleportFindsNothing() throws Exception {
        ServerConsole console = start();
        console.run("bob /tpr alice", "alice /tpa", "tick 100");
        // After the 100 ticks the teleport has run, so nothing is left to cancel.
        assertTrue(console.run("bob /tpc").contains("[bob] You have no teleport to cancel"));
    }
}
