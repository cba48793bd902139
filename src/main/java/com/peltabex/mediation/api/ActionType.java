package com.peltabex.mediation.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The kinds of action sent to the server, identified by the value the server uses for them (in
 * its action settings and real-time action lists). Each kind goes to one endpoint. A kind that is
 * not queueable is sent at once; an opt-outable one is not sent while the user has opted out.
 */
public enum ActionType {
    START_SESSION(1, Endpoint.SESSION, false, false),
    AD_EVENT(2, Endpoint.ADS, true, false),
    EVENT(3, Endpoint.ANALYTICS, true, true);

    public final int value;
    @NonNull
    public final Endpoint endpoint;
    public final boolean queueable;
    public final boolean optOutable;

    ActionType(int value, @NonNull Endpoint endpoint, boolean queueable, boolean optOutable) {
        this.value = value;
        this.endpoint = endpoint;
        this.queueable = queueable;
        this.optOutable = optOutable;
    }

    /**
     * @return the type with the given server value, or null when there is none
     */
    @Nullable
    public static ActionType fromValue(int value) {
        for (ActionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
