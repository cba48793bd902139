package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one cache sweep deleted and the state of the cache after it, written out as JSON for the
 * debug listener.
 */
public class DebugDeletionReport {
    @NonNull
    private final JSONObject mReport = new JSONObject();
    @NonNull
    private final JSONArray mDeletions = new JSONArray();

    public DebugDeletionReport() {
        try {
            mReport.put("deletions", mDeletions);
        } catch (JSONException ignored) {
            // A constant key cannot fail
        }
    }

    /**
     * Records one asset of the sweep.
     */
    public void put(@NonNull Asset asset, int fileState, int deleteReason, boolean deleted, long time) {
        try {
            mDeletions.put(new JSONObject()
                    .put("id", asset.id)
                    .put("file", asset.file)
                    .put("fileSize", asset.fileSize)
                    .put("fileState", fileState)
                    .put("deleteReason", deleteReason)
                    .put("deleted", deleted)
                    .put("time", time));
        } catch (JSONException ignored) {
            // Only non-finite numbers fail, and none are put here
        }
    }

    public void addCacheManagerInfo(long maxCacheSize, float diskPressureThreshold, long cacheUsage) {
        try {
            mReport.put("maxCacheSize", maxCacheSize)
                    .put("diskPressureThreshold", diskPressureThreshold)
                    .put("cacheUsage", cacheUsage);
        } catch (JSONException ignored) {
            // Only non-finite numbers fail, and none are put here
        }
    }

    @Override
    public String toString() {
        return mReport.toString();
    }
}
