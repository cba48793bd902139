package com.peltabex.mediation.caching;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files of the VAST cache folder and their manifest: each file is stored under the hash of its
 * file name and size, with its TTL, whether it was displayed and until when it is protected.
 */
public class CacheManager {
    private static final String MANIFEST_FILE = "manifest.json";
    private static final String PART_SUFFIX = ".part";

    /**
     * Told of every asset deleted from the cache.
     */
    public interface AssetDeleteListener {
        void onAssetDeleted(Asset asset);
    }

    public interface Listener {
        /**
         * A cached file was deleted.
         */
        void onVastFileDeleted(@Nullable String serveId, long fileSize, @NonNull DeleteReason reason);
    }

    public interface DebugListener {
        void onVastCacheSweepStarted();

        void onVastCacheSweepFinished(@NonNull String report);
    }

    /**
     * The clock that TTLs and time stamps are measured with.
     */
    public static class TimeProvider {
        public long getCurrentTime() {
            return System.currentTimeMillis();
        }
    }

    public enum FileState {
        NotCached(0),
        Downloading(1),
        Cached(2),
        Consumed(3),
        Expired(4);

        public final int id;

        FileState(int id) {
            this.id = id;
        }
    }

    @NonNull
    private final File mDirectory;
    @NonNull
    private final CacheManifest mManifest;
    @NonNull
    private final TimeProvider mTimeProvider;
    @NonNull
    private final Listener mListener;
    @Nullable
    private AssetDeleteListener mAssetDeleteListener;
    @Nullable
    private DebugListener mDebugListener;
    private long mMaxCacheSize;
    private long mDiskPressureThreshold;
    // Ids of the files being downloaded, with their file names
    @NonNull
    private final Map<String, String> mDownloading = new ConcurrentHashMap<>();

    /**
     * Reads the manifest of the folder. The disk pressure threshold starts at the maximum cache size.
     */
    public CacheManager(@NonNull File directory, @NonNull CacheManifest manifest, @NonNull TimeProvider timeProvider,
                        long maxCacheSize, @NonNull Listener listener) {
        mDirectory = directory;
        mManifest = manifest;
        mTimeProvider = timeProvider;
        mMaxCacheSize = maxCacheSize;
        mDiskPressureThreshold = maxCacheSize;
        mListener = listener;
        mDirectory.mkdirs();
        mManifest.load(new File(mDirectory, MANIFEST_FILE));
    }

    public void setAssetDeleteListener(@Nullable AssetDeleteListener listener) {
        mAssetDeleteListener = listener;
    }

    public void setDebugListener(@Nullable DebugListener listener) {
        mDebugListener = listener;
    }

    public void setMaxCacheSize(long maxCacheSize) {
        mMaxCacheSize = maxCacheSize;
    }

    public long getMaxCacheSize() {
        return mMaxCacheSize;
    }

    public void setDiskPressureThreshold(long threshold) {
        mDiskPressureThreshold = threshold;
    }

    public long getDiskPressureThreshold() {
        return mDiskPressureThreshold;
    }

    public long getCurrentTime() {
        return mTimeProvider.getCurrentTime();
    }

    /**
     * Forgets manifest entries whose file is gone and deletes files the manifest does not list.
     */
    public void startup() {
        if (mDebugListener != null) {
            mDebugListener.onVastCacheSweepStarted();
        }
        int removed = 0;
        for (Asset asset : mManifest.values()) {
            if (!new File(mDirectory, asset.id).exists()) {
                mManifest.remove(asset.id);
                removed++;
            }
        }
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (!name.equals(MANIFEST_FILE) && mManifest.get(name) == null
                        && !mDownloading.containsKey(name.replace(PART_SUFFIX, "")) && file.delete()) {
                    removed++;
                }
            }
        }
        mManifest.save();
        if (mDebugListener != null) {
            mDebugListener.onVastCacheSweepFinished("Startup removed " + removed + " unlisted entries and files");
        }
    }

    /**
     * The asset id of a file: the SHA-1 of its file name and size, in hex.
     */
    @NonNull
    public String generateHash(@NonNull String filename, long fileSize) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((filename + "_" + fileSize).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The state of a file given by its asset id or its file name.
     */
    @NonNull
    public FileState getFileState(@NonNull String idOrFilename) {
        if (mDownloading.containsKey(idOrFilename) || mDownloading.containsValue(idOrFilename)) {
            return FileState.Downloading;
        }
        Asset asset = mManifest.get(idOrFilename);
        if (asset == null) {
            for (Asset a : mManifest.values()) {
                if (a.file.equals(idOrFilename)) {
                    asset = a;
                    break;
                }
            }
        }
        return getState(asset);
    }

    @NonNull
    public FileState getFileState(@NonNull String filename, long fileSize) {
        String id = generateHash(filename, fileSize);
        return mDownloading.containsKey(id) ? FileState.Downloading : getState(mManifest.get(id));
    }

    @NonNull
    private FileState getState(@Nullable Asset asset) {
        if (asset == null || !new File(mDirectory, asset.id).exists()) {
            return FileState.NotCached;
        }
        if (asset.isConsumed()) {
            return FileState.Consumed;
        }
        return asset.expiry < getCurrentTime() ? FileState.Expired : FileState.Cached;
    }

    /**
     * The saved file, null while it is not (fully) in the cache.
     */
    @Nullable
    public Uri getLocalUri(@NonNull String filename, long fileSize) {
        String id = generateHash(filename, fileSize);
        File file = new File(mDirectory, id);
        if (mDownloading.containsKey(id) || mManifest.get(id) == null || !file.exists()) {
            return null;
        }
        return Uri.fromFile(file);
    }

    @NonNull
    public AssetList getAllAssets() {
        return new AssetList(mManifest.values());
    }

    /**
     * Total size of the cached files.
     */
    public long getCacheUsage() {
        long usage = 0;
        for (Asset asset : mManifest.values()) {
            usage += asset.fileSize;
        }
        return usage;
    }

    /**
     * Room left under the maximum cache size, and no more than the disk has free.
     */
    public long getAvailableDiskSpace() {
        return Math.max(0, Math.min(mMaxCacheSize - getCacheUsage(), mDirectory.getUsableSpace()));
    }

    public boolean isOverDiskPressureThreshold() {
        return getCacheUsage() > mDiskPressureThreshold;
    }

    /**
     * Writes the stream into the cache, then records the file with a TTL from now. The stream is
     * closed. A download running past the time limit, or any write failure, throws and leaves
     * nothing behind.
     *
     * @param mayDeleteBeforeConsumed whether space may be freed from the file before it is displayed
     * @param protectUntilTime        until when the file may not be deleted to free space, or null
     */
    @NonNull
    public CacheResult saveFile(@NonNull String filename, long ttl, long fileSize, @Nullable String serveId,
                                boolean mayDeleteBeforeConsumed, long timeLimitMS, @NonNull InputStream input,
                                @Nullable Long protectUntilTime) throws IOException {
        String id = generateHash(filename, fileSize);
        File part = new File(mDirectory, id + PART_SUFFIX);
        long timestamp = getCurrentTime();
        long start = System.currentTimeMillis();
        mDownloading.put(id, filename);
        try {
            try (InputStream in = input; OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    if (System.currentTimeMillis() - start > timeLimitMS) {
                        throw new IOException("Download of " + filename + " took over " + timeLimitMS + "ms");
                    }
                }
            }
            if (!part.renameTo(new File(mDirectory, id))) {
                throw new IOException("Could not store " + filename);
            }
            long duration = System.currentTimeMillis() - start;
            mManifest.put(new Asset(id, filename, fileSize, protectUntilTime, getCurrentTime() + ttl, serveId,
                    timestamp, duration, mayDeleteBeforeConsumed, false));
            mManifest.save();
            return new CacheResult(timestamp, duration, fileSize, 0);
        } finally {
            part.delete();
            mDownloading.remove(id);
        }
    }

    /**
     * Restarts the TTL of a cached file from now and gives it the new serve id. The result holds
     * the timing of the original download.
     */
    @NonNull
    public CacheResult updateFile(@NonNull String filename, long fileSize, long ttl, @Nullable String serveId) {
        Asset asset = mManifest.get(generateHash(filename, fileSize));
        if (asset == null) {
            return new CacheResult(null, 0, fileSize, 0);
        }
        asset.expiry = getCurrentTime() + ttl;
        asset.mServeId = serveId;
        mManifest.save();
        return new CacheResult(asset.mDownloadTimestamp, asset.mDownloadDuration, fileSize, 0);
    }

    /**
     * Marks the file as consumed.
     */
    public void markFileAsDisplayed(@NonNull String filename, long fileSize) {
        Asset asset = mManifest.get(generateHash(filename, fileSize));
        if (asset != null) {
            asset.setConsumed();
            mManifest.save();
        }
    }

    public void deleteFile(@NonNull String filename, long fileSize, @NonNull DeleteReason reason) {
        Asset asset = mManifest.get(generateHash(filename, fileSize));
        if (asset != null) {
            deleteAsset(asset, reason);
        }
    }

    /**
     * Removes the file and its record, then tells the listener and the asset delete listener.
     */
    public void deleteAsset(@NonNull Asset asset, @NonNull DeleteReason reason) {
        new File(mDirectory, asset.id).delete();
        mManifest.remove(asset.id);
        mManifest.save();
        mListener.onVastFileDeleted(asset.mServeId, asset.fileSize, reason);
        if (mAssetDeleteListener != null) {
            mAssetDeleteListener.onAssetDeleted(asset);
        }
    }
}
