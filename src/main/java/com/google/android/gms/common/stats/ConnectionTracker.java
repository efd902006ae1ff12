package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

/**
 * Tracks when each connection ID was last recorded, keeping at most maxNum entries, evicting by age
 * from elapsedRealtime.
 */
public class ConnectionTracker {
    private final long expTimeLength;
    private final int maxNum;
    private final SimpleArrayMap<String, Long> connectionTimes;

    public ConnectionTracker() {
        this.expTimeLength = 60000;
        this.maxNum = 10;
        // Default limits: at most 10 entries, entries age out after 60000 ms.
        this.connectionTimes = new SimpleArrayMap<>(10);
    }

    public ConnectionTracker(int maxNum, long expTimeLength) {
        this.expTimeLength = expTimeLength;
        this.maxNum = maxNum;
        this.connectionTimes = new SimpleArrayMap<>();
    }

    // Drops entries recorded longer than expTimeLength ago.
    private void evictOlderThan(long expTimeLength, long elapsedTimeAfterBoot) {
        // Walks backwards so removing index i never shifts an entry that is still to be visited.
        for (int index = this.connectionTimes.size() - 1; index >= 0; index--) {
            if (elapsedTimeAfterBoot - this.connectionTimes.valueAt(index).longValue() > expTimeLength) {
                this.connectionTimes.removeAt(index);
            }
        }
    }

    public Long recordConnection(String connectionID) {
        long elapsedTimeAfterBoot = SystemClock.elapsedRealtime();
        long expTimeLength = this.expTimeLength;
        synchronized (this) {
            // Halve the threshold until enough old entries are evicted.
            while (this.connectionTimes.size() >= this.maxNum) {
                evictOlderThan(expTimeLength, elapsedTimeAfterBoot);
                expTimeLength /= 2;
                Log.w("ConnectionTracker", "The max capacity " + this.maxNum + " is not enough. Current durationThreshold is: " + expTimeLength);
            }
            // Returns the previous timestamp for this ID, or null if it was not tracked.
            return this.connectionTimes.put(connectionID, elapsedTimeAfterBoot);
        }
    }

    public boolean removeConnection(String connectionID) {
        boolean removed;
        synchronized (this) {
            removed = this.connectionTimes.remove(connectionID) != null;
        }
        return removed;
    }
}
