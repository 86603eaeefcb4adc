/*
 * Drives PerformanceAnalyzer with built metric snapshots and checks each part of the profile it
 * returns: the per-area scores, the weighted overall score, the grade, the player range, and the
 * issues and suggestions. One Harness, made in the static temp folder, serves the whole class.
 * Each case starts from a new Snapshot, applies a change to it, and analyses it under a
 * configuration made from the given lines.
 */
package sb.serverbenchmark.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sb.serverbenchmark.Snapshot.GIB;
import static sb.serverbenchmark.Snapshot.disk;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sb.serverbenchmark.Harness;
import sb.serverbenchmark.Snapshot;
import sb.serverbenchmark.models.PerformanceGrade;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;

/**
 * The scoring, grading, capacity, issue and suggestion rules behind every report.
 */
class PerformanceAnalyzerTest {
    /**
     * These weights place the whole overall score on TPS, so the grade follows the TPS set in each
     * case.
     */
    private static final String[] TPS_ONLY =
            {"tps-weight: 1", "cpu-weight: 0", "memory-weight: 0", "disk-weight: 0", "jvm-weight: 0"};

    @TempDir
    static Path folder;
    private static Harness harness;

    @BeforeAll
    static void start() throws Exception {
        harness = new Harness(folder);
    }

    @AfterAll
    static void stop() {
        harness.close();
    }

    /**
     * A new analyzer is made on each call, so the config lines passed here affect only this one
     * analysis.
     */
    private static PerformanceProfile analyze(Consumer<Snapshot> change, String... config) throws Exception {
        Snapshot snapshot = new Snapshot();
        change.accept(snapshot);
        return new PerformanceAnalyzer(harness.config(config)).analyze(snapshot.build());
    }

    @Test
    void tpsBandsAndMsptBlend() throws Exception {
        // Each row is tps, mspt, expected score: TPS alone steps the score down through bands to
        // 28.5 at 10, and an mspt of 50 pulls a perfect 20 TPS down to 80.
        double[][] cases = {{19.95, 0, 100}, {19.5, 0, 95.5}, {18.5, 0, 85}, {17, 0, 70}, {15, 0, 50}, {10, 0, 28.5},
                {20, 50, 80}};
        for (double[] c : cases) {
            assertEquals(c[2], analyze(s -> s.server.tps(c[0]).mspt(c[1])).getTpsScore(), 1e-9, c[0] + "/" + c[1]);
        }
    }

    @Test
    void cpuLoadAverageTermNeedsALoadAverageAndCores() throws Exception {
        // A load average of 8 lowers 74 to 63.5, but with 0 logical cores that term is dropped and
        // the score returns to the load-only 74.
        assertEquals(74, analyze(s -> s.cpu.currentLoad(40)).getCpuScore(), 1e-9);
        assertEquals(63.5, analyze(s -> s.cpu.currentLoad(40).loadAverage1Min(8)).getCpuScore(), 1e-9);
        assertEquals(74, analyze(s -> s.cpu.currentLoad(40).loadAverage1Min(8).logicalCores(0)).getCpuScore(), 1e-9);
    }

    @Test
    void memoryCountsSwapOnlyWhenThereIsSome() throws Exception {
        Consumer<Snapshot> half = s -> {
            s.memory.usagePercentage(40);
            s.jvm.usedMemory(4 * GIB);
        };
        // Swap counts only when swapTotal is above zero: 25 used out of 100 lowers 62.5 to 55.
        assertEquals(62.5, analyze(half).getMemoryScore(), 1e-9);
        assertEquals(55, analyze(half.andThen(s -> s.memory.swapTotal(100).swapUsed(25))).getMemoryScore(), 1e-9);
    }

    @Test
    void disksAreAveragedAndNoneScoresFull() throws Exception {
        // No disks scores a full 100, and two disks at 100 and 0 average to 70. A single disk with
        // only its third argument set, at 7, scores 60.
        assertEquals(100, analyze(s -> { }).getDiskScore(), 1e-9);
        assertEquals(70, analyze(s -> s.disks.addAll(List.of(disk("sda", 100, 0), disk("sdb", 0, 0)))).getDiskScore(), 1e-9);
        assertEquals(60, analyze(s -> s.disks.add(disk("sda", 0, 7))).getDiskScore(), 1e-9);
    }

    @Test
    void jvmGcHeapAndThreadTerms() throws Exception {
        // GC time, heap use of 85 hundredths of 8 GiB and 750 threads together must come to 66.
        PerformanceProfile p = analyze(s -> s.jvm.gcTime(10_000).heapMemoryUsed(85 * GIB / 100 * 8).threadCount(750));
        assertEquals(66, p.getJvmScore(), 1e-6);
    }

    @Test
    void weightsAreNormalisedAndAllZeroFallsBackToDefaults() throws Exception {
        Consumer<Snapshot> mixed = s -> {
            s.server.tps(17);
            s.cpu.currentLoad(40);
            s.memory.usagePercentage(40);
            s.disks.add(disk("sda", 100, 0));
        };
        // The mix includes a negative disk weight and must give 73.5. Setting every weight to 0
        // must still give a score, 73, which the test name ties to the default weights.
        assertEquals(73.5, analyze(mixed, "tps-weight: 2", "cpu-weight: 1", "memory-weight: 1", "disk-weight: -3",
                "jvm-weight: 0").getOverallScore(), 1e-9);
        assertEquals(73, analyze(mixed, "tps-weight: 0", "cpu-weight: 0", "memory-weight: 0", "disk-weight: 0",
                "jvm-weight: 0").getOverallScore(), 1e-9);
    }

    @Test
    void gradeEdges() throws Exception {
        // Pairs sit on and just under each boundary: 19.5, 18.5, 17.5, 16 and 14 TPS are the
        // lowest values of their grades, and going 0.01 or 0.05 below any of them drops one grade.
        Object[][] cases = {{19.5, PerformanceGrade.EXCEPTIONAL}, {19.45, PerformanceGrade.EXCELLENT},
                {18.5, PerformanceGrade.EXCELLENT}, {18.49, PerformanceGrade.GOOD}, {17.5, PerformanceGrade.GOOD},
                {17.49, PerformanceGrade.FAIR}, {16.0, PerformanceGrade.FAIR}, {15.99, PerformanceGrade.POOR},
                {14.0, PerformanceGrade.POOR}, {13.99, PerformanceGrade.CRITICAL}};
        for (Object[] c : cases) {
            // c[0] holds a boxed Double, so the cast unboxes it for tps.
            assertEquals(c[1], analyze(s -> s.server.tps((double) c[0]), TPS_ONLY).getGrade(), "TPS " + c[0]);
        }
    }

    /**
     * Packs min, optimal and max into one array so each case needs a single assertArrayEquals.
     */
    private static int[] players(Consumer<Snapshot> change) throws Exception {
        PlayerRecommendation r = analyze(change, TPS_ONLY).getPlayerRecommendation();
        return new int[]{r.getMinPlayers(), r.getOptimalPlayers(), r.getMaxPlayers()};
    }

    @Test
    void playerRecommendationTakesTheTighterResourceWithinBounds() throws Exception {
        // 1 GiB of max memory gives 12/25/37 and 2 cores give 15/30/45. TPS 17 lowers the 1 GiB
        // range to 6/13/19, and 0 memory still gives 2/5/7. A large machine is held at a max of
        // 500.
        assertArrayEquals(new int[]{12, 25, 37}, players(s -> s.jvm.maxMemory(GIB)));
        assertArrayEquals(new int[]{15, 30, 45}, players(s -> s.cpu.logicalCores(2)));
        assertArrayEquals(new int[]{6, 13, 19}, players(s -> {
            s.jvm.maxMemory(GIB);
            s.server.tps(17);
        }));
        assertArrayEquals(new int[]{2, 5, 7}, players(s -> s.jvm.maxMemory(0)));
        assertArrayEquals(new int[]{250, 500, 500}, players(s -> {
            s.jvm.maxMemory(100 * GIB);
            s.cpu.logicalCores(64);
        }));
    }

    /**
     * Every metric is set past its critical level; both the issue test and the suggestion test use
     * this snapshot.
     */
    private static final Consumer<Snapshot> CRITICAL = s -> {
        s.server.tps(10).mspt(55).totalEntities(6000);
        s.cpu.currentLoad(95);
        s.memory.usagePercentage(95).swapTotal(100).swapUsed(60);
        s.jvm.heapMemoryUsed(8 * GIB / 100 * 95).gcTime(60_000);
        s.disks.addAll(List.of(disk("sda", 95, 0), disk("sdb", 99, 0)));
    };

    private static String issues(PerformanceProfile p) {
        return p.getIssues().stream().map(i -> i.getSeverity() + " " + i.getTitle()).collect(Collectors.joining(", "));
    }

    @Test
    void eachIssueHasACriticalAndAWarningBranch() throws Exception {
        PerformanceProfile critical = analyze(CRITICAL);
        // Issues appear in a fixed order by area. The disk issue's description starts with sda at
        // 95%, the first disk listed, rather than the fuller sdb.
        assertEquals("CRITICAL Very low TPS, HIGH Overloaded ticks, CRITICAL CPU maxed out, HIGH RAM nearly full, "
                + "MEDIUM Heavy swapping, HIGH Heap nearly full, HIGH GC thrashing, MEDIUM Disk saturated", issues(critical));
        assertTrue(critical.getIssues().get(7).getDescription().startsWith("sda at 95%"));

        // Values between the warning and critical levels give the milder branch of each issue.
        // Without swap or heap pressure, no swap or heap issue appears.
        assertEquals("HIGH Low TPS, MEDIUM Slow ticks, MEDIUM High CPU load, MEDIUM High RAM usage, MEDIUM GC overhead",
                issues(analyze(s -> {
                    s.server.tps(16).mspt(45);
                    s.cpu.currentLoad(80);
                    s.memory.usagePercentage(80);
                    s.jvm.gcTime(30_000);
                })));
        assertEquals("", issues(analyze(s -> { })));
    }

    @Test
    void suggestionsFollowTheirTriggers() throws Exception {
        List<String> tips = analyze(CRITICAL).getOptimizationSuggestions();
        // The critical snapshot triggers seven suggestions, with the entity-count tip fourth and
        // the add-RAM tip last. An mspt of 46 on its own triggers three, and a default snapshot
        // triggers none.
        assertEquals(7, tips.size());
        assertTrue(tips.get(3).startsWith("Entity count") && tips.get(6).startsWith("Add RAM"), tips.toString());
        assertEquals(3, analyze(s -> s.server.mspt(46)).getOptimizationSuggestions().size());
        assertTrue(analyze(s -> { }).getOptimizationSuggestions().isEmpty());
    }
}
