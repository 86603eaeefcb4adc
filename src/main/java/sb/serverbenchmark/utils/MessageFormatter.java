/*
 * Renders benchmark results, help text and status lines as Minecraft chat messages for a
 * CommandSender. displayBenchmarkResult prints a header, then the result, server, hardware and JVM
 * sections, and ends with a footer. It adds scores, disks and tips only in detailed mode, and
 * issues whenever there are any. Each section is built from section, row, bar and the unit
 * formatters, and every message passes through send, which strips § codes when colors are turned
 * off in the configuration. df keeps at most one decimal and df2 at most two, with trailing zeros
 * dropped.
 */
package sb.serverbenchmark.utils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.IssueSeverity;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceGrade;
import sb.serverbenchmark.models.PerformanceIssue;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;
import sb.serverbenchmark.services.ConfigurationService;

public class MessageFormatter {

    private final ConfigurationService config;
    /**
     * For example, 87.46 becomes "87.5" and 90.0 becomes "90". The decimal separator follows the
     * default locale.
     */
    private final DecimalFormat df = new DecimalFormat("#.#");
    private final DecimalFormat df2 = new DecimalFormat("#.##");

    /**
     * A struck-through run of dark gray spaces, which chat draws as a horizontal divider.
     */
    private static final String RULE = "§8§m                                              ";

    public MessageFormatter(ConfigurationService config) {
        this.config = config;
    }

    /**
     * In detailed mode the report adds rows for version, OS, clock, load averages, swap, Java,
     * non-heap and peak threads. It also adds the Scores, Storage and Suggestions sections.
     */
    public void displayBenchmarkResult(CommandSender sender, BenchmarkResult result, boolean detailed) {
        SystemMetrics m = result.getMetrics();
        PerformanceProfile p = result.getProfile();

        send(sender, "");
        send(sender, "§8§m              §r §b§lSERVER BENCHMARK §8§m              ");
        send(sender, "");

        showResult(sender, p);
        showServer(sender, m.getServerMetrics(), detailed);
        showHardware(sender, m.getCpuMetrics(), m.getMemoryMetrics(), detailed);
        showJvm(sender, m.getJvmMetrics(), detailed);

        if (detailed) {
            showScores(sender, p);
            showDisks(sender, m.getDiskMetrics());
        }

        if (!p.getIssues().isEmpty()) {
            showIssues(sender, p.getIssues());
        }

        if (detailed && !p.getOptimizationSuggestions().isEmpty()) {
            showTips(sender, p.getOptimizationSuggestions());
        }

        send(sender, "");
        send(sender, RULE);
        // The hint pointing to the detailed command appears only in the short report.
        send(sender, "§8Completed in " + duration(result.getDuration())
                + (detailed ? "" : " §8• §7/benchmark detailed §8for the full report"));
        send(sender, "");
    }

    private void showResult(CommandSender sender, PerformanceProfile p) {
        section(sender, "§b", "Result");
        // The overall score is read on a 0–100 scale, and bar clamps any value outside it.
        row(sender, "Score", bar(p.getOverallScore(), 20, false)
                + " §f" + df.format(p.getOverallScore()) + " §7/ 100");
        row(sender, "Grade", gradeColor(p.getGrade()) + "§l" + p.getGrade().getDisplayName().toUpperCase(Locale.ROOT));

        PlayerRecommendation r = p.getPlayerRecommendation();
        row(sender, "Capacity", "§f~" + r.getOptimalPlayers()
                + " §7players optimal §8(§7up to §f" + r.getMaxPlayers() + "§8)");
        send(sender, "");
    }

    private void showServer(CommandSender sender, ServerMetrics m, boolean detailed) {
        section(sender, "§b", "Server");

        // TPS of 19 and up is green, 17 and up yellow, 15 and up gold, and anything lower red;
        // 18.2, for instance, shows yellow.
        String tpsColor = m.getTps() >= 19 ? "§a" : m.getTps() >= 17 ? "§e" : m.getTps() >= 15 ? "§6" : "§c";
        String tps = tpsColor + df2.format(m.getTps()) + " §7/ 20";
        // An MSPT of zero or less counts as not measured, so the suffix is left out. At 20 TPS a
        // tick has 50 ms, so 50 and above is red.
        if (m.getMspt() > 0) {
            String msptColor = m.getMspt() < 40 ? "§a" : m.getMspt() < 50 ? "§e" : "§c";
            tps += "  §8•  §7MSPT " + msptColor + df.format(m.getMspt()) + "ms";
        }
        row(sender, "TPS", tps);

        row(sender, "Players", "§f" + m.getOnlinePlayers() + " §7/ " + m.getMaxPlayers());
        row(sender, "World", "§f" + compact(m.getLoadedChunks()) + " §7chunks  §8•  §f" + compact(m.getTotalEntities()) + " §7entities");
        row(sender, "Uptime", "§f" + uptime(m.getUptime()));

        if (detailed) {
            row(sender, "Version", "§7" + m.getBukkitVersion());
            row(sender, "OS", "§7" + m.getOsName());
        }
        send(sender, "");
    }

    private void showHardware(CommandSender sender, CPUMetrics cpu, MemoryMetrics mem, boolean detailed) {
        section(sender, "§b", "Hardware");

        row(sender, "CPU", "§f" + truncate(cpu.getProcessorName(), 36));
        row(sender, "Cores", "§f" + cpu.getPhysicalCores() + " §7physical §8• §f" + cpu.getLogicalCores() + " §7logical");
        // With highIsBad the bar is colored by headroom, so 80% load shows red and 30% shows
        // yellow.
        row(sender, "Load", bar(cpu.getCurrentLoad(), 10, true) + " " + usageColor(cpu.getCurrentLoad()) + df.format(cpu.getCurrentLoad()) + "%");
        row(sender, "RAM", bar(mem.getUsagePercentage(), 10, true) + " " + usageColor(mem.getUsagePercentage())
                + bytes(mem.getUsedMemory()) + " §7/ " + bytes(mem.getTotalMemory()));

        if (detailed) {
            // A frequency of zero means it wasn't read, so the row needs both frequencies to be
            // positive.
            if (cpu.getMaxFrequency() > 0 && cpu.getCurrentFrequency() > 0) {
                row(sender, "Clock", "§f" + freq(cpu.getCurrentFrequency()) + " §7/ " + freq(cpu.getMaxFrequency()));
            }
            // A negative one-minute average marks the load averages as unavailable, and the whole
            // row is skipped.
            if (cpu.getLoadAverage1Min() >= 0) {
                row(sender, "Load Avg", "§f" + df2.format(cpu.getLoadAverage1Min())
                        + " §8(1m) §f" + df2.format(cpu.getLoadAverage5Min())
                        + " §8(5m) §f" + df2.format(cpu.getLoadAverage15Min()) + " §8(15m)");
            }
            // Requiring a positive total keeps the percentage from dividing by zero, and a machine
            // without swap gets no row.
            if (mem.getSwapTotal() > 0) {
                double pct = (mem.getSwapUsed() * 100.0) / mem.getSwapTotal();
                row(sender, "Swap", usageColor(pct) + bytes(mem.getSwapUsed()) + " §7/ " + bytes(mem.getSwapTotal()));
            }
        }
        send(sender, "");
    }

    private void showJvm(CommandSender sender, JVMMetrics jvm, boolean detailed) {
        section(sender, "§b", "JVM");

        // A heap maximum of zero or less gives 0% instead of dividing by zero or producing a
        // negative percentage.
        double heapPct = jvm.getHeapMemoryMax() > 0
                ? (jvm.getHeapMemoryUsed() * 100.0) / jvm.getHeapMemoryMax()
                : 0;
        row(sender, "Heap", bar(heapPct, 10, true) + " " + usageColor(heapPct)
                + bytes(jvm.getHeapMemoryUsed()) + " §7/ " + bytes(jvm.getHeapMemoryMax()));

        // GC time as a share of uptime: 3000 ms of GC in 600000 ms of uptime is 0.5%, which shows
        // green. 2% and 5% are the yellow and red cutoffs.
        double gcOverhead = jvm.getUptime() > 0 ? (jvm.getGcTime() * 100.0) / jvm.getUptime() : 0;
        String gcColor = gcOverhead < 2 ? "§a" : gcOverhead < 5 ? "§e" : "§c";
        row(sender, "GC", gcColor + df2.format(gcOverhead) + "% §7overhead §8(§7" + jvm.getGcCount() + " runs§8)");
        row(sender, "Threads", "§f" + jvm.getThreadCount() + " §7active");

        if (detailed) {
            // Version and vendor come from the running JVM's system properties, not from the
            // collected metrics.
            row(sender, "Java", "§7" + System.getProperty("java.version") + " §8(" + System.getProperty("java.vendor") + ")");
            row(sender, "Non-Heap", "§f" + bytes(jvm.getNonHeapMemoryUsed()));
            row(sender, "Peak", "§f" + jvm.getPeakThreadCount() + " §7threads");
        }
        send(sender, "");
    }

    private void showScores(CommandSender sender, PerformanceProfile p) {
        section(sender, "§b", "Scores");
        scoreRow(sender, "TPS", p.getTpsScore());
        scoreRow(sender, "CPU", p.getCpuScore());
        scoreRow(sender, "Memory", p.getMemoryScore());
        scoreRow(sender, "Disk", p.getDiskScore());
        scoreRow(sender, "JVM", p.getJvmScore());
        send(sender, "");
    }

    private void showDisks(CommandSender sender, List<DiskMetrics> disks) {
        section(sender, "§b", "Storage");
        if (disks.isEmpty()) {
            send(sender, "  §7No disk data available");
            send(sender, "");
            return;
        }

        // At most three disks are listed; with five disks, three are shown followed by a "+2 more
        // disks" line.
        int shown = Math.min(disks.size(), 3);
        for (int i = 0; i < shown; i++) {
            DiskMetrics d = disks.get(i);
            // The model string is used first, and the device name is the fallback when the model
            // is null or empty.
            String name = d.getModel() != null && !d.getModel().isEmpty() ? d.getModel() : d.getName();
            row(sender, "Disk " + (i + 1), "§f" + truncate(name, 30) + " §8(" + bytes(d.getSize()) + ")");
            row(sender, "  I/O", "§7read §f" + rate(d.getReadRate()) + " §8• §7write §f" + rate(d.getWriteRate()));

            // Utilization below 50% is green, below 85% yellow, and anything higher red. The queue
            // suffix appears only when the queue length is positive.
            String busyColor = d.getUtilization() < 50 ? "§a" : d.getUtilization() < 85 ? "§e" : "§c";
            row(sender, "  Busy", busyColor + df.format(d.getUtilization()) + "%"
                    + (d.getQueueLength() > 0 ? " §8• §7queue §f" + d.getQueueLength() : ""));
        }
        if (disks.size() > shown) {
            send(sender, "  §8+" + (disks.size() - shown) + " more disks");
        }
        send(sender, "");
    }

    private void showIssues(CommandSender sender, List<PerformanceIssue> issues) {
        section(sender, "§c", "Issues");
        for (PerformanceIssue issue : issues) {
            send(sender, "  " + severityColor(issue.getSeverity())
                    + "● §f" + issue.getTitle() + " §8│ §7" + issue.getDescription());
        }
        send(sender, "");
    }

    /**
     * Tips are numbered from 1 in list order.
     */
    private void showTips(CommandSender sender, List<String> tips) {
        section(sender, "§a", "Suggestions");
        int i = 1;
        for (String tip : tips) {
            send(sender, "  §8" + (i++) + ". §7" + tip);
        }
        send(sender, "");
    }

    public void sendHelp(CommandSender sender) {
        send(sender, "");
        send(sender, "§8§m                §r §b§lBENCHMARK HELP §8§m                ");
        send(sender, "");
        send(sender, "  §f/benchmark §8│ §7Quick benchmark");
        send(sender, "  §f/benchmark detailed §8│ §7Full report");
        send(sender, "  §f/benchmark export [name] §8│ §7Save last result as JSON");
        send(sender, "  §f/benchmark clear §8│ §7Forget cached result");
        send(sender, "  §f/benchmark reload §8│ §7Reload config");
        send(sender, "");
        send(sender, "  §8Aliases: /bench, /perf");
        send(sender, "");
    }

    public void sendInfo(CommandSender sender, String msg) {
        send(sender, "§b▪ §7" + msg);
    }

    public void sendError(CommandSender sender, String msg) {
        send(sender, "§c▪ §7" + msg);
    }

    /**
     * Returns the text instead of sending it, so it bypasses send and keeps its § codes even when
     * colors are off.
     */
    public String error(String msg) {
        return "§c▪ §7" + msg;
    }

    private void section(CommandSender sender, String color, String title) {
        send(sender, color + "▍ §f§l" + title);
    }

    private void row(CommandSender sender, String label, String value) {
        send(sender, "  §7" + label + " §8│ " + value);
    }

    private void scoreRow(CommandSender sender, String label, double value) {
        // Short labels are padded to six characters ("TPS" becomes "TPS   ") so the bars start at
        // a similar spot, while "Memory" is already six long and stays as it is.
        StringBuilder pad = new StringBuilder(label);
        while (pad.length() < 6) pad.append(' ');
        send(sender, "  §7" + pad + " §8│ " + bar(value, 16, false) + " §f" + df.format(value));
    }

    private String bar(double pct, int len, boolean highIsBad) {
        // The value is clamped to 0–100 and scaled to len cells: 67.3% over 20 cells is 13.46,
        // which rounds to 13 filled cells and 7 empty ones.
        double v = Math.max(0, Math.min(100, pct));
        int filled = (int) Math.round((v / 100.0) * len);
        // For highIsBad the color is picked from 100 − v, so high readings turn red instead of
        // green.
        String color = valueColor(highIsBad ? 100 - v : v);
        StringBuilder b = new StringBuilder("§8[").append(color);
        for (int i = 0; i < filled; i++) b.append('█');
        // The color switches back to dark gray so the empty cells don't take the fill color.
        b.append("§8");
        for (int i = filled; i < len; i++) b.append('░');
        return b.append("§8]").toString();
    }

    /**
     * Goodness of 75 or more is green, 50 or more yellow, 25 or more gold, and anything lower red.
     */
    private String valueColor(double goodness) {
        if (goodness >= 75) return "§a";
        if (goodness >= 50) return "§e";
        if (goodness >= 25) return "§6";
        return "§c";
    }

    private String usageColor(double pct) {
        return valueColor(100 - pct);
    }

    /**
     * Any grade not listed here falls back to gray.
     */
    private String gradeColor(PerformanceGrade grade) {
        switch (grade) {
            case EXCEPTIONAL: return "§b";
            case EXCELLENT: return "§a";
            case GOOD: return "§e";
            case FAIR: return "§6";
            case POOR: return "§c";
            case CRITICAL: return "§4";
            default: return "§7";
        }
    }

    /**
     * Any severity other than CRITICAL, HIGH or MEDIUM shows in yellow.
     */
    private String severityColor(IssueSeverity severity) {
        switch (severity) {
            case CRITICAL: return "§4";
            case HIGH: return "§c";
            case MEDIUM: return "§6";
            default: return "§e";
        }
    }

    /**
     * Anything under a second stays in milliseconds, so 850 prints "850ms". Longer values become
     * seconds with one decimal, so 2345 prints "2.3s".
     */
    private String duration(long ms) {
        return ms >= 1000 ? df.format(ms / 1000.0) + "s" : ms + "ms";
    }

    /**
     * 93784 s works out to 1 d (÷86400), 2 h (7384 ÷ 3600) and 3 m (184 ÷ 60), printed "1d 2h 3m".
     * Only leading zero units are dropped, and anything under a minute prints "0m".
     */
    private String uptime(long seconds) {
        long d = seconds / 86400;
        long h = (seconds % 86400) / 3600;
        long min = (seconds % 3600) / 60;
        if (d > 0) return d + "d " + h + "h " + min + "m";
        if (h > 0) return h + "h " + min + "m";
        return min + "m";
    }

    /**
     * 15320 becomes "15.3K", and values under 1000 are printed whole.
     */
    private String compact(int n) {
        if (n >= 1000000) return df.format(n / 1000000.0) + "M";
        if (n >= 1000) return df.format(n / 1000.0) + "K";
        return String.valueOf(n);
    }

    /**
     * Units are 1024-based, so 1610612736 becomes "1.5 GB". A negative input prints as "0 B".
     */
    private String bytes(long bytes) {
        if (bytes >= 1099511627776L) return df.format(bytes / 1099511627776.0) + " TB";
        if (bytes >= 1073741824L) return df.format(bytes / 1073741824.0) + " GB";
        if (bytes >= 1048576L) return df.format(bytes / 1048576.0) + " MB";
        if (bytes >= 1024L) return df.format(bytes / 1024.0) + " KB";
        return Math.max(bytes, 0) + " B";
    }

    /**
     * The cast drops the fraction before formatting: 1536.9 becomes 1536 and prints "1.5 KB/s".
     */
    private String rate(double bytesPerSec) {
        return bytes((long) bytesPerSec) + "/s";
    }

    /**
     * 3600000000 prints "3.6 GHz" with up to two decimals, while megahertz get one decimal, so
     * 800000000 prints "800 MHz".
     */
    private String freq(long hz) {
        if (hz >= 1000000000L) return df2.format(hz / 1000000000.0) + " GHz";
        if (hz >= 1000000L) return df.format(hz / 1000000.0) + " MHz";
        return hz + " Hz";
    }

    /**
     * A null or empty string prints "Unknown". Longer strings keep max − 1 characters plus an
     * ellipsis, so max must be at least 1.
     */
    private String truncate(String s, int max) {
        if (s == null || s.isEmpty()) return "Unknown";
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    private void send(CommandSender sender, String msg) {
        // The pattern removes each § together with the code character after it: colors 0–9 and
        // a–f, formats k–o, reset r and the hex prefix x. "§b▪ §7Done" becomes "▪ Done", and
        // uppercase codes are not matched.
        sender.sendMessage(config.useColors() ? msg : msg.replaceAll("§[0-9a-fk-orx]", ""));
    }
}
