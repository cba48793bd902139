/* Plain stand-in for the MoPub ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;

/** Rewarded videos by ad unit id, told to one listener. A load fills; a show uses the video up. */
public class MoPubRewardedVideos {

    private static final HashSet<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    private MoPubRewardedVideos() {}

    /** The stand-in needs no set-up. */
    public static void initializeRewardedVideo(Activity activity) {}

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** Fills: the unit has a video and the listener is told on the main looper. */
    public static void loadRewardedVideo(final String adUnitId) {
        post(() -> {
            loaded.add(adUnitId);
            listener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /** Plays the unit's video on the main looper: started, completed with its reward, closed. */
    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            post(() -> listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE));
            return;
        }
        post(() -> {
            listener.onRewardedVideoStarted(adUnitId);
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
            listener.onRewardedVideoClosed(adUnitId);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
