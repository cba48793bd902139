/*
 * Wraps the static IronSource SDK for interstitial or rewarded video ads, turning its listener
 * callbacks into the mediation events of the base class. init sets up the SDK with the
 * "supersonic_app_key" and registers this instance as the process-wide listener for its ad type,
 * guarded by static flags so that only the first adapter of each type is registered. loadAd
 * requests interstitials directly, while rewarded availability comes only through
 * onRewardedVideoAvailabilityChanged and is cached. Every callback is posted to the main thread
 * through the handler created in init. isShowing, set in displayAd and cleared by close or
 * show-failure callbacks, makes loadAd return early while an ad is on screen.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.peltabex.mediation.ads.model.AdapterLoadError;

import java.util.HashMap;
import java.util.Locale;

public class IronSourceAdAdapter extends NetworkWrapper implements
        RewardedVideoListener,
        InterstitialListener
{

    public static final String name = "IronSource";

    private static final String TAG = "IronSourceAdAdapter";

    /**
     * Set in init and updated in loadAd; used to resume the SDK when the activity changes and
     * after a display.
     */
    private Activity lastActivity;

    private Handler handler;

    private boolean isRewarded;
    private String placementName;

    /**
     * Cached rewarded availability: set by the availability callback and isAdAvailable, cleared
     * when a rewarded ad closes.
     */
    private boolean cachedIsRewardedVideoAvailable;

    private boolean isShowing;

    public static boolean pluginAvailable = false;

    /**
     * Static, so they record whether any adapter has registered the interstitial or rewarded
     * listener in this process.
     */
    private static boolean initialized;
    private static boolean rewardedInitialized;

    static {
        try {
            Class.forName("com.ironsource.mediationsdk.IronSource");
            pluginAvailable = true;
        } catch (ClassNotFoundException e) {
            pluginAvailable = false;
        }
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull HashMap<String, String> params) {

        if (!pluginAvailable) return;

        // Listener callbacks are posted to the main thread through this handler.
        handler = new Handler(Looper.getMainLooper());

        this.lastActivity = activity;
        isRewarded = Boolean.parseBoolean(params.get("isRewarded"));
        String appKey = params.get("supersonic_app_key");

        if (appKey == null) {
            HashMap<String, String> errorInfo = new HashMap<>();
            errorInfo.put("supersonic_app_key", appKey);
            onAdInitFailed(errorInfo, null);
            return;
        }
        // The SDK's advertiser id is used as the user id before the SDK is initialized.
        IronSource.setUserId(IronSource.getAdvertiserId(activity));
        IronSource.init(activity, appKey);

        // Locks the class object so two adapters initializing at once cannot both register the
        // same listener type; a later adapter of a type already registered sets nothing.
        synchronized (getClass()) {
            if (isRewarded && !rewardedInitialized) {
                rewardedInitialized = true;
                IronSource.setRewardedVideoListener(this);
            } else if (!isRewarded && !initialized) {
                initialized = true;
                IronSource.setInterstitialListener(this);
            }
        }

    }

    @Override
    public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> params) {

        // Flags are re-read on each load, so one adapter can switch between rewarded and
        // interstitial, subject to the init check below.
        isRewarded = Boolean.parseBoolean(params.get("isRewarded"));
        placementName = params.get("supersonic_placement_name");

        // Returns without any load event while an ad is showing.
        if (isShowing) return;

        // && binds tighter than ||: an interstitial load needs initialized, a rewarded load needs
        // rewardedInitialized. Without the SDK, init never sets either flag, so this fails before
        // any IronSource call.
        if (!isRewarded && !initialized || isRewarded && !rewardedInitialized) {
            onAdFailedToLoad(new AdapterLoadError(
                            AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                            "IronSource not initialized"
                    )
            );
            return;
        }

        if (placementName == null) {
            onAdFailedToLoad(new AdapterLoadError(
                            AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                            "supersonic_placement_name not found"
                    )
            );
            return;
        }

        // The SDK is resumed only when a different activity is passed in.
        if (lastActivity != activity) {
            lastActivity = activity;
            IronSource.onResume(activity);
        }

        // Rewarded ads are not requested here; if availability is not cached yet, onAdLoaded comes
        // later from onRewardedVideoAvailabilityChanged.
        if (isRewarded) {
            if (cachedIsRewardedVideoAvailable)
                onAdLoaded();
        } else {
            IronSource.loadInterstitial();
        }

    }

    @Override
    public void resumedAfterAdDisplay() {
        // Called after a display to resume the SDK with the activity from the last load.
        IronSource.onResume(lastActivity);
    }

    @Override
    public String getSdkVersion() {
        return pluginAvailable ? IronSourceUtils.getSDKVersion() : null;
    }

    @Override
    public boolean isAdAvailable() {
        boolean result = false;
        // The || short-circuits: a cached true skips the SDK query; otherwise the query result is
        // stored. For example a cached false and an SDK true returns true and caches it. An
        // uninitialized type returns false.
        if (isRewarded && rewardedInitialized) {
            result = cachedIsRewardedVideoAvailable
                    || (cachedIsRewardedVideoAvailable = IronSource.isRewardedVideoAvailable());
        } else if (!isRewarded && initialized) {
            result = IronSource.isInterstitialReady();
        }
        return result;
    }

    @Override
    public void displayAd() {

        if (!isAdAvailable()) {
            onAdFailedToDisplay();
            return;
        }

        // Set before the show call; cleared by the show-failed or closed callback of the same
        // type.
        isShowing = true;
        if (isRewarded) {
            IronSource.showRewardedVideo(placementName);
        } else {
            IronSource.showInterstitial(placementName);
        }

    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // The cache updates immediately on the calling thread; onAdLoaded is posted only when
        // availability turns true.
        cachedIsRewardedVideoAvailable = available;
        if (available)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAdLoaded();
                }
            });
    }

    /**
     * Opening is not reported; display is reported from onRewardedVideoAdStarted.
     */
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdDisplayed();
            }
        });
    }

    @Override
    public void onRewardedVideoAdEnded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdCompleted();
            }
        });
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRewardedVideoCompleted();
            }
        });
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        // Clears isShowing so that later loads are no longer blocked.
        isShowing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdFailedToDisplay();
            }
        });
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdClicked();
            }
        });
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Clearing the cache makes the next rewarded load wait for a new availability callback.
        isShowing = false;
        cachedIsRewardedVideoAvailable = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdClosed();
            }
        });
    }

    @Override
    public void onInterstitialAdReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdLoaded();
            }
        });
    }

    @Override
    public void onInterstitialAdLoadFailed(final IronSourceError ironSourceError) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlisted error codes are not reported.
                switch (ironSourceError.getErrorCode()) {

                    // These three codes are reported as no fill, with the code and message in the
                    // error text.
                    case 509:
                    case 524:
                    case 526:
                    {
                        onAdFailedToLoad(new AdapterLoadError(
                                        AdapterLoadError.Type.PROVIDER_NO_FILL,
                                        String.format(
                                                Locale.US,
                                                "onInterstitialAdLoadFailed. IronSourceError (%d) %s",
                                                ironSourceError.getErrorCode(),
                                                ironSourceError.getErrorMessage())
                                        )
                        );
                        break;
                    }

                    // These codes are reported as adapter errors.
                    case 508:
                    case 510:
                    case 520:
                    {
                        onAdFailedToLoad(new AdapterLoadError(
                                        AdapterLoadError.Type.PROVIDER_ADAPTER_ERROR,
                                        String.format(
                                                Locale.US,
                                                "onInterstitialAdLoadFailed. IronSourceError (%d) %s",
                                                ironSourceError.getErrorCode(),
                                                ironSourceError.getErrorMessage())
                                        )
                        );
                        break;
                    }

                    // These codes are reported as invalid parameters.
                    case 501:
                    case 505:
                    case 506:
                    {
                        onAdFailedToLoad(new AdapterLoadError(
                                        AdapterLoadError.Type.PROVIDER_INVALID_PARAMETERS,
                                        String.format(
                                                Locale.US,
                                                "onInterstitialAdLoadFailed. IronSourceError (%d) %s",
                                                ironSourceError.getErrorCode(),
                                                ironSourceError.getErrorMessage())
                                        )
                        );
                        break;
                    }

                }
            }
        });

    }

    /**
     * Opening is not reported; display is reported from onInterstitialAdShowSucceeded.
     */
    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClicked() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdClicked();
            }
        });
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        isShowing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdFailedToDisplay();
            }
        });
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdDisplayed();
            }
        });
    }

    @Override
    public void onInterstitialAdClosed() {
        // Interstitials have no separate end callback, so closing reports completion first and
        // then the close, in that order.
        isShowing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAdCompleted();
                onAdClosed();
            }
        });
    }

    @Override
    public String getName() {
        return name;
    }
}
