/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.sdk;

/** Told when the user taps a shown ad. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
