/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.sdk.AppLovinInternalSdkSettings;

import java.util.HashMap;

/** The SDK of one SDK key: the way to its ad service. */
public class AppLovinSdk {

    private static final HashMap<String, AppLovinSdk> instances = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {}

    /** Returns the SDK of the key, made on first use; the stand-in reads no settings. */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinInternalSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
