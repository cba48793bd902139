/* Plain stand-in for the MoPub ad network SDK (not the vendor's code), so the project's adapters run here. */
package com.mopub.mobileads;

/** Why a load or a playback failed. */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    EXPIRED,
    WARMUP,
    VIDEO_NOT_AVAILABLE,
    INTERNAL_ERROR
}
