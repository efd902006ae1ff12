package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

/**
 * Tracks when each connection ID was last recorded, keeping at most b entries, evicting by age
 * from elapsedRealtime.
 */
public class e {
    private final long a;
    private final int b;
    private final SimpleArrayMap<String, Long> c;

    public e() {
        this.a = 60000;
        this.b = 10;
        // Default limits: at most 10 entries, entries age out after 60000 ms.
        this.c = new SimpleArrayMap<>(10);
    }

    public e(int maxNum, long expTimeLength) {
        this.a = expTimeLength;
        this.b = maxNum;
        this.c = new SimpleArrayMap<>();
    }

    // Drops entries recorded longer than expTimeLength ago.
    private void a(long expTimeLength, long elapsedTimeAfterBoot) {
        // Walks backwards so removing index i never shifts an entry that is still to be visited.
        for (int index = this.c.size() - 1; index >= 0; index--) {
            if (elapsedTimeAfterBoot - this.c.valueAt(index).longValue() > expTimeLength) {
                this.c.removeAt(index);
            }
        }
    }

    public Long a(String connectionID) {
        long elapsedTimeAfterBoot = SystemClock.elapsedRealtime();
        long expTimeLength = this.a;
        synchronized (this) {
            // Halve the threshold until enough old entries are evicted.
            while (this.c.size() >= this.b) {
                a(expTimeLength, elapsedTimeAfterBoot);
                expTimeLength /= 2;
                Log.w("ConnectionTracker", "The max capacity " + this.b + " is not enough. Current durationThreshold is: " + expTimeLength);
            }
            // Returns the previous timestamp for this ID, or null if it was not tracked.
            return this.c.put(connectionID, elapsedTimeAfterBoot);
        }
    }

    public boolean b(String connectionID) {
        boolean removed;
        synchronized (this) {
            removed = this.c.remove(connectionID) != null;
        }
        return removed;
    }
}
