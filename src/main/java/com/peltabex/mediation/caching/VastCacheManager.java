/*
 * Caches VAST video files on disk so ads can play from local storage. onNewAdReceived either
 * reuses a file CacheManager already holds or stores the ad as processing and asks for a delayed
 * pass on a Timer. Each pass (process) returns early while a recently displayed video holds the
 * lock, expires stale ads, walks the priority list downloading processing ads up to a Wi-Fi or
 * cellular quota, drains the on-demand queue, and then schedules cleanup on the same timer.
 * Downloads go through the inner Downloader, which opens a connection from ConnectionFactory and
 * streams into CacheManager; when space is short, getAssetsToDelete chooses what to evict in a
 * fixed order. Results reach Listener as status updates, and availability changes reach
 * AvailabilityListener instances, with load notices posted to the main thread.
 */
package com.peltabex.mediation.caching;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.peltabex.mediation.ads.VastContentManager;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.IWifiChecker;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONStringer;

/**
 * The constructor registers the instance as the CacheManager's asset-delete listener, so deletions
 * reported by CacheManager come back through onAssetDeleted and drop the matching ads.
 */
public class VastCacheManager implements CacheManager.AssetDeleteListener {
    /**
     * Fallback when no per-adapter limit was set. Downloader uses it as the connect timeout and
     * also passes it to saveFile as the download time limit.
     */
    public static final long DEFAULT_DOWNLOAD_TIME_LIMIT = 30 * 1000; // 30 seconds in ms
    /**
     * Delay used by initialize, onAdClosed and the no-argument queueProcessing. loadOnDemand asks
     * for 0 instead.
     */
    public static final long QUEUED_PROCESSING_DEFAULT_DELAY = 2 * 1000; // 2 seconds in ms
    /**
     * Byte ceiling used for both Wi-Fi and cellular when no per-adapter value is stored. A file
     * larger than this is rejected before any connection is opened.
     */
    private static final long DEFAULT_DOWNLOAD_FILE_SIZE_LIMIT = 30000000; // 30 megabytes
    /**
     * Each completed process pass schedules cleanup this long afterwards on processingDelayTimer.
     */
    private static final long CLEANUP_DELAY = 30 * 1000; // 30 seconds in ms
    /**
     * Returned by getProviderWrapperTimeLimit for adapters with no stored wrapper limit.
     */
    private static final long DEFAULT_WRAPPER_TIME_LIMIT = 5 * 1000; // 5 seconds in ms
    /**
     * A display lock older than this no longer blocks process, even if onAdClosed was never
     * called.
     */
    private static final long MAXIMUM_DISPLAY_LOCK_TIME = 120 * 1000; // 120 seconds in ms

    /**
     * Set by the first createInstance call and returned by getInstance. It stays null until
     * createInstance runs.
     */
    private static VastCacheManager instance;
    /**
     * Log tag
     */
    private static final String TAG = "VastCache - Manager";
    /**
     * Source of every HTTP connection Downloader opens. It is injected through the constructor, so
     * another factory can be supplied in its place.
     */
    private final ConnectionFactory mConnectionFactory;
    private final CacheManager mCacheManager;
    /**
     * Bound to the main looper by createInstance. notifyAdAvailableForProvider posts
     * onVastVideoLoaded callbacks through it.
     */
    private final Handler mMainThreadHandler;
    private Listener mListener;
    /**
     * Holds processing ads and completed (stored) ads per adapter and zone. Its getCurrentAds map
     * feeds expiry checks, hash collection, deletion handling and eviction.
     */
    public VastContentManager vastContentManager = new VastContentManager();
    /**
     * Ordered adapter/zone list whose array index is the precache position passed to
     * processForProvider. The last eviction stage takes stored ads from the end of the array
     * first. It starts empty and setPriorityList replaces it as a whole.
     */
    private AdAdapterIdentifier[] mPriorityList;
    private VastCacheConfig mVastCacheConfig;
    private final IWifiChecker mWifiChecker;
    // Set when a video is displayed and reset when it is closed. Blocks all processing
    // until then, for at most MAXIMUM_DISPLAY_LOCK_TIME.
    private long videoDisplayedTimestamp = -1;
    @NonNull
    Downloader downloader = new Downloader();
    /**
     * Lets initialize start the CacheManager and queue the first pass only once.
     */
    boolean initialized;
    @Nullable
    TimerTask processingTask;
    @Nullable
    private DebugListener mDebugListener;
    @NonNull
    ArrayList<CacheableVastObject> onDemandQueue;
    /**
     * Counts distinct ads added to onDemandQueue since the last resetOnDemandCounter. It is one
     * counter for all ads, compared against maxOnDemandLoadsPerZone.
     */
    private int numOnDemandsLoaded = 0;
    @NonNull
    private HashMap<Integer, Integer> mDownloadTimeLimits;
    @NonNull
    private HashMap<Integer, Integer> mWrapperTimeLimits;
    @NonNull
    private HashMap<Integer, Long> mDownloadFileSizeWifiLimits;
    @NonNull
    private HashMap<Integer, Long> mDownloadFileSizeCellularLimits;
    @NonNull
    Set<AvailabilityListener> mAvailabilityListeners;

    @NonNull
    Timer processingDelayTimer;

    /**
     * Returns 'true' if the given adapterId is in precache list
     *
     * @param id Identifier to check
     * @return 'true' if in precache list
     */
    public boolean isInPrecacheList(@NonNull AdAdapterIdentifier id) {
        // Linear scan using equals. With an empty list the result is false.
        for (AdAdapterIdentifier priorityId : mPriorityList) {
            if (priorityId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public AdAdapterIdentifier[] getPriorityList() {
        return mPriorityList;
    }

    public VastCacheManager(
            @NonNull Handler mainThreadHandler,
            @NonNull VastCacheConfig config,
            @NonNull CacheManager cacheManager,
            @NonNull ConnectionFactory connectionFactory,
            @NonNull IWifiChecker wifiChecker,
            @NonNull Listener listener
    ) {
        mMainThreadHandler = mainThreadHandler;
        mVastCacheConfig = config;
        mCacheManager = cacheManager;
        // Lets CacheManager report deletions to onAssetDeleted, which removes ads whose file was
        // deleted and notifies availability listeners.
        mCacheManager.setAssetDeleteListener(this);
        mConnectionFactory = connectionFactory;
        onDemandQueue = new ArrayList<>();
        mWifiChecker = wifiChecker;
        mListener = listener;
        // An empty list means isInPrecacheList returns false and process caches nothing from the
        // list until setPriorityList is called.
        mPriorityList = new AdAdapterIdentifier[0];
        // No pass is queued until initialize runs.
        initialized = false;
        mDownloadTimeLimits = new HashMap<>();
        mWrapperTimeLimits = new HashMap<>();
        mDownloadFileSizeWifiLimits = new HashMap<>();
        mDownloadFileSizeCellularLimits = new HashMap<>();
        processingDelayTimer = new Timer("VastCacheManager Processing Delay Timer");
        mAvailabilityListeners = new HashSet<>();
    }

    @NonNull
    public static VastCacheManager createInstance(
            @NonNull File videoCacheDirectory,
            @NonNull IWifiChecker wifiChecker,
            @NonNull Listener listener
    ) {
        // Lazy creation. Later calls return the first instance and ignore their arguments. The
        // same listener object is given to both the CacheManager and this manager.
        if (instance == null) {
            // One config object supplies the CacheManager's size limit and is kept as
            // mVastCacheConfig.
            VastCacheConfig config = new VastCacheConfig();
            instance = new VastCacheManager(
                    new Handler(Looper.getMainLooper()),
                    config,
                    new CacheManager(
                            videoCacheDirectory,
                            new CacheManifest(),
                            new CacheManager.TimeProvider(),
                            config.cacheSizeBytes,
                            listener
                    ),
                    new ConnectionFactory(),
                    wifiChecker,
                    listener
            );
        }
        return instance;
    }

    @Nullable
    public static VastCacheManager getInstance() {
        return instance;
    }

    public void setVastCacheConfig(@NonNull VastCacheConfig config) {
        mVastCacheConfig = config;
        mCacheManager.setMaxCacheSize(config.cacheSizeBytes);
        // The threshold is a fraction of the cache size, truncated to whole bytes. For example,
        // 100000000 bytes times 0.8 gives 80000000. cleanup and eviction compare usage against
        // this value.
        mCacheManager.setDiskPressureThreshold((long) (config.cacheSizeBytes * config.highDiskPressureThreshold));
    }

    public void initialize() {
        if (!initialized) {
            FuseLog.d(TAG, "VastCacheManager initialized");
            // CacheManager starts before the first pass is queued, so the pass sees the cache
            // state it loaded.
            mCacheManager.startup();
            initialized = true;
            // The quota for the first pass is fixed by the Wi-Fi state at this moment, not when
            // the pass runs.
            queueProcessing(QUEUED_PROCESSING_DEFAULT_DELAY, mWifiChecker.isConnectedToWifi());
        }
    }

    public void setPriorityList(@NonNull AdAdapterIdentifier[] priorityList) {
        FuseLog.v(TAG, "New Priority List: " + Arrays.toString(priorityList));
        mPriorityList = priorityList;
    }

    @NonNull
    public CacheManager.FileState debugGetFileState(@NonNull String filename) {
        return mCacheManager.getFileState(filename);
    }

    public void setDebugListener(DebugListener debugListener) {
        mDebugListener = debugListener;
        mCacheManager.setDebugListener(mDebugListener);
    }

    public void setProviderWrapperTimeLimit(int adapterId, int timeLimitMS) {
        // The value is read back through getProviderWrapperTimeLimit, which returns 5000 ms when
        // none is stored.
        mWrapperTimeLimits.put(adapterId, timeLimitMS);
    }

    public long getProviderWrapperTimeLimit(int adapterId) {
        Integer val = mWrapperTimeLimits.get(adapterId);
        return val == null ? DEFAULT_WRAPPER_TIME_LIMIT : val;
    }

    public void setProviderDownloadTimeLimit(int adapterId, int timeLimitMS) {
        mDownloadTimeLimits.put(adapterId, timeLimitMS);
    }

    public long getProviderDownloadTimeLimit(int adapterId) {
        Integer val = mDownloadTimeLimits.get(adapterId);
        // The Integer is widened to long here. Downloader casts it back to int for the connect
        // timeout.
        return val == null ? DEFAULT_DOWNLOAD_TIME_LIMIT : val;
    }

    public void setProviderMaxFileSizes(int adapterId, Long maxWifiLimit, Long maxCellularLimit) {
        mDownloadFileSizeWifiLimits.put(adapterId, maxWifiLimit);
        mDownloadFileSizeCellularLimits.put(adapterId, maxCellularLimit);
    }

    /**
     * A stored null falls back to the default. For example, after setProviderMaxFileSizes(7,
     * 50000000L, null), a Wi-Fi lookup for 7 gives 50000000 and a cellular lookup gives 30000000.
     */
    public long getProviderMaxFileSize(int adapterId, boolean isWifi) {
        Long val;
        if (isWifi) {
            val = mDownloadFileSizeWifiLimits.get(adapterId);
        } else {
            val = mDownloadFileSizeCellularLimits.get(adapterId);
        }
        return (val == null) ? DEFAULT_DOWNLOAD_FILE_SIZE_LIMIT : val;
    }

    public void addAvailabilityListener(AvailabilityListener listener) {
        mAvailabilityListeners.add(listener);
    }

    @Nullable
    public Uri getLocalUri(@NonNull CacheableVastObject vastObject) {
        // The file is looked up by both name and size, so a same-named file of another size does
        // not match. The result may be null, as annotated.
        return mCacheManager.getLocalUri(vastObject.filename, vastObject.fileSize);
    }

    /**
     * This checks to see if the file that this vast object points to is already cached.
     * If it is, then it sets it as loaded, disabling any pre-caching or on demand download
     *
     * @param vastObject the VAST object that has been parsed
     */
    public void onNewAdReceived(@NonNull CacheableVastObject vastObject) {
        CacheManager.FileState state = mCacheManager
                .getFileState(vastObject.filename, vastObject.fileSize);

        // Consumed and Expired files count as loaded, so such an ad reuses the file on disk
        // instead of being downloaded again.
        vastObject.setLoading(state == CacheManager.FileState.Downloading);
        vastObject.setLoaded(state == CacheManager.FileState.Cached
                || state == CacheManager.FileState.Consumed
                || state == CacheManager.FileState.Expired);

        // If the ad asset is neither in the cache nor currently downloading, queue it for caching
        if (!(
                state == CacheManager.FileState.Cached
                        || state == CacheManager.FileState.Consumed
                        || state == CacheManager.FileState.Expired
                        || state == CacheManager.FileState.Downloading
        )) {
            // The ad becomes a processing ad. A pass downloads it through processForProvider when
            // its adapter and zone appear in the priority list.
            vastContentManager.storeProcessingCacheableVastObject(vastObject);
            queueProcessing();
        } else { // immediately report back success to listener about cache REUSE
            vastContentManager.storeCompletedCacheableVastObject(vastObject);
            // updateFile refreshes the entry with the configured TTL and this serve id. Its
            // timestamp and duration go into the code 1001 report, sent with caching type
            // NO_CACHING.
            CacheResult cacheResult =
                    mCacheManager.updateFile(vastObject.filename, vastObject.fileSize, mVastCacheConfig.ttl, vastObject.serveId);
            reportStatusUpdate(vastObject, 1001,
                    cacheResult.downloadTimestamp, cacheResult.downloadDuration, vastObject.headRequestStatusCode,
                    CachingType.NO_CACHING);
        }
    }

    @Nullable
    public CacheableVastObject getStoredAd(int adapterId, @Nullable Integer zoneId) {
        return vastContentManager.getStoredCacheableVastObject(adapterId, zoneId);
    }

    @Nullable
    public CacheableVastObject getProcessingAd(int adapterId, @Nullable Integer zoneId) {
        return vastContentManager.getProcessingCacheableVastObject(adapterId, zoneId);
    }

    public void queueProcessing() {
        // Uses the default 2 s delay and the Wi-Fi state read now.
        queueProcessing(QUEUED_PROCESSING_DEFAULT_DELAY, mWifiChecker.isConnectedToWifi());
    }

    /**
     * isWifi is captured when the task is created. If a task is already pending, both arguments
     * are ignored. For example, loadOnDemand's delay of 0 waits for an already scheduled 2 s task.
     */
    public void queueProcessing(long delayMS, final boolean isWifi) {
        if (processingTask == null) {
            processingTask = new TimerTask() {
                @Override
                public void run() {
                    // Cleared before processing, so a request made during the pass schedules a
                    // fresh one instead of being dropped.
                    processingTask = null;
                    int numToCache = isWifi ? mVastCacheConfig.numCacheOnWifi : mVastCacheConfig.numCacheOnCell;
                    process(numToCache);
                }
            };
            processingDelayTimer.schedule(processingTask, delayMS);
            FuseLog.v(TAG, "Processing queued in " + delayMS + "ms");
        }
    }

    /**
     * Shares the instance monitor with processForProvider and cleanup, so a pass and a sweep never
     * overlap, even when called from outside the timer thread.
     */
    synchronized void process(int numToCache) {
        // Example: if an ad was displayed at time t, a pass at t+90 s returns here without
        // scheduling cleanup, and a pass at t+130 s proceeds.
        if (videoDisplayedTimestamp > 0
                && (System.currentTimeMillis() - videoDisplayedTimestamp < MAXIMUM_DISPLAY_LOCK_TIME)
                ) {
            FuseLog.i(TAG, "A video is currently displaying (for " + (System.currentTimeMillis() - videoDisplayedTimestamp)
                    + "ms) blocking processing until finished");
            return;
        }
        // Expiry runs first, so listeners hear about expired ads before any download in this pass.
        checkAdsForExpiry();
        int numCached = 0;
        // Ads that are already loaded or loading count as ready and use up the quota. The quota is
        // checked before each entry, so a numToCache of 0 or less caches nothing.
        for (int i = 0; i < mPriorityList.length; i++) {
            // If at any point we hit a size limit on the amount of things to cache
            if (numCached >= numToCache) {
                break;
            }
            // The list position is passed down, so eviction for this ad can take stored ads only
            // at or after index i.
            CacheableVastObject vastObject = processForProvider(mPriorityList[i], i);
            if (vastObject != null) {
                FuseLog.v(TAG, "VAST Ready: " + vastObject.providerId + " : " + Arrays.toString(vastObject.targetedZones));
                numCached++;
            }
        }

        CacheableVastObject[] onDemandAdsArray;
        synchronized (onDemandQueue) {
            // Copies and clears the queue atomically, so ads added while downloads run are handled
            // in the next pass and are not lost or downloaded twice.
            onDemandAdsArray = onDemandQueue.toArray(new CacheableVastObject[0]);
            onDemandQueue.clear();
        }

        // On-demand downloads do not count toward numToCache, and they run after the priority
        // list.
        for (CacheableVastObject onDemand : onDemandAdsArray) {
            downloadCacheableAdOnDemand(onDemand);
        }

        // Each full pass schedules its own cleanup, so several sweeps can be pending when passes
        // run less than 30 s apart.
        scheduleCleanup(CLEANUP_DELAY);
    }

    public void checkAdsForExpiry() {
        checkAdsForExpiry(System.currentTimeMillis());
    }

    private void checkAdsForExpiry(long currentTime) {
        for (CacheableVastObject vastObject : vastContentManager.getCurrentAds().values()) {
            // The isExpired check means each ad is reported once, because reportExpiredAd calls
            // expire before notifying anyone.
            if (vastObject != null && !vastObject.isExpired() && vastObject.expiryTime < currentTime) {
                reportExpiredAd(vastObject);
            }
        }
    }

    private void reportExpiredAd(@NonNull CacheableVastObject vastObject) {
        // Marks the ad expired, then tells availability listeners on the current thread, then
        // tells the main Listener with its expiry time and TTL.
        vastObject.expire();
        reportAdNoLongerAvailable(vastObject);
        mListener.onVastContentExpired(vastObject.providerId, vastObject.serveId, vastObject.campaignId,
                vastObject.expiryTime, vastObject.ttl);
    }

    private void reportAdNoLongerAvailable(@NonNull CacheableVastObject vastObject) {
        // Runs on the caller's thread, unlike onVastVideoLoaded, which is posted to the main
        // thread.
        for (AvailabilityListener listener : mAvailabilityListeners) {
            listener.onVastContentNoLongerAvailable(vastObject);
        }
    }

    public boolean loadOnDemand(@NonNull CacheableVastObject onDemandAdToDownload) {
        // A maximum of 0 or less disables the limit. With a maximum of 3, the fourth distinct ad
        // reports code 1003 and returns false until resetOnDemandCounter is called.
        boolean limiterEnabled = (mVastCacheConfig.maxOnDemandLoadsPerZone > 0);
        boolean limitHit = (numOnDemandsLoaded >= mVastCacheConfig.maxOnDemandLoadsPerZone);

        if (limiterEnabled && limitHit) {
            reportStatusUpdate(onDemandAdToDownload, 1003,
                    null, 0, onDemandAdToDownload.headRequestStatusCode, CachingType.NO_CACHING);
            return false;
        }
        synchronized (onDemandQueue) {
            // Re-adding an ad already queued still returns true but neither counts nor queues it
            // again.
            if (!onDemandQueue.contains(onDemandAdToDownload)) {
                numOnDemandsLoaded += 1;
                onDemandQueue.add(onDemandAdToDownload);
            }
        }
        // Asks for an immediate pass, which still waits if a delayed pass is already pending.
        queueProcessing(0, mWifiChecker.isConnectedToWifi());

        return true;
    }

    public void resetOnDemandCounter() {
        numOnDemandsLoaded = 0;
    }

    /**
     * Tries to ready one ad from provider
     *
     * @param id Provider and zone id pair
     * @return Cacheable Vast Object for the ad if ready, null otherwise
     */
    @Nullable
    synchronized CacheableVastObject processForProvider(@NonNull AdAdapterIdentifier id, int precacheListPosition) {
        // Returns null when the adapter/zone has no processing ad, or when downloadCacheableAd
        // reports it is not ready.
        CacheableVastObject rtnVal = null;
        CacheableVastObject processingAd = getProcessingAd(id.adapterId, id.zoneId);
        if (processingAd != null) {
            boolean cached = downloadCacheableAd(processingAd, precacheListPosition);
            if (cached) {
                rtnVal = processingAd;
            }
        }

        return rtnVal;
    }

    private void downloadCacheableAdOnDemand(@NonNull CacheableVastObject onDemandAdToDownload) {
        // Already handled ads are skipped silently, with no status report.
        if (onDemandAdToDownload.isLoaded() || onDemandAdToDownload.isLoading() || onDemandAdToDownload.isConsumed()) {
            return;
        }
        // The size limit depends on the connection type at download time.
        long maxFileSize = getProviderMaxFileSize(onDemandAdToDownload.providerId, mWifiChecker.isConnectedToWifi());
        if (onDemandAdToDownload.fileSize > maxFileSize) {
            FuseLog.d(TAG, "Wanted to download video, but file size is larger than max allowed file size for provider: "
                    + maxFileSize + ", " + onDemandAdToDownload.toString());

            // Oversized files are reported with code 400 and NO_CACHING and dropped from
            // processing without opening a connection.
            reportStatusUpdate(onDemandAdToDownload, 400,
                    null, 0, -1, CachingType.NO_CACHING);

            vastContentManager.removeProcessingAdBody(onDemandAdToDownload);
        } else {
            // reportStatus false marks the Downloader report ON_DEMAND, and protectDownload true
            // gives the asset a protection time. Unlike downloadCacheableAd, no free-space check
            // or eviction happens first.
            boolean success = downloader.downloadAd(onDemandAdToDownload, false, true);

            if (success) {
                vastContentManager.storeCompletedCacheableVastObject(onDemandAdToDownload);
                notifyAdAvailableForProvider(onDemandAdToDownload.providerId);
            } else {
                // On failure a second report with code 11 follows the one Downloader always sends,
                // and the ad leaves processing.
                reportStatusUpdate(onDemandAdToDownload, 11,
                        null, 0, -1, CachingType.ON_DEMAND);
                vastContentManager.removeProcessingAdBody(onDemandAdToDownload);
            }
        }
    }

    /**
     * Checks to see if the given asset is already ready/precached,
     * or tries to download it if it is not.
     *
     * @param vastObject The parsed VAST object
     * @return 'true' if the asset is cached and ready, 'false' otherwise.
     */

    private boolean downloadCacheableAd(@NonNull final CacheableVastObject vastObject, int precacheListPosition) {
        // A loaded or loading ad counts as ready at once. A consumed ad that is neither is never
        // downloaded again.
        if (!vastObject.isLoaded() && !vastObject.isLoading()) {
            if (vastObject.isConsumed()) {
                return false;
            }
            long maxFileSize = getProviderMaxFileSize(vastObject.providerId, mWifiChecker.isConnectedToWifi());
            if (vastObject.fileSize > maxFileSize) {
                FuseLog.d(TAG, "Wanted to download video, but file size is larger than max allowed file size for provider: "
                        + maxFileSize + ", " + vastObject.toString());

                reportStatusUpdate(vastObject, 400,
                        null, 0, -1, CachingType.NO_CACHING);
                vastContentManager.removeProcessingAdBody(vastObject);
                return false;
            }
            // The file state is checked by name and size, so another ad already holding or
            // fetching the same file is reused without a download.
            CacheManager.FileState fileState = mCacheManager.getFileState(vastObject.filename, vastObject.fileSize);
            // If the video is already cached or downloading, reuse it
            if (
                    fileState == CacheManager.FileState.Cached
                            || fileState == CacheManager.FileState.Consumed
                            || fileState == CacheManager.FileState.Expired
                            || fileState == CacheManager.FileState.Downloading
                    ) {
                vastContentManager.storeCompletedCacheableVastObject(vastObject);
                CacheResult cacheResult = mCacheManager.updateFile(vastObject.filename, vastObject.fileSize, mVastCacheConfig.ttl, vastObject.serveId);
                reportStatusUpdate(vastObject, 1001,
                        cacheResult.downloadTimestamp, cacheResult.downloadDuration, vastObject.headRequestStatusCode,
                        CachingType.NO_CACHING);
                return true;
            }
            // If we do not have enough space and cannot free enough
            long spaceLeft = mCacheManager.getAvailableDiskSpace();
            // Only the shortfall is requested. For example, a 12000000-byte file with 5000000
            // bytes free needs 7000000, and eviction must then find more than that.
            long spaceNeeded = Math.max(0, vastObject.fileSize - spaceLeft);
            if (spaceNeeded > 0 && !tryToFreeDiskSpace(spaceNeeded, precacheListPosition)) {
                FuseLog.d(TAG, "Wanted to download video, but there is not enough free space in the cache. " + vastObject.toString());
                // When eviction cannot cover the shortfall, nothing is deleted, code 1002 is
                // reported as PRE_CACHING and the ad leaves processing.
                reportStatusUpdate(vastObject, 1002,
                        null, 0, -1, CachingType.PRE_CACHING);
                vastContentManager.removeProcessingAdBody(vastObject);
                return false;
            }
            // Pre-cache downloads report as PRE_CACHING and get no protection time.
            boolean success = downloader.downloadAd(vastObject, true, false);
            if (success) {
                vastContentManager.storeCompletedCacheableVastObject(vastObject);
                notifyAdAvailableForProvider(vastObject.providerId);
                return true;
            }
            // Downloader has already sent its own status report, so only the processing entry is
            // removed here.
            vastContentManager.removeProcessingAdBody(vastObject);
            return false;
        }

        return true;
    }

    private void notifyAdAvailableForProvider(final int providerId) {
        // Posted to the main thread, so onVastVideoLoaded always reaches listeners there, later
        // than the return of the download.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AvailabilityListener listener : mAvailabilityListeners) {
                    listener.onVastVideoLoaded(providerId);
                }
            }
        });
    }

    @NonNull
    public String getPrecacheListAsString() {
        if (mPriorityList == null) {
            return "";
        }

        // Entries are joined with commas using their toString, and an empty list gives an empty
        // string.
        StringBuilder strbldr = new StringBuilder();
        boolean first = true;
        for (AdAdapterIdentifier id : mPriorityList) {
            if (!first) {
                strbldr.append(",");
            } else {
                first = false;
            }
            strbldr.append(id.toString());
        }
        return strbldr.toString();
    }


    private void reportStatusUpdate(
            @NonNull CacheableVastObject vastObject,
            int errorCode,
            @Nullable Long downloadTimestamp,
            long downloadDuration,
            int httpStatusCode,
            @NonNull CachingType cachingType
    ) {
        // host and path come from videoUrl, so a null videoUrl on the object fails here.
        reportStatusUpdate(
                vastObject.providerId,
                downloadTimestamp,
                downloadDuration,
                vastObject.fileSize,
                errorCode,
                httpStatusCode,
                vastObject.videoUrl.getHost(),
                vastObject.videoUrl.getPath(),
                vastObject.campaignId,
                vastObject.serveId,
                cachingType
        );
    }

    private void reportStatusUpdate(
            int providerId,
            @Nullable Long downloadTimestamp,
            long downloadDuration,
            long fileSize,
            int errorCode,
            int httpStatusCode,
            @NonNull String host,
            @NonNull String path,
            @Nullable Integer campaignId,
            @NonNull String serveId,
            @NonNull CachingType cachingType
    ) {
        // Every status goes to the main Listener with the current priority list as a string,
        // whether or not a debug listener is set.
        mListener.onStatusUpdate(
                providerId,
                downloadTimestamp,
                downloadDuration,
                fileSize,
                errorCode,
                httpStatusCode,
                host,
                path,
                campaignId,
                serveId,
                cachingType,
                getPrecacheListAsString()
        );
        if (mDebugListener != null) {
            // Left as "{}" if building the JSON throws, so the debug listener still gets a
            // message. cachingType is not included in this JSON.
            String jsonStr = "{}";
            try {
                //Prepare JSON ojb
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object();
                jsonStringer.key("providerId").value(providerId);
                jsonStringer.key("downloadTimestamp").value(downloadTimestamp);
                jsonStringer.key("downloadDuration").value(downloadDuration);
                jsonStringer.key("fileSize").value(fileSize);
                jsonStringer.key("errorCode").value(errorCode);
                jsonStringer.key("httpStatusCode").value(httpStatusCode);
                jsonStringer.key("host").value(host);
                jsonStringer.key("path").value(path);
                jsonStringer.key("campaignId").value(campaignId);
                jsonStringer.key("serveId").value(serveId);
                jsonStringer.endObject();
                jsonStr = jsonStringer.toString();
            } catch (Exception ex) {
                FuseLog.d(TAG, "JSONStringer threw exception: " + ex.getMessage());
            }
            // Even if we fail to stringify, we should pass forward the as much of the debug info as we can.
            mDebugListener.onVastStatusReported(jsonStr);
        }

    }

    private Set<String> getKnownAssetHashes() {
        // Hashes are built from each current ad's filename and size. cleanup and eviction use them
        // so that only files belonging to known ads are candidates.
        Set<String> knownAssetHashes = new HashSet<>();
        for (CacheableVastObject vastObject : vastContentManager.getCurrentAds().values()) {
            if (vastObject != null) {
                knownAssetHashes.add(mCacheManager.generateHash(vastObject.filename, vastObject.fileSize));
            }
        }
        return knownAssetHashes;
    }

    boolean tryToFreeDiskSpace(long spaceNeeded, int precacheListPosition) {
        // All or nothing: if the candidates cannot cover the need, getAssetsToDelete returns null
        // and no file is deleted.
        Set<Asset> assetsToDelete = getAssetsToDelete(spaceNeeded, precacheListPosition);
        if (assetsToDelete == null) {
            return false;
        }
        for (Asset asset : assetsToDelete) {
            mCacheManager.deleteAsset(asset, DeleteReason.Disk_Pressure);
        }
        return true;
    }

    @Override
    public void onAssetDeleted(Asset asset) {
        // Matches by filename and size, so every ad sharing the deleted file is reported and
        // removed.
        for (CacheableVastObject vastObject : vastContentManager.getCurrentAds().values()) {
            if (vastObject != null) {
                if (vastObject.filename.equals(asset.file) && vastObject.fileSize == asset.fileSize) {
                    reportAdNoLongerAvailable(vastObject);
                    vastContentManager.removeAdBody(vastObject);
                }
            }
        }
    }

    @Nullable
    private Set<Asset> getAssetsToDelete(long spaceNeeded, int precacheListPosition) {
        // Candidates collect across stages without duplicates. The method returns as soon as the
        // total strictly exceeds spaceNeeded. For example, with a need of 7000000, assets of
        // 4000000 and 3000000 reach exactly 7000000 and the search continues.
        Set<Asset> deletionTargets = new HashSet<>();
        long spaceFound = 0;
        // First target files that are already expired and may be deleted or are already consumed
        AssetList allAssets = mCacheManager.getAllAssets();
        Set<String> knownAssetHashes = getKnownAssetHashes();
        AssetList knownAssets = allAssets.filter(knownAssetHashes);
        // Stage one takes expired known assets only if they may be deleted before consumption or
        // are already consumed.
        for (Asset asset : knownAssets.onlyExpired(mCacheManager.getCurrentTime()).values()) {
            if (asset.mayDeleteBeforeConsumed() || asset.isConsumed()) {
                spaceFound += asset.fileSize;
                deletionTargets.add(asset);
                if (spaceFound > spaceNeeded) {
                    return deletionTargets;
                }
            }
        }

        // Stage two takes the remaining consumed known assets.
        for (Asset asset : knownAssets.onlyConsumed().values()) {
            if (deletionTargets.contains(asset)) {
                continue;
            }
            spaceFound += asset.fileSize;
            deletionTargets.add(asset);
            if (spaceFound > spaceNeeded) {
                return deletionTargets;
            }
        }

        // Then target the remaining known files that are not protected, in sorted order
        for (Asset asset : knownAssets.sort()) {
            // Assets whose protectUntilTime is still in the future are skipped. The order comes
            // from AssetList.sort.
            if (deletionTargets.contains(asset)
                    || (asset.protectUntilTime != null && asset.protectUntilTime > System.currentTimeMillis())) {
                continue;
            }
            spaceFound += asset.fileSize;
            deletionTargets.add(asset);
            if (spaceFound > spaceNeeded) {
                return deletionTargets;
            }
        }

        // Then target current ads that are not in the priority list
        for (Map.Entry<AdAdapterIdentifier, CacheableVastObject> currentEntry : vastContentManager.getCurrentAds().entrySet()) {
            boolean isCurrentVastInPrecacheList = false;
            // The whole priority list is scanned for each current ad, comparing keys with equals.
            for (AdAdapterIdentifier precacheListIdentifier : mPriorityList) {
                if (currentEntry.getKey().equals(precacheListIdentifier)) {
                    isCurrentVastInPrecacheList = true;
                    break;
                }
            }

            if (isCurrentVastInPrecacheList) {
                continue;
            }

            CacheableVastObject currentVast = currentEntry.getValue();
            Asset currentVastAsset = allAssets.get(mCacheManager.generateHash(currentVast.filename, currentVast.fileSize));
            // The asset must exist in the cache, must not be chosen yet, and must have no
            // protection or a protection time already past.
            if (currentVastAsset != null && !deletionTargets.contains(currentVastAsset)
                    && (currentVastAsset.protectUntilTime == null || currentVastAsset.protectUntilTime < System.currentTimeMillis())) {
                spaceFound += currentVastAsset.fileSize;
                deletionTargets.add(currentVastAsset);
                if (spaceFound > spaceNeeded) {
                    return deletionTargets;
                }
            }

        }

        // Finally target stored ads ranked at or below the given priority list position
        for (int i = mPriorityList.length - 1; i >= precacheListPosition; i--) {
            AdAdapterIdentifier adapterIdentifier = mPriorityList[i];
            CacheableVastObject vastObject = getStoredAd(adapterIdentifier.adapterId, adapterIdentifier.zoneId);
            if (vastObject == null) {
                continue;
            }
            // Ads with active display locks should not get deleted here
            if (vastObject.protectFromDeleteUntil > System.currentTimeMillis()) {
                continue;
            }
            Asset asset = allAssets.get(mCacheManager.generateHash(vastObject.filename, vastObject.fileSize));
            if (asset == null || deletionTargets.contains(asset)
                    || !(asset.protectUntilTime == null || asset.protectUntilTime <= System.currentTimeMillis())) {
                continue;
            }
            spaceFound += asset.fileSize;
            deletionTargets.add(asset);
            if (spaceFound > spaceNeeded) {
                return deletionTargets;
            }
        }

        // Reached when every stage runs out before the total exceeds spaceNeeded.
        return null;
    }

    /**
     * Cleans up files that have expired TTL and, while over the disk pressure threshold,
     * consumed and then any other known files.
     */
    synchronized void cleanup() {
        FuseLog.i(TAG, "Cleaning up expired files");
        long spaceFreed = 0;
        boolean debugListenerAttached = (mDebugListener != null);
        DebugDeletionReport report = null;
        if (debugListenerAttached) {
            report = new DebugDeletionReport();
            mDebugListener.onVastCacheSweepStarted();
        }
        // Computed once before any deletion, and reused by all three stages of the sweep.
        Set<String> knownAssetHashes = getKnownAssetHashes();

        AssetList fileSet = mCacheManager.getAllAssets();
        fileSet = fileSet.filter(knownAssetHashes);
        // First Delete expired files.
        fileSet = fileSet.onlyExpired(mCacheManager.getCurrentTime());
        // Expired known assets are all deleted with reason TTL, regardless of disk pressure.
        for (Asset asset : fileSet.sort()) {
            spaceFreed += asset.fileSize;
            if (debugListenerAttached) {
                report.put(asset, mCacheManager.getFileState(asset.id).id, DeleteReason.TTL.id, true,
                        mCacheManager.getCurrentTime());
            }
            mCacheManager.deleteAsset(asset, DeleteReason.TTL);
        }

        // Then if above the disk pressure threshold, delete already consumed files.
        if (mCacheManager.isOverDiskPressureThreshold()) {
            fileSet = mCacheManager.getAllAssets();
            fileSet = fileSet.filter(knownAssetHashes);
            fileSet = fileSet.onlyConsumed();
            for (Asset asset : fileSet.values()) {
                spaceFreed += asset.fileSize;
                if (debugListenerAttached) {
                    report.put(asset, mCacheManager.getFileState(asset.id).id, DeleteReason.Disk_Pressure.id, true,
                            mCacheManager.getCurrentTime());
                }
                mCacheManager.deleteAsset(asset, DeleteReason.Disk_Pressure);
                // The threshold is rechecked after each deletion, so the sweep stops as soon as
                // usage drops below it.
                if (!mCacheManager.isOverDiskPressureThreshold()) {
                    break;
                }
            }
        }
        // Last stage: any known asset, expired or not, consumed or not, in sorted order, until
        // usage falls below the threshold.
        if (mCacheManager.isOverDiskPressureThreshold()) {
            fileSet = mCacheManager.getAllAssets();
            fileSet = fileSet.filter(knownAssetHashes);

            for (Asset asset : fileSet.sort()) {
                spaceFreed += asset.fileSize;
                if (debugListenerAttached) {
                    report.put(asset, mCacheManager.getFileState(asset.id).id, DeleteReason.Disk_Pressure.id, true,
                            mCacheManager.getCurrentTime());
                }
                mCacheManager.deleteAsset(asset, DeleteReason.Disk_Pressure);
                if (!mCacheManager.isOverDiskPressureThreshold()) {
                    break;
                }
            }
        }
        if (debugListenerAttached) {
            long maxCacheSize = mCacheManager.getMaxCacheSize();
            long cacheUsage = mCacheManager.getCacheUsage();
            report.addCacheManagerInfo(maxCacheSize,
                    (float) mCacheManager.getDiskPressureThreshold() / maxCacheSize,
                    cacheUsage);
            mDebugListener.onVastCacheSweepFinished(report.toString());
        }
        FuseLog.d(TAG, "Cleaned up expired files: " + spaceFreed + "b freed");
    }

    public void scheduleCleanup(long cleanupDelay) {
        // Each call schedules a separate task. Sweeps run on the processing timer thread, one at a
        // time.
        TimerTask cleanupTask = new TimerTask() {
            @Override
            public void run() {
                cleanup();
            }
        };
        processingDelayTimer.schedule(cleanupTask, cleanupDelay);
    }

    /**
     * Reports a VAST processing error to our listener.
     */
    public void onVastProcessingError(int providerId, int cacheTelemetryErrorCode, int requestStatusCode,
                                      URL videoUrl, @Nullable Integer campaignID, String serveID) {
        // With a null URL, host and path are sent as empty strings. The timestamp is null and the
        // duration and size are 0.
        String host = "";
        String path = "";
        if (videoUrl != null) {
            host = videoUrl.getHost();
            path = videoUrl.getPath();
        }

        reportStatusUpdate(
                providerId,
                null,
                0,
                0,
                cacheTelemetryErrorCode,
                requestStatusCode,
                host,
                path,
                campaignID,
                serveID,
                CachingType.NO_CACHING
        );
    }

    public void onAdDisplayed(@NonNull CacheableVastObject vastObject) {
        FuseLog.i(TAG, "Marking vast object as displayed: " + vastObject);
        // Marks the file in CacheManager, then starts the display lock that makes process return
        // early.
        mCacheManager.markFileAsDisplayed(vastObject.filename, vastObject.fileSize);
        videoDisplayedTimestamp = System.currentTimeMillis();
    }

    public void onVastPlaybackError(@NonNull CacheableVastObject vastObject, int errorCode) {
        // Reported with HTTP 200 as the status code, then the file is deleted with reason FAILURE
        // so it will not be reused.
        reportStatusUpdate(vastObject, errorCode, null, 0,
                HttpURLConnection.HTTP_OK, CachingType.NO_CACHING);
        // Invalidate video
        mCacheManager.deleteFile(vastObject.filename, vastObject.fileSize, DeleteReason.FAILURE);
    }

    public void onAdClosed(@NonNull CacheableVastObject vastObject) {
        // Clears the display lock and queues a pass with the default delay, so caching resumes
        // after playback.
        videoDisplayedTimestamp = -1;
        queueProcessing(QUEUED_PROCESSING_DEFAULT_DELAY, mWifiChecker.isConnectedToWifi());
    }

    public void onContentDiscarded(@NonNull CacheableVastObject vastObject) {
        // Only forwards to the Listener. The ad's file and stored entries are left as they are.
        mListener.onVastContentDiscarded(vastObject.providerId, vastObject.serveId, vastObject.campaignId, vastObject.targetedZones);

    }

    public enum AdState {
        NO_FILL,
        QUEUED,
        DOWNLOADING,
        CACHED
    }

    public interface Listener extends CacheManager.Listener {
        /**
         * fileSize arrives as a long and is widened to the float downloadedSize parameter.
         */
        void onStatusUpdate(
                int providerId,
                @Nullable Long downloadTimestamp,
                long downloadDuration,
                float downloadedSize,
                int errorCode,
                int requestStatusCode,
                @NonNull String host,
                @NonNull String path,
                @Nullable Integer campaignId,
                @Nullable String serveId,
                @NonNull CachingType cachingType,
                @NonNull String precacheListAsString);

        void onVastContentDiscarded(
                int providerId,
                @Nullable String serveId,
                @Nullable Integer campaignId,
                @Nullable int[] targetedZones
        );

        void onVastContentExpired(int providerId, @Nullable String serveId, @Nullable Integer campaignId,
                                  long expiryTime, @Nullable Integer ttl);
    }

    /**
     * setDebugListener also gives this listener to CacheManager, so it receives both status JSON
     * and cache-sweep reports.
     */
    public interface DebugListener extends CacheManager.DebugListener {
        void onVastStatusReported(@NonNull String message);
    }

    /**
     * onVastContentNoLongerAvailable runs on the thread that expired or deleted the ad.
     * onVastVideoLoaded runs on the main thread.
     */
    public interface AvailabilityListener {
        void onVastContentNoLongerAvailable(@NonNull CacheableVastObject vastObject);

        void onVastVideoLoaded(final int providerId);
    }

    public static class ConnectionFactory {
        /**
         * A plain cast of url.openConnection, kept in its own class so the connection source can
         * be swapped.
         */
        public HttpURLConnection openConnection(@NonNull URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }
    }

    public class Downloader {
        /**
         * reportStatus is passed to saveFile and chooses PRE_CACHING or ON_DEMAND for the final
         * report. protectDownload decides whether the asset gets a protection time.
         */
        boolean downloadAd(@NonNull CacheableVastObject vastObject, boolean reportStatus, boolean protectDownload) {
            boolean success = false;
            int responseStatusCode = -1;
            CacheResult cacheResult = null;
            HttpURLConnection connection = null;
            try {
                URL videoUrl = vastObject.videoUrl;
                connection = mConnectionFactory.openConnection(videoUrl);
                connection.setInstanceFollowRedirects(true);
                // Only the connect timeout is set on the connection. The same limit goes to
                // saveFile as the download time limit.
                connection.setConnectTimeout((int) getProviderDownloadTimeLimit(vastObject.providerId));
                connection.connect();
                responseStatusCode = connection.getResponseCode();
                // Only a 200 response saves a file. Any other code is logged and leaves
                // cacheResult null.
                if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                    // Called before streaming, with onCached after saveFile returns, so the ad's
                    // loading and loaded flags follow the download.
                    vastObject.onCachingStarted();

                    cacheResult = mCacheManager.saveFile(
                            vastObject.filename,
                            mVastCacheConfig.ttl,
                            vastObject.fileSize,
                            vastObject.serveId,
                            reportStatus,
                            getProviderDownloadTimeLimit(vastObject.providerId),
                            connection.getInputStream(),
                            protectDownload ? Long.valueOf(System.currentTimeMillis() + mVastCacheConfig.assetProtectionTimeMS) : null
                    );
                    vastObject.onCached();
                    FuseLog.v(TAG, "File cached: " + vastObject);
                    success = true;
                } else {
                    FuseLog.w(TAG, "Could not download file: " + vastObject + " got response code: " + responseStatusCode);
                }
            } catch (IOException e) {
                FuseLog.w(TAG, "Could not download file " + vastObject, e);
            } finally {
                if (connection != null) {
                    // Runs on every path, including after an IOException.
                    connection.disconnect();
                }
            }
            if (cacheResult == null) {
                // When nothing was saved, the report uses this fallback with error code 401. The
                // response code stays -1 if the connection failed before a response.
                cacheResult = new CacheResult(null, 0, vastObject.fileSize, 401);
            }
            // Sent on both success and failure, so each download produces exactly one report from
            // here.
            reportStatusUpdate(vastObject, cacheResult.errorCode, cacheResult.downloadTimestamp,
                    cacheResult.downloadDuration,
                    responseStatusCode, reportStatus ? CachingType.PRE_CACHING : CachingType.ON_DEMAND);
            return success;
        }
    }


}
