/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;

/** Shows a loaded interstitial ad. */
public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {}

    /**
     * Plays the ad to its end. The placement only labels the network's reports, which the stand-in
     * keeps none of; nobody taps here, so the click listener is never told.
     */
    public static void show(AppLovinAd ad, String placement, AppLovinAdDisplayListener display,
                            AppLovinAdClickListener click, AppLovinAdVideoPlaybackListener video) {
        play(ad, display, video, null);
    }

    /**
     * Posts to the main looper: displayed, a video plays fully, the reward is verified (when a
     * reward listener is given), hidden.
     */
    static void play(final AppLovinAd ad, final AppLovinAdDisplayListener display,
                     final AppLovinAdVideoPlaybackListener video, final AppLovinAdRewardListener reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            display.adDisplayed(ad);
            if (ad.isVideoAd()) {
                video.videoPlaybackBegan(ad);
                video.videoPlaybackEnded(ad, 100, true);
            }
            if (reward != null) reward.userRewardVerified(ad, Collections.emptyMap());
            display.adHidden(ad);
        });
    }
}
