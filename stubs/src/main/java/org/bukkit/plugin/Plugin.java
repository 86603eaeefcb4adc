package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for the Bukkit server: a loaded plug-in, as other code sees it.
 */
public interface Plugin {

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();

    FileConfiguration getConfig();

    void reloadConfig();
}
