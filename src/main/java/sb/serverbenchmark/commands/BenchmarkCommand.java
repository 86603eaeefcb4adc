/*
 * Handles the benchmark command by checking the base permission and then dispatching on the first
 * argument, case-insensitively, to run a benchmark, export the sender's cached result, clear that
 * cache, reload config or show help. With no argument it runs using the configured default detail
 * level. Results are keyed per player UUID, and every non-player sender shares one key. Benchmark
 * and export work comes back as futures from the service, and their outcomes are delivered on the
 * main server thread. onCommand always returns true, so Bukkit never prints the usage text.
 */
package sb.serverbenchmark.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.services.BenchmarkService;
import sb.serverbenchmark.services.ConfigurationService;
import sb.serverbenchmark.utils.MessageFormatter;

public class BenchmarkCommand implements CommandExecutor, TabCompleter {
    // Fixed key for the console sender, so all console runs share one cache entry.
    private static final UUID CONSOLE_ID = new UUID(0, 0);

    /**
     * Only these names are suggested; the aliases full and reset are accepted by onCommand but
     * never offered.
     */
    private static final List<String> SUBCOMMANDS =
            Arrays.asList("detailed", "export", "clear", "reload", "help");

    private final Plugin plugin;
    private final BenchmarkService service;
    private final MessageFormatter formatter;
    private final ConfigurationService config;

    public BenchmarkCommand(Plugin plugin, BenchmarkService service,
                            MessageFormatter formatter, ConfigurationService config) {
        this.plugin = plugin;
        this.service = service;
        this.formatter = formatter;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("serverbenchmark.use")) {
            sender.sendMessage(formatter.error("No permission"));
            return true;
        }

        if (args.length == 0) {
            run(sender, config.isDetailedByDefault());
            return true;
        }

        // Locale.ROOT keeps the lower-casing independent of the server locale, so under a Turkish
        // default locale DETAILED still matches detailed.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "detailed", "full" -> run(sender, true);
            case "export" -> export(sender, args.length > 1 ? args[1] : null);
            case "clear", "reset" -> {
                service.clearCache(senderId(sender));
                formatter.sendInfo(sender, "Cached result cleared");
            }
            case "reload" -> {
                // Reload needs this permission in addition to serverbenchmark.use, which was
                // checked above.
                if (!sender.hasPermission("serverbenchmark.reload")) {
                    sender.sendMessage(formatter.error("No permission"));
                    return true;
                }
                config.reload();
                service.applyConfig();
                formatter.sendInfo(sender, "Config reloaded");
            }
            case "help" -> formatter.sendHelp(sender);
            default -> sender.sendMessage(formatter.error("Unknown subcommand, try /benchmark help"));
        }
        return true;
    }

    /**
     * Refuses a second concurrent run for the same sender key, and sends the progress notice only
     * when no cached result exists for that key.
     */
    private void run(CommandSender sender, boolean detailed) {
        UUID id = senderId(sender);
        if (service.isRunning(id)) {
            formatter.sendInfo(sender, "Benchmark already running");
            return;
        }
        if (service.getCached(id) == null) {
            formatter.sendInfo(sender, "Benchmarking, this takes a moment...");
        }

        // Complete asynchronously; deliver the outcome on the main thread.
        service.performBenchmark(sender, id).whenComplete((result, error) -> {
            // The future may complete on another thread after the plugin is disabled, and
            // scheduling a task for a disabled plugin throws, so the callback returns early;
            // messages are then sent from the main thread through runTask.
            if (!plugin.isEnabled()) return;
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (error != null) {
                    formatter.sendError(sender, "Benchmark failed, check console");
                } else {
                    formatter.displayBenchmarkResult(sender, result, detailed);
                }
            });
        });
    }

    /**
     * Export has its own permission and works only on the cached result. The name defaults to
     * bench- followed by the current epoch milliseconds. Characters other than letters, digits,
     * dot, underscore and hyphen become underscores, and .json is appended unless the name already
     * ends with it in any case. For example, my run/1 becomes my_run_1.json.
     */
    private void export(CommandSender sender, String name) {
        if (!sender.hasPermission("serverbenchmark.export")) {
            sender.sendMessage(formatter.error("No permission"));
            return;
        }
        BenchmarkResult result = service.getCached(senderId(sender));
        if (result == null) {
            formatter.sendError(sender, "No recent result, run /benchmark first");
            return;
        }

        String base = (name == null || name.isEmpty()) ? "bench-" + System.currentTimeMillis() : name;
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        String fileName = base.toLowerCase().endsWith(".json") ? base : base + ".json";

        service.export(result, fileName).whenComplete((path, error) -> {
            if (!plugin.isEnabled()) return;
            // On failure whenComplete passes a null path, so the message is built only on success
            // and shows just the file name under the data folder's exports directory.
            String msg = error != null ? null
                    : "Saved to " + plugin.getDataFolder().getName() + "/exports/" + path.getFileName();
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (error != null) {
                    formatter.sendError(sender, "Export failed, check console");
                    plugin.getLogger().log(Level.SEVERE, "Export failed", error);
                } else {
                    formatter.sendInfo(sender, msg);
                }
            });
        });
    }

    /**
     * Consoles, command blocks and any other non-player sender all map to the shared console key.
     */
    private UUID senderId(CommandSender sender) {
        return sender instanceof Player ? ((Player) sender).getUniqueId() : CONSOLE_ID;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, by prefix match against its lower-cased form; for
        // later arguments the empty list means nothing is suggested.
        if (args.length == 1) {
            return SUBCOMMANDS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
