package com.peltabex.mediation;

/**
 * Error codes reported to callers of the SDK. Each code carries the numeric value that is sent to
 * and received from the server.
 */
public enum FuseError {
    NO_ERROR(0),
    REQUEST_FAILED(1),
    XML_PARSE_ERROR(2),
    BLOCKED(3);

    public final int value;

    FuseError(int value) {
        this.value = value;
    }
}
