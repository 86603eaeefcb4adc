/*
 * Typed getters over the plugin's FileConfiguration, each with a default that is used when the key
 * is missing. Values are looked up on every call, so after reload swaps in the newly read
 * configuration, each getter reflects the file. The default performance weights sum to 1.0 (0.35 +
 * 0.25 + 0.20 + 0.10 + 0.10), but configured weights are not checked.
 */
package sb.serverbenchmark.services;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class ConfigurationService {

    private final Plugin plugin;
    private FileConfiguration config;

    public ConfigurationService(Plugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public long getSampleMs() {
        // Clamped to the range 250–5000 ms. For example, 100 becomes 250, 10000 becomes 5000, and
        // a missing key gives 1000.
        return Math.max(250L, Math.min(config.getLong("benchmark.sample-ms", 1000L), 5000L));
    }

    public boolean isDetailedByDefault() {
        return config.getBoolean("benchmark.detailed-by-default", false);
    }

    public int getCacheDuration() {
        // Seconds, not clamped; CacheService multiplies this value by 1000.
        return config.getInt("benchmark.cache-duration", 300);
    }

    public double getTpsWeight() {
        return config.getDouble("performance.tps-weight", 0.35);
    }

    public double getCpuWeight() {
        return config.getDouble("performance.cpu-weight", 0.25);
    }

    public double getMemoryWeight() {
        return config.getDouble("performance.memory-weight", 0.20);
    }

    public double getDiskWeight() {
        return config.getDouble("performance.disk-weight", 0.10);
    }

    public double getJvmWeight() {
        return config.getDouble("performance.jvm-weight", 0.10);
    }

    /**
     * For TPS, critical sits below warning because a lower TPS is worse, while for CPU and memory
     * critical sits above warning. Nothing enforces either order.
     */
    public double getCriticalTps() {
        return config.getDouble("thresholds.critical-tps", 14.0);
    }

    public double getWarningTps() {
        return config.getDouble("thresholds.warning-tps", 18.0);
    }

    public double getCriticalCpu() {
        return config.getDouble("thresholds.critical-cpu", 90.0);
    }

    public double getWarningCpu() {
        return config.getDouble("thresholds.warning-cpu", 70.0);
    }

    public double getCriticalMemory() {
        return config.getDouble("thresholds.critical-memory", 90.0);
    }

    public double getWarningMemory() {
        return config.getDouble("thresholds.warning-memory", 75.0);
    }

    public boolean useColors() {
        return config.getBoolean("messages.use-colors", true);
    }

    /**
     * reloadConfig rereads the file and getConfig then returns the new object, so the field has to
     * be replaced. The cache keeps its old duration until BenchmarkService.applyConfig is called.
     */
    public void reload() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }
}
