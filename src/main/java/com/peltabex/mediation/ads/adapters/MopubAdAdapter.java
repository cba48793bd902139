/*
 * Adapts the MoPub SDK to NetworkWrapper. It loads and shows either interstitials or rewarded
 * videos, chosen by the isRewarded option read in init. loadAd picks portrait and landscape ad
 * unit ids from the options. It then either loads the current orientation's MoPubInterstitial,
 * which is rebuilt whenever its id changes, or loads the rewarded video for the current
 * orientation. Rewarded events arrive through a single SDK listener, so a static router passes
 * them to every registered adapter, and each adapter drops events for ad units other than its own.
 * init must run before loadAd, and loadAd must store an activity before isAdAvailable can report
 * an ad.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.peltabex.mediation.ads.model.AdapterLoadError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public class MopubAdAdapter extends NetworkWrapper
        implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener {
    // ----------------------------------------------------------------
    // Public Members
    // ----------------------------------------------------------------

    /**
     * unique name for this provider
     */
    public static final String name = "Mopub";

    // ----------------------------------------------------------------
    // Private Members
    // ----------------------------------------------------------------

    private static final String TAG = "MopubAdAdapter";
    /**
     * Set once by the static block below. When false, init and loadAd return without touching the
     * SDK, so activity stays null and isAdAvailable stays false.
     */
    private static boolean pluginAvailable;
    /**
     * Shared by all adapters, so the SDK's rewarded setup and listener are installed once per
     * process, under the class lock taken in loadRewarded.
     */
    private static boolean rewardedInitialized = false;
    private final InterstitialFactory interstitialFactory = new InterstitialFactory();
    private Activity activity;
    private String landscapeAdUnitId;
    private MoPubInterstitial landscapeInterstitial;
    private String portraitAdUnitId;
    private MoPubInterstitial portraitInterstitial;
    /**
     * The interstitial whose show() last succeeded. The shown, clicked and dismissed callbacks
     * ignore any other instance, such as the other orientation's.
     */
    private MoPubInterstitial lastDisplayedInterstitial;
    /**
     * Set by init; selects which of the two flows loadAd, isAdAvailable, displayAd and the
     * listener callbacks follow.
     */
    private boolean isRewarded;
    /**
     * Ad unit chosen by orientation at the last rewarded load; every rewarded callback is matched
     * against it.
     */
    private String rewardedAdUnitId;
    /**
     * The one listener handed to MoPubRewardedVideos; it forwards each event to every adapter
     * still registered.
     */
    static final MoPubRewardedVideoListenerRouter rewardedListenerRouter = new MoPubRewardedVideoListenerRouter();

    // ----------------------------------------------------------------
    // Static blocks
    // ----------------------------------------------------------------
    static {
        try {
            // Looks up the SDK class by name when the class loads, to detect whether MoPub is
            // present at run time.
            Class.forName("com.mopub.mobileads.MoPubInterstitial");
            pluginAvailable = true;
        } catch (ClassNotFoundException e) {
            // MoPub SDK not found in build path
            pluginAvailable = false;
        }
    }

    // ----------------------------------------------------------------
    // Public Methods (NetworkWrapper Methods)
    // ----------------------------------------------------------------

    @Override
    public String getName() {
        return MopubAdAdapter.name;
    }

    @Override
    public String getSdkVersion() {
        // A null version signals that the SDK is absent.
        return pluginAvailable ? "4.20.0" : null;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull HashMap<String, String> options) {
        if (!pluginAvailable) {
            return;
        }

        // options must contain isRewarded. Only the exact text true selects rewarded mode; TRUE or
        // any other value gives interstitials.
        isRewarded = options.get("isRewarded").equals("true");
    }

    @Override
    public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> options) {
        if (!pluginAvailable) {
            return;
        }

        // Kept for later orientation checks and interstitial creation; isAdAvailable treats a null
        // activity as no ad.
        this.activity = activity;

        // Boolean.parseBoolean turns a missing key into false, so phone ids are used by default.
        boolean isTablet = Boolean.parseBoolean(options.get("is_tablet"));

        // Tablets read the tp and tl keys and phones read pp and pl; either id is null if its key
        // is absent.
        String pID = options.get(isTablet ? "tp" : "pp");
        String lID = options.get(isTablet ? "tl" : "pl");

        // No new request is started while an ad is already ready for the current orientation.
        if (!isAdAvailable()) {
            if (isRewarded) {
                loadRewarded(pID, lID);
            } else {
                loadNonRewarded(pID, lID);
            }
        }
    }

    private void loadRewarded(String pId, String lId) {

        // Locks on the class so two adapters loading at the same time cannot both initialise the
        // SDK.
        synchronized (this.getClass()) {
            if (!rewardedInitialized) {
                rewardedInitialized = true;
                // The SDK is initialised with the activity of whichever adapter gets here first.
                MoPubRewardedVideos.initializeRewardedVideo(activity);
                MoPubRewardedVideos.setRewardedVideoListener(MopubAdAdapter.rewardedListenerRouter);
            }
        }

        // Called on every rewarded load. The router stores listeners in a set, so adding the
        // same adapter again has no effect. It holds them weakly, so a discarded adapter and its
        // activity are not kept.
        rewardedListenerRouter.addListener(this);

        boolean orientationPortrait = isPortrait(activity);

        // Only the id for the current orientation is loaded. For example, with pId u1 and lId u2,
        // a portrait device loads u1, and a later landscape load switches rewardedAdUnitId to u2.
        rewardedAdUnitId = orientationPortrait ? pId : lId;

        // A missing id is reported through the normal load-failure callback instead of being
        // thrown.
        if (rewardedAdUnitId == null) {
            onAdFailedToLoad(new AdapterLoadError(AdapterLoadError.Type.PROVIDER_INVALID_PARAMETERS, "rewardedAdUnitId not found"));
            return;
        }

        MoPubRewardedVideos.loadRewardedVideo(rewardedAdUnitId);

    }

    private void loadNonRewarded(String pId, String lId) {

        // A null id leaves that orientation's interstitial as it is, and an unchanged id avoids
        // replacing an instance that may already be loaded.
        if (pId != null) {
            if (!pId.equals(portraitAdUnitId)) {
                setPortraitAdUnitId(pId, activity);
            }
        }

        if (lId != null) {
            if (!lId.equals(landscapeAdUnitId)) {
                setLandscapeAdUnitId(lId, activity);
            }
        }

        // Either orientation's interstitial may have been rebuilt above, but only the current
        // orientation's is loaded. If that instance is null, nothing is loaded and no callback
        // fires.
        boolean orientationPortrait = isPortrait(activity);

        if (orientationPortrait && portraitInterstitial != null) {
            portraitInterstitial.load();
        } else if (!orientationPortrait && landscapeInterstitial != null) {
            landscapeInterstitial.load();
        }
    }

    /**************************************************************************************
     * Set Ad Unit Ids, Interstitial ID and target
     * When setting or changing ad units, it will initialise a new Interstitial Ad (target)
     *
     * @param portraitAdUnitId
     * @param activity
     * @throws IllegalArgumentException
     *************************************************************************************/
    private void setPortraitAdUnitId(String portraitAdUnitId, Activity activity) throws IllegalArgumentException {
        // Empty ids and a missing activity are ignored without a callback, keeping the previous
        // interstitial.
        if (portraitAdUnitId == null || portraitAdUnitId.equals("") || activity == null) {
            return;
        }

        if (!portraitAdUnitId.equals(this.portraitAdUnitId)) {
            log("Setting portrait adunit id: "
                    + portraitAdUnitId
                    + "; Previous adunit id: "
                    + this.portraitAdUnitId);

            // The new id is recorded here, so a later loadNonRewarded with the same id skips the
            // rebuild.
            this.portraitAdUnitId = portraitAdUnitId;
            if (portraitInterstitial != null) {
                portraitInterstitial.destroy();
            }

            portraitInterstitial = interstitialFactory.createInterstitial(portraitAdUnitId, activity);
            // This adapter hears both orientations' instances; load and failure callbacks are not
            // filtered by instance.
            portraitInterstitial.setInterstitialAdListener(this);
            log("Created new portrait interstitial with adunit: "
                    + this.portraitAdUnitId
                    + " | "
                    + portraitInterstitial.hashCode());

        }
    }

    /**************************************************************************************
     * Set Ad Unit Ids, Interstitial ID and target
     * When setting or changing ad units, it will initialise a new Interstitial Ad (target)
     *
     * @param landscapeAdUnitId
     * @param activity
     * @throws IllegalArgumentException
     *************************************************************************************/
    private void setLandscapeAdUnitId(String landscapeAdUnitId, Activity activity) throws IllegalArgumentException {
        if (landscapeAdUnitId == null || landscapeAdUnitId.equals("") || activity == null) {
            return;
        }

        // Mirrors setPortraitAdUnitId for the landscape slot. The two slots change independently.
        if (!landscapeAdUnitId.equals(this.landscapeAdUnitId)) {
            log("Setting landscape adunit id: "
                    + landscapeAdUnitId
                    + "; Previous adunit id: "
                    + this.landscapeAdUnitId);
            this.landscapeAdUnitId = landscapeAdUnitId;
            if (landscapeInterstitial != null) {
                landscapeInterstitial.destroy();
            }

            landscapeInterstitial = interstitialFactory.createInterstitial(landscapeAdUnitId, activity);
            landscapeInterstitial.setInterstitialAdListener(this);
            log("Created new landscape interstitial with adunit: "
                    + this.landscapeAdUnitId
                    + " | "
                    + landscapeInterstitial.hashCode());
        }
    }

    @Override
    public boolean isAdAvailable() {

        // A null activity means loadAd never stored one, so nothing can be ready.
        if (activity == null) {
            return false;
        }

        if (isRewarded) {
            // Checks the static flag and the chosen id first, so hasRewardedVideo is never queried
            // with a null id or before initialisation.
            return rewardedInitialized && rewardedAdUnitId != null && MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitId);
        }

        boolean orientationPortrait = isPortrait(activity);

        // Only the current orientation counts. A ready landscape ad reports false while the device
        // is in portrait.
        boolean isAdAvailable = orientationPortrait ? portraitInterstitial != null && portraitInterstitial.isReady() : landscapeInterstitial != null && landscapeInterstitial.isReady();

        log("Checking ready status for " + (orientationPortrait ? "Portrait" : "Landscape") + ": " + (isAdAvailable ? "Ready" : "Not Ready"));

        return isAdAvailable;
    }

    @Override
    public void displayAd() {
        // Readiness is checked again, so a missing ad, or one lost to an orientation change since
        // loading, is reported as a display failure.
        if (!isAdAvailable()) {
            onAdFailedToDisplay();
            return;
        }

        if (isRewarded) {
            MoPubRewardedVideos.showRewardedVideo(rewardedAdUnitId);
        } else {

            boolean orientationPortrait = isPortrait(activity);
            // Not null here, because isAdAvailable has just confirmed that this orientation's
            // instance is ready.
            MoPubInterstitial interstitial = orientationPortrait ? portraitInterstitial : landscapeInterstitial;

            // Only a successful show() records the instance that the shown, clicked and dismissed
            // callbacks then require.
            if (interstitial.show()) {
                lastDisplayedInterstitial = interstitial;
            } else {
                onAdFailedToDisplay();
            }
        }
    }

    // ----------------------------------------------------------------
    // MoPub Interstitial ad listener and its delegate methods
    // ----------------------------------------------------------------

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Guarded because adapters in rewarded mode still implement the interstitial listener.
        if (!isRewarded) {
            onAdLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdapterLoadError e;
        // Maps MoPub codes to three error types. For example, NETWORK_NO_FILL becomes
        // PROVIDER_NO_FILL, NETWORK_TIMEOUT becomes PROVIDER_TIMED_OUT, and any unlisted code
        // becomes PROVIDER_ADAPTER_ERROR. Each message carries the code's ordinal and name.
        switch (errorCode) {
            case NO_FILL:
            case NETWORK_NO_FILL:
            case EXPIRED:
            case WARMUP:
            case VIDEO_NOT_AVAILABLE:
                e = new AdapterLoadError(AdapterLoadError.Type.PROVIDER_NO_FILL, String.format(Locale.US, "onInterstitialFailed MoPubErrorCode (%d) %s", errorCode.ordinal(), errorCode.name()));
                break;
            case NETWORK_TIMEOUT:
                e = new AdapterLoadError(AdapterLoadError.Type.PROVIDER_TIMED_OUT, String.format(Locale.US, "onInterstitialFailed MoPubErrorCode (%d) %s", errorCode.ordinal(), errorCode.name()));
                break;
            default:
                e = new AdapterLoadError(AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR, String.format(Locale.US, "onInterstitialFailed MoPubErrorCode (%d) %s", errorCode.ordinal(), errorCode.name()));
                break;
        }

        // Reached from both flows. onRewardedVideoLoadFailure passes a null interstitial, which
        // this method never reads.
        onAdFailedToLoad(e);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (!isRewarded) {
            // Drops events from an instance that displayAd did not show, such as a replaced
            // interstitial or the other orientation's.
            if (interstitial != lastDisplayedInterstitial) {
                return;
            }
            onAdDisplayed();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if (!isRewarded) {
            if (interstitial != lastDisplayedInterstitial) {
                return;
            }
            onAdClicked();
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (!isRewarded) {
            if (interstitial != lastDisplayedInterstitial) {
                return;
            }
            // A dismissal is reported as completion followed by close, so interstitials never
            // report a skip.
            onAdCompleted();
            onAdClosed();
        }
    }


    // ----------------------------------------------------------------
    // MoPubRewardedVideoListener interface methods
    // ----------------------------------------------------------------


    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        // Also requires hasRewardedVideo, so success is reported only while the SDK says the ad is
        // available.
        if (isRewarded && adUnitId.equals(rewardedAdUnitId) && MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            onAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // Reuses the interstitial error mapping. Other units' events are dropped because the
        // router delivers every event to every adapter.
        if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
            onInterstitialFailed(null, errorCode);
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
            onAdDisplayed();
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
            onAdFailedToDisplay();
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
            onAdClicked();
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
            // Every close reports onAdSkipped and then onAdClosed; a finished video has already
            // reported completion through onRewardedVideoCompleted.
            onAdSkipped();
            onAdClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // MoPub reports completion for a set of ad units. The completed and reward callbacks fire
        // only when this adapter's unit is in that set.
        if (isRewarded && adUnitIds.contains(rewardedAdUnitId)) {
            onAdCompleted();
            // The no-argument call is the NetworkWrapper overload, not a recursive call to this
            // listener method.
            onRewardedVideoCompleted();
        }
    }

    /**
     * Passes each SDK event to every registered adapter in turn and leaves filtering by ad unit to
     * the adapters.
     */
    private static class MoPubRewardedVideoListenerRouter implements MoPubRewardedVideoListener {
        @NonNull
        Set<MoPubRewardedVideoListener> listeners =
                Collections.newSetFromMap(new WeakHashMap<MoPubRewardedVideoListener, Boolean>());

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            // An adapter that has been garbage-collected drops out of the weak set and is no
            // longer called.
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoLoadFailure(adUnitId, errorCode);
            }
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoStarted(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoPlaybackError(adUnitId, errorCode);
            }
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoClicked(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoClosed(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            for (MoPubRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoCompleted(adUnitIds, reward);
            }
        }

        /**
         * Takes only adapters, although the set's type allows any rewarded listener.
         */
        public void addListener(MopubAdAdapter listener) {
            listeners.add(listener);
        }
    }

    /**
     * Builds each new MoPubInterstitial for both orientation setters, from an ad unit id and an
     * activity.
     */
    public static class InterstitialFactory {
        public MoPubInterstitial createInterstitial(String adUnitId, Activity activity) {
            return new MoPubInterstitial(activity, adUnitId);
        }
    }
}
