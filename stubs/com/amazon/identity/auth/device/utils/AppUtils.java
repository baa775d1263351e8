// Stand-in for the sign-in library's app utilities: logging, and the package name of the app that MAPInit
// initialized.
package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.util.Log;

public final class AppUtils {
    private static volatile Context applicationContext;

    private AppUtils() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context of the app that initialized the library, or null before that. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The package of the app that initialized the library, or null before that. */
    public static String getPackageName() {
        Context context = applicationContext;
        return context == null ? null : context.getPackageName();
    }

    public static void logTag(String tag) {
        Log.d(tag, tag);
    }

    public static void logDebug(String tag) {
        Log.d(tag, tag);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
