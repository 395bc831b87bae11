// Stand-in for the Bukkit API (none is served here): the plug-in the stand-in server creates, with its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private final Server server = Bukkit.getServer();
    private FileConfiguration config;

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return server.getPluginFolder();
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    // Re-reads config.yml; empty when the file is missing.
    public void reloadConfig() {
        config = new FileConfiguration();
        File file = new File(getDataFolder(), "config.yml");
        try {
            if (file.exists()) config.load(file);
        } catch (IOException e) {
            // A read error throws here; Bukkit logs it and keeps an empty config, and also adds
            // defaults from the jar's config.yml.
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            // Bukkit logs a failed save instead of throwing.
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }
}
