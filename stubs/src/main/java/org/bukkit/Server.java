package org.bukkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server: one world named "world" with nothing loaded, no players online
 * and room for 20. It loads a plug-in from its plugin.yml and hands command lines to the commands
 * that plug-in declares.
 */
public class Server {
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = List.of(new World());
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public List<Player> getOnlinePlayers() {
        return List.of();
    }

    public int getMaxPlayers() {
        return 20;
    }

    public String getVersion() {
        return "Bukkit stand-in 1.0";
    }

    public String getBukkitVersion() {
        return "1.0-stand-in";
    }

    /**
     * Reads plugin.yml through the loader, creates its main class with the data folder
     * pluginsFolder/name and registers its commands under their names and aliases. The plug-in is
     * not enabled yet.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder)
            throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new FileNotFoundException("plugin.yml");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();

        Map<String, PluginCommand> declared = new HashMap<>();
        Map<String, Map<String, Object>> entries =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        entries.forEach((label, entry) -> {
            PluginCommand command = new PluginCommand(plugin);
            declared.put(label, command);
            commands.put(label.toLowerCase(), command);
            if (entry != null && entry.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
            }
        });
        plugin.init(this, name, new File(pluginsFolder, name), declared);
        return plugin;
    }

    /**
     * Runs a command line, with or without a leading '/'; the first word names the command and
     * the rest, split at spaces, are its arguments. A word no enabled plug-in declares is answered
     * with an error.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = find(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The suggestions for the last word of a partly typed command line.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = find(words[0]);
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand find(String label) {
        PluginCommand command = commands.get(label.toLowerCase());
        return command != null && command.getPlugin().isEnabled() ? command : null;
    }
}
