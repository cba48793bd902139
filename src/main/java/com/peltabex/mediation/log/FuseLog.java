/*
 * Static wrappers that pass a tag and message straight to the matching android.util.Log level. The
 * class holds no state, and each call logs at once.
 */
package com.peltabex.mediation.log;

import android.util.Log;

/**
 * Logging for the SDK, written through {@link android.util.Log}. public_w is the warning shown to
 * integrators.
 */
public final class FuseLog {
    /**
     * The constructor is private so the class is never instantiated; only its static methods are
     * used.
     */
    private FuseLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    /**
     * Goes to Log.w exactly as w(tag, msg) does, with no extra marking.
     */
    public static void public_w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
