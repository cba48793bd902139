package com.peltabex.mediation.ads;

import android.os.SystemClock;

/**
 * Measures the time since start in milliseconds, for the times of display events.
 */
public class DurationTimer {
    private long mStartTime;

    public void start() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public float getCurrentDuration() {
        return SystemClock.elapsedRealtime() - mStartTime;
    }
}
