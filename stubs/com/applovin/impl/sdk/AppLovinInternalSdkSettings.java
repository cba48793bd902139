/* Plain stand-in for the AppLovin ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.applovin.impl.sdk;

import android.content.Context;

/** Settings an SDK is made with; the stand-in has none to read. */
public class AppLovinInternalSdkSettings {
    public AppLovinInternalSdkSettings(Context context) {}
}
