/*
 * Gates and starts ad displays for a zone. displayAd first ignores the call if a live request is
 * in progress, or aborts one that has gone stale. It then checks the zone's enabled flag, a
 * per-zone frequency cap and whether an adapter is available, and reports each failure to the
 * listener as an outcome holding one "ad_failed_to_display" event. When every check passes, it
 * turns the options map into pre-roll, post-roll and presentation settings, builds a request
 * through the factory with this handler as its callback, and starts it on the activity. The
 * request reports back through onAdDidDisplay, reportUrlToOpen and onAdDisplayFinished, and the
 * last of these clears the tracked request so the next displayAd can go ahead.
 */
package com.peltabex.mediation.ads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.ISessionTimestampProvider;
import com.peltabex.mediation.util.TimestampProvider;

import java.util.HashMap;

public class AdDisplayHandler {
    private static final String TAG = AdDisplayHandler.class.getSimpleName();
    /**
     * 60 * 1 * 1000 = 60000 ms, one minute; a tracked request whose start time is at least this
     * far in the past no longer blocks a new display.
     */
    public static final long DISPLAY_REQUEST_CONSIDERED_DEAD_MS = 60 * 1 * 1000;

    public static final String DEFAULT_PREROLL_ACCEPT = "Yes please!";
    public static final String DEFAULT_PREROLL_REJECT = "No thanks";
    public static final String DEFAULT_POSTROLL_CONTINUE = "Continue";

    @NonNull
    private final Activity mActivity;
    @NonNull
    private final AdAdapterCollection mAdAdapterCollection;
    @NonNull
    private final AdDisplayRequest.Factory mAdDisplayRequestFactory;
    @NonNull
    private final TimestampProvider mTimestampProvider;
    @NonNull
    private final FrequencyCapper mFrequencyCapper;

    @NonNull
    private final ISessionTimestampProvider mSessionTimestampProvider;

    /**
     * Set by each display that passes all checks and reset to null in onAdDisplayFinished; being
     * non-null alone does not mean a display is live, see isCurrentDisplayValid.
     */
    @Nullable
    private AdDisplayRequest mCurrentDisplay;
    @Nullable
    private Listener mListener;

    public AdDisplayHandler(@NonNull final Activity activity,
                     @NonNull final AdAdapterCollection adAdapterCollection,
                     @NonNull final AdDisplayRequest.Factory adDisplayRequestFactory,
                     @NonNull final TimestampProvider timestampProvider,
                     @NonNull final ISessionTimestampProvider sessionTimestampProvider) {
        // A fresh capper means frequency counts start empty for every handler built this way.
        this(activity, adAdapterCollection, adDisplayRequestFactory, timestampProvider, sessionTimestampProvider, new FrequencyCapper());
    }

    public AdDisplayHandler(@NonNull final Activity activity,
                     @NonNull final AdAdapterCollection adAdapterCollection,
                     @NonNull final AdDisplayRequest.Factory adDisplayRequestFactory,
                     @NonNull final TimestampProvider timestampProvider,
                     @NonNull final ISessionTimestampProvider sessionTimestampProvider,
                     @NonNull final FrequencyCapper frequencyCapper) {
        mActivity = activity;
        mAdAdapterCollection = adAdapterCollection;
        mAdDisplayRequestFactory = adDisplayRequestFactory;
        mTimestampProvider = timestampProvider;
        mFrequencyCapper = frequencyCapper;
        mSessionTimestampProvider = sessionTimestampProvider;
    }

    /**
     * A request that never reported finishing stops counting as displaying once it passes the dead
     * threshold.
     */
    public boolean isCurentlyDisplaying() {
        return isCurrentDisplayValid();
    }

    private boolean isCurrentDisplayValid() {
        // Example: a start time of 10000 stays valid while now is 69999 (69999 < 70000) and turns
        // invalid at 70000.
        return null != mCurrentDisplay && mTimestampProvider.get() < mCurrentDisplay.getStartTime() + AdDisplayHandler.DISPLAY_REQUEST_CONSIDERED_DEAD_MS;
    }


    public void displayAd(@NonNull AdZone adZone, @Nullable HashMap<String, String> options) {
        // Reject the display request if there is already a live display request in progress
        if (null != mCurrentDisplay) {
            if (isCurrentDisplayValid()) {
                FuseLog.public_w(TAG, "Tried to display an ad while another display request is active, ignoring");
                return;
            }
            FuseLog.public_w(TAG, "Tried to display an ad while another display request is active. However the request is older than "
                    + AdDisplayHandler.DISPLAY_REQUEST_CONSIDERED_DEAD_MS
                    + " ms.\n"
                    + "This could be caused by a singleTask activity in your app or incorrect SDK integration.\n"
                    + "Proceeding with showing a new ad."
            );
            // The stale request is aborted before any new one is created; if a check below then
            // fails, the field still refers to the aborted request, which isCurrentDisplayValid
            // already treats as dead.
            mCurrentDisplay.abort();
        }
        // Checks run in this order, so a disabled zone never advances its frequency counter, while
        // an enabled zone advances it even when no adapter is found afterwards.
        if (!adZone.getEnabled()) {
            FuseLog.i(TAG, "Ad display failed due to zone being disabled");
            if (null != mListener) {
                // Failure outcomes carry no adapter or offer and a single event at time 0; with no
                // listener set, the failure is only logged.
                AdDisplayOutcome outcome = new AdDisplayOutcome(
                        mTimestampProvider.get(),
                        mSessionTimestampProvider.getSessionTimestampMS(),
                        new AdDisplayOutcome.Event(
                                0,
                                "ad_failed_to_display",
                                AdDisplayError.ZoneDisabled
                        )
                );
                mListener.onAdDisplayFinished(adZone, outcome);
            }
            return;
        }

        if (!mFrequencyCapper.shouldDisplayBasedOnFrequency(adZone)) {
            FuseLog.i(TAG, "Ad display blocked due to frequency cap");
            if (null != mListener) {
                AdDisplayOutcome outcome = new AdDisplayOutcome(
                        mTimestampProvider.get(),
                        mSessionTimestampProvider.getSessionTimestampMS(),
                        new AdDisplayOutcome.Event(
                                0,
                                "ad_failed_to_display",
                                AdDisplayError.FrequencyCapped
                        )
                );
                mListener.onAdDisplayFinished(adZone, outcome);
            }
            return;
        }

        // Unlike the two checks above, this failure is not logged, only reported to the listener.
        final AdAdapter adapter = mAdAdapterCollection.getTopAvailableAdapterForZone(adZone);
        if (null == adapter) {
            if (null != mListener) {
                AdDisplayOutcome outcome = new AdDisplayOutcome(
                        mTimestampProvider.get(),
                        mSessionTimestampProvider.getSessionTimestampMS(),
                        new AdDisplayOutcome.Event(
                                0,
                                "ad_failed_to_display",
                                AdDisplayError.ZoneNotLoaded
                        )
                );
                mListener.onAdDisplayFinished(adZone, outcome);
            }
            return;
        }
        // Defaults used when options is null: pre-roll and post-roll on, URL handling and in-app
        // clickthrough off, and default button texts.
        boolean prerollEnabled = true, postrollEnabled = true, handleAdURLs = false, showClickthroughInApp = false;
        String preRollYesText = null, preRollNoText = null, postRollContinueText = null;
        if (null != options) {
            // Boolean.parseBoolean is true only for "true" in any case; a missing key gives null
            // and so false.
            handleAdURLs = Boolean.parseBoolean(options.get("FuseSDKOption_HandleAdURLs"));
            preRollYesText = options.get("FuseRewardedOptionKey_PreRollYesButtonText");
            preRollNoText = options.get("FuseRewardedOptionKey_PreRollNoButtonText");
            postRollContinueText = options.get("FuseRewardedOptionKey_PostRollContinueButtonText");

            String showPreRoll = options.get("FuseRewardedAdOptionKey_ShowPreRoll");
            // A missing key keeps pre-roll on, but any present value other than "true" in any
            // case, such as "yes" or "1", turns it off.
            prerollEnabled = (showPreRoll == null || showPreRoll.equalsIgnoreCase("true"));

            String showPostRoll = options.get("FuseRewardedAdOptionKey_ShowPostRoll");
            postrollEnabled = (showPostRoll == null || showPostRoll.equalsIgnoreCase("true"));

            showClickthroughInApp = Boolean.parseBoolean(options.get("FuseSDKOption_ShowClickthroughInApp"));
        }

        // if these options are null, replace them with default values.
        if (preRollYesText == null) preRollYesText = DEFAULT_PREROLL_ACCEPT;
        if (preRollNoText == null) preRollNoText = DEFAULT_PREROLL_REJECT;
        if (postRollContinueText == null) postRollContinueText = DEFAULT_POSTROLL_CONTINUE;

        // Pre-roll and post-roll are only passed on as enabled for rewarded adapters, whatever the
        // options say.
        boolean isRewarded = adapter.isRewarded();

        Integer containerBackgroundColor = null;
        if (null != options) {
            try {
                // Integer.parseInt throws NumberFormatException on null as well as on non-decimal
                // text, so a missing key or a value like "#FF0000" leaves the color null;
                // "-16777216" parses to that int.
                containerBackgroundColor = Integer.parseInt(options.get("FuseSDKOption_ContainerBackgroundColor"));
            } catch (NumberFormatException e) {
                // no valid color specified
            }
        }

        // Passing this as the callback is what routes onAdDidDisplay, reportUrlToOpen and
        // onAdDisplayFinished back to this handler.
        mCurrentDisplay = mAdDisplayRequestFactory.create(
                adapter,
                adZone,
                isRewarded && prerollEnabled,
                preRollYesText,
                preRollNoText,
                isRewarded && postrollEnabled,
                postRollContinueText,
                handleAdURLs,
                containerBackgroundColor,
                showClickthroughInApp,
                this);
        // The request is tracked before display starts, so a callback arriving during display
        // already matches mCurrentDisplay.
        mCurrentDisplay.display(mActivity, mTimestampProvider.get(), mSessionTimestampProvider.getSessionTimestampMS());
    }

    /**
     * Counts display requests per zone name and only lets every n-th request through,
     * where n is the zone's frequency. The first request for a zone is always allowed.
     */
    public static class FrequencyCapper {
        /**
         * Keyed by zone name and never cleared here, so counts last as long as the capper, and
         * zones with the same name share one counter.
         */
        @NonNull
        final HashMap<String, Integer> mFrequencyCounters = new HashMap<>();

        boolean shouldDisplayBasedOnFrequency(@NonNull AdZone adZone) {
            // Example with frequency 3: the first call stores 3 and 3 % 3 == 0 allows it; the next
            // calls store 4 and 5 (blocked), then 6 (allowed). With frequency 1, every call is
            // allowed.
            Integer frequencyCounter = mFrequencyCounters.get(adZone.name);
            if (null == frequencyCounter) {
                frequencyCounter = adZone.frequency;
            } else {
                frequencyCounter++;
            }

            mFrequencyCounters.put(adZone.name, frequencyCounter);
            return frequencyCounter % adZone.frequency == 0;
        }
    }

    public void onAdDisplayFinished(@NonNull AdDisplayRequest adDisplayRequest,
                             @NonNull AdDisplayOutcome outcome) {
        // Cleared before the listener runs, so a displayAd call made from inside the listener
        // callback is not rejected as overlapping.
        mCurrentDisplay = null;
        if (null == mListener) {
            return;
        }
        mListener.onAdDisplayFinished(adDisplayRequest.getAdZone(), outcome);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setListener(@NonNull Listener listener) {
        mListener = listener;
    }

    public void reportUrlToOpen(@NonNull final String adUrl) {
        if (mListener != null) {
            mListener.reportUrlToOpen(adUrl);
        }
    }

    public void onAdDidDisplay(@NonNull AdDisplayRequest adapterDisplayRequest, int adType, int orientation) {
        // Only the currently tracked request is forwarded, so a display notice from an aborted or
        // replaced request is dropped.
        if (adapterDisplayRequest == mCurrentDisplay && null != mListener) {
            mListener.onAdDidDisplay(adType, orientation);
        }
    }

    /**
     * Implemented by the caller of displayAd to learn the result, URL open requests and shown ad
     * details; every callback is skipped while no listener is set.
     */
    public static interface Listener {
        abstract void onAdDisplayFinished(@NonNull AdZone returningZone, @NonNull AdDisplayOutcome outcome);

        abstract void reportUrlToOpen(@NonNull String adUrl);

        abstract void onAdDidDisplay(int adType, int orientation);
    }
}
