package sb.serverbenchmark.models;

/**
 * Immutable record containing server benchmark results and metrics.
 * Represents the complete output of a server performance benchmark.
 */
public class BenchmarkResult {
    private final SystemMetrics metrics;
    private final PerformanceProfile profile;
    private final long duration;

    /**
     * Stores the given references as is: metrics and profile are not copied, and null is not
     * rejected.
     */
    public BenchmarkResult(SystemMetrics metrics, PerformanceProfile profile, long duration) {
        this.metrics = metrics;
        this.profile = profile;
        this.duration = duration;
    }

    public SystemMetrics getMetrics() {
        return metrics;
    }

    public PerformanceProfile getProfile() {
        return profile;
    }

    public long getDuration() {
        return duration;
    }
}
