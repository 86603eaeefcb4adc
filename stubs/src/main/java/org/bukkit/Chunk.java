package org.bukkit;

/**
 * Stand-in for the Bukkit server: a loaded piece of a world. The stand-in runs no game, so none
 * is ever loaded.
 */
public interface Chunk {
}
