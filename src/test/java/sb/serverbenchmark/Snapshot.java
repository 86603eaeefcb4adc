/*
 * Exposes its builders as public fields, so a test changes any figure and then calls build(),
 * which builds each part and joins them in a SystemMetrics; each call gives a new snapshot.
 */
package sb.serverbenchmark;

import java.util.ArrayList;
import java.util.List;

import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;

/**
 * Test helper: an idle machine's snapshot (every sub-score 100) whose builders a test changes
 * before building it.
 */
public final class Snapshot {
    /**
     * 1L << 30 is 1,073,741,824 bytes. The long type keeps 8 * GIB at 8,589,934,592 instead of
     * overflowing int.
     */
    public static final long GIB = 1L << 30;

    public final ServerMetrics.Builder server = ServerMetrics.builder().tps(20);
    public final CPUMetrics.Builder cpu = CPUMetrics.builder().logicalCores(8).loadAverage1Min(-1);
    public final MemoryMetrics.Builder memory = MemoryMetrics.builder();
    public final JVMMetrics.Builder jvm = JVMMetrics.builder()
            .maxMemory(8 * GIB).heapMemoryMax(8 * GIB).uptime(1_000_000).threadCount(10);
    /**
     * Passed to every snapshot as this same list, so a disk added after build() also appears in
     * snapshots already built.
     */
    public final List<DiskMetrics> disks = new ArrayList<>();

    /**
     * Sets only the name, a 1 GiB size, utilization and queue length.
     */
    public static DiskMetrics disk(String name, double utilization, long queueLength) {
        return DiskMetrics.builder().name(name).size(GIB).utilization(utilization).queueLength(queueLength).build();
    }

    public SystemMetrics build() {
        return SystemMetrics.builder()
                .serverMetrics(server.build())
                .cpuMetrics(cpu.build())
                .memoryMetrics(memory.build())
                .diskMetrics(disks)
                .jvmMetrics(jvm.build())
                .build();
    }
}
