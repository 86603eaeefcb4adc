package org.bukkit.entity;

/**
 * Stand-in for the Bukkit server: a thing in a world. The stand-in runs no game, so no world
 * holds one.
 */
public interface Entity {
}
