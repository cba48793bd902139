package com.peltabex.mediation.caching;

/**
 * Why a cached file was deleted; {@link #id} is the number reported for it.
 */
public enum DeleteReason {
    TTL(1),
    Disk_Pressure(2),
    FAILURE(3);

    public final int id;

    DeleteReason(int id) {
        this.id = id;
    }
}
