package org.bukkit.command;

/**
 * Stand-in for the Bukkit server: a command that can be run from chat or the console.
 */
public abstract class Command {
}
