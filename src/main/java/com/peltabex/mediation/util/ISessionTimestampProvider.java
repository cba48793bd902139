package com.peltabex.mediation.util;

/**
 * Supplies the time the current session started.
 */
public interface ISessionTimestampProvider {
    /**
     * @return the session start time in milliseconds since the epoch.
     */
    long getSessionTimestampMS();
}
