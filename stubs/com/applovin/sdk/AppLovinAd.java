/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.sdk;

/** One loaded ad, static or video. */
public class AppLovinAd {

    private final boolean videoAd;

    public AppLovinAd(boolean videoAd) {
        this.videoAd = videoAd;
    }

    public boolean isVideoAd() {
        return videoAd;
    }
}
