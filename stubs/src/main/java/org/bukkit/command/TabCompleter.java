package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the Bukkit server: suggests the last argument of a partly typed command.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
