package com.peltabex.mediation.ads;

/**
 * Why an ad display failed.
 */
public enum AdDisplayError {
    ZoneDisabled,
    FrequencyCapped,
    ZoneNotLoaded,
    /**
     * The zone had an adapter, but the adapter failed to show its ad.
     */
    AdapterFailedToDisplay
}
