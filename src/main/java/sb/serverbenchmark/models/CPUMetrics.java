/*
 * Holds one snapshot of processor figures: identity, core counts, current load, load averages,
 * clock frequencies and cumulative event counters. Instances can only be made through the nested
 * Builder. Its setters each store one value and return the builder so calls can be chained, and
 * build copies every value into final fields. The class does no conversion or validation, so each
 * value, along with its unit, is exactly what the caller passed in.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record containing CPU performance metrics.
 * Tracks processor characteristics, current load, and performance indicators.
 */
public class CPUMetrics {
    /**
     * Null if the builder's processorName setter was never called.
     */
    private final String processorName;
    /**
     * Like every numeric field here, zero when its setter was never called, so zero cannot be told
     * apart from unset.
     */
    private final int physicalCores;
    private final int logicalCores;
    /**
     * No range is enforced; the value is stored exactly as passed to the builder.
     */
    private final double currentLoad;
    private final double loadAverage1Min;
    private final double loadAverage5Min;
    private final double loadAverage15Min;
    /**
     * Both frequencies are stored as given, with no unit fixed or converted by this class.
     */
    private final long currentFrequency;
    private final long maxFrequency;
    /**
     * Context switches and interrupts are taken as totals from the caller; nothing here computes a
     * rate or a difference between snapshots.
     */
    private final long contextSwitches;
    private final long interrupts;

    /**
     * Private, so the builder is the only way to create an instance. Values are copied at this
     * moment, so later changes to the same builder do not affect the object already built.
     */
    private CPUMetrics(Builder builder) {
        this.processorName = builder.processorName;
        this.physicalCores = builder.physicalCores;
        this.logicalCores = builder.logicalCores;
        this.currentLoad = builder.currentLoad;
        this.loadAverage1Min = builder.loadAverage1Min;
        this.loadAverage5Min = builder.loadAverage5Min;
        this.loadAverage15Min = builder.loadAverage15Min;
        this.currentFrequency = builder.currentFrequency;
        this.maxFrequency = builder.maxFrequency;
        this.contextSwitches = builder.contextSwitches;
        this.interrupts = builder.interrupts;
    }

    public String getProcessorName() {
        return processorName;
    }

    public int getPhysicalCores() {
        return physicalCores;
    }

    public int getLogicalCores() {
        return logicalCores;
    }

    public double getCurrentLoad() {
        return currentLoad;
    }

    public double getLoadAverage1Min() {
        return loadAverage1Min;
    }

    public double getLoadAverage5Min() {
        return loadAverage5Min;
    }

    public double getLoadAverage15Min() {
        return loadAverage15Min;
    }

    public long getCurrentFrequency() {
        return currentFrequency;
    }

    public long getMaxFrequency() {
        return maxFrequency;
    }

    public long getContextSwitches() {
        return contextSwitches;
    }

    public long getInterrupts() {
        return interrupts;
    }

    /**
     * Each call returns a fresh builder with every field at its Java default.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Plain mutable fields with no synchronization, so a single builder should not be filled from
     * several threads at once.
     */
    public static class Builder {
        private String processorName;
        private int physicalCores;
        private int logicalCores;
        private double currentLoad;
        private double loadAverage1Min;
        private double loadAverage5Min;
        private double loadAverage15Min;
        private long currentFrequency;
        private long maxFrequency;
        private long contextSwitches;
        private long interrupts;

        public Builder processorName(String processorName) {
            this.processorName = processorName;
            return this;
        }

        public Builder physicalCores(int physicalCores) {
            this.physicalCores = physicalCores;
            return this;
        }

        public Builder logicalCores(int logicalCores) {
            this.logicalCores = logicalCores;
            return this;
        }

        public Builder currentLoad(double currentLoad) {
            this.currentLoad = currentLoad;
            return this;
        }

        public Builder loadAverage1Min(double loadAverage1Min) {
            this.loadAverage1Min = loadAverage1Min;
            return this;
        }

        public Builder loadAverage5Min(double loadAverage5Min) {
            this.loadAverage5Min = loadAverage5Min;
            return this;
        }

        public Builder loadAverage15Min(double loadAverage15Min) {
            this.loadAverage15Min = loadAverage15Min;
            return this;
        }

        public Builder currentFrequency(long currentFrequency) {
            this.currentFrequency = currentFrequency;
            return this;
        }

        public Builder maxFrequency(long maxFrequency) {
            this.maxFrequency = maxFrequency;
            return this;
        }

        public Builder contextSwitches(long contextSwitches) {
            this.contextSwitches = contextSwitches;
            return this;
        }

        public Builder interrupts(long interrupts) {
            this.interrupts = interrupts;
            return this;
        }

        /**
         * May be called repeatedly; each call yields a new, independent instance holding the
         * builder's current values.
         */
        public CPUMetrics build() {
            return new CPUMetrics(this);
        }
    }
}
