/*
 * Turns one finished BenchmarkResult into a JSON tree for export. toJson builds the root object
 * and passes each part of the result's SystemMetrics and PerformanceProfile to a private helper,
 * which returns a nested JSONObject or JSONArray. The helpers share nothing but round, which cuts
 * fractional measurements to two decimals, while counts, byte sizes and frequencies pass through
 * unchanged. Units live in the key names (Bytes, Ms, Hz, Percent, Seconds) because the values are
 * bare numbers.
 */
package sb.serverbenchmark.utils;

import java.time.Instant;

import org.json.JSONArray;
import org.json.JSONObject;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceIssue;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;

/**
 * Serializes a {@link BenchmarkResult} to a machine-readable JSON document.
 */
public final class JsonExport {

    /**
     * The class offers only static methods, and the private constructor stops instances from being
     * made.
     */
    private JsonExport() { }

    /**
     * The result, its metrics, its profile and every nested part must be non-null, or the getter
     * chain throws NullPointerException.
     */
    public static JSONObject toJson(BenchmarkResult result) {
        SystemMetrics m = result.getMetrics();
        PerformanceProfile p = result.getProfile();

        JSONObject root = new JSONObject();
        // This stamps the moment of export, not of the benchmark run, as an ISO-8601 instant in
        // UTC.
        root.put("exportedAt", Instant.now().toString());
        // The duration is written raw in milliseconds, the same unit MessageFormatter.duration
        // assumes.
        root.put("durationMs", result.getDuration());
        root.put("scores", scores(p));
        root.put("capacity", capacity(p.getPlayerRecommendation()));
        root.put("server", server(m.getServerMetrics()));
        root.put("cpu", cpu(m.getCpuMetrics()));
        root.put("memory", memory(m.getMemoryMetrics()));
        root.put("jvm", jvm(m.getJvmMetrics()));
        root.put("disks", disks(m));
        root.put("issues", issues(p));
        // The suggestion strings become a flat array of strings in list order.
        root.put("suggestions", new JSONArray(p.getOptimizationSuggestions()));
        return root;
    }

    private static JSONObject scores(PerformanceProfile p) {
        // The grade goes out as its enum constant name, not the display name shown in chat.
        return new JSONObject()
                .put("overall", round(p.getOverallScore()))
                .put("grade", p.getGrade().name())
                .put("tps", round(p.getTpsScore()))
                .put("cpu", round(p.getCpuScore()))
                .put("memory", round(p.getMemoryScore()))
                .put("disk", round(p.getDiskScore()))
                .put("jvm", round(p.getJvmScore()));
    }

    private static JSONObject capacity(PlayerRecommendation r) {
        return new JSONObject()
                .put("min", r.getMinPlayers())
                .put("optimal", r.getOptimalPlayers())
                .put("max", r.getMaxPlayers());
    }

    /**
     * If the version or OS string is null, JSONObject.put drops that key instead of writing a null
     * value.
     */
    private static JSONObject server(ServerMetrics s) {
        return new JSONObject()
                .put("tps", round(s.getTps()))
                .put("mspt", round(s.getMspt()))
                .put("onlinePlayers", s.getOnlinePlayers())
                .put("maxPlayers", s.getMaxPlayers())
                .put("loadedChunks", s.getLoadedChunks())
                .put("entities", s.getTotalEntities())
                .put("bukkitVersion", s.getBukkitVersion())
                .put("os", s.getOsName())
                .put("uptimeSeconds", s.getUptime());
    }

    /**
     * A negative load average is still exported, even though the chat report hides it. Frequencies
     * stay as whole hertz.
     */
    private static JSONObject cpu(CPUMetrics c) {
        return new JSONObject()
                .put("model", c.getProcessorName())
                .put("physicalCores", c.getPhysicalCores())
                .put("logicalCores", c.getLogicalCores())
                .put("loadPercent", round(c.getCurrentLoad()))
                .put("loadAvg1m", round(c.getLoadAverage1Min()))
                .put("loadAvg5m", round(c.getLoadAverage5Min()))
                .put("loadAvg15m", round(c.getLoadAverage15Min()))
                .put("frequencyHz", c.getCurrentFrequency())
                .put("maxFrequencyHz", c.getMaxFrequency());
    }

    private static JSONObject memory(MemoryMetrics m) {
        return new JSONObject()
                .put("totalBytes", m.getTotalMemory())
                .put("usedBytes", m.getUsedMemory())
                .put("availableBytes", m.getAvailableMemory())
                .put("usagePercent", round(m.getUsagePercentage()))
                .put("swapTotalBytes", m.getSwapTotal())
                .put("swapUsedBytes", m.getSwapUsed());
    }

    /**
     * These values are written unrounded. gcTimeMs and uptimeMs are the pair the chat report
     * divides to get the GC overhead.
     */
    private static JSONObject jvm(JVMMetrics j) {
        return new JSONObject()
                .put("heapUsedBytes", j.getHeapMemoryUsed())
                .put("heapMaxBytes", j.getHeapMemoryMax())
                .put("nonHeapUsedBytes", j.getNonHeapMemoryUsed())
                .put("threads", j.getThreadCount())
                .put("peakThreads", j.getPeakThreadCount())
                .put("gcCount", j.getGcCount())
                .put("gcTimeMs", j.getGcTime())
                .put("uptimeMs", j.getUptime());
    }

    /**
     * Every disk is exported, one object each in list order, while the chat view stops at three.
     * An empty list gives an empty array.
     */
    private static JSONArray disks(SystemMetrics m) {
        JSONArray arr = new JSONArray();
        for (DiskMetrics d : m.getDiskMetrics()) {
            arr.put(new JSONObject()
                    .put("name", d.getName())
                    .put("model", d.getModel())
                    .put("sizeBytes", d.getSize())
                    .put("readBytesPerSec", round(d.getReadRate()))
                    .put("writeBytesPerSec", round(d.getWriteRate()))
                    .put("utilizationPercent", round(d.getUtilization()))
                    .put("queueLength", d.getQueueLength()));
        }
        return arr;
    }

    /**
     * The method writes one object per issue in profile order, with severity as its enum constant
     * name.
     */
    private static JSONArray issues(PerformanceProfile p) {
        JSONArray arr = new JSONArray();
        for (PerformanceIssue issue : p.getIssues()) {
            arr.put(new JSONObject()
                    .put("severity", issue.getSeverity().name())
                    .put("title", issue.getTitle())
                    .put("description", issue.getDescription()));
        }
        return arr;
    }

    /**
     * Rounds to two decimals, with halves going upward: 19.876 → 1987.6 → 1988 → 19.88. Math.round
     * maps NaN to 0 and infinities to the long limits, so every rounded field comes out finite.
     */
    private static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
