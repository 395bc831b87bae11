// Stand-in for a server (none is served here): loads the plug-in named by plugin.yml on the class path and
// plays console lines on it: players joining, typing commands, dying and respawning, and the ticks passing.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    // Everyone who has joined since the start, and who of them is online, by lower-case name.
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<String, Player> online = new LinkedHashMap<String, Player>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private Map<String, Object> description;
    private JavaPlugin plugin;
    // The server console, for "console /COMMAND ARGS...".
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("[console] " + message.replaceAll("\u00a7.", ""));
        }

        public boolean isOp() {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.print("Stopping the server");
    }

    // Loads the worlds, then creates the main class of plugin.yml and enables it.
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Bukkit.server = this;
        for (String name : Arrays.asList("world", "world_nether", "world_the_end")) loadWorld(name);
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        // Only onEnable is called; a real server calls the plug-in's onLoad before enabling it.
        plugin.onEnable();
        print("Enabled " + description.get("name") + " " + description.get("version"));
    }

    // One console line.
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        Player player = words.length > 1 ? online.get(words[1].toLowerCase()) : null;
        switch (words[0]) {
            case "":
                return;
            case "join":
                Player joining = players.computeIfAbsent(words[1].toLowerCase(),
                        name -> new Player(words[1], new Location(loadWorld(words.length > 2 ? words[2] : "world"), 0, 64, 0, 0, 0)));
                online.put(words[1].toLowerCase(), joining);
                print(joining.getName() + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(joining));
                return;
            case "tick":
                scheduler.tick(Long.parseLong(words[1]));
                return;
            case "tab":
                if (player == null) break;
                // A trailing space makes an empty last argument.
                String[] typed = line.stripLeading().split("\\s+", -1);
                String label = typed[2].substring(1).toLowerCase();
                String[] tabArgs = Arrays.copyOfRange(typed, 3, typed.length);
                List<String> offers = plugin.onTabComplete(player, new Command(label), label, tabArgs);
                if (offers == null) {
                    offers = new ArrayList<String>();
                    String last = tabArgs.length == 0 ? "" : tabArgs[tabArgs.length - 1].toLowerCase();
                    // Names come in join order with no visibility check, where Bukkit's default
                    // completion sorts them ignoring case and leaves out players the sender cannot
                    // see.
                    for (Player other : online.values()) if (other.getName().toLowerCase().startsWith(last)) offers.add(other.getName());
                }
                print("Tab: " + offers);
                return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            command(words[0].equals("console") ? console : online.get(words[0].toLowerCase()), words);
            return;
        }
        if (player == null) {
            print(words.length > 1 ? words[1] + " is not online" : "Unknown console command");
            return;
        }
        switch (words[0]) {
            case "quit":
                // No quit event is fired here, though a server fires one when a player leaves.
                online.remove(words[1].toLowerCase());
                print(player.getName() + " left the game");
                return;
            case "op":
            case "deop":
                player.setOp(words[0].equals("op"));
                print((player.isOp() ? "Made " : "Made no longer ") + player.getName() + " a server operator");
                return;
            case "goto":
                player.teleport(new Location(loadWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]), 0, 0));
                return;
            case "where":
                print(player.getName() + " is in " + player.getLocation());
                return;
            case "die":
                print(player.getName() + " died");
                pluginManager.callEvent(new PlayerDeathEvent(player));
                return;
            case "respawn":
                // The respawn place offered to listeners is always world at 0 64 0 here, where a
                // server offers the bed or the world's spawn.
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, new Location(worlds.get("world"), 0, 64, 0, 0, 0));
                pluginManager.callEvent(event);
                player.teleport(event.getRespawnLocation());
                print(player.getName() + " respawned in " + player.getLocation());
                return;
        }
        print("Unknown console command");
    }

    // NAME /COMMAND ARGS... or console /COMMAND ARGS...: through the commands of plugin.yml to the plug-in.
    @SuppressWarnings("unchecked")
    private void command(CommandSender sender, String[] words) {
        if (sender == null) {
            print(words[0] + " is not online");
            return;
        }
        String label = words[1].substring(1).toLowerCase();
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        if (!commands.containsKey(label)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 2, words.length))) {
            sender.sendMessage(String.valueOf(commands.get(label).get("usage")).replace("<command>", label));
        }
    }

    public void print(String text) {
        out.println(text);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public File getPluginFolder() {
        return new File(folder, "plugins/" + description.get("name"));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    World loadWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    Player getPlayer(UUID id) {
        for (Player player : online.values()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    Player getPlayerExact(String name) {
        return online.get(name.toLowerCase());
    }
}
