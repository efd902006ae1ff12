package photo.grid.editor;

import android.os.SystemClock;

import com.google.android.gms.common.stats.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    @Test
    public void recordsIdsEvictsTheOldestPastCapacityAndRemoves() {
        e tracker = new e(2, 60000);
        long first = SystemClock.elapsedRealtime();
        assertNull(tracker.a("a"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(tracker.a("b"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(Long.valueOf(first + 1000), tracker.a("b"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // "a" was the oldest when "b" came back at full capacity, so it was evicted.
        assertNull(tracker.a("c"));
        assertFalse(tracker.b("a"));
        assertTrue(tracker.b("b"));
        assertTrue(tracker.b("c"));
        assertFalse(tracker.b("c"));
    }
}
