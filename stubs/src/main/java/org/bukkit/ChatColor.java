// Stand-in for the Bukkit API (none is served here): a colour's text is its § code.
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GRAY('7'), RED('c'), GREEN('a'), GOLD('6'), YELLOW('e'), WHITE('f'), ITALIC('o');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
