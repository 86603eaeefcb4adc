package org.bukkit.command;

/**
 * Stand-in for the Bukkit server: runs a command; label is the name or alias that was typed.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
