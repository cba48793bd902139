package com.peltabex.mediation.util;

/**
 * Supplies the current wall-clock time, so callers can be given another clock.
 */
public class TimestampProvider {
    /**
     * @return the current time in milliseconds since the epoch.
     */
    public long get() {
        return System.currentTimeMillis();
    }
}
