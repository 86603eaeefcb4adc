/*
 * Gathers hardware and OS readings through OSHI, JVM readings through java.lang.management and
 * server readings through the Bukkit API, and returns each group as a built model. CPU load and
 * disk rates come from the difference between two readings taken the configured sample time apart,
 * so those two methods block their thread for that window; the other collectors read once. TPS and
 * average tick time are looked up by reflection, with fixed fallbacks when the methods are
 * missing. The OSHI hardware and OS handles are created once in the constructor and reused by
 * every call.
 */
package sb.serverbenchmark.services;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.ServerMetrics;

public class MetricsCollector {

    private final ConfigurationService config;
    private final HardwareAbstractionLayer hardware;
    private final OperatingSystem os;

    public MetricsCollector(ConfigurationService config) {
        this.config = config;
        SystemInfo info = new SystemInfo();
        this.hardware = info.getHardware();
        this.os = info.getOperatingSystem();
    }

    public CPUMetrics collectCPUMetrics() {
        CentralProcessor cpu = hardware.getProcessor();
        // Tick snapshot taken before the sleep; getSystemCpuLoadBetweenTicks gives the busy
        // fraction since then, from 0 to 1. It is turned into a percentage and clamped, for
        // example 0.42 becomes 42.0.
        long[] prevTicks = cpu.getSystemCpuLoadTicks();

        // If interrupted, sleep returns early with the interrupt flag set again, so the window can
        // be shorter than configured.
        sleep(config.getSampleMs());

        double load = Math.max(0, cpu.getSystemCpuLoadBetweenTicks(prevTicks) * 100.0);
        // The 1-, 5- and 15-minute averages are passed through without clamping.
        double[] loadAvg = cpu.getSystemLoadAverage(3);

        return CPUMetrics.builder()
                .processorName(cpu.getProcessorIdentifier().getName().trim())
                .physicalCores(cpu.getPhysicalProcessorCount())
                .logicalCores(cpu.getLogicalProcessorCount())
                .currentLoad(Math.min(load, 100.0))
                .loadAverage1Min(loadAvg[0])
                .loadAverage5Min(loadAvg[1])
                .loadAverage15Min(loadAvg[2])
                .currentFrequency(averageFrequency(cpu))
                .maxFrequency(Math.max(cpu.getMaxFreq(), 0L))
                .contextSwitches(cpu.getContextSwitches())
                .interrupts(cpu.getInterrupts())
                .build();
    }

    public MemoryMetrics collectMemoryMetrics() {
        GlobalMemory mem = hardware.getMemory();
        // Total is floored at 1 so the percentage never divides by zero. For example, 16 GiB total
        // with 4 GiB available gives 12 GiB used and 75.0%.
        long total = Math.max(mem.getTotal(), 1L);
        long available = mem.getAvailable();
        long used = total - available;

        return MemoryMetrics.builder()
                .totalMemory(total)
                .availableMemory(available)
                .usedMemory(used)
                .usagePercentage((double) used / total * 100.0)
                .virtualMemoryTotal(mem.getVirtualMemory().getVirtualMax())
                .virtualMemoryUsed(mem.getVirtualMemory().getVirtualInUse())
                .swapTotal(mem.getVirtualMemory().getSwapTotal())
                .swapUsed(mem.getVirtualMemory().getSwapUsed())
                .pageSize(mem.getPageSize())
                .build();
    }

    public List<DiskMetrics> collectDiskMetrics() {
        List<HWDiskStore> disks = hardware.getDiskStores();
        // Maps each disk name to its read bytes, write bytes and transfer time from before the
        // sleep.
        Map<String, long[]> snapshot = new HashMap<>();

        for (HWDiskStore disk : disks) {
            snapshot.put(disk.getName(), new long[]{disk.getReadBytes(), disk.getWriteBytes(), disk.getTransferTime()});
        }

        long sampleMs = config.getSampleMs();
        sleep(sampleMs);

        List<DiskMetrics> list = new ArrayList<>();
        double seconds = sampleMs / 1000.0;

        for (HWDiskStore disk : disks) {
            // Refreshes the counters; without this call the second reading would match the
            // snapshot and every rate would be 0.
            disk.updateAttributes();
            if (disk.getSize() <= 0) continue;

            // Falls back to zeros when a name has no snapshot.
            long[] prev = snapshot.getOrDefault(disk.getName(), new long[3]);
            // Negative deltas are clamped to 0. The rate is bytes per second over the configured
            // window, for example 50,000,000 bytes read in 1000 ms gives 50,000,000 B/s.
            double readRate = Math.max(0, disk.getReadBytes() - prev[0]) / seconds;
            double writeRate = Math.max(0, disk.getWriteBytes() - prev[1]) / seconds;
            // Busy milliseconds as a share of the window, capped at 100. For example, 250 ms of
            // transfer time in a 1000 ms window gives 25.0%.
            double utilization = Math.min(100.0, Math.max(0, disk.getTransferTime() - prev[2]) * 100.0 / sampleMs);

            list.add(DiskMetrics.builder()
                    .name(disk.getName())
                    .model(disk.getModel())
                    .size(disk.getSize())
                    .readBytes(disk.getReadBytes())
                    .writeBytes(disk.getWriteBytes())
                    .readRate(readRate)
                    .writeRate(writeRate)
                    .utilization(utilization)
                    .queueLength(disk.getCurrentQueueLength())
                    .build());
        }

        return list;
    }

    public ServerMetrics collectServerMetrics() {
        // Sums loaded chunks and entity counts across all worlds, making one pass over the worlds
        // for each count.
        int chunks = Bukkit.getWorlds().stream().mapToInt(w -> w.getLoadedChunks().length).sum();
        int entities = Bukkit.getWorlds().stream().mapToInt(w -> w.getEntities().size()).sum();

        return ServerMetrics.builder()
                .tps(currentTps())
                .mspt(currentMspt())
                .onlinePlayers(Bukkit.getOnlinePlayers().size())
                .maxPlayers(Bukkit.getMaxPlayers())
                .loadedChunks(chunks)
                .totalEntities(entities)
                .serverVersion(Bukkit.getVersion())
                .bukkitVersion(Bukkit.getBukkitVersion())
                .osName(os.getFamily() + " " + os.getVersionInfo().getVersion())
                .uptime(os.getSystemUptime())
                .build();
    }

    public JVMMetrics collectJVMMetrics() {
        Runtime rt = Runtime.getRuntime();
        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

        long gcTime = 0;
        long gcCount = 0;
        // Collectors report -1 when a value is undefined, so only positive values are added. Young
        // and old collectors are summed into one count and one total time.
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            if (gc.getCollectionTime() > 0) gcTime += gc.getCollectionTime();
            if (gc.getCollectionCount() > 0) gcCount += gc.getCollectionCount();
        }

        return JVMMetrics.builder()
                .maxMemory(rt.maxMemory())
                .totalMemory(rt.totalMemory())
                .freeMemory(rt.freeMemory())
                .usedMemory(rt.totalMemory() - rt.freeMemory())
                .heapMemoryUsed(memBean.getHeapMemoryUsage().getUsed())
                .heapMemoryMax(memBean.getHeapMemoryUsage().getMax())
                .nonHeapMemoryUsed(memBean.getNonHeapMemoryUsage().getUsed())
                .threadCount(threadBean.getThreadCount())
                .peakThreadCount(threadBean.getPeakThreadCount())
                .totalStartedThreads(threadBean.getTotalStartedThreadCount())
                .gcCount(gcCount)
                .gcTime(gcTime)
                .uptime(ManagementFactory.getRuntimeMXBean().getUptime())
                .availableProcessors(rt.availableProcessors())
                .build();
    }

    /**
     * Averages only positive per-processor readings and returns 0 when there are none. Integer
     * division truncates, for example {3000000000, 0, 3200000000} gives 3100000000.
     */
    private long averageFrequency(CentralProcessor cpu) {
        long[] freqs = cpu.getCurrentFreq();
        long sum = 0;
        int count = 0;
        if (freqs != null) {
            for (long f : freqs) {
                if (f > 0) {
                    sum += f;
                    count++;
                }
            }
        }
        return count > 0 ? sum / count : 0L;
    }

    private double currentTps() {
        double[] tps = tpsArray();
        // A missing or NaN reading is reported as 20.0. Otherwise the first, most recent, average
        // is clamped to 0–20, so 20.03 becomes 20.0.
        if (tps == null || tps.length == 0 || Double.isNaN(tps[0])) return 20.0;
        return Math.max(0.0, Math.min(tps[0], 20.0));
    }

    private double[] tpsArray() {
        try {
            // Tries a static Bukkit.getTPS first. If that fails, it calls getServer on the server
            // implementation and reads its recentTps field. Returns null when both fail or either
            // result is not a double array.
            return (double[]) Bukkit.class.getMethod("getTPS").invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            try {
                Object server = Bukkit.getServer().getClass().getMethod("getServer").invoke(Bukkit.getServer());
                return (double[]) server.getClass().getField("recentTps").get(server);
            } catch (ReflectiveOperationException | ClassCastException e1) {
                return null;
            }
        }
    }

    private double currentMspt() {
        try {
            // Reads a static getAverageTickTime and unboxes the result. A missing method or a
            // result that is not a Double gives 0.0, and negative values are raised to 0.
            double mspt = (double) Bukkit.class.getMethod("getAverageTickTime").invoke(null);
            return Math.max(0.0, mspt);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return 0.0;
        }
    }

    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
