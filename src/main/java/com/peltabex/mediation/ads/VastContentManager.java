package com.peltabex.mediation.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.caching.CacheableVastObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The VAST ads of each adapter and zone: the one being processed, the newest, whose video is
 * to be cached or already is, and the one stored once its video is cached. An ad is filed under
 * each zone it targets, or under its adapter alone (zone null) when it targets none.
 */
public class VastContentManager {
    @NonNull
    private final HashMap<AdAdapterIdentifier, CacheableVastObject> mProcessing = new HashMap<>();
    @NonNull
    private final HashMap<AdAdapterIdentifier, CacheableVastObject> mStored = new HashMap<>();

    /**
     * Files the ad as the one to process next for its adapter and zones.
     */
    public synchronized void storeProcessingCacheableVastObject(@NonNull CacheableVastObject vastObject) {
        for (AdAdapterIdentifier id : identifiersOf(vastObject)) {
            mProcessing.put(id, vastObject);
        }
    }

    @Nullable
    public synchronized CacheableVastObject getProcessingCacheableVastObject(int adapterId, @Nullable Integer zoneId) {
        return mProcessing.get(new AdAdapterIdentifier(adapterId, zoneId));
    }

    @Nullable
    public synchronized CacheableVastObject getStoredCacheableVastObject(int adapterId, @Nullable Integer zoneId) {
        return mStored.get(new AdAdapterIdentifier(adapterId, zoneId));
    }

    /**
     * The ad's video is cached: it replaces the stored ad of its adapter and zones, and stays their
     * processing ad until a newer ad takes its place, so that it keeps using up the caching quota.
     */
    public synchronized void storeCompletedCacheableVastObject(@NonNull CacheableVastObject vastObject) {
        for (AdAdapterIdentifier id : identifiersOf(vastObject)) {
            mStored.put(id, vastObject);
        }
    }

    /**
     * Forgets the ad, processing or stored.
     */
    public synchronized void removeAdBody(@NonNull CacheableVastObject vastObject) {
        remove(mProcessing, vastObject);
        remove(mStored, vastObject);
    }

    public synchronized void removeProcessingAdBody(@NonNull CacheableVastObject vastObject) {
        remove(mProcessing, vastObject);
    }

    /**
     * A copy of every known ad by adapter and zone; where a zone has both, the stored one.
     */
    @NonNull
    public synchronized HashMap<AdAdapterIdentifier, CacheableVastObject> getCurrentAds() {
        HashMap<AdAdapterIdentifier, CacheableVastObject> ads = new HashMap<>(mProcessing);
        ads.putAll(mStored);
        return ads;
    }

    private static void remove(@NonNull HashMap<AdAdapterIdentifier, CacheableVastObject> map,
                               @NonNull CacheableVastObject vastObject) {
        Iterator<CacheableVastObject> it = map.values().iterator();
        while (it.hasNext()) {
            if (vastObject.equals(it.next())) {
                it.remove();
            }
        }
    }

    @NonNull
    private static List<AdAdapterIdentifier> identifiersOf(@NonNull CacheableVastObject vastObject) {
        List<AdAdapterIdentifier> ids = new ArrayList<>();
        if (vastObject.targetedZones == null || vastObject.targetedZones.length == 0) {
            ids.add(new AdAdapterIdentifier(vastObject.providerId, null));
        } else {
            for (int zone : vastObject.targetedZones) {
                ids.add(new AdAdapterIdentifier(vastObject.providerId, zone));
            }
        }
        return ids;
    }
}
