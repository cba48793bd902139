/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** Loads interstitial ads. Every load fills: the listener gets a new ad on the main looper. */
public class AppLovinAdService {

    /** Whether loads fill with video ads rather than static ones (static unless a test sets it). */
    public static boolean videoAds;

    AppLovinAdService() {}

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        fill(listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        fill(listener);
    }

    private void fill(final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = new AppLovinAd(videoAds);
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(ad));
    }
}
