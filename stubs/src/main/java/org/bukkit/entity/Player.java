package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit server: a player, who can also run commands.
 */
public interface Player extends Entity, CommandSender {

    UUID getUniqueId();
}
