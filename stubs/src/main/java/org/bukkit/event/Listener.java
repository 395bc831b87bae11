// Stand-in for the Bukkit API (none is served here): a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
