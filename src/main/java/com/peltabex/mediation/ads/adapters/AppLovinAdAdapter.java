/*
 * Wraps the AppLovin SDK as one mediation network, and the adapter is itself the listener for
 * every load, display, click, video and reward callback. init gets an SDK object from the
 * "applovin_sdk_key" parameter and must run first, since loadAd fails while that object is null.
 * loadAd either preloads a rewarded incentivized interstitial or requests a plain ad by zone or
 * interstitial size; adReceived filters the result against the isVideo and isRewarded flags before
 * caching it. displayAd starts ALActivity with getID() as an extra, the same key under which init
 * registers the adapter for getInstance, and getAd then hands over the rewarded object or the
 * cached ad.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.impl.sdk.AppLovinInternalSdkSettings;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.peltabex.mediation.ads.model.AdapterLoadError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLovinAdAdapter extends NetworkWrapper implements AppLovinAdLoadListener,
        AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdRewardListener {

    public static final String name = "AppLovin";

    /**
     * Intent extra keys that displayAd uses to pass the adapter id and the placement to
     * ALActivity.
     */
    public static final String PLACEMENT_ID = "placement_id";
    public static final String INSTANCE_ID = "instance_id";

    private static final String TAG = "AppLovinAdAdapter";

    /**
     * Maps getID() to its adapter so that getInstance can look it up by that key. It is filled in
     * init and holds the adapters weakly, so a discarded adapter and its activity are not kept.
     */
    private static SparseArray<WeakReference<AppLovinAdAdapter>> instances = new SparseArray<>();

    /**
     * Read from "applovin_placement_id" in loadAd and used only as an intent extra in displayAd.
     */
    private String placementId;
    protected AppLovinSdk appLovin;
    /**
     * Cached non-rewarded ad: set in adReceived, cleared in failedToReceiveAd and adHidden;
     * non-null means available when isRewarded is false.
     */
    private AppLovinAd ad;
    /**
     * Keeps onAdLoaded to one report per cached ad; adHidden clears it so the next received ad is
     * reported again.
     */
    private boolean hasAdAvailabilityBeenReported = false;
    private boolean hasDisplayBeenReported = false;
    /**
     * Starts false and is reset in displayAd, so only the first adClicked of each display reaches
     * onAdClicked.
     */
    private boolean hasClickBeenReported;

    /**
     * Set in loadAd; displayAd launches ALActivity from it, so a load must come before a display.
     */
    Activity lastActivity;

    private AppLovinIncentivizedInterstitial rewardedAd;

    /**
     * Parsed in loadAd; a missing or non-"true" value parses to false.
     */
    boolean isVideo;
    boolean isRewarded;

    /**
     * Set by the static block; when false, init and loadAd return at once and getSdkVersion
     * returns null.
     */
    public static boolean pluginAvailable = false;

    static {
        // Class.forName throws ClassNotFoundException when the AppLovin SDK is not on the
        // classpath.
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            pluginAvailable = true;
        } catch (ClassNotFoundException e) {
            pluginAvailable = false;
        }
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull HashMap<String, String> params) {
        if (!pluginAvailable) return;

        // Registration comes before the key check, so even an adapter whose init fails can be
        // found through getInstance.
        instances.put(getID(), new WeakReference<>(this));

        String sdkKey = params.get("applovin_sdk_key");

        HashMap<String, String> errorInfo = new HashMap<>();
        errorInfo.put("applovin_sdk_key", sdkKey);

        // A missing key is reported with the key entry set to null in errorInfo.
        if (sdkKey == null) {
            onAdInitFailed(errorInfo, null);
            return;
        }

        appLovin = AppLovinSdk.getInstance(
                sdkKey,
                new AppLovinInternalSdkSettings(activity),
                activity
        );

        if (appLovin == null) {
            onAdInitFailed(errorInfo, null);
        }
    }

    @Override
    public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> params) {

        if (!pluginAvailable) return;

        // Without a successful init there is no SDK object, so the failure is reported instead of
        // dropping the request.
        if (appLovin == null) {
            onAdFailedToLoad(new AdapterLoadError(
                    AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                    String.format(
                            Locale.US,
                            "AppLovinAdAdapter.loadAd() adapter not initialized. SDKKey %s",
                            params.get("applovin_sdk_key")
                            )
                    )
            );
            return;
        }

        this.lastActivity = activity;

        placementId = params.get("applovin_placement_id");
        String zoneId = params.get("applovin_zone_id");

        // This check runs before isVideo and isRewarded are parsed below, so it uses the flags
        // left by the previous loadAd call; a ready ad is reused and reported at most once.
        if (isAdAvailable()) {
            if (!hasAdAvailabilityBeenReported) {
                hasAdAvailabilityBeenReported = true;
                onAdLoaded();
            }
            return;
        }

        isVideo = Boolean.parseBoolean(params.get("isVideo"));
        isRewarded = Boolean.parseBoolean(params.get("isRewarded"));

        // With a zone id the ad comes from that zone; otherwise the default rewarded or
        // interstitial ad is requested. Either way the result arrives in adReceived or
        // failedToReceiveAd.
        if (isRewarded) {
            if (zoneId != null)
                rewardedAd = AppLovinIncentivizedInterstitial.create(zoneId, appLovin);
            else
                rewardedAd = AppLovinIncentivizedInterstitial.create(appLovin);

            rewardedAd.preload(this);
        } else {
            if (zoneId != null) {
                appLovin.getAdService().loadNextAdForZoneId(zoneId, this);
            } else {
                appLovin.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
            }
        }

    }

    @Override
    public String getSdkVersion() {
        return pluginAvailable ? "7.8.5" : null;
    }

    @Override
    public boolean isAdAvailable() {
        if (isRewarded)
            return rewardedAd != null && rewardedAd.isAdReadyToDisplay();
        else
            return ad != null;
    }

    @Override
    public void displayAd() {

        // Reports a display failure rather than starting ALActivity with nothing to show.
        if (!isAdAvailable()) {
            onAdFailedToDisplay();
            return;
        }

        Intent intent = new Intent(lastActivity, ALActivity.class);
        intent.putExtra(INSTANCE_ID, getID());
        intent.putExtra(PLACEMENT_ID, placementId);
        lastActivity.startActivity(intent);

        // Reset here so the first click during this display is reported.
        hasClickBeenReported = false;

    }

    @Override
    public void adReceived(AppLovinAd receivedAd) {

        // Checks in order: isVideo=true with a static ad fails; isRewarded=false, isVideo=false
        // with a video ad fails; a rewarded request with isVideo=false accepts either kind. A
        // rejected ad is not stored.
        if (isVideo && !receivedAd.isVideoAd()) {
            String message = "Provider is video but got static ad";
            log(message);
            onAdFailedToLoad(
                    new AdapterLoadError (
                            AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                            message
                    )
            );
            return;
        }

        if (!isRewarded && !isVideo && receivedAd.isVideoAd()) {
            String message = "Provider is not video but got video ad";
            log(message);
            onAdFailedToLoad(
                    new AdapterLoadError (
                            AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                            message
                    )
            );
            return;
        }

        // Replaces any earlier cached ad; onAdLoaded fires only if the current cache has not been
        // reported yet.
        ad = receivedAd;
        if (!hasAdAvailabilityBeenReported) {
            hasAdAvailabilityBeenReported = true;
            onAdLoaded();
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        ad = null; // invalidate cached ad if any
        AdapterLoadError adapterLoadError;
        // The code treats 204 as no fill, -102 and -500 as timeouts, and every other code as
        // undefined; all three paths end in onAdFailedToLoad.
        if(204 == errorCode) {
            log("No Fill");
            adapterLoadError = new AdapterLoadError(
                    AdapterLoadError.Type.PROVIDER_NO_FILL,
                    "No fill"
            );
        }
        else if(-102 == errorCode || -500 == errorCode) {
            adapterLoadError = new AdapterLoadError(
                    AdapterLoadError.Type.PROVIDER_TIMED_OUT,
                    "AppLovin error " + errorCode
            );
            log("Error: " + errorCode);
        }
        else {
            adapterLoadError = new AdapterLoadError(
                    AdapterLoadError.Type.PROVIDER_UNDEFINED,
                    "AppLovin error " + errorCode
            );
            log("Error: " + errorCode);
        }
        onAdFailedToLoad(adapterLoadError);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd playedAd) {}

    @Override
    public void videoPlaybackEnded(AppLovinAd playedAd, double percentViewed, boolean fullyWatched) {
        // A full view reports completion and, for rewarded ads, the reward; a partial view reports
        // a skip.
        if (fullyWatched) {
            onAdCompleted();
            if (isRewarded)
                onRewardedVideoCompleted();
        } else {
            onAdSkipped();
        }
    }

    @Override
    public void adDisplayed(AppLovinAd displayedAd) {
        onAdDisplayed();
    }

    @Override
    public void adHidden(AppLovinAd hiddenAd) {
        // Clearing the cache and the report flag makes the next loadAd request a fresh ad and
        // report it.
        ad = null;
        hasAdAvailabilityBeenReported = false;
        onAdClosed();
    }

    @Override
    public void adClicked(AppLovinAd clickedAd) {
        if (!hasClickBeenReported) {
            hasClickBeenReported = true;
            onAdClicked();
        }
    }

    /**
     * The reward failure callbacks only log; the reward itself is reported solely from
     * videoPlaybackEnded.
     */
    @Override
    public void validationRequestFailed(AppLovinAd rewardedAdShown, int responseCode) {
        log("No Reward - Validation Failed");
    }

    @Override
    public void userOverQuota(AppLovinAd rewardedAdShown, Map response) {
        log("No Reward - Over Quota");
    }

    @Override
    public void userRewardRejected(AppLovinAd rewardedAdShown, Map response) {
        log("No Reward - Rejected, possibly fraudulent");
    }

    @Override
    public void userRewardVerified(AppLovinAd rewardedAdShown, Map response) {
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd declinedAd) {
        log("No Reward - User Declined");
    }

    /**
     * Returns null when no adapter was registered under id or the registered one has been garbage
     * collected.
     */
    public static AppLovinAdAdapter getInstance(int id) {
        WeakReference<AppLovinAdAdapter> instance = instances.get(id);
        return instance != null ? instance.get() : null;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns rewardedAd when isRewarded is true, otherwise the cached ad; either may be null.
     */
    public Object getAd() {
        if (isRewarded)
            return rewardedAd;

        return ad;
    }
}
