/*
 * Holds one disk's figures, filled in through a chained Builder. builder() gives a fresh Builder,
 * each setter stores one value and returns that same Builder, and build() copies the values set so
 * far into a new DiskMetrics. Any value never set stays at the Java default: 0 for the numbers and
 * null for name and model. The Builder keeps its values after build(), so calling build() again
 * yields a second, separate record with the same values.
 */
package sb.serverbenchmark.models;

/**
 * Immutable record of one disk: its size and counters in bytes, rates in bytes per second and
 * the share of the sample it was busy, in percent.
 */
public class DiskMetrics {
    private final String name;
    private final String model;
    private final long size;
    private final long readBytes;
    private final long writeBytes;
    private final double readRate;
    private final double writeRate;
    private final double utilization;
    private final long queueLength;

    /**
     * Private, so Builder.build() is the only way to make one; each field is copied once here and
     * never reassigned.
     */
    private DiskMetrics(Builder builder) {
        this.name = builder.name;
        this.model = builder.model;
        this.size = builder.size;
        this.readBytes = builder.readBytes;
        this.writeBytes = builder.writeBytes;
        this.readRate = builder.readRate;
        this.writeRate = builder.writeRate;
        this.utilization = builder.utilization;
        this.queueLength = builder.queueLength;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public long getSize() {
        return size;
    }

    public double getReadRate() {
        return readRate;
    }

    public double getWriteRate() {
        return writeRate;
    }

    public double getUtilization() {
        return utilization;
    }

    public long getQueueLength() {
        return queueLength;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites its field, so a value set twice keeps the last call: size(1) then
     * size(2) builds a size of 2.
     */
    public static class Builder {
        private String name;
        private String model;
        private long size;
        private long readBytes;
        private long writeBytes;
        private double readRate;
        private double writeRate;
        private double utilization;
        private long queueLength;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder readBytes(long readBytes) {
            this.readBytes = readBytes;
            return this;
        }

        public Builder writeBytes(long writeBytes) {
            this.writeBytes = writeBytes;
            return this;
        }

        public Builder readRate(double readRate) {
            this.readRate = readRate;
            return this;
        }

        public Builder writeRate(double writeRate) {
            this.writeRate = writeRate;
            return this;
        }

        public Builder utilization(double utilization) {
            this.utilization = utilization;
            return this;
        }

        public Builder queueLength(long queueLength) {
            this.queueLength = queueLength;
            return this;
        }

        /**
         * No value is checked, so a negative size or a utilization above 100 is stored as given.
         */
        public DiskMetrics build() {
            return new DiskMetrics(this);
        }
    }
}
