/*
 * Turns one SystemMetrics sample into a PerformanceProfile. analyze scores five areas (TPS, CPU,
 * memory, disk, JVM), each on a 0-100 scale. It combines them into an overall score using
 * configured weights that are normalised to sum to one. That overall score then selects a grade
 * and scales the player-capacity estimate. Issues and tuning tips are derived separately from the
 * raw metrics rather than from the scores. The injected ConfigurationService is the only shared
 * state; it supplies the weights and the warning and critical thresholds and is only read.
 */
package sb.serverbenchmark.services;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Folds a {@link SystemMetrics} sample into a single 0-100 performance score,
 * a grade, a player-capacity recommendation, a list of issues and
 * optimization suggestions.
 */
public class PerformanceAnalyzer {

    /**
     * Read on every analyze call, so changes to weights or thresholds take effect on the next
     * sample without rebuilding the analyzer.
     */
    private final ConfigurationService config;

    public PerformanceAnalyzer(ConfigurationService config) {
        this.config = config;
    }

    /**
     * Build a full performance profile out of one metrics sample.
     *
     * @param metrics a system metrics snapshot
     * @return the computed performance profile
     */
    public PerformanceProfile analyze(SystemMetrics metrics) {
        double tpsScore = scoreTps(metrics.getServerMetrics());
        double cpuScore = scoreCpu(metrics.getCpuMetrics());
        double memoryScore = scoreMemory(metrics.getMemoryMetrics(), metrics.getJvmMetrics());
        double diskScore = scoreDisk(metrics.getDiskMetrics());
        double jvmScore = scoreJvm(metrics.getJvmMetrics());

        // The weights are normalised, so overall is a weighted average and stays on the same 0-100
        // scale as the area scores.
        double[] weights = weights();

        double overall = tpsScore * weights[0]
                + cpuScore * weights[1]
                + memoryScore * weights[2]
                + diskScore * weights[3]
                + jvmScore * weights[4];

        return PerformanceProfile.builder()
                .overallScore(overall)
                .tpsScore(tpsScore)
                .cpuScore(cpuScore)
                .memoryScore(memoryScore)
                .diskScore(diskScore)
                .jvmScore(jvmScore)
                .grade(gradeFor(overall))
                .playerRecommendation(recommend(overall, metrics))
                .issues(findIssues(metrics))
                .optimizationSuggestions(suggest(metrics))
                .build();
    }

    /**
     * Negative configured weights count as zero, and each weight is divided by the clamped sum.
     * For example, config values 2, 1, 1, 0, -1 give a sum of 4 and weights 0.5, 0.25, 0.25, 0, 0.
     * Array order must match the order of the area scores in analyze.
     */
    private double[] weights() {
        double[] w = new double[]{
                config.getTpsWeight(),
                config.getCpuWeight(),
                config.getMemoryWeight(),
                config.getDiskWeight(),
                config.getJvmWeight()
        };

        double sum = 0.0;
        for (double v : w) {
            sum += Math.max(v, 0.0);
        }

        // When every weight is zero or negative, the sum would make the division below
        // meaningless, so a fixed default split is returned instead.
        if (sum <= 0.0) {
            return new double[]{0.35, 0.25, 0.2, 0.1, 0.1};
        }

        for (int i = 0; i < w.length; i++) {
            w[i] = Math.max(w[i], 0.0) / sum;
        }

        return w;
    }

    // Piecewise TPS score, blended with an MSPT score when MSPT is reported.
    private double scoreTps(ServerMetrics s) {
        double tps = s.getTps();

        double tpsScore;
        // Each tier is a linear ramp that starts at the tier's floor score. For example, 19.5 TPS
        // gives 90 + 0.5*11 = 95.5, and 18.5 TPS gives 80 + 0.5*10 = 85.
        if (tps >= 19.9) {
            tpsScore = 100.0;
        } else if (tps >= 19.0) {
            tpsScore = 90.0 + (tps - 19.0) * 11.0;
        } else if (tps >= 18.0) {
            tpsScore = 80.0 + (tps - 18.0) * 10.0;
        } else if (tps >= 16.0) {
            tpsScore = 60.0 + (tps - 16.0) * 10.0;
        } else if (tps >= 14.0) {
            tpsScore = 40.0 + (tps - 14.0) * 10.0;
        } else {
            // Below 14 TPS the score scales proportionally, so 14 maps to 39.9, just under the 40
            // of the tier above. Negative TPS is floored at 0.
            tpsScore = Math.max(0, tps * 2.85);
        }

        // A zero or negative MSPT is treated as not reported, and the TPS score is used alone.
        double mspt = s.getMspt();
        if (mspt > 0) {
            // 35 ms maps to 100 and 65 ms to 0, falling 3.33 points per ms. For example, 50 ms
            // gives 50; blended with a TPS score of 100 that yields 60 + 20 = 80.
            double msptScore = clamp(100.0 - (mspt - 35.0) * (100.0 / 30.0), 0, 100);
            return tpsScore * 0.6 + msptScore * 0.4;
        }

        return clamp(tpsScore, 0, 100);
    }

    private double scoreCpu(CPUMetrics cpu) {
        // Current load is inverted, so idle CPU scores 100 and full load scores 0.
        double load = 100.0 - clamp(cpu.getCurrentLoad(), 0, 100);

        double avgScore = 100.0;
        // A negative load average means unavailable, and zero cores would divide by zero; in both
        // cases the average-load part stays at full marks. Above 0.7 load per core, each 0.01 of
        // ratio costs one point, so a load of 6 on 4 cores (ratio 1.5) gives 20.
        if (cpu.getLoadAverage1Min() >= 0 && cpu.getLogicalCores() > 0) {
            double ratio = cpu.getLoadAverage1Min() / cpu.getLogicalCores();
            if (ratio > 0.7) {
                avgScore = clamp(100.0 - (ratio - 0.7) * 100.0, 0, 100);
            }
        }

        return load * 0.65 + avgScore * 0.35;
    }

    private double scoreMemory(MemoryMetrics sys, JVMMetrics jvm) {
        double sysScore = 100.0 - clamp(sys.getUsagePercentage(), 0, 100);

        double jvmScore = 100.0;
        // Without a positive max-memory value, JVM usage cannot be expressed as a percentage, so
        // that component is not penalised.
        if (jvm.getMaxMemory() > 0) {
            double pct = jvm.getUsedMemory() * 100.0 / jvm.getMaxMemory();
            jvmScore = 100.0 - clamp(pct, 0, 100);
        }

        // Swap usage is penalised at twice its percentage
        double swapScore = 100.0;
        if (sys.getSwapTotal() > 0) {
            double pct = sys.getSwapUsed() * 100.0 / sys.getSwapTotal();
            // For example, 30% of swap in use becomes a 60-point penalty and a score of 40. At 50%
            // or more, swap scores 0.
            swapScore = 100.0 - clamp(pct * 2.0, 0, 100);
        }

        return sysScore * 0.50 + jvmScore * 0.35 + swapScore * 0.15;
    }

    private double scoreDisk(List<DiskMetrics> drives) {
        // No drives means no disk penalty. The early return also prevents a division by zero when
        // averaging below.
        if (drives.isEmpty()) {
            return 100.0;
        }

        double total = 0.0;
        for (DiskMetrics d : drives) {
            double utilScore = 100.0 - clamp(d.getUtilization(), 0, 100);
            // Each queued request costs 15 points, so a queue of 7 or more scores 0.
            double queueScore = 100.0 - clamp(d.getQueueLength() * 15L, 0, 100);
            total += utilScore * 0.6 + queueScore * 0.4;
        }

        // Drives are weighted equally, so one busy drive among several idle ones is diluted in the
        // average.
        return total / drives.size();
    }

    private double scoreJvm(JVMMetrics jvm) {
        double gcScore = 100.0;
        // GC time and uptime must be in the same unit for this percentage to hold. Each 1% of
        // runtime spent in GC costs 20 points, so 5% or more scores 0.
        if (jvm.getUptime() > 0 && jvm.getGcTime() > 0) {
            double overhead = jvm.getGcTime() * 100.0 / jvm.getUptime();
            gcScore = clamp(100.0 - overhead * 20.0, 0, 100);
        }

        double heapScore = 100.0;
        if (jvm.getHeapMemoryMax() > 0) {
            double pct = jvm.getHeapMemoryUsed() * 100.0 / jvm.getHeapMemoryMax();
            // Heap use up to 75% is not penalised; beyond that each percent costs 4 points. For
            // example, 90% scores 40 and 100% scores 0.
            if (pct > 75.0) {
                heapScore = clamp(100.0 - (pct - 75.0) * 4.0, 0, 100);
            }
        }

        double threadScore = 100.0;
        // Every 5 threads over 500 cost one point, so 1000 or more threads scores 0.
        if (jvm.getThreadCount() > 500) {
            threadScore = clamp(100.0 - (jvm.getThreadCount() - 500) / 5.0, 0, 100);
        }

        return gcScore * 0.4 + heapScore * 0.4 + threadScore * 0.2;
    }

    /**
     * Each bound is inclusive and checked from highest down, so exactly 85 is EXCELLENT.
     */
    private PerformanceGrade gradeFor(double overall) {
        if (overall >= 95) return PerformanceGrade.EXCEPTIONAL;
        if (overall >= 85) return PerformanceGrade.EXCELLENT;
        if (overall >= 75) return PerformanceGrade.GOOD;
        if (overall >= 60) return PerformanceGrade.FAIR;
        if (overall >= 40) return PerformanceGrade.POOR;
        return PerformanceGrade.CRITICAL;
    }

    private PlayerRecommendation recommend(double overall, SystemMetrics metrics) {
        // The division by 1024^3 implies max memory is in bytes. The estimate allows 25 players
        // per GB of heap and 15 per logical core, and takes the lower of the two. For example, 8
        // GB and 4 cores give min(200, 60) = 60; an overall score of 80 scales that to 48.
        double heapGB = Math.max(metrics.getJvmMetrics().getMaxMemory(), 0)
                / (1024.0 * 1024.0 * 1024.0);
        int cores = Math.max(metrics.getCpuMetrics().getLogicalCores(), 1);

        double memCap = heapGB * 25.0;
        double cpuCap = cores * 15;
        double capacity = Math.min(memCap, cpuCap) * (clamp(overall, 0, 100) / 100.0);

        // The same warning threshold that raises a Low TPS issue trims capacity by a quarter, so
        // 48 becomes 36.
        if (metrics.getServerMetrics().getTps() < config.getWarningTps()) {
            capacity *= 0.75;
        }

        // The cast truncates after clamping, so optimal lies between 5 and 500. With 36, min is 18
        // and max is 54. The max is never below optimal, and is capped at 500.
        int optimal = (int) clamp(capacity, 5, 500);
        int min = Math.max(1, optimal / 2);
        int max = (int) clamp(optimal * 1.5, optimal, 500);

        return new PlayerRecommendation(min, optimal, max);
    }

    /**
     * Each metric area adds at most one issue; the critical test comes first, so it pre-empts the
     * warning one. Issue order follows the order of the checks.
     */
    private List<PerformanceIssue> findIssues(SystemMetrics m) {
        List<PerformanceIssue> issues = new ArrayList<>();
        ServerMetrics srv = m.getServerMetrics();
        CPUMetrics cpu = m.getCpuMetrics();
        MemoryMetrics mem = m.getMemoryMetrics();
        JVMMetrics jvm = m.getJvmMetrics();

        if (srv.getTps() < config.getCriticalTps()) {
            issues.add(new PerformanceIssue(IssueSeverity.CRITICAL, "Very low TPS",
                    String.format("TPS at %.1f, server is lagging heavily", srv.getTps())));
        } else if (srv.getTps() < config.getWarningTps()) {
            issues.add(new PerformanceIssue(IssueSeverity.HIGH, "Low TPS",
                    String.format("TPS at %.1f, players may notice lag", srv.getTps())));
        }

        if (srv.getMspt() > 50) {
            issues.add(new PerformanceIssue(IssueSeverity.HIGH, "Overloaded ticks",
                    String.format("Average tick takes %.1fms, over the 50ms budget", srv.getMspt())));
        } else if (srv.getMspt() > 40) {
            issues.add(new PerformanceIssue(IssueSeverity.MEDIUM, "Slow ticks",
                    String.format("Average tick takes %.1fms, close to the 50ms budget", srv.getMspt())));
        }

        if (cpu.getCurrentLoad() > config.getCriticalCpu()) {
            issues.add(new PerformanceIssue(IssueSeverity.CRITICAL, "CPU maxed out",
                    String.format("System CPU at %.0f%%", cpu.getCurrentLoad())));
        } else if (cpu.getCurrentLoad() > config.getWarningCpu()) {
            issues.add(new PerformanceIssue(IssueSeverity.MEDIUM, "High CPU load",
                    String.format("System CPU at %.0f%%", cpu.getCurrentLoad())));
        }

        if (mem.getUsagePercentage() > config.getCriticalMemory()) {
            issues.add(new PerformanceIssue(IssueSeverity.HIGH, "RAM nearly full",
                    String.format("System memory at %.0f%%", mem.getUsagePercentage())));
        } else if (mem.getUsagePercentage() > config.getWarningMemory()) {
            issues.add(new PerformanceIssue(IssueSeverity.MEDIUM, "High RAM usage",
                    String.format("System memory at %.0f%%", mem.getUsagePercentage())));
        }

        // The swap check is skipped when no swap is configured.
        if (mem.getSwapTotal() > 0 && mem.getSwapUsed() > mem.getSwapTotal() / 2) {
            issues.add(new PerformanceIssue(IssueSeverity.MEDIUM, "Heavy swapping",
                    "Over half of swap is in use, expect slowdowns"));
        }

        // The heap check is skipped without a positive heap maximum, which avoids a division by
        // zero.
        if (jvm.getHeapMemoryMax() > 0) {
            double heapPct = jvm.getHeapMemoryUsed() * 100.0 / jvm.getHeapMemoryMax();
            if (heapPct > 90) {
                issues.add(new PerformanceIssue(IssueSeverity.HIGH, "Heap nearly full",
                        String.format("JVM heap at %.0f%%, GC pressure incoming", heapPct)));
            }
        }

        // Unlike scoreJvm, this check needs only positive uptime. Bands: over 5% is HIGH, over 2%
        // is MEDIUM.
        if (jvm.getUptime() > 0) {
            double gcOverhead = jvm.getGcTime() * 100.0 / jvm.getUptime();
            if (gcOverhead > 5) {
                issues.add(new PerformanceIssue(IssueSeverity.HIGH, "GC thrashing",
                        String.format("%.1f%% of runtime spent in garbage collection", gcOverhead)));
            } else if (gcOverhead > 2) {
                issues.add(new PerformanceIssue(IssueSeverity.MEDIUM, "GC overhead",
                        String.format("%.1f%% of runtime spent in garbage collection", gcOverhead)));
            }
        }

        // Only the first drive above 90% utilisation is reported; the break stops further disk
        // issues for the same sample.
        for (DiskMetrics d : m.getDiskMetrics()) {
            if (d.getUtilization() > 90) {
                issues.add(new PerformanceIssue(IssueSeverity.MEDIUM, "Disk saturated",
                        String.format("%s at %.0f%% busy during sample", d.getName(), d.getUtilization())));
                break;
            }
        }

        return issues;
    }

    /**
     * Each condition is independent, so several tip groups can appear together, in the fixed order
     * they are checked.
     */
    private List<String> suggest(SystemMetrics m) {
        List<String> tips = new ArrayList<>();
        ServerMetrics srv = m.getServerMetrics();
        JVMMetrics jvm = m.getJvmMetrics();

        // These cut-offs are fixed values, not configuration. They are looser than a perfect 20
        // TPS so the tips show before TPS becomes a reported issue.
        if (srv.getTps() < 19 || srv.getMspt() > 45) {
            tips.add("Profile tick time with Spark to find the heavy plugin or world");
            tips.add("Lower view-distance and simulation-distance in server.properties");
            tips.add("Reduce entity-activation-range in spigot.yml");
        }

        if (srv.getTotalEntities() > 5000) {
            tips.add("Entity count is high, check farms and mob stacking");
        }

        if (m.getCpuMetrics().getCurrentLoad() > config.getWarningCpu()) {
            tips.add("Check for other processes competing for CPU on this machine");
        }

        // Fires above 80% heap use, earlier than the 90% heap issue in findIssues.
        if (jvm.getHeapMemoryMax() > 0 && jvm.getHeapMemoryUsed() > jvm.getHeapMemoryMax() * 0.8) {
            tips.add("Raise max heap with -Xmx and use Aikar's GC flags");
        }

        // Swap in use alone is not enough; system memory must also exceed the configured warning
        // level.
        if (m.getMemoryMetrics().getSwapTotal() > 0
                && m.getMemoryMetrics().getSwapUsed() > 0
                && m.getMemoryMetrics().getUsagePercentage() > config.getWarningMemory()) {
            tips.add("Add RAM or lower allocations so the OS stops swapping");
        }

        return tips;
    }

    /**
     * When min is larger than max, min wins, because Math.max is applied last.
     */
    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
