/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/** A rewarded video ad slot: preloads one video ad, which one show uses up. */
public class AppLovinIncentivizedInterstitial {

    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial() {}

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** Fills: the video ad is ready and the listener gets it on the main looper. */
    public void preload(final AppLovinAdLoadListener listener) {
        final AppLovinAd loaded = new AppLovinAd(true);
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = loaded;
            listener.adReceived(loaded);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /** Plays the ready ad as AppLovinInterstitialAd.show does, and verifies the reward before it hides. */
    public void show(String placement, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener video,
                     AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        if (ad == null) return;
        AppLovinAd shown = ad;
        ad = null;
        AppLovinInterstitialAd.play(shown, display, video, reward);
    }
}
