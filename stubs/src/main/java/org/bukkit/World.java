package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

/**
 * Stand-in for the Bukkit server: a world of a server that runs no game, so it has no chunks
 * loaded and no entities.
 */
public class World {

    public Chunk[] getLoadedChunks() {
        return new Chunk[0];
    }

    public List<Entity> getEntities() {
        return new ArrayList<>();
    }
}
