package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One file in the cache, as the manifest records it. {@link #id} is the hash of its file name and
 * size, and also the name of the file on disk.
 */
public class Asset {
    @NonNull
    public final String id;
    /**
     * The file name of the VAST object the file belongs to.
     */
    @NonNull
    public final String file;
    public final long fileSize;
    /**
     * Until when the file may not be deleted to free space, null when it is not protected.
     */
    @Nullable
    public final Long protectUntilTime;
    /**
     * When the file's TTL runs out, in ms.
     */
    public long expiry;
    @Nullable
    String mServeId;
    final long mDownloadTimestamp;
    final long mDownloadDuration;
    private final boolean mMayDeleteBeforeConsumed;
    private boolean mConsumed;

    Asset(@NonNull String id, @NonNull String file, long fileSize, @Nullable Long protectUntilTime, long expiry,
          @Nullable String serveId, long downloadTimestamp, long downloadDuration,
          boolean mayDeleteBeforeConsumed, boolean consumed) {
        this.id = id;
        this.file = file;
        this.fileSize = fileSize;
        this.protectUntilTime = protectUntilTime;
        this.expiry = expiry;
        mServeId = serveId;
        mDownloadTimestamp = downloadTimestamp;
        mDownloadDuration = downloadDuration;
        mMayDeleteBeforeConsumed = mayDeleteBeforeConsumed;
        mConsumed = consumed;
    }

    /**
     * Files cached ahead may be deleted before anyone saw them; files loaded on demand may not.
     */
    public boolean mayDeleteBeforeConsumed() {
        return mMayDeleteBeforeConsumed;
    }

    /**
     * Whether the file has been displayed.
     */
    public boolean isConsumed() {
        return mConsumed;
    }

    void setConsumed() {
        mConsumed = true;
    }
}
