/*
 * Holds one snapshot of JVM runtime figures: memory amounts, heap and non-heap usage, thread
 * counts, garbage collection totals, uptime and processor count. Instances are created only
 * through the nested Builder, whose chained setters each store one value; build then copies all of
 * them into final fields. The class does not derive, convert or cross-check any value, so how the
 * figures relate to one another depends entirely on the caller that fills the builder.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record containing Java Virtual Machine metrics.
 * Tracks memory usage, garbage collection, threads, and JVM state.
 */
public class JVMMetrics {
    /**
     * Like every field here, zero when its builder setter was never called.
     */
    private final long maxMemory;
    private final long totalMemory;
    private final long freeMemory;
    /**
     * Stored as given rather than derived from total and free memory, so the three may disagree if
     * the caller reads them at different moments.
     */
    private final long usedMemory;
    /**
     * The heap figures form a second, independent set beside the max, total and free trio; nothing
     * here ties the two sets together.
     */
    private final long heapMemoryUsed;
    private final long heapMemoryMax;
    /**
     * There is no matching non-heap maximum; only the used amount is kept.
     */
    private final long nonHeapMemoryUsed;
    /**
     * Current and peak thread counts are ints, while the total number of threads started is a
     * long, as the builder's setter types show.
     */
    private final int threadCount;
    private final int peakThreadCount;
    private final long totalStartedThreads;
    /**
     * Collection count and time are single totals as supplied; any summing across several
     * collectors has to happen before they reach the builder.
     */
    private final long gcCount;
    private final long gcTime;
    /**
     * Stored with whatever unit the caller uses; this class does no conversion.
     */
    private final long uptime;
    /**
     * An int set independently of the CPU metrics' core counts.
     */
    private final int availableProcessors;

    /**
     * Private, so only the builder creates instances. It copies the builder's values at this
     * moment, so later reuse of that builder leaves this object unchanged.
     */
    private JVMMetrics(Builder builder) {
        this.maxMemory = builder.maxMemory;
        this.totalMemory = builder.totalMemory;
        this.freeMemory = builder.freeMemory;
        this.usedMemory = builder.usedMemory;
        this.heapMemoryUsed = builder.heapMemoryUsed;
        this.heapMemoryMax = builder.heapMemoryMax;
        this.nonHeapMemoryUsed = builder.nonHeapMemoryUsed;
        this.threadCount = builder.threadCount;
        this.peakThreadCount = builder.peakThreadCount;
        this.totalStartedThreads = builder.totalStartedThreads;
        this.gcCount = builder.gcCount;
        this.gcTime = builder.gcTime;
        this.uptime = builder.uptime;
        this.availableProcessors = builder.availableProcessors;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public long getHeapMemoryUsed() {
        return heapMemoryUsed;
    }

    public long getHeapMemoryMax() {
        return heapMemoryMax;
    }

    public long getNonHeapMemoryUsed() {
        return nonHeapMemoryUsed;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getPeakThreadCount() {
        return peakThreadCount;
    }

    public long getTotalStartedThreads() {
        return totalStartedThreads;
    }

    public long getGcCount() {
        return gcCount;
    }

    public long getGcTime() {
        return gcTime;
    }

    public long getUptime() {
        return uptime;
    }

    public int getAvailableProcessors() {
        return availableProcessors;
    }

    /**
     * Each call returns a fresh builder with every field at zero.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable and unsynchronized, so a single builder should be filled by only one thread.
     */
    public static class Builder {
        private long maxMemory;
        private long totalMemory;
        private long freeMemory;
        private long usedMemory;
        private long heapMemoryUsed;
        private long heapMemoryMax;
        private long nonHeapMemoryUsed;
        private int threadCount;
        private int peakThreadCount;
        private long totalStartedThreads;
        private long gcCount;
        private long gcTime;
        private long uptime;
        private int availableProcessors;

        public Builder maxMemory(long maxMemory) {
            this.maxMemory = maxMemory;
            return this;
        }

        public Builder totalMemory(long totalMemory) {
            this.totalMemory = totalMemory;
            return this;
        }

        public Builder freeMemory(long freeMemory) {
            this.freeMemory = freeMemory;
            return this;
        }

        public Builder usedMemory(long usedMemory) {
            this.usedMemory = usedMemory;
            return this;
        }

        public Builder heapMemoryUsed(long heapMemoryUsed) {
            this.heapMemoryUsed = heapMemoryUsed;
            return this;
        }

        public Builder heapMemoryMax(long heapMemoryMax) {
            this.heapMemoryMax = heapMemoryMax;
            return this;
        }

        public Builder nonHeapMemoryUsed(long nonHeapMemoryUsed) {
            this.nonHeapMemoryUsed = nonHeapMemoryUsed;
            return this;
        }

        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder peakThreadCount(int peakThreadCount) {
            this.peakThreadCount = peakThreadCount;
            return this;
        }

        public Builder totalStartedThreads(long totalStartedThreads) {
            this.totalStartedThreads = totalStartedThreads;
            return this;
        }

        public Builder gcCount(long gcCount) {
            this.gcCount = gcCount;
            return this;
        }

        public Builder gcTime(long gcTime) {
            this.gcTime = gcTime;
            return this;
        }

        public Builder uptime(long uptime) {
            this.uptime = uptime;
            return this;
        }

        public Builder availableProcessors(int availableProcessors) {
            this.availableProcessors = availableProcessors;
            return this;
        }

        /**
         * May be called more than once; each call returns a new, independent instance with the
         * builder's current values.
         */
        public JVMMetrics build() {
            return new JVMMetrics(this);
        }
    }
}
