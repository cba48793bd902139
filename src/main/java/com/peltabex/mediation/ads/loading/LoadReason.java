package com.peltabex.mediation.ads.loading;

/**
 * Why a zone is being loaded, from most to least important.
 */
public enum LoadReason {
    /**
     * The app asked for the zone.
     */
    ON_DEMAND(3),
    /**
     * An ad of the zone was closed and the zone reloads (autoloadOnAdClose).
     */
    AD_CLOSE(2),
    /**
     * The session started and the zone preloads (autoloadOnStart).
     */
    START(1);

    private final int mPriority;

    LoadReason(int priority) {
        mPriority = priority;
    }

    /**
     * @return the priority; higher loads first
     */
    public int getPriority() {
        return mPriority;
    }
}
