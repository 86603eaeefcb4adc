/*
 * Groups the server, CPU, memory, disk and JVM figures of one run into a single value, assembled
 * through a chained Builder and copied into a new SystemMetrics by build(). Any part never given
 * stays null, so the matching getter of a partly built snapshot returns null.
 */
package sb.serverbenchmark.models;

import java.util.List;

/**
 * Immutable snapshot of everything one benchmark run collects.
 */
public class SystemMetrics {
    private final ServerMetrics serverMetrics;
    private final CPUMetrics cpuMetrics;
    private final MemoryMetrics memoryMetrics;
    /**
     * Holds the very list object given to the builder, so disks added to that list later, even
     * after build(), show up here. An empty list means no disks were given; null means the setter
     * was never called.
     */
    private final List<DiskMetrics> diskMetrics;
    private final JVMMetrics jvmMetrics;

    private SystemMetrics(Builder builder) {
        this.serverMetrics = builder.serverMetrics;
        this.cpuMetrics = builder.cpuMetrics;
        this.memoryMetrics = builder.memoryMetrics;
        this.diskMetrics = builder.diskMetrics;
        this.jvmMetrics = builder.jvmMetrics;
    }

    public ServerMetrics getServerMetrics() {
        return serverMetrics;
    }

    public CPUMetrics getCpuMetrics() {
        return cpuMetrics;
    }

    public MemoryMetrics getMemoryMetrics() {
        return memoryMetrics;
    }

    public List<DiskMetrics> getDiskMetrics() {
        return diskMetrics;
    }

    public JVMMetrics getJvmMetrics() {
        return jvmMetrics;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ServerMetrics serverMetrics;
        private CPUMetrics cpuMetrics;
        private MemoryMetrics memoryMetrics;
        private List<DiskMetrics> diskMetrics;
        private JVMMetrics jvmMetrics;

        public Builder serverMetrics(ServerMetrics serverMetrics) {
            this.serverMetrics = serverMetrics;
            return this;
        }

        public Builder cpuMetrics(CPUMetrics cpuMetrics) {
            this.cpuMetrics = cpuMetrics;
            return this;
        }

        public Builder memoryMetrics(MemoryMetrics memoryMetrics) {
            this.memoryMetrics = memoryMetrics;
            return this;
        }

        public Builder diskMetrics(List<DiskMetrics> diskMetrics) {
            this.diskMetrics = diskMetrics;
            return this;
        }

        public Builder jvmMetrics(JVMMetrics jvmMetrics) {
            this.jvmMetrics = jvmMetrics;
            return this;
        }

        /**
         * No part is checked, so building with nothing set gives a snapshot whose getters all
         * return null.
         */
        public SystemMetrics build() {
            return new SystemMetrics(this);
        }
    }
}
