/*
 * Runs a server plugin that adds teleport commands: a server hub, spawn points per world, homes
 * for each player, named warps, a return to the last death point, and teleport requests between
 * players, plus an operator-only /ss command that edits the settings. Settings and saved locations
 * live in the plugin's YAML config, and each change is saved at once. Cooldown times, requests,
 * pending teleports and return points are kept only in memory maps. onCommand routes each command
 * to its handler, and the usual path through a handler is toggle check, then onCooldown, then
 * teleport, then startCooldown. worldGroup folds nether and end world names into their base name,
 * so homes, cooldowns and return points are shared across a world's dimensions. onEnable must run
 * before any command, because it assigns config and fills in missing keys.
 */
package talnevo;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin and the command executor for its commands, and holds all state the
 * handlers share. The listener created in onEnable gets this instance, so it can reach the public
 * maps such as deathLocations.
 */
public class Main extends JavaPlugin {

    /**
     * Stays null until the first onEnable finishes. onEnable uses that null to tell a first start
     * from a reset.
     */
    public FileConfiguration config;
    /**
     * Death point for each player, read by /back. An entry is removed after a successful /back, so
     * each stored point works once.
     */
    public HashMap<UUID, Location> deathLocations = new HashMap<UUID, Location>();
    /**
     * These four maps hold the time in epoch milliseconds of a player's last use of a command.
     * They are keyed by cooldownKey, so each world group has its own timer.
     */
    public HashMap<String, Long> homeCooldowns = new HashMap<String, Long>();
    public HashMap<String, Long> spawnCooldowns = new HashMap<String, Long>();
    public HashMap<String, Long> tprCooldowns = new HashMap<String, Long>();
    public HashMap<String, Long> warpCooldowns = new HashMap<String, Long>();
    /**
     * Maps the target of a request to the player who asked. A target holds one request at a time,
     * so a newer /tpr to the same target replaces the older one.
     */
    public HashMap<UUID, UUID> tpRequests = new HashMap<UUID, UUID>();
    /**
     * Maps a requester who has an accepted request to the scheduler id of its delayed teleport.
     * /tpc uses this id to cancel the teleport.
     */
    public HashMap<UUID, Integer> pendingTeleports = new HashMap<UUID, Integer>();
    // Per-player return point, keyed by uuid + "|" + world group. Used by warps
    // to send you back to where you were when you last left that world group.
    public HashMap<String, Location> returnLocations = new HashMap<String, Location>();

    @Override
    public void onEnable() {
        // Re-reads config.yml from disk first. This matters when reset calls this method after
        // deleting the file.
        reloadConfig();
        // Registered on the first enable only, so that a reset does not make each event run twice.
        if (config == null) this.getServer().getPluginManager().registerEvents(new Events(this), this);
        // From here on, every handler reads and writes this same config object. Calling saveConfig
        // writes it back to disk.
        config = this.getConfig();

        // remove unused default config values and update renamed values
        if (this.config.contains("hubCommandEnabled") ||
            this.config.contains("spawnCommandEnabled") ||
            this.config.contains("joinInHub") ||
            this.config.contains("respawnAtSpawn") ||
            this.config.contains("hubworld")) {
            // Moves the old boolean keys to the newer string values. getBoolean returns false for
            // an absent key, so a legacy key that is missing becomes "disable" or "default".
            // Setting a path to null deletes that key.
            if (this.config.getBoolean("hubCommandEnabled")) this.config.set("hubCommand", "enable");
            else this.config.set("hubCommand", "disable");
            this.config.set("hubCommandEnabled", null);
            if (this.config.getBoolean("spawnCommandEnabled")) this.config.set("spawnCommand", "enable");
            else this.config.set("spawnCommand", "disable");
            this.config.set("spawnCommandEnabled", null);
            if (this.config.getBoolean("joinInHub")) this.config.set("onJoin", "hub");
            else this.config.set("onJoin", "default");
            this.config.set("joinInHub", null);
            if (this.config.getBoolean("respawnAtSpawn")) this.config.set("onRespawn", "spawn");
            else this.config.set("onRespawn", "default");
            this.config.set("respawnAtSpawn", null);
            // Carries the hub location over from the lowercase legacy key to the camel-case key
            // that hub and info read.
            this.config.set("hubWorld", this.config.get("hubworld"));
            this.config.set("hubworld", null);
            this.saveConfig();
        }

        // add default config values if they're missing
        if (!this.config.contains("hubCommand")) {
            this.config.set("hubCommand", "enable");
            this.saveConfig();
        }
        if (!this.config.contains("spawnCommand")) {
            this.config.set("spawnCommand", "enable");
            this.saveConfig();
        }
        if (!this.config.contains("onRespawn")) {
            this.config.set("onRespawn", "spawn");
            this.saveConfig();
        }
        if (!this.config.contains("onJoin")) {
            this.config.set("onJoin", "hub");
            this.saveConfig();
        }
        if (!this.config.contains("backCommand")) {
            this.config.set("backCommand", "enable");
            this.saveConfig();
        }
        if (!this.config.contains("tprCommand")) {
            this.config.set("tprCommand", "enable");
            this.saveConfig();
        }
        if (!this.config.contains("warpCommand")) {
            this.config.set("warpCommand", "enable");
            this.saveConfig();
        }
        if (!this.config.contains("tprCrossWorld")) {
            this.config.set("tprCrossWorld", "disable");
            this.saveConfig();
        }
        if (!this.config.contains("homeCooldown")) {
            this.config.set("homeCooldown", 5);
            this.saveConfig();
        }
        if (!this.config.contains("spawnCooldown")) {
            this.config.set("spawnCooldown", 5);
            this.saveConfig();
        }
        if (!this.config.contains("tprCooldown")) {
            this.config.set("tprCooldown", 5);
            this.saveConfig();
        }
        if (!this.config.contains("warpCooldown")) {
            this.config.set("warpCooldown", 5);
            this.saveConfig();
        }
    }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command");
            return true;
        }
        Player player = (Player) sender;
        // Matches on the registered command name, not the alias typed, so aliases reach the same
        // handler. A handler that returns false makes Bukkit print the command's usage text. Only
        // config does this, when a non-op uses /ss.
        switch (cmd.getName().toLowerCase()) {
            case "ss":      return config(player, args);
            case "hub":     return hub(player, args);
            case "spawn":   return spawn(player, args);
            case "home":    return home(player, args);
            case "back":    return back(player);
            case "tpr":     return tpr(player, args);
            case "tpa":     return tpa(player);
            case "tpdeny":  return tpdeny(player);
            case "tpc":     return tpc(player);
            case "warp":    return warp(player, args);
        }
        return true;
    }

    // ===== Tab completion =====

    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        String name = cmd.getName().toLowerCase();
        if (name.equals("warp")) return warpTab(sender, args);
        if (name.equals("ss")) return ssTab(sender, args);
        return null;
    }

    /**
     * Keeps the options that start with the typed text, ignoring case, then sorts them by natural
     * string order. For example, options [warp, tpr, tprCross] with "TP" give [tpr, tprCross].
     */
    java.util.List<String> filterPrefix(java.util.List<String> options, String current) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        String cur = current.toLowerCase();
        for (String o : options) {
            if (o.toLowerCase().startsWith(cur)) out.add(o);
        }
        java.util.Collections.sort(out);
        return out;
    }

    /**
     * Returns a new ArrayList rather than the key set, so warpTab can append "set" and "remove" to
     * it. A config with no warps section gives an empty list.
     */
    java.util.List<String> warpNames() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        if (this.config.isConfigurationSection("warps")) {
            names.addAll(this.config.getConfigurationSection("warps").getKeys(false));
        }
        return names;
    }

    /**
     * Operators also see the set and remove subcommands in the first position. Only for "remove"
     * is the second argument completed, using existing warp names. For "set" the name is new, so
     * nothing is suggested.
     */
    java.util.List<String> warpTab(CommandSender sender, String[] args) {
        if (args.length == 1) {
            java.util.List<String> opts = warpNames();
            if (sender.isOp()) opts.addAll(java.util.Arrays.asList("set", "remove"));
            return filterPrefix(opts, args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("remove") && sender.isOp()) {
            return filterPrefix(warpNames(), args[1]);
        }
        return new java.util.ArrayList<String>();
    }

    /**
     * Non-operators get an empty list, which hides even the subcommand names. This matches config,
     * which rejects non-ops.
     */
    java.util.List<String> ssTab(CommandSender sender, String[] args) {
        if (!sender.isOp()) return new java.util.ArrayList<String>();
        if (args.length == 1) {
            return filterPrefix(java.util.Arrays.asList("onjoin", "onrespawn", "command", "cooldown", "tpr", "info", "reset"), args[0]);
        }
        String sub = args[0].toLowerCase();
        // onjoin / onrespawn: 2 = hub/spawn/disable
        if ((sub.equals("onjoin") || sub.equals("onrespawn")) && args.length == 2) {
            return filterPrefix(java.util.Arrays.asList("hub", "spawn", "disable"), args[1]);
        }
        // tpr enable/disable: 2 = enable/disable
        if (sub.equals("tpr")) {
            if (args.length == 2) return filterPrefix(java.util.Arrays.asList("enable", "disable"), args[1]);
        }
        // command <enable|disable> <hub|spawn|warp|tpr|back>
        if (sub.equals("command")) {
            if (args.length == 2) return filterPrefix(java.util.Arrays.asList("enable", "disable"), args[1]);
            if (args.length == 3) return filterPrefix(java.util.Arrays.asList("hub", "spawn", "warp", "tpr", "back"), args[2]);
        }
        // cooldown <home|spawn|tpr|warp> <minutes>      /     cooldown world <type> <min|reset>
        if (sub.equals("cooldown")) {
            // By this point args.length is at least 3, so reading args[1] is in bounds. For "/ss
            // cooldown world spawn ", the list holds only "reset", because the minutes value is
            // free text.
            if (args.length == 2) return filterPrefix(java.util.Arrays.asList("world", "home", "spawn", "tpr", "warp"), args[1]);
            if (args[1].equalsIgnoreCase("world")) {
                if (args.length == 3) return filterPrefix(java.util.Arrays.asList("home", "spawn", "tpr", "warp"), args[2]);
                if (args.length == 4) return filterPrefix(java.util.Arrays.asList("reset"), args[3]);
            }
        }
        return new java.util.ArrayList<String>();
    }

    /**
     * Handles /ss. Every successful change is written to the config and saved right away. Wrong or
     * missing arguments show help, and help itself returns true.
     */
    boolean config(Player player, String[] args) {
        // Returning false here makes Bukkit show the usage text instead of help.
        if (!player.isOp()) return false;
        if (args.length <= 0) return help(player);
        switch (args[0].toLowerCase()) {
            case "info":
                return info(player);
            case "reset":
                return reset(player);
            case "onjoin":
                if (args.length < 2) return help(player);
                switch (args[1].toLowerCase()) {
                    case "hub":
                        this.config.set("onJoin", "hub");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Server join location has been set to " + ChatColor.RED + "hub");
                        return true;
                    case "spawn":
                        this.config.set("onJoin", "spawn");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Server join location has been set to " + ChatColor.RED + "spawn");
                        return true;
                    case "disable":
                        // "disable" is stored as "default", the value that the migration in
                        // onEnable also writes for vanilla behaviour.
                        this.config.set("onJoin", "default");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Server join location is set to " + ChatColor.RED + "vanilla default");
                        return true;
                    default: return help(player);
                }
            case "onrespawn":
                if (args.length < 2) return help(player);
                switch (args[1].toLowerCase()) {
                    case "hub":
                        this.config.set("onRespawn", "hub");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Respawn point has been set to " + ChatColor.RED + "server hub");
                        return true;
                    case "spawn":
                        this.config.set("onRespawn", "spawn");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Respawn point has been set to " + ChatColor.RED + "world spawn");
                        return true;
                    case "disable":
                        this.config.set("onRespawn", "default");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Respawning location set to " + ChatColor.RED + "default");
                        return true;
                    default: return help(player);
                }
            case "command":
                // /ss command <enable|disable> <hub|spawn|warp|tpr|back>
                if (args.length < 3) return help(player);
                // Stores the toggle word exactly as typed in lower case. The handlers only test
                // for "disable", so any other stored text counts as enabled.
                String toggle = args[1].toLowerCase();
                if (!toggle.equals("enable") && !toggle.equals("disable")) return help(player);
                String target = args[2].toLowerCase();
                // A target outside hub, spawn, tpr, warp and back maps to null and falls through
                // to help.
                String key = commandConfigKey(target);
                if (key == null) return help(player);
                this.config.set(key, toggle);
                this.saveConfig();
                player.sendMessage(ChatColor.GOLD + commandLabel(target) + " command has been " + ChatColor.RED + (toggle.equals("enable") ? "enabled" : "disabled"));
                return true;
            case "tpr":
                // /ss tpr <enable|disable> : cross-world teleport requests
                if (args.length < 2) return help(player);
                switch (args[1].toLowerCase()) {
                    case "enable":
                        this.config.set("tprCrossWorld", "enable");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Cross-world teleport requests have been " + ChatColor.RED + "enabled");
                        return true;
                    case "disable":
                        this.config.set("tprCrossWorld", "disable");
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Cross-world teleport requests have been " + ChatColor.RED + "disabled");
                        return true;
                    default: return help(player);
                }
            case "cooldown":
                // /ss cooldown world <home|spawn|tpr|warp> <minutes|reset>  -> per-world override
                // /ss cooldown <home|spawn|tpr|warp> <minutes>               -> global default
                if (args.length < 3) return help(player);
                // A world-scoped override needs a fourth argument. worldCooldown checks that
                // length and prints its own usage line.
                if (args[1].equalsIgnoreCase("world")) {
                    return worldCooldown(player, args);
                }
                String cd = args[1].toLowerCase();
                if (!isCooldownType(cd)) return help(player);
                int minutes;
                try {
                    // Accepts whole numbers only. "1.5", "abc" and values beyond int range throw
                    // and produce the error message.
                    minutes = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + "Cooldown must be a whole number of minutes");
                    return true;
                }
                if (minutes < 0) minutes = 0; // 0 or less disables
                // The type name picks the key, so "warp" writes "warpCooldown". The value is in
                // minutes and read back by effectiveCooldown. For example, "/ss cooldown warp -3"
                // is stored as 0 and reported as disabled.
                this.config.set(cd + "Cooldown", minutes);
                this.saveConfig();
                if (minutes == 0) {
                    player.sendMessage(ChatColor.GOLD + cooldownLabel(cd) + " cooldown has been " + ChatColor.RED + "disabled " + ChatColor.GRAY + "(global default)");
                } else {
                    player.sendMessage(ChatColor.GOLD + cooldownLabel(cd) + " cooldown set to " + ChatColor.RED + minutes + ChatColor.GOLD + " minute(s) " + ChatColor.GRAY + "(global default)");
                }
                return true;
        }
        return help(player);
    }

    boolean help(Player player) {
        player.sendMessage(ChatColor.YELLOW + "--------- " + ChatColor.WHITE + "Help: ServerSpawns Config" + ChatColor.YELLOW + " -------------");
        player.sendMessage(ChatColor.GRAY     + "Below is a list of all ServerSpawns config commands:");
        player.sendMessage(ChatColor.GOLD +   "/hub "     + ChatColor.WHITE + "<" + ChatColor.RED + "set" + ChatColor.WHITE + ":" + ChatColor.RED + "remove" + ChatColor.WHITE + ">");
        player.sendMessage(ChatColor.GOLD +   "/spawn "   + ChatColor.WHITE + "<" + ChatColor.RED + "set" + ChatColor.WHITE + ":" + ChatColor.RED + "remove" + ChatColor.WHITE + ">");
        player.sendMessage(ChatColor.GOLD +   "/ss "      + ChatColor.WHITE + "<" + ChatColor.RED + "onjoin"  + ChatColor.WHITE + ":" + ChatColor.RED + "onrespawn" + ChatColor.WHITE + "> <" + ChatColor.RED + "hub" + ChatColor.WHITE + ":" + ChatColor.RED + "spawn" + ChatColor.WHITE + ":" + ChatColor.RED + "disable" + ChatColor.WHITE + ">");
        player.sendMessage(ChatColor.GOLD +   "/ss command " + ChatColor.WHITE + "<" + ChatColor.RED + "enable" + ChatColor.WHITE + ":" + ChatColor.RED + "disable" + ChatColor.WHITE + "> <" + ChatColor.RED + "hub" + ChatColor.WHITE + ":" + ChatColor.RED + "spawn" + ChatColor.WHITE + ":" + ChatColor.RED + "warp" + ChatColor.WHITE + ":" + ChatColor.RED + "tpr" + ChatColor.WHITE + ":" + ChatColor.RED + "back" + ChatColor.WHITE + ">");
        player.sendMessage(ChatColor.GOLD +   "/ss cooldown " + ChatColor.WHITE + "<" + ChatColor.RED + "home" + ChatColor.WHITE + ":" + ChatColor.RED + "spawn" + ChatColor.WHITE + ":" + ChatColor.RED + "tpr" + ChatColor.WHITE + ":" + ChatColor.RED + "warp" + ChatColor.WHITE + "> <" + ChatColor.RED + "minutes" + ChatColor.WHITE + "> " + ChatColor.GRAY + "0 disables");
        player.sendMessage(ChatColor.GOLD +   "/ss cooldown world " + ChatColor.WHITE + "<" + ChatColor.RED + "home" + ChatColor.WHITE + ":" + ChatColor.RED + "spawn" + ChatColor.WHITE + ":" + ChatColor.RED + "tpr" + ChatColor.WHITE + ":" + ChatColor.RED + "warp" + ChatColor.WHITE + "> <" + ChatColor.RED + "minutes" + ChatColor.WHITE + ":" + ChatColor.RED + "reset" + ChatColor.WHITE + "> " + ChatColor.GRAY + "this world only");
        player.sendMessage(ChatColor.GOLD +   "/ss tpr " + ChatColor.WHITE + "<" + ChatColor.RED + "enable" + ChatColor.WHITE + ":" + ChatColor.RED + "disable" + ChatColor.WHITE + "> " + ChatColor.GRAY + "cross-world requests");
        player.sendMessage(ChatColor.GOLD +   "/ss info");
        player.sendMessage(ChatColor.GOLD +   "/ss reset" + ChatColor.RED + ChatColor.ITALIC + " This will delete all settings");
        return true;
    }

    /**
     * The hub line shows the world of the stored hub Location. The home line checks the key for
     * the admin's own world group, just as home does. The cooldown lines show the values in effect
     * where the admin stands.
     */
    boolean info(Player player) {
        String hubWorld = "not set";
        if (this.config.contains("hubWorld")) {
            Location hw = (Location) this.config.get("hubWorld");
            hubWorld = hw.getWorld().getName();
        }

        String home = "not set";
        // The key is homes.<uuid>.<group>, so a home set in world_nether shows as set while
        // standing in world.
        if (this.config.contains("homes." + player.getUniqueId().toString() + "." + worldGroup(player.getWorld().getName()))) {
            home = "set";
        }

        String playerWorld = player.getWorld().getName();
        player.sendMessage(ChatColor.YELLOW + "===== " + ChatColor.WHITE + "TalneVo Settings" + ChatColor.YELLOW + " =====");
        player.sendMessage(ChatColor.GRAY + "Current world: " + ChatColor.WHITE + playerWorld);
        player.sendMessage(ChatColor.GRAY + "Hub world: " + ChatColor.WHITE + hubWorld);

        player.sendMessage(ChatColor.YELLOW + "General");
        player.sendMessage(ChatColor.GRAY + "  On join: " + ChatColor.WHITE + this.config.getString("onJoin"));
        player.sendMessage(ChatColor.GRAY + "  On respawn: " + ChatColor.WHITE + this.config.getString("onRespawn"));
        player.sendMessage(ChatColor.GRAY + "  Hub command: " + statusDisplay("hubCommand"));
        player.sendMessage(ChatColor.GRAY + "  Spawn command: " + statusDisplay("spawnCommand"));
        player.sendMessage(ChatColor.GRAY + "  Warp command: " + statusDisplay("warpCommand"));
        player.sendMessage(ChatColor.GRAY + "  TPR command: " + statusDisplay("tprCommand"));
        player.sendMessage(ChatColor.GRAY + "  Back command: " + statusDisplay("backCommand"));
        player.sendMessage(ChatColor.GRAY + "  Cross-world TPR: " + statusDisplay("tprCrossWorld"));

        // cooldowns effective for the world the admin is standing in
        player.sendMessage(ChatColor.YELLOW + "Cooldowns " + ChatColor.GRAY + "(this world)");
        player.sendMessage(ChatColor.GRAY + "  Home: " + ChatColor.WHITE + cooldownDisplay(player, "home"));
        player.sendMessage(ChatColor.GRAY + "  Spawn: " + ChatColor.WHITE + cooldownDisplay(player, "spawn"));
        player.sendMessage(ChatColor.GRAY + "  TPR: " + ChatColor.WHITE + cooldownDisplay(player, "tpr"));
        player.sendMessage(ChatColor.GRAY + "  Warp: " + ChatColor.WHITE + cooldownDisplay(player, "warp"));

        player.sendMessage(ChatColor.YELLOW + "You");
        player.sendMessage(ChatColor.GRAY + "  Home set (this world): " + ChatColor.WHITE + home);
        return true;
    }

    /**
     * Runs onEnable again after deleting the file. Because config is already non-null, onEnable
     * skips registering the listener a second time and rebuilds the default keys. Maps held in
     * memory, such as homeCooldowns, are left as they are.
     */
    boolean reset(Player player) {
        // deletes the config file and saves a new default one in its place
        File configFile = new File(this.getDataFolder(), "config.yml");
        configFile.delete();
        this.onEnable();
        player.sendMessage(ChatColor.RED + "ServerSpawns settings reset");
        return true;
    }

    /**
     * Checks run in this order: toggle, usage, target online, not self, same world, cooldown. Only
     * after all of them pass is the request stored and the cooldown started, so a failed attempt
     * costs no cooldown.
     */
    boolean tpr(Player player, String[] args) {
        // A non-op gets the same text as an unknown command, so the disabled command looks absent
        // to them.
        if (this.config.getString("tprCommand").equalsIgnoreCase("disable")) {
            if (player.isOp()) {
                player.sendMessage(ChatColor.RED + "TPR command is disabled. Enable in config or with \"/ss command enable tpr\"");
            } else {
                player.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
            }
            return true;
        }
        if (args.length == 0) {
            player.sendMessage(ChatColor.GOLD + "/tpr " + ChatColor.WHITE + "<" + ChatColor.RED + "player" + ChatColor.WHITE + ">");
            return true;
        }
        // Needs the exact player name. Bukkit.getPlayerExact returns null for offline players and
        // for partial names.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player " + args[0] + " is not online");
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot send a request to yourself");
            return true;
        }
        // Compares exact world names rather than worldGroup. A player in world and one in
        // world_nether count as different worlds while cross-world requests are disabled.
        if (!"enable".equalsIgnoreCase(this.config.getString("tprCrossWorld")) && !target.getWorld().getName().equals(player.getWorld().getName())) {
            player.sendMessage(ChatColor.RED + target.getName() + " is in another world. Cross-world requests are disabled");
            return true;
        }
        // The cooldown is checked and started when the request is sent, whether or not the target
        // later accepts.
        if (onCooldown(player, this.tprCooldowns, "tpr")) return true;
        this.tpRequests.put(target.getUniqueId(), player.getUniqueId());
        startCooldown(player, this.tprCooldowns, "tpr", "teleport request");
        player.sendMessage(ChatColor.GOLD + "Teleport request sent to " + ChatColor.RED + target.getName());
        target.sendMessage(ChatColor.RED + player.getName() + ChatColor.GOLD + " wants to teleport to you. Type " + ChatColor.RED + "/tpa" + ChatColor.GOLD + " to accept or " + ChatColor.RED + "/tpdeny" + ChatColor.GOLD + " to deny");
        return true;
    }

    /**
     * Handles acceptance by the target, keyed by the accepter's own UUID in tpRequests. The
     * teleport itself happens later on the scheduler.
     */
    boolean tpa(Player player) {
        if (!this.tpRequests.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests");
            return true;
        }
        // The request is removed before anything else, so the same request cannot be accepted
        // twice, even when the requester turns out to be offline.
        UUID requesterId = this.tpRequests.remove(player.getUniqueId());
        Player requester = Bukkit.getPlayer(requesterId);
        if (requester == null) {
            player.sendMessage(ChatColor.RED + "That player is no longer online");
            return true;
        }
        UUID accepterId = player.getUniqueId();
        player.sendMessage(ChatColor.GOLD + "Accepted teleport request from " + ChatColor.RED + requester.getName());
        requester.sendMessage(ChatColor.GOLD + "Your teleport request was " + ChatColor.GREEN + "accepted" + ChatColor.GOLD + ". Teleporting in " + ChatColor.RED + "5 seconds" + ChatColor.GOLD + ". Type " + ChatColor.RED + "/tpc" + ChatColor.GOLD + " to cancel");
        // Waits 100 ticks, which is 5 seconds at the normal 20 ticks per second and matches the
        // message above. Both players are looked up again when the task runs, since either may
        // have left. The requester goes to where the accepter stands at that moment, not where the
        // accepter stood when accepting.
        int taskId = this.getServer().getScheduler().runTaskLater(this, new Runnable() {
            @Override
            public void run() {
                // Clears its own entry first, so a /tpc after the task has run reports there is
                // nothing to cancel.
                pendingTeleports.remove(requesterId);
                Player requester = Bukkit.getPlayer(requesterId);
                Player accepter = Bukkit.getPlayer(accepterId);
                if (requester == null) return;
                if (accepter == null) {
                    requester.sendMessage(ChatColor.RED + "Teleport cancelled, that player is no longer online");
                    return;
                }
                requester.teleport(accepter.getLocation());
                requester.sendMessage(ChatColor.GOLD + "Teleported to " + ChatColor.RED + accepter.getName());
            }
        }, 100L).getTaskId();
        // Keyed by the requester, because /tpc is typed by the player who is about to be moved.
        this.pendingTeleports.put(requesterId, taskId);
        return true;
    }

    /**
     * Cancels the requester's delayed teleport. The entry is removed before the scheduler task is
     * cancelled, so the id is used only once.
     */
    boolean tpc(Player player) {
        UUID playerId = player.getUniqueId();
        if (!this.pendingTeleports.containsKey(playerId)) {
            player.sendMessage(ChatColor.RED + "You have no teleport to cancel");
            return true;
        }
        int taskId = this.pendingTeleports.remove(playerId);
        this.getServer().getScheduler().cancelTask(taskId);
        player.sendMessage(ChatColor.GOLD + "Teleport " + ChatColor.RED + "cancelled");
        return true;
    }

    /**
     * Removes the request and looks up its sender. Bukkit.getPlayer returns null when the sender
     * is offline, and then only the denier gets a message.
     */
    boolean tpdeny(Player player) {
        if (!this.tpRequests.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests");
            return true;
        }
        Player requester = Bukkit.getPlayer(this.tpRequests.remove(player.getUniqueId()));
        if (requester != null) {
            requester.sendMessage(ChatColor.RED + player.getName() + ChatColor.GOLD + " denied your teleport request");
            player.sendMessage(ChatColor.GOLD + "Denied teleport request from " + ChatColor.RED + requester.getName());
        } else {
            player.sendMessage(ChatColor.GOLD + "Teleport request denied");
        }
        return true;
    }

    // ===== Warps =====

    boolean warp(Player player, String[] args) {
        // disabled
        if (this.config.getString("warpCommand").equalsIgnoreCase("disable")) {
            if (player.isOp()) {
                player.sendMessage(ChatColor.RED + "Warp command is disabled. Enable in config or with \"/ss command enable warp\"");
            } else {
                player.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
            }
            return true;
        }
        // no args, list warps
        if (args.length == 0) {
            // An absent warps section and an empty one both count as having no warps.
            if (!this.config.isConfigurationSection("warps") || this.config.getConfigurationSection("warps").getKeys(false).isEmpty()) {
                player.sendMessage(ChatColor.RED + "No warps have been set");
                return true;
            }
            player.sendMessage(ChatColor.GOLD + "Available warps:");
            for (String w : this.config.getConfigurationSection("warps").getKeys(false)) {
                player.sendMessage(ChatColor.RED + w);
            }
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "set":
                if (!player.isOp()) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to use this command");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.GOLD + "/warp set " + ChatColor.WHITE + "<" + ChatColor.RED + "name" + ChatColor.WHITE + ">");
                    return true;
                }
                // Warp names are stored in lower case, and lookups lower-case their input, so
                // "/warp Mine" and "/warp mine" find the same warp.
                this.config.set("warps." + args[1].toLowerCase(), player.getLocation());
                this.saveConfig();
                player.sendMessage(ChatColor.GOLD + "Warp " + ChatColor.RED + args[1].toLowerCase() + ChatColor.GOLD + " has been " + ChatColor.RED + "set");
                return true;
            case "remove":
                if (!player.isOp()) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to use this command");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.GOLD + "/warp remove " + ChatColor.WHITE + "<" + ChatColor.RED + "name" + ChatColor.WHITE + ">");
                    return true;
                }
                if (this.config.contains("warps." + args[1].toLowerCase())) {
                    this.config.set("warps." + args[1].toLowerCase(), null);
                    this.saveConfig();
                    player.sendMessage(ChatColor.GOLD + "Warp " + ChatColor.RED + args[1].toLowerCase() + ChatColor.GOLD + " has been " + ChatColor.RED + "removed");
                } else {
                    player.sendMessage(ChatColor.RED + "Warp " + args[1].toLowerCase() + " does not exist");
                }
                return true;
            default:
                // otherwise args[0] is the warp name to teleport to. warps apply to
                // everyone (no op requirement), with a cooldown via warpCooldowns.
                String warpKey = "warps." + args[0].toLowerCase();
                if (!this.config.contains(warpKey)) {
                    player.sendMessage(ChatColor.RED + "Warp " + args[0].toLowerCase() + " does not exist");
                    return true;
                }
                // The cooldown is tested before any return point is touched, so a blocked warp
                // leaves returnLocations as it was.
                if (onCooldown(player, this.warpCooldowns, "warp")) return true;
                Location dest = (Location) this.config.get(warpKey);
                // warping into another world group drops your current spot as a return
                // point for your current world group; if the destination has a stored return
                // point (set when you last left that world group via a warp), go there instead.
                Location target = dest;
                String returnedTo = null;
                String srcWorld = worldGroup(player.getWorld().getName());
                // A destination whose world is null is treated as the current world group, so no
                // return point is stored or used.
                String dstWorld = (dest.getWorld() != null) ? worldGroup(dest.getWorld().getName()) : srcWorld;
                // Example: a player in world_nether warps to a warp in mine. The groups "world"
                // and "mine" differ, so the current spot is stored under uuid|world. If uuid|mine
                // holds a spot from an earlier trip out of mine, the player lands there and the
                // entry is removed. Otherwise the player lands at the warp.
                if (!srcWorld.equals(dstWorld)) {
                    this.returnLocations.put(player.getUniqueId().toString() + "|" + srcWorld, player.getLocation());
                    String ret = player.getUniqueId().toString() + "|" + dstWorld;
                    if (this.returnLocations.containsKey(ret)) {
                        target = this.returnLocations.remove(ret);
                        returnedTo = target.getWorld() != null ? target.getWorld().getName() : dstWorld;
                    }
                }
                player.teleport(target);
                // The cooldown is recorded after the teleport, using cooldownKey. That key
                // reflects the player's new world group, not the group the command was typed in.
                startCooldown(player, this.warpCooldowns, "warp", "warp");
                if (returnedTo != null) {
                    player.sendMessage(ChatColor.GOLD + "Returned to your last location in " + ChatColor.RED + returnedTo);
                } else {
                    player.sendMessage(ChatColor.GOLD + "Teleported to warp " + ChatColor.RED + args[0].toLowerCase());
                }
                return true;
        }
    }

    // Maps a /ss command sub-name to its config key
    String commandConfigKey(String command) {
        // The names in this switch match those offered by ssTab and listed in help. Returning null
        // tells config to show help.
        switch (command) {
            case "hub":   return "hubCommand";
            case "spawn": return "spawnCommand";
            case "tpr":   return "tprCommand";
            case "warp":  return "warpCommand";
            case "back":  return "backCommand";
        }
        return null;
    }

    /**
     * Unknown names come back unchanged, so the message still shows whatever was typed.
     */
    String commandLabel(String command) {
        switch (command) {
            case "hub":   return "Hub";
            case "spawn": return "Spawn";
            case "tpr":   return "TPR";
            case "warp":  return "Warp";
            case "back":  return "Back";
        }
        return command;
    }

    /**
     * Both config and worldCooldown use this check before building a key such as "homeCooldown" or
     * worldCooldowns.<group>.home.
     */
    boolean isCooldownType(String type) {
        return type.equals("home") || type.equals("spawn") || type.equals("tpr") || type.equals("warp");
    }

    String cooldownLabel(String type) {
        switch (type) {
            case "home":  return "Home";
            case "spawn": return "Spawn";
            case "tpr":   return "Teleport request";
            case "warp":  return "Warp";
        }
        return type;
    }

    // The cooldown (minutes) actually in effect for a type in the player's current
    // world-group: a per-world override wins, otherwise the global default.
    int effectiveCooldown(Player player, String type) {
        String world = worldGroup(player.getWorld().getName());
        String worldKey = "worldCooldowns." + world + "." + type;
        if (this.config.contains(worldKey)) return this.config.getInt(worldKey);
        return this.config.getInt(type + "Cooldown");
    }

    // "5 min" or "disabled", marking it when it's a per-world override
    String cooldownDisplay(Player player, String type) {
        // Repeats effectiveCooldown's lookup so it can also report whether an override was used.
        // Zero and negative values both display as disabled.
        String world = worldGroup(player.getWorld().getName());
        String worldKey = "worldCooldowns." + world + "." + type;
        boolean isOverride = this.config.contains(worldKey);
        int minutes = isOverride ? this.config.getInt(worldKey) : this.config.getInt(type + "Cooldown");
        String base = minutes <= 0 ? "disabled" : (minutes + " min");
        if (isOverride) return base + ChatColor.DARK_GRAY + " (world override)";
        return base;
    }

    // enabled/disabled display for enable/disable config keys
    String statusDisplay(String key) {
        // An absent key reads as null and shows as disabled, and so does any value other than
        // "enable".
        String v = this.config.getString(key);
        if (v != null && v.equalsIgnoreCase("enable")) return ChatColor.GREEN + "enabled";
        return ChatColor.RED + "disabled";
    }

    // /ss cooldown world <home|spawn|tpr|warp> <minutes|reset> -> per-world override
    boolean worldCooldown(Player player, String[] args) {
        if (args.length < 4) {
            player.sendMessage(ChatColor.GOLD + "/ss cooldown world " + ChatColor.WHITE + "<" + ChatColor.RED + "home" + ChatColor.WHITE + ":" + ChatColor.RED + "spawn" + ChatColor.WHITE + ":" + ChatColor.RED + "tpr" + ChatColor.WHITE + ":" + ChatColor.RED + "warp" + ChatColor.WHITE + "> <" + ChatColor.RED + "minutes" + ChatColor.WHITE + ":" + ChatColor.RED + "reset" + ChatColor.WHITE + ">");
            return true;
        }
        String type = args[2].toLowerCase();
        if (!isCooldownType(type)) return help(player);
        String world = worldGroup(player.getWorld().getName());
        String key = "worldCooldowns." + world + "." + type;
        // "reset", "remove" and "default" are accepted as the same word. Removing the key makes
        // effectiveCooldown fall back to the global value.
        if (args[3].equalsIgnoreCase("reset") || args[3].equalsIgnoreCase("remove") || args[3].equalsIgnoreCase("default")) {
            if (this.config.contains(key)) {
                this.config.set(key, null);
                this.saveConfig();
                player.sendMessage(ChatColor.GOLD + cooldownLabel(type) + " cooldown override for " + ChatColor.RED + world + ChatColor.GOLD + " removed " + ChatColor.GRAY + "(using global default)");
            } else {
                player.sendMessage(ChatColor.RED + "No " + cooldownLabel(type).toLowerCase() + " cooldown override set for " + world);
            }
            return true;
        }
        int minutes;
        try {
            minutes = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Cooldown must be a whole number of minutes (or \"reset\")");
            return true;
        }
        // Negative input is clamped to 0 and stored as an explicit override, which disables the
        // cooldown for this group.
        if (minutes < 0) minutes = 0;
        this.config.set(key, minutes);
        this.saveConfig();
        if (minutes == 0) {
            player.sendMessage(ChatColor.GOLD + cooldownLabel(type) + " cooldown for " + ChatColor.RED + world + ChatColor.GOLD + " has been " + ChatColor.RED + "disabled");
        } else {
            player.sendMessage(ChatColor.GOLD + cooldownLabel(type) + " cooldown for " + ChatColor.RED + world + ChatColor.GOLD + " set to " + ChatColor.RED + minutes + ChatColor.GOLD + " minute(s)");
        }
        return true;
    }

    // ===== Hub =====

    boolean spawn(Player player, String[] args) {
        // disabled
        if (this.config.getString("spawnCommand").equalsIgnoreCase("disable")) {
            if (player.isOp()) {
                player.sendMessage(ChatColor.RED + "Spawn command is disabled. Enable in config or with \"/ss command enable spawn\"");
            } else {
                player.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
            }
            return true;
        }
        // no args
        if (args.length == 0) {
            // The cooldown is only checked when a spawn exists, so asking in a world without one
            // never starts or checks a timer.
            if (this.config.contains(player.getWorld().getName())) {
                if (onCooldown(player, this.spawnCooldowns, "spawn")) return true;
                player.teleport((Location) this.config.get(player.getWorld().getName()));
                startCooldown(player, this.spawnCooldowns, "spawn", "spawn");
                player.sendMessage(ChatColor.GOLD + "Teleported to spawn");
            } else {
                player.sendMessage(ChatColor.RED + "Spawn has not been set for this world");
            }
            return true;
        }
        // has args
        if (player.isOp()) {
            switch (args[0].toLowerCase()) {
                case "set":
                    this.config.set(player.getWorld().getName(), player.getLocation());
                    this.saveConfig();
                    player.sendMessage(ChatColor.GOLD + "Set spawn for world " + "\"" + ChatColor.RED + player.getWorld().getName() + ChatColor.GOLD + "\"");
                    return true;
                case "remove":
                    if (this.config.contains(player.getWorld().getName())) {
                        this.config.set(player.getWorld().getName(), null);
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "World spawn have been " + ChatColor.RED + "removed");
                    } else {
                        player.sendMessage(ChatColor.RED + "Spawn has not been set for this world");
                    }
                    return true;
                default:
                    return help(player);
            }
        } else {
            player.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
            return true;
        }
    }

    /**
     * Uses one location for the whole server, stored as a Location under "hubWorld". Unlike spawn,
     * home and warp, /hub has no cooldown.
     */
    boolean hub(Player player, String[] args) {
        // disabled
        if (this.config.getString("hubCommand").equalsIgnoreCase("disable")) {
            if (player.isOp()) {
                player.sendMessage(ChatColor.RED + "Hub command is disabled. Enable in config or with \"/ss command enable hub\"");
            } else {
                // Unlike the other disabled commands, this fake unknown-command text is shown in
                // red.
                player.sendMessage(ChatColor.RED + "Unknown command. Type \"/help\" for help.");
            }
            return true;
        }
        // no args
        if (args.length == 0) {
            if (this.config.contains("hubWorld")) {
                player.teleport((Location) this.config.get("hubWorld"));
                player.sendMessage(ChatColor.GOLD + "Teleported to hub");
            } else {
                player.sendMessage(ChatColor.RED + "Hub has not been set for this server");
            }
            return true;
        }
        // has args
        if (player.isOp()) {
            switch (args[0].toLowerCase()) {
                case "set":
                    this.config.set("hubWorld", player.getLocation());
                    this.saveConfig();
                    player.sendMessage(ChatColor.GOLD + "Set hub in world " + "\"" + ChatColor.RED + player.getWorld().getName() + ChatColor.GOLD + "\"");
                    return true;
                case "remove":
                    if (this.config.contains("hubWorld")) {
                        this.config.set("hubWorld", null);
                        this.saveConfig();
                        player.sendMessage(ChatColor.GOLD + "Server hub has been " + ChatColor.RED + "removed");
                    } else {
                        player.sendMessage(ChatColor.RED + "Hub has not been set for this server");
                    }
                    return true;
                default:
                    return help(player);
            }
        } else {
            player.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
            return true;
        }
    }

    // ===== Homes (shared per world family) =====

    // Maps a dimension to its world family, so nether/end share the overworld's home.
    String worldGroup(String worldName) {
        if (worldName.endsWith("_nether")) return worldName.substring(0, worldName.length() - "_nether".length());
        if (worldName.endsWith("_the_end")) return worldName.substring(0, worldName.length() - "_the_end".length());
        if (worldName.endsWith("_end")) return worldName.substring(0, worldName.length() - "_end".length());
        return worldName;
    }

    /**
     * Lets any player use /home with no toggle check. Homes are stored in the config under the
     * player's UUID and world group, so they survive restarts.
     */
    boolean home(Player player, String[] args) {
        // one home per world family, nether/end share the overworld's
        String homeKey = "homes." + player.getUniqueId().toString() + "." + worldGroup(player.getWorld().getName());
        // home command
        if (args.length == 0) {
            if (this.config.contains(homeKey)) {
                if (onCooldown(player, this.homeCooldowns, "home")) return true;
                player.teleport((Location) this.config.get(homeKey));
                startCooldown(player, this.homeCooldowns, "home", "home");
                player.sendMessage(ChatColor.GOLD + "Teleported to home");
            } else {
                player.sendMessage(ChatColor.RED + "You have not set a home in this world. Use \"/home set\"");
            }
            return true;
        }
        // home command has args
        switch (args[0].toLowerCase()) {
            case "set":
                // Overwrites any earlier home in the same world group, since there is one key per
                // player and group.
                this.config.set(homeKey, player.getLocation());
                this.saveConfig();
                player.sendMessage(ChatColor.GOLD + "Home for this world has been " + ChatColor.RED + "set");
                return true;
            case "remove":
                if (this.config.contains(homeKey)) {
                    this.config.set(homeKey, null);
                    this.saveConfig();
                    player.sendMessage(ChatColor.GOLD + "Home for this world has been " + ChatColor.RED + "removed");
                } else {
                    player.sendMessage(ChatColor.RED + "You have not set a home in this world");
                }
                return true;
            default:
                player.sendMessage(ChatColor.GOLD + "/home " + ChatColor.WHITE + "<" + ChatColor.RED + "set" + ChatColor.WHITE + ":" + ChatColor.RED + "remove" + ChatColor.WHITE + ">");
                return true;
        }
    }

    boolean back(Player player) {
        // A null backCommand value would throw here. onEnable adds the key, so it is present after
        // startup.
        if (this.config.getString("backCommand").equalsIgnoreCase("disable")) {
            if (player.isOp()) {
                player.sendMessage(ChatColor.RED + "Back command is disabled. Enable in config under \"backCommand\"");
            } else {
                player.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
            }
            return true;
        }
        UUID playerId = player.getUniqueId();
        // no death point or not in same world as death point
        if (this.deathLocations.containsKey(playerId)) {
            Location deathLocation = this.deathLocations.get(playerId);
            // Death points only work in the exact same world. A death in world_nether cannot be
            // reached from world, and a point whose world is null is refused as well.
            if (deathLocation.getWorld() == null || !deathLocation.getWorld().getName().equals(player.getWorld().getName())) {
                player.sendMessage(ChatColor.RED + "Your death point is in another world");
                return true;
            }
            player.teleport(deathLocation);
            // Removed only after the teleport, so a refused attempt keeps the point for later.
            this.deathLocations.remove(playerId);
            player.sendMessage(ChatColor.GOLD + "Teleported to your last death point");
        } else {
            player.sendMessage(ChatColor.RED + "No death point found. You can only use /back once per death");
        }
        return true;
    }

    /**
     * Always records the current time, even when the cooldown is disabled. The reminder is
     * scheduled only for a positive duration. Example: 5 minutes is 5 × 60 × 20 = 6000 ticks. The
     * player is looked up again when the reminder runs, in case they went offline.
     */
    void startCooldown(Player player, HashMap<String, Long> cooldownMap, String type, String commandName) {
        UUID playerId = player.getUniqueId();
        String key = cooldownKey(player);
        cooldownMap.put(key, System.currentTimeMillis());
        int minutes = effectiveCooldown(player, type);
        if (minutes <= 0) return;
        this.getServer().getScheduler().runTaskLater(this, new Runnable() {
            @Override
            public void run() {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null) {
                    player.sendMessage(ChatColor.GREEN + "Your " + commandName + " cooldown has reset");
                }
            }
        }, minutes * 60L * 20L);
    }

    // keyed per player per world family
    String cooldownKey(Player player) {
        // For a player in world_the_end this gives "<uuid>|world", the same key as in world. One
        // timer therefore covers all dimensions of a world group.
        return player.getUniqueId().toString() + "|" + worldGroup(player.getWorld().getName());
    }

    /**
     * The duration is read at check time, not stored with the timestamp. A later config change
     * therefore lengthens or shortens waits already in progress. A player with no entry is never
     * on cooldown.
     */
    boolean onCooldown(Player player, HashMap<String, Long> cooldownMap, String type) {
        int minutes = effectiveCooldown(player, type);
        if (minutes <= 0) return false;
        String key = cooldownKey(player);
        long cooldownMillis = minutes * 60L * 1000;
        if (cooldownMap.containsKey(key)) {
            long elapsed = System.currentTimeMillis() - cooldownMap.get(key);
            if (elapsed < cooldownMillis) {
                // Example: a 5 minute cooldown is 300000 ms. With 70000 ms elapsed, 230000 ms
                // remain. Integer division gives 230 seconds, shown as "3m 50s", with any part of
                // a second dropped.
                long remaining = (cooldownMillis - elapsed) / 1000;
                player.sendMessage(ChatColor.RED + "You must wait " + (remaining / 60) + "m " + (remaining % 60) + "s before using that again");
                return true;
            }
        }
        return false;
    }

}
