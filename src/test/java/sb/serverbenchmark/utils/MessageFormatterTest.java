/*
 * Renders the full benchmark report with colours off and checks single rows. It covers how sizes,
 * counts, frequencies and durations switch units, how long text and long disk lists are shortened,
 * and which rows are left out when their data is absent. Each report uses its own Harness in the
 * test's temp folder and returns the lines an op sender received.
 */
package sb.serverbenchmark.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sb.serverbenchmark.Snapshot.GIB;
import static sb.serverbenchmark.Snapshot.disk;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sb.serverbenchmark.Harness;
import sb.serverbenchmark.Harness.Sender;
import sb.serverbenchmark.Snapshot;
import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.SystemMetrics;
import sb.serverbenchmark.services.ConfigurationService;
import sb.serverbenchmark.services.PerformanceAnalyzer;

/**
 * The full report's rows for values that change their form, read with colours off.
 */
class MessageFormatterTest {

    /**
     * displayBenchmarkResult needs a finished BenchmarkResult, so the snapshot is analysed first
     * and wrapped with the duration in milliseconds.
     */
    private static List<String> report(Path folder, Snapshot snapshot, long duration) throws Exception {
        try (Harness h = new Harness(folder)) {
            ConfigurationService config = h.config("use-colors: false");
            SystemMetrics metrics = snapshot.build();
            Sender sender = Sender.op();
            new MessageFormatter(config).displayBenchmarkResult(sender,
                    new BenchmarkResult(metrics, new PerformanceAnalyzer(config).analyze(metrics), duration), true);
            return sender.messages;
        }
    }

    /**
     * A row is two spaces, the label, " │ " and then the value. Only the end of the value is
     * checked.
     */
    private static void assertRow(List<String> lines, String label, String valueEnd) {
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("  " + label + " │ ") && l.endsWith(valueEnd)),
                label + " ending " + valueEnd + " in " + lines);
    }

    @Test
    void largeValuesUseUnitsAndLongListsAreCut(@TempDir Path folder) throws Exception {
        Snapshot s = new Snapshot();
        // 90061 s is 1 day, 1 hour, 1 minute and 1 second; the report shows no seconds.
        s.server.uptime(90_061).loadedChunks(1500).totalEntities(2_500_000);
        // The 40-character name is cut to 35 characters plus an ellipsis. Frequencies step by
        // 1000, so 3.6e9 Hz shows as 3.6 GHz.
        s.cpu.processorName("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789WXYZ").currentFrequency(3_600_000_000L).maxFrequency(4_000_000_000L);
        // 1610612736 bytes is 1.5 GiB and 2048 GiB shows as 2 TB, so sizes step by 1024 and whole
        // values drop their decimal.
        s.memory.usedMemory(1_610_612_736L).totalMemory(2048 * GIB).swapTotal(GIB).swapUsed(GIB / 2);
        s.jvm.heapMemoryUsed(1536).heapMemoryMax(5 << 20).nonHeapMemoryUsed(100);
        // A size of -1 shows as 0 B, and a read rate of 1536.7 shows as 1.5 KB/s.
        s.disks.add(DiskMetrics.builder().name("sda").size(-1).readRate(1536.7).build());
        // With four disks, three are listed and the fourth is counted in a "+1 more disks" line.
        s.disks.addAll(List.of(disk("sdb", 0, 0), disk("sdc", 0, 0), disk("sdd", 0, 0)));
        List<String> lines = report(folder, s, 1500);

        assertRow(lines, "Uptime", "1d 1h 1m");
        assertRow(lines, "World", "1.5K chunks  •  2.5M entities");
        assertRow(lines, "CPU", "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345678…");
        assertRow(lines, "Clock", "3.6 GHz / 4 GHz");
        assertRow(lines, "RAM", "1.5 GB / 2 TB");
        assertRow(lines, "Swap", "512 MB / 1 GB");
        assertRow(lines, "Heap", "1.5 KB / 5 MB");
        assertRow(lines, "Non-Heap", "100 B");
        assertRow(lines, "Disk 1", "sda (0 B)");
        assertRow(lines, "  I/O", "read 1.5 KB/s • write 0 B/s");
        assertTrue(lines.contains("  +1 more disks"));
        assertTrue(lines.contains("Completed in 1.5s"));
    }

    @Test
    void smallValuesStayPlainAndAbsentOnesAreLeftOut(@TempDir Path folder) throws Exception {
        Snapshot s = new Snapshot();
        // 59 s is under a minute and shows as 0m. 999 chunks stay without a suffix, whereas 1500
        // showed as 1.5K.
        s.server.uptime(59).loadedChunks(999);
        // 800 MHz and 999 Hz each stay in their unit because neither reaches the next step of
        // 1000.
        s.cpu.currentFrequency(800_000_000L).maxFrequency(999);
        s.disks.addAll(List.of(disk("sda", 0, 0), disk("sdb", 0, 0), disk("sdc", 0, 0)));
        List<String> lines = report(folder, s, 999);

        assertRow(lines, "Uptime", "0m");
        assertRow(lines, "World", "999 chunks  •  0 entities");
        assertRow(lines, "CPU", "Unknown");
        assertRow(lines, "Clock", "800 MHz / 999 Hz");
        // With no swap the Swap row is left out, and exactly three disks need no overflow line.
        assertFalse(String.join("\n", lines).contains("Swap") || String.join("\n", lines).contains("more disks"));
        // A duration under one second is shown in milliseconds.
        assertTrue(lines.contains("Completed in 999ms"));
    }
}
