package com.peltabex.mediation.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A server path that actions are sent to. APIBase queues actions per endpoint and sends one
 * request to each. The server's address is a setting made by the host before anything is sent.
 */
public enum Endpoint {
    SESSION("/session"),
    ADS("/ads"),
    ANALYTICS("/analytics");

    @Nullable
    private static String sServerUrl;
    @NonNull
    private final String mPath;

    Endpoint(@NonNull String path) {
        mPath = path;
    }

    /**
     * @param serverUrl the server's base address, e.g. "http://127.0.0.1:8080", without the path
     */
    public static void setServerUrl(@NonNull String serverUrl) {
        sServerUrl = serverUrl;
    }

    /**
     * @return the address a request to this endpoint goes to
     */
    @NonNull
    public String getUrl() {
        return sServerUrl + mPath;
    }
}
