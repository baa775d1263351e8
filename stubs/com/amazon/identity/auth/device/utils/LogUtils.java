// Stand-in for the sign-in library's log utility.
package com.amazon.identity.auth.device.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void logDebug(String tag) {
        Log.d(tag, tag);
    }
}
