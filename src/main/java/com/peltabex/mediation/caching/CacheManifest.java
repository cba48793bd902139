/*
 * Holds the assets in memory by id and mirrors them to a JSON array file. load must run first,
 * because it sets the file that save writes to and replaces every entry with what that file holds.
 * put and remove change memory only, so callers call save afterwards to keep the change. Each
 * method is synchronized on the manifest.
 */
package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.log.FuseLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The record of the cached files, kept as JSON in a file of the cache folder so the cache
 * survives a restart.
 */
public class CacheManifest {
    private static final String TAG = "VastCache - Manifest";
    @NonNull
    private final HashMap<String, Asset> mAssets = new HashMap<>();
    @Nullable
    private File mFile;

    /**
     * Reads the records from the given file, which later changes are written to. A missing or
     * unreadable file gives an empty manifest.
     */
    synchronized void load(@NonNull File file) {
        mFile = file;
        mAssets.clear();
        if (!file.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file is read into one buffer sized by its length. The loop repeats because
            // a single read may return fewer bytes than asked for, and it stops early at the end
            // of the stream.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank after its length was
            // taken yields shorter text.
            JSONArray array = new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // protectUntil and serveId become null when absent. Every other key is required,
                // and a missing one throws JSONException.
                put(new Asset(o.getString("id"), o.getString("file"), o.getLong("fileSize"),
                        o.has("protectUntil") ? o.getLong("protectUntil") : null, o.getLong("expiry"),
                        o.has("serveId") ? o.getString("serveId") : null, o.getLong("downloadTimestamp"),
                        o.getLong("downloadDuration"), o.getBoolean("mayDeleteBeforeConsumed"),
                        o.getBoolean("consumed")));
            }
        } catch (IOException | JSONException e) {
            FuseLog.w(TAG, "Could not read the cache manifest", e);
            // Drops entries read before a bad record, so a partly readable file gives an empty
            // manifest rather than a partial one.
            mAssets.clear();
        }
    }

    /**
     * Writes the records to the file given to load.
     */
    synchronized void save() {
        if (mFile == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            JSONArray array = new JSONArray();
            for (Asset asset : mAssets.values()) {
                JSONObject o = new JSONObject();
                o.put("id", asset.id);
                o.put("file", asset.file);
                o.put("fileSize", asset.fileSize);
                // putOpt leaves out the key for a null value, which matches the has checks in
                // load.
                o.putOpt("protectUntil", asset.protectUntilTime);
                o.put("expiry", asset.expiry);
                o.putOpt("serveId", asset.mServeId);
                o.put("downloadTimestamp", asset.mDownloadTimestamp);
                o.put("downloadDuration", asset.mDownloadDuration);
                o.put("mayDeleteBeforeConsumed", asset.mayDeleteBeforeConsumed());
                o.put("consumed", asset.isConsumed());
                array.put(o);
            }
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            FuseLog.w(TAG, "Could not write the cache manifest", e);
        }
    }

    @Nullable
    synchronized Asset get(@NonNull String id) {
        return mAssets.get(id);
    }

    synchronized void put(@NonNull Asset asset) {
        mAssets.put(asset.id, asset);
    }

    synchronized void remove(@NonNull String id) {
        mAssets.remove(id);
    }

    @NonNull
    synchronized Collection<Asset> values() {
        // Returns a copy, so callers can remove entries while looping over the result.
        return new ArrayList<>(mAssets.values());
    }
}
