/* Plain stand-in for the IronSource ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.ironsource.mediationsdk.utils;

/** SDK facts. */
public class IronSourceUtils {

    private IronSourceUtils() {}

    /** Version of this stand-in. */
    public static String getSDKVersion() {
        return "1.0.0";
    }
}
