/*
 * Pairs a failure kind with a readable message so that an adapter's load failure can be passed on
 * and logged.
 */
package com.peltabex.mediation.ads.model;

import android.support.annotation.NonNull;

/**
 * Why an adapter failed to load an ad.
 */
public class AdapterLoadError {
    public enum Type {
        PROVIDER_ADAPTER_ERROR,
        PROVIDER_NO_FILL,
        PROVIDER_TIMED_OUT,
        PROVIDER_UNDEFINED,
        PROVIDER_INVALID_PARAMETERS
    }

    @NonNull
    public final Type type;
    @NonNull
    public final String message;

    public AdapterLoadError(@NonNull Type type, @NonNull String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints the enum constant's name, for example "PROVIDER_NO_FILL: nothing to show".
        return type + ": " + message;
    }
}
