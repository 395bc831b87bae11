/*
 * Listens for player deaths, respawns and joins, reading settings from the shared config on main.
 * When the backCommand setting is not "disable", deaths record each player's location in
 * main.deathLocations by UUID, and respawns remind the player of /back if one was stored. The
 * onRespawn and onJoin settings choose between leaving the server's default, the stored hubWorld
 * location, or a location stored under the player's current world name.
 */
package talnevo;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class Events implements Listener {

	Main main;
	
	public Events(Main main) {
		this.main = main;
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent event) {
		if (main.config.getString("backCommand").equalsIgnoreCase("disable")) {
			return;
		}
		Player player = event.getEntity();
		// Replaces any earlier entry for this UUID, so only the latest death location is kept.
		main.deathLocations.put(player.getUniqueId(), player.getLocation());
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent event) {
		Player player = event.getPlayer();
		if (!main.config.getString("backCommand").equalsIgnoreCase("disable") && main.deathLocations.containsKey(player.getUniqueId())) {
			player.sendMessage(ChatColor.GOLD + "Type " + ChatColor.RED + "/back" + ChatColor.GOLD + " to return to your death point");
		}
		if (main.config.getString("onRespawn").equalsIgnoreCase("default")) {
			return;
		}
		// Matching is case-insensitive, so "HUB" selects the hub case; any other value leaves the
		// respawn location unchanged.
		switch (main.config.getString("onRespawn").toLowerCase()) {
			case "hub":
				if (main.config.contains("hubWorld")) {
					event.setRespawnLocation((Location) main.config.get("hubWorld"));
				}
				break;
			case "spawn":
				// The config key is the world name itself, so a player in world "survival" uses
				// the entry "survival"; if that key is missing, the respawn stays unchanged.
				if (main.config.contains(player.getWorld().getName())) {
					event.setRespawnLocation((Location) main.config.get(player.getWorld().getName()));
				}
				break;
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		if (main.config.getString("onJoin").equalsIgnoreCase("default")) {
			return;
		}
		Player player = event.getPlayer();
		// This is the same choice as on respawn, but the player is teleported straight after
		// joining rather than having a respawn point set.
		switch (main.config.getString("onJoin").toLowerCase()) {
			case "hub":
				if (main.config.contains("hubWorld")) {
					player.teleport((Location) main.config.get("hubWorld"));
				}
				break;
			case "spawn":
				if (main.config.contains(player.getWorld().getName())) {
					player.teleport((Location) main.config.get(player.getWorld().getName()));
				}
				break;
		}
	}
}
