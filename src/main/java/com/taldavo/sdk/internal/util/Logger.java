/*
 * Static front over android.util.Log with debug, info and error levels; log and e are aliases of
 * debug and error.
 */
package com.taldavo.sdk.internal.util;

import android.util.Log;

/**
 * <p>The SDK's logging, onto {@link Log}. A null message is logged as "null".</p>
 */
public final class Logger {

    /**
     * Private, so the class is only ever used through its static methods.
     */
    private Logger() {
    }

    public static void debug(final String tag, final String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(final String tag, final String message) {
        debug(tag, message);
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(final String tag, final String message) {
        error(tag, message);
    }
}
