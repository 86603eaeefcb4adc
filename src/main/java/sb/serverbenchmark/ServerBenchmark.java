/*
 * Bukkit plugin entry point that, on enable, writes the default config and then builds the
 * configuration service, message formatter and benchmark service in that order, because each later
 * object is constructed from the earlier ones. One command object is registered as both executor
 * and tab completer for the benchmark command. A static reference to the plugin is set on enable
 * and cleared on disable. Any exception during setup is logged, and the plugin then disables
 * itself.
 */
package sb.serverbenchmark;

import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import sb.serverbenchmark.commands.BenchmarkCommand;
import sb.serverbenchmark.services.BenchmarkService;
import sb.serverbenchmark.services.ConfigurationService;
import sb.serverbenchmark.services.MetricsCollector;
import sb.serverbenchmark.utils.MessageFormatter;

public class ServerBenchmark extends JavaPlugin {
    private static ServerBenchmark instance;
    private BenchmarkService benchmarkService;
    private ConfigurationService configService;
    private MessageFormatter messageFormatter;

    @Override
    public void onEnable() {
        instance = this;

        try {
            // Writes the bundled config only when no config file exists yet, so an edited config
            // is kept.
            saveDefaultConfig();

            configService = new ConfigurationService(this);
            messageFormatter = new MessageFormatter(configService);
            benchmarkService = new BenchmarkService(this, new MetricsCollector(configService),
                    messageFormatter, configService);

            BenchmarkCommand benchmarkCommand = new BenchmarkCommand(this, benchmarkService,
                    messageFormatter, configService);
            // getCommand returns null when the command is not declared in the plugin descriptor;
            // requireNonNull turns that into an exception, which the catch below handles by
            // disabling the plugin.
            PluginCommand command = Objects.requireNonNull(getCommand("benchmark"));
            command.setExecutor(benchmarkCommand);
            command.setTabCompleter(benchmarkCommand);

            getLogger().info("ServerBenchmark enabled");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to initialize", e);
            // Disabling calls onDisable, where benchmarkService may still be null if setup failed
            // before it was built.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        if (benchmarkService != null) {
            benchmarkService.shutdown();
        }
        // Cleared so that getInstance returns null once the plugin is disabled.
        instance = null;
        getLogger().info("ServerBenchmark disabled");
    }

    public static ServerBenchmark getInstance() { return instance; }
    public BenchmarkService getBenchmarkService() { return benchmarkService; }
    public MessageFormatter getMessageFormatter() { return messageFormatter; }
}
