/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.sdk;

/** Size of an ad to load; only full-screen interstitials are served. */
public enum AppLovinAdSize {
    INTERSTITIAL
}
