/*
 * Runs a benchmark for an id: a still-fresh cached result is returned at once; otherwise server
 * metrics are read on the calling thread and CPU, memory, disk and JVM metrics are gathered in
 * parallel on a four-thread daemon pool. The results are then combined into a SystemMetrics,
 * scored by PerformanceAnalyzer, timed and cached. The running set marks an id from the start of a
 * run until its future completes, whether it succeeds or fails. Export writes a result as indented
 * JSON on the same pool. shutdown stops the cache cleanup and the pool, and any later call that
 * submits to the pool is rejected by it.
 */
package sb.serverbenchmark.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;
import sb.serverbenchmark.utils.JsonExport;
import sb.serverbenchmark.utils.MessageFormatter;

public class BenchmarkService {

    private final Plugin plugin;
    private final MetricsCollector collector;
    private final MessageFormatter formatter;
    private final ConfigurationService config;
    private final ExecutorService executor;
    private final CacheService cache;
    /**
     * Concurrent set because ids are added on the calling thread but removed in whenComplete,
     * which may run on a pool thread.
     */
    private final Set<UUID> running = ConcurrentHashMap.newKeySet();

    public BenchmarkService(Plugin plugin, MetricsCollector collector, MessageFormatter formatter, ConfigurationService config) {
        this.plugin = plugin;
        this.collector = collector;
        this.formatter = formatter;
        this.config = config;

        AtomicInteger id = new AtomicInteger();
        // Four threads let the four collectors run at once, so the two that sleep for a sample
        // window overlap. Exports share this pool and wait for a free thread while a benchmark
        // holds all four. Threads are named Benchmark-1, Benchmark-2 and so on, and are daemons so
        // they do not keep the JVM alive.
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "Benchmark-" + id.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        // The duration is in seconds; CacheService converts it to milliseconds.
        this.cache = new CacheService(config.getCacheDuration());
    }

    public boolean isRunning(UUID id) {
        return running.contains(id);
    }

    public BenchmarkResult getCached(UUID id) {
        return cache.get(id);
    }

    public CompletableFuture<BenchmarkResult> performBenchmark(CommandSender sender, UUID id) {
        BenchmarkResult cached = cache.get(id);
        if (cached != null) {
            formatter.sendInfo(sender, "Showing cached result, run /benchmark clear to re-test");
            return CompletableFuture.completedFuture(cached);
        }

        // Added before any collection starts, so isRunning is true for the whole run, including
        // the synchronous server step.
        running.add(id);
        long start = System.currentTimeMillis();

        // Read on the calling thread rather than the pool, because it reads worlds, chunks and
        // entities through the Bukkit API.
        ServerMetrics serverMetrics = collector.collectServerMetrics();

        // CPU and disk each sleep for the configured sample time, so running them in parallel
        // keeps a run at about one window (1000 ms by default) instead of two.
        CompletableFuture<CPUMetrics> cpu = CompletableFuture.supplyAsync(collector::collectCPUMetrics, executor);
        CompletableFuture<MemoryMetrics> mem = CompletableFuture.supplyAsync(collector::collectMemoryMetrics, executor);
        CompletableFuture<List<DiskMetrics>> disk = CompletableFuture.supplyAsync(collector::collectDiskMetrics, executor);
        CompletableFuture<JVMMetrics> jvm = CompletableFuture.supplyAsync(collector::collectJVMMetrics, executor);

        // allOf completes only when all four finish, so the joins inside thenApply do not block.
        // If any collector throws, thenApply is skipped and the returned future fails with a
        // CompletionException.
        return CompletableFuture
                .allOf(cpu, mem, disk, jvm)
                .thenApply(v -> {
                    SystemMetrics metrics = SystemMetrics.builder()
                            .serverMetrics(serverMetrics)
                            .cpuMetrics(cpu.join())
                            .memoryMetrics(mem.join())
                            .diskMetrics(disk.join())
                            .jvmMetrics(jvm.join())
                            .build();

                    // A new analyzer is created for each run, so weights and thresholds changed by
                    // a config reload apply to the next run.
                    PerformanceProfile profile = new PerformanceAnalyzer(config).analyze(metrics);

                    // Elapsed time in milliseconds, measured from before the server metrics were
                    // read until after the analysis finished.
                    BenchmarkResult result = new BenchmarkResult(metrics, profile, System.currentTimeMillis() - start);
                    cache.store(id, result);
                    return result;
                })
                .whenComplete((r, e) -> {
                    // Runs on both success and failure, so the id never stays marked after its
                    // future ends. The exception is logged here and also stays on the returned
                    // future for the caller.
                    running.remove(id);
                    if (e != null) plugin.getLogger().log(Level.SEVERE, "Benchmark failed", e);
                });
    }

    /**
     * The file name is resolved inside the exports folder, which is created if it does not exist.
     * Files.writeString creates the file or truncates an existing one, and the JSON is indented by
     * 2 spaces. An IOException is wrapped in a CompletionException, so the future fails with it as
     * the cause.
     */
    public CompletableFuture<Path> export(BenchmarkResult result, String fileName) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                Path dir = plugin.getDataFolder().toPath().resolve("exports");
                Files.createDirectories(dir);
                Path file = dir.resolve(fileName);
                Files.writeString(file, JsonExport.toJson(result).toString(2));
                return file;
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    public void clearCache(UUID id) {
        cache.invalidate(id);
    }

    /**
     * Expiry is checked against the current duration at read time, so the new value applies to
     * entries that are already cached as well.
     */
    public void applyConfig() {
        cache.setDuration(config.getCacheDuration());
    }

    /**
     * Stops the cache first, then waits up to 5 seconds for pool tasks to finish before
     * interrupting them. If the wait itself is interrupted, the thread's interrupt flag is set
     * again after forcing shutdown.
     */
    public void shutdown() {
        cache.shutdown();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) executor.shutdownNow();
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
