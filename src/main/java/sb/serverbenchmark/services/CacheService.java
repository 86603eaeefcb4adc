/*
 * Keeps one BenchmarkResult per UUID together with the time it was stored. An entry counts as
 * expired once more than the current duration has passed since then. Every read checks this, so an
 * expired entry is hidden at once, and a daemon thread removes expired entries from the map every
 * 60 seconds, starting 60 seconds after construction. shutdown stops that thread.
 */
package sb.serverbenchmark.services;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sb.serverbenchmark.models.BenchmarkResult;

public class CacheService {

    private final Map<UUID, CachedResult> cache = new ConcurrentHashMap<>();
    private final ScheduledExecutorService cleanup;
    /**
     * Held in milliseconds and volatile, because setDuration writes it while get and the cleanup
     * thread read it on other threads.
     */
    private volatile long duration;

    public CacheService(long durationSeconds) {
        // Converts seconds to milliseconds, for example 300 becomes 300000. With 0, an entry
        // expires once a single millisecond has passed; with a negative value, every entry is
        // already expired.
        this.duration = durationSeconds * 1000L;
        this.cleanup = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("Cache-Cleanup");
            t.setDaemon(true);
            return t;
        });
        cleanup.scheduleAtFixedRate(this::clean, 60, 60, TimeUnit.SECONDS);
    }

    public void setDuration(long durationSeconds) {
        this.duration = durationSeconds * 1000L;
    }

    public void store(UUID id, BenchmarkResult result) {
        // Replaces any earlier entry for the same id and starts its age again from now.
        cache.put(id, new CachedResult(result, System.currentTimeMillis()));
    }

    public BenchmarkResult get(UUID id) {
        CachedResult cached = cache.get(id);
        // An expired entry is left in the map here and removed only by the next clean.
        if (cached == null || cached.expired(duration)) return null;
        return cached.result;
    }

    public void invalidate(UUID id) {
        cache.remove(id);
    }

    public void invalidateAll() {
        cache.clear();
    }

    private void clean() {
        cache.entrySet().removeIf(e -> e.getValue().expired(duration));
    }

    public void shutdown() {
        cleanup.shutdown();
        try {
            if (!cleanup.awaitTermination(5, TimeUnit.SECONDS)) cleanup.shutdownNow();
        } catch (InterruptedException e) {
            cleanup.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private static class CachedResult {
        final BenchmarkResult result;
        final long time;

        CachedResult(BenchmarkResult result, long time) {
            this.result = result;
            this.time = time;
        }

        /**
         * The comparison is strict, so an entry stored at 1000 with a duration of 300000 is still
         * valid at 301000 and expires at 301001.
         */
        boolean expired(long duration) {
            return System.currentTimeMillis() - time > duration;
        }
    }
}
