/* Plain stand-in for the MoPub ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** An interstitial of one ad unit. A load fills; a show uses the ad up. */
public class MoPubInterstitial {

    /** Told how a load ended and of each step of a shown ad. */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {}

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Fills: the ad is ready and the listener is told on the main looper. */
    public void load() {
        handler.post(() -> {
            if (listener == null) return;
            ready = true;
            listener.onInterstitialLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Returns false when no ad is ready; else plays it: shown, then dismissed, on the main looper. */
    public boolean show() {
        if (!ready) return false;
        ready = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    /** Drops the ad and the listener; a pending load or show reports nothing. */
    public void destroy() {
        ready = false;
        listener = null;
    }
}
