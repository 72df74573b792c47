/*
 * Keeps the last uptime reading and returns the gap on each update, so each call both measures the
 * interval and restarts it.
 */
package com.welbelia.common;

import android.os.SystemClock;

/**
 * Measures the time between updates.
 */
public class DeltaTime {

    private long _last = SystemClock.uptimeMillis();

    /**
     * Returns the milliseconds since the last update, or since this was made.
     */
    public long update() {
        long now = SystemClock.uptimeMillis();
        // uptimeMillis stops during deep sleep, so that time is not counted in the delta.
        long delta = now - _last;
        _last = now;
        return delta;
    }
}
