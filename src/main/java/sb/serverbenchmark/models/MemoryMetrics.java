/*
 * Carries one snapshot's memory figures through the same builder pattern. builder() hands out an
 * empty Builder, chained setters each store one figure and return that Builder, and build() copies
 * every figure into a new MemoryMetrics. Figures left unset read back as 0. Nothing here derives
 * one figure from another, so usedMemory and usagePercentage are stored as passed in, and a caller
 * that sets total and available memory must also set used memory and the percentage itself.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record of the machine's memory and swap, in bytes.
 */
public class MemoryMetrics {
    private final long totalMemory;
    private final long availableMemory;
    private final long usedMemory;
    /**
     * Kept as whatever the caller passed; nothing ties it to usedMemory and totalMemory or bounds
     * its range.
     */
    private final double usagePercentage;
    private final long virtualMemoryTotal;
    private final long virtualMemoryUsed;
    private final long swapTotal;
    private final long swapUsed;
    private final long pageSize;

    /**
     * Private, so Builder.build() is the only way in; it copies all nine builder fields once.
     */
    private MemoryMetrics(Builder builder) {
        this.totalMemory = builder.totalMemory;
        this.availableMemory = builder.availableMemory;
        this.usedMemory = builder.usedMemory;
        this.usagePercentage = builder.usagePercentage;
        this.virtualMemoryTotal = builder.virtualMemoryTotal;
        this.virtualMemoryUsed = builder.virtualMemoryUsed;
        this.swapTotal = builder.swapTotal;
        this.swapUsed = builder.swapUsed;
        this.pageSize = builder.pageSize;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public double getUsagePercentage() {
        return usagePercentage;
    }

    public long getSwapTotal() {
        return swapTotal;
    }

    public long getSwapUsed() {
        return swapUsed;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every figure starts at 0 until its setter is called.
     */
    public static class Builder {
        private long totalMemory;
        private long availableMemory;
        private long usedMemory;
        private double usagePercentage;
        private long virtualMemoryTotal;
        private long virtualMemoryUsed;
        private long swapTotal;
        private long swapUsed;
        private long pageSize;

        public Builder totalMemory(long totalMemory) {
            this.totalMemory = totalMemory;
            return this;
        }

        public Builder availableMemory(long availableMemory) {
            this.availableMemory = availableMemory;
            return this;
        }

        public Builder usedMemory(long usedMemory) {
            this.usedMemory = usedMemory;
            return this;
        }

        public Builder usagePercentage(double usagePercentage) {
            this.usagePercentage = usagePercentage;
            return this;
        }

        public Builder virtualMemoryTotal(long virtualMemoryTotal) {
            this.virtualMemoryTotal = virtualMemoryTotal;
            return this;
        }

        public Builder virtualMemoryUsed(long virtualMemoryUsed) {
            this.virtualMemoryUsed = virtualMemoryUsed;
            return this;
        }

        public Builder swapTotal(long swapTotal) {
            this.swapTotal = swapTotal;
            return this;
        }

        public Builder swapUsed(long swapUsed) {
            this.swapUsed = swapUsed;
            return this;
        }

        public Builder pageSize(long pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Each call makes a new record from the builder's current values, so the builder can be
         * changed and built again without touching records already built.
         */
        public MemoryMetrics build() {
            return new MemoryMetrics(this);
        }
    }
}
