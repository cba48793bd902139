/*
 * Value key for an adapter config with an optional zone, used as the map key in
 * VastContentManager; equality and hash both take the adapter id and the zone, null included.
 */
package com.peltabex.mediation.ads;

import android.support.annotation.Nullable;

/**
 * Names an adapter config and, where it serves one zone only, that zone.
 */
public class AdAdapterIdentifier {
    public final int adapterId;
    @Nullable
    public final Integer zoneId;

    public AdAdapterIdentifier(int adapterId, @Nullable Integer zoneId) {
        this.adapterId = adapterId;
        this.zoneId = zoneId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdAdapterIdentifier that = (AdAdapterIdentifier) o;
        // A null zone equals only a null zone, so 5:null and 5:10 are different keys.
        return adapterId == that.adapterId && (zoneId != null ? zoneId.equals(that.zoneId) : that.zoneId == null);
    }

    @Override
    public int hashCode() {
        // Adapter 5 with zone 10 gives 31*5+10 = 165 and with no zone 155, which matches equals.
        return 31 * adapterId + (zoneId != null ? zoneId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return adapterId + ":" + zoneId;
    }
}
