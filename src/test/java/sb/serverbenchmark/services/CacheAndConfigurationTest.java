/*
 * Checks that a cached result expires by whatever duration is set when it is read, that invalidate
 * removes it, and that the configured sample time is held within a range.
 */
package sb.serverbenchmark.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sb.serverbenchmark.Harness;
import sb.serverbenchmark.models.BenchmarkResult;

/**
 * The cache's expiry and the config's sample-time clamp.
 */
class CacheAndConfigurationTest {

    @Test
    void entriesExpireByTheCurrentDurationAndInvalidateDropsThem() throws Exception {
        // With a duration of 0, the stored entry must already read as expired after the short
        // sleep below.
        CacheService cache = new CacheService(0);
        UUID id = UUID.randomUUID();
        BenchmarkResult result = new BenchmarkResult(null, null, 1);
        cache.store(id, result);
        Thread.sleep(5);
        assertNull(cache.get(id));
        // Raising the duration afterwards brings back the same entry, so each get judges expiry by
        // the current duration, not the one set at store time.
        cache.setDuration(60);
        assertSame(result, cache.get(id));
        cache.invalidate(id);
        assertNull(cache.get(id));
        cache.shutdown();
    }

    @Test
    void sampleTimeIsClamped(@TempDir Path folder) throws Exception {
        try (Harness h = new Harness(folder)) {
            // 100 is raised to 250 and 10000 is lowered to 5000, while 700 lies in range and
            // passes unchanged.
            assertEquals(250, h.config("sample-ms: 100").getSampleMs());
            assertEquals(700, h.config("sample-ms: 700").getSampleMs());
            assertEquals(5000, h.config("sample-ms: 10000").getSampleMs());
        }
    }
}
