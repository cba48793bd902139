/* Plain stand-in for the IronSource ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.UUID;

/**
 * The SDK's entry point. Every load fills: init makes a rewarded video available, loadInterstitial
 * readies an interstitial. A show uses its ad up and calls the listeners back on the main looper.
 */
public class IronSource {

    private static final String advertiserId = UUID.randomUUID().toString();

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;

    private IronSource() {}

    /** The stand-in serves no per-user ads, so the id is not kept. */
    public static void setUserId(String userId) {}

    /** An id made once per process. */
    public static String getAdvertiserId(Context context) {
        return advertiserId;
    }

    /** Starts the SDK, which fetches a rewarded video and tells the rewarded listener it is available. */
    public static void init(Activity activity, String appKey) {
        makeRewardedVideoAvailable();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** The stand-in shows nothing in the activity, so there is nothing to resume. */
    public static void onResume(Activity activity) {}

    public static void loadInterstitial() {
        interstitialReady = true;
        post(() -> interstitialListener.onInterstitialAdReady());
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Plays the video: opened, started, ended, rewarded, closed; then the next video is fetched and
     * reported available.
     */
    public static void showRewardedVideo(final String placementName) {
        if (!rewardedVideoAvailable) {
            post(() -> rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "no video available")));
            return;
        }
        rewardedVideoAvailable = false;
        post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
        makeRewardedVideoAvailable();
    }

    /** Plays the interstitial: opened, shown, closed. */
    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            post(() -> interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "no interstitial loaded")));
            return;
        }
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    private static void makeRewardedVideoAvailable() {
        post(() -> {
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
