package com.peltabex.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * MRAID content one network shares among the adapters of some zones. With a positive expiry the
 * ExpiryListener hears, on the main thread, when the content runs out, unless stopTimer came first.
 */
public class SharedAdParameters {
    public interface ExpiryListener {
        /**
         * @param zoneIds      the zones the content was given for, whatever removeZone took out
         * @param expireTimeMS the wall-clock time the content was due to expire at
         */
        void onContentExpired(int networkId, @Nullable int[] zoneIds, long expireTimeMS);
    }

    @Nullable
    public final String serveId;
    @Nullable
    public final Integer campaignId;
    /**
     * The zones the content still serves; removeZone takes zones out.
     */
    @Nullable
    public int[] zoneIds;
    @NonNull
    public final AdAdapter[] adAdapters;

    @NonNull
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private Runnable mExpiry;

    public SharedAdParameters(final int networkId, @Nullable final int[] zoneIds, @NonNull AdAdapter[] adAdapters,
                              @Nullable Integer campaignId, @Nullable String serveId, long expiryMS,
                              @NonNull final ExpiryListener expiryListener) {
        this.zoneIds = zoneIds;
        this.adAdapters = adAdapters;
        this.campaignId = campaignId;
        this.serveId = serveId;
        if (expiryMS > 0) {
            final long expireTimeMS = System.currentTimeMillis() + expiryMS;
            mExpiry = new Runnable() {
                @Override
                public void run() {
                    expiryListener.onContentExpired(networkId, zoneIds, expireTimeMS);
                }
            };
            mHandler.postDelayed(mExpiry, expiryMS);
        }
    }

    public void stopTimer() {
        if (mExpiry != null) {
            mHandler.removeCallbacks(mExpiry);
        }
    }

    /**
     * Takes the zone out of zoneIds. The array is replaced, not changed, so the zones the content
     * was given for stay as they were.
     */
    public void removeZone(int zone) {
        int[] left = new int[zoneIds.length];
        int n = 0;
        for (int z : zoneIds) {
            if (z != zone) {
                left[n++] = z;
            }
        }
        zoneIds = Arrays.copyOf(left, n);
    }
}
