package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.Arrays;

/**
 * A parsed VAST ad whose video file can be cached, with its loading and expiry state. Its file
 * name is the video URL, so ads sharing a video share the cached file.
 */
public class CacheableVastObject {
    public final int providerId;
    @Nullable
    public final int[] targetedZones;
    @NonNull
    public final URL videoUrl;
    @NonNull
    public final String filename;
    public final long fileSize;
    @NonNull
    public final String serveId;
    @Nullable
    public final Integer campaignId;
    /**
     * Time to live of the ad in seconds, null when it does not expire.
     */
    @Nullable
    public final Integer ttl;
    public final long expiryTime;
    public final int headRequestStatusCode;
    /**
     * Until when the ad's file may not be deleted to free space, in ms.
     */
    public long protectFromDeleteUntil;
    private boolean mLoading;
    private boolean mLoaded;
    private boolean mConsumed;
    private boolean mExpired;

    public CacheableVastObject(int providerId, @Nullable int[] targetedZones, @NonNull URL videoUrl, long fileSize,
                               @NonNull String serveId, @Nullable Integer campaignId, @Nullable Integer ttl,
                               int headRequestStatusCode) {
        this.providerId = providerId;
        this.targetedZones = targetedZones;
        this.videoUrl = videoUrl;
        this.filename = videoUrl.toString();
        this.fileSize = fileSize;
        this.serveId = serveId;
        this.campaignId = campaignId;
        this.ttl = ttl;
        this.expiryTime = ttl == null ? Long.MAX_VALUE : System.currentTimeMillis() + ttl * 1000L;
        this.headRequestStatusCode = headRequestStatusCode;
    }

    public synchronized void setLoading(boolean loading) {
        mLoading = loading;
    }

    public synchronized boolean isLoading() {
        return mLoading;
    }

    public synchronized void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public synchronized boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Set by the code that shows the ad once it has been displayed.
     */
    public synchronized void setConsumed(boolean consumed) {
        mConsumed = consumed;
    }

    public synchronized boolean isConsumed() {
        return mConsumed;
    }

    public synchronized boolean isExpired() {
        return mExpired;
    }

    public synchronized void expire() {
        mExpired = true;
    }

    /**
     * The video download has started.
     */
    public synchronized void onCachingStarted() {
        mLoading = true;
    }

    /**
     * The video is saved in the cache.
     */
    public synchronized void onCached() {
        mLoading = false;
        mLoaded = true;
    }

    /**
     * The same ad: same provider, zones, video file and serve.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CacheableVastObject that = (CacheableVastObject) o;
        return providerId == that.providerId && fileSize == that.fileSize && filename.equals(that.filename)
                && serveId.equals(that.serveId) && Arrays.equals(targetedZones, that.targetedZones);
    }

    @Override
    public int hashCode() {
        int result = 31 * providerId + filename.hashCode();
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        return 31 * result + serveId.hashCode();
    }

    @Override
    public String toString() {
        return "CacheableVastObject{provider=" + providerId + ", zones=" + Arrays.toString(targetedZones)
                + ", url=" + filename + ", size=" + fileSize + ", serveId=" + serveId + "}";
    }
}
