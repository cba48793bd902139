package com.peltabex.mediation.caching;

import android.support.annotation.Nullable;

/**
 * The outcome of saving or updating a cached file, with the timing of its download.
 */
public class CacheResult {
    /**
     * When the download started, null when it never did.
     */
    @Nullable
    public final Long downloadTimestamp;
    public final long downloadDuration;
    public final long fileSize;
    /**
     * 0 when the file was saved, otherwise the code reported for the failure.
     */
    public final int errorCode;

    public CacheResult(@Nullable Long downloadTimestamp, long downloadDuration, long fileSize, int errorCode) {
        this.downloadTimestamp = downloadTimestamp;
        this.downloadDuration = downloadDuration;
        this.fileSize = fileSize;
        this.errorCode = errorCode;
    }
}
