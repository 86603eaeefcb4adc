/*
 * Drives /benchmark end to end. Each test starts a Harness in a fresh temporary folder, sends
 * command lines as players with chosen permissions, and checks the replies, the files written and
 * the cached result. Lines that start a run await the completion text so that the scheduler is
 * pumped until the run ends. Other lines return right after dispatch.
 */
package sb.serverbenchmark.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sb.serverbenchmark.Harness;
import sb.serverbenchmark.Harness.Sender;
import sb.serverbenchmark.models.BenchmarkResult;

/**
 * One test a job of /benchmark, through the plug-in as the stand-in server loads and enables it.
 */
class BenchmarkCommandTest {
    /**
     * Text every finished run is expected to send; passing it as the awaited string keeps
     * command() running tasks until the run ends.
     */
    private static final String DONE = "Completed in";

    @TempDir
    Path folder;

    /**
     * Joins with newlines so that one contains() can search the whole reply, and so that a check
     * can use a trailing newline to mean the end of one message.
     */
    private static String text(List<String> messages) {
        return String.join("\n", messages);
    }

    @Test
    void enableWritesConfigAndRegistersCommandWithAliases() throws Exception {
        // The cast passes null as the edits array itself, so no config is written beforehand and
        // the plug-in's own file must equal the shipped one byte for byte.
        try (Harness h = new Harness(folder, (String[]) null)) {
            assertEquals(Harness.shippedConfig(), Files.readString(h.configFile));
            for (String label : List.of("benchmark", "bench", "/perf")) {
                assertTrue(text(h.command(Sender.op(), label + " help", null)).contains("BENCHMARK HELP"));
            }
            // Closed by hand to test the disabled state; the try block then disables the plug-in a
            // second time.
            h.close();
            assertFalse(h.plugin.isEnabled());
            // After disable, export refuses work with RejectedExecutionException instead of
            // running it.
            assertThrows(RejectedExecutionException.class, () -> h.plugin.getBenchmarkService().export(null, "x"));
        }
    }

    @Test
    void quickReport() throws Exception {
        // With no edits the varargs array is empty, not null, so the shipped config is written
        // with sample-ms at 250.
        try (Harness h = new Harness(folder)) {
            String report = text(h.command(Sender.op(), "benchmark", DONE));
            for (String section : List.of("Benchmarking, this takes a moment", "Result", "Server", "Hardware", "JVM")) {
                assertTrue(report.contains(section), section);
            }
            assertFalse(report.contains("Scores"));
            assertTrue(report.contains("/benchmark detailed §8for the full report"));
        }
    }

    @Test
    void detailedByDefaultGivesTheFullReport() throws Exception {
        try (Harness h = new Harness(folder, "detailed-by-default: true")) {
            assertTrue(text(h.command(Sender.op(), "benchmark", DONE)).contains("Scores"));
        }
    }

    @Test
    void detailedAndFullShowScoresAndStorage() throws Exception {
        try (Harness h = new Harness(folder)) {
            // FULL is sent upper-case to check both that full acts like detailed and that
            // subcommands match regardless of case.
            for (String sub : List.of("detailed", "FULL")) {
                String report = text(h.command(Sender.op(), "benchmark " + sub, DONE));
                assertTrue(report.contains("Scores") && report.contains("Storage"), sub);
            }
        }
    }

    @Test
    void upperCaseInputMatchesUnderATurkishDefaultLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try (Harness h = new Harness(folder)) {
            Sender sender = Sender.op();
            assertEquals(List.of("detailed"), h.server.tabComplete(sender, "benchmark DETAI"));
            String report = text(h.command(sender, "benchmark DETAILED", DONE));
            assertTrue(report.contains("Scores"));
            BenchmarkResult result = h.plugin.getBenchmarkService().getCached(sender.getUniqueId());
            // Grade names such as CRITICAL contain an i, which Turkish upper-casing would turn
            // into a dotted capital. This checks that the report shows the plain enum name ending
            // its line.
            assertTrue(report.contains("§l" + result.getProfile().getGrade().name() + "\n"));
        } finally {
            // Restored in finally so the locale change never leaks into other tests in the same
            // JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    void secondRunIsCachedAndAConcurrentRunIsRefused() throws Exception {
        try (Harness h = new Harness(folder)) {
            Sender sender = Sender.op();
            // Awaits nothing, so no task runs and the first run is still in progress when the next
            // line arrives.
            h.command(sender, "benchmark", null);
            assertEquals(List.of("§b▪ §7Benchmark already running"), h.command(sender, "benchmark", null));
            // This line is refused as well; waiting for DONE pumps the scheduler until the first
            // run finishes and sends that text.
            h.command(sender, "benchmark", DONE);
            String again = text(h.command(sender, "benchmark", DONE));
            assertTrue(again.contains("Showing cached result"));
            assertFalse(again.contains("takes a moment"));
        }
    }

    @Test
    void exportWritesTheCachedResultAsJson() throws Exception {
        try (Harness h = new Harness(folder)) {
            Sender sender = Sender.op();
            assertTrue(text(h.command(sender, "benchmark export", null)).contains("No recent result"));
            h.command(sender, "benchmark", DONE);
            BenchmarkResult result = h.plugin.getBenchmarkService().getCached(sender.getUniqueId());

            // The slash becomes an underscore and .json is added, so nightly/1 is saved as
            // nightly_1.json.
            assertTrue(text(h.command(sender, "bench export nightly/1", "Saved to"))
                    .contains("Saved to ServerBenchmark/exports/nightly_1.json"));
            Path exports = h.plugin.getDataFolder().toPath().resolve("exports");
            JSONObject json = new JSONObject(Files.readString(exports.resolve("nightly_1.json")));
            assertEquals(result.getProfile().getGrade().name(), json.getJSONObject("scores").getString("grade"));
            assertEquals(result.getProfile().getPlayerRecommendation().getOptimalPlayers(),
                    json.getJSONObject("capacity").getInt("optimal"));
            assertEquals(result.getMetrics().getCpuMetrics().getLogicalCores(), json.getJSONObject("cpu").getInt("logicalCores"));
            assertEquals(result.getMetrics().getMemoryMetrics().getTotalMemory(), json.getJSONObject("memory").getLong("totalBytes"));
            assertEquals(result.getMetrics().getDiskMetrics().size(), json.getJSONArray("disks").length());
            assertEquals(result.getDuration(), json.getLong("durationMs"));

            // A name already ending in .JSON is kept as is, so the extension check ignores case
            // and adds no second suffix.
            h.command(sender, "benchmark export Run.JSON", "Saved to");
            assertTrue(Files.exists(exports.resolve("Run.JSON")));
            // (?s) lets .* span the joined lines; with no name given, the file is bench- plus
            // digits plus .json.
            assertTrue(text(h.command(sender, "benchmark export", "Saved to")).matches("(?s).*exports/bench-\\d+\\.json"));
        }
    }

    @Test
    void clearAndResetMakeTheNextRunMeasureAgain() throws Exception {
        try (Harness h = new Harness(folder)) {
            Sender sender = Sender.op();
            h.command(sender, "benchmark", DONE);
            // clear and reset both drop the cache, which shows when the next run measures again
            // instead of reusing the result.
            for (String sub : List.of("clear", "reset")) {
                assertTrue(text(h.command(sender, "benchmark " + sub, null)).contains("Cached result cleared"));
                assertTrue(text(h.command(sender, "benchmark", DONE)).contains("takes a moment"), sub);
            }
        }
    }

    @Test
    void reloadAppliesTheChangedConfig() throws Exception {
        try (Harness h = new Harness(folder)) {
            Sender sender = Sender.op();
            h.command(sender, "benchmark", DONE);
            // Only the file changes here; help still shows § colour codes until reload reads the
            // file.
            h.writeConfig("use-colors: false", "cache-duration: 0");
            assertTrue(text(h.command(sender, "benchmark help", null)).contains("§"));

            assertTrue(text(h.command(sender, "benchmark reload", null)).contains("Config reloaded"));
            // Gives the clock time to move past the cached result's time, so that with a zero
            // cache duration the result already counts as expired.
            Thread.sleep(5);
            assertTrue(text(h.command(sender, "benchmark export", null)).contains("No recent result"));
            assertFalse(text(h.command(sender, "benchmark help", null)).contains("§"));
        }
    }

    @Test
    void helpAndUnknownSubcommand() throws Exception {
        try (Harness h = new Harness(folder)) {
            assertTrue(text(h.command(Sender.op(), "benchmark help", null)).contains("Aliases: /bench, /perf"));
            assertEquals(List.of("§c▪ §7Unknown subcommand, try /benchmark help"),
                    h.command(Sender.op(), "benchmark wat", null));
        }
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() throws Exception {
        try (Harness h = new Harness(folder)) {
            assertEquals(List.of("detailed"), h.server.tabComplete(Sender.op(), "benchmark DE"));
            // Compared as an ordered list; full, reset and the bare command are not offered.
            assertEquals(List.of("detailed", "export", "clear", "reload", "help"),
                    h.server.tabComplete(Sender.op(), "bench "));
            assertEquals(List.of(), h.server.tabComplete(Sender.op(), "benchmark export "));
        }
    }

    @Test
    void everySubcommandNeedsUseAndExportAndReloadTheirOwn() throws Exception {
        try (Harness h = new Harness(folder)) {
            List<String> denied = List.of("§c▪ §7No permission");
            // A sender with no permissions gets only the denial for every form, help and the bare
            // command included.
            for (String sub : List.of("", " detailed", " export", " clear", " reload", " help")) {
                assertEquals(denied, h.command(new Sender(), "benchmark" + sub, null), sub);
            }
            // use alone is not enough for export or reload; each also needs its own permission, as
            // the next two senders show.
            Sender user = new Sender("serverbenchmark.use");
            assertEquals(denied, h.command(user, "benchmark export", null));
            assertEquals(denied, h.command(user, "benchmark reload", null));
            assertTrue(text(h.command(new Sender("serverbenchmark.use", "serverbenchmark.export"),
                    "benchmark export", null)).contains("No recent result"));
            assertTrue(text(h.command(new Sender("serverbenchmark.use", "serverbenchmark.reload"),
                    "benchmark reload", null)).contains("Config reloaded"));
        }
    }
}
