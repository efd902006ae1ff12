/*
 * Checks ConnectionTracker's bookkeeping against Robolectric's controllable clock. Recording a new
 * id returns null and recording a repeated id returns its earlier time. A capacity of two forces
 * the oldest id out, and removing an id reports whether it was still held.
 */
package photo.grid.editor;

import android.os.SystemClock;

import com.google.android.gms.common.stats.ConnectionTracker;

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
        ConnectionTracker tracker = new ConnectionTracker(2, 60000);
        long first = SystemClock.elapsedRealtime();
        assertNull(tracker.recordConnection("a"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(tracker.recordConnection("b"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Repeating "b" returns the time "b" was first recorded, first + 1000 ms, because the
        // clock moved one second before it went in.
        assertEquals(Long.valueOf(first + 1000), tracker.recordConnection("b"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // "a" was the oldest when "b" came back at full capacity, so it was evicted.
        assertNull(tracker.recordConnection("c"));
        assertFalse(tracker.removeConnection("a"));
        assertTrue(tracker.removeConnection("b"));
        assertTrue(tracker.removeConnection("c"));
        assertFalse(tracker.removeConnection("c"));
    }
}
