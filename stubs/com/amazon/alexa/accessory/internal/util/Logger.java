// Stand-in for the accessory SDK's Logger: formats with String.format when arguments are given, and hands each
// line at or above the level to the logger the app sets, or to android.util.Log when none is set.
package com.amazon.alexa.accessory.internal.util;

import android.util.Log;

public final class Logger {
    public enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    /** Where the SDK's log lines go once the app sets it. */
    public interface AccessoriesLogger {
        void log(Level level, String tag, String message, Throwable throwable);
    }

    private static final String TAG = "Accessories";
    private static volatile AccessoriesLogger accessoriesLogger;
    private static volatile Level level = Level.DEBUG;

    private Logger() {
    }

    public static void setAccessoriesLogger(AccessoriesLogger logger) {
        accessoriesLogger = logger;
    }

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void d(String format, Object... args) {
        log(Level.DEBUG, TAG, format, null, args);
    }

    public static void i(String format, Object... args) {
        log(Level.INFO, TAG, format, null, args);
    }

    public static void w(String format, Object... args) {
        log(Level.WARN, TAG, format, null, args);
    }

    public static void w(String message, Throwable throwable) {
        log(Level.WARN, TAG, message, throwable);
    }

    public static void e(String format, Object... args) {
        log(Level.ERROR, TAG, format, null, args);
    }

    public static void e(String message, Throwable throwable, Object... args) {
        log(Level.ERROR, TAG, message, throwable, args);
    }

    public static void infoWithTag(String tag, String message) {
        log(Level.INFO, tag, message, null);
    }

    private static void log(Level lineLevel, String tag, String format, Throwable throwable, Object... args) {
        if (lineLevel.compareTo(level) < 0) {
            return;
        }
        String message = args.length == 0 ? format : String.format(format, args);
        AccessoriesLogger logger = accessoriesLogger;
        if (logger != null) {
            logger.log(lineLevel, tag, message, throwable);
            return;
        }
        switch (lineLevel) {
            case ERROR:
                Log.e(tag, message, throwable);
                break;
            case WARN:
                Log.w(tag, message, throwable);
                break;
            case INFO:
                Log.i(tag, message, throwable);
                break;
            default:
                Log.d(tag, message, throwable);
        }
    }
}
