package com.amazon.wellness.platform.logging

import android.util.Log
import java.util.logging.Level

/**
 * Helpers for mapping Java logging to logcat.
 */
class LogcatUtil {
    /**
     * CONFIG and FINE both become DEBUG, and FINER and FINEST both become VERBOSE, so the mapping
     * cannot be reversed.
     */
    companion object {
        /**
         * Map Java logging levels to Android logcat levels.
         */
        val levelConvertor = mapOf(
            Level.SEVERE to LogcatLevel(Log.ERROR, "E"),
            Level.WARNING to LogcatLevel(Log.WARN, "W"),
            Level.INFO to LogcatLevel(Log.INFO, "I"),
            Level.CONFIG to LogcatLevel(Log.DEBUG, "D"),
            Level.FINE to LogcatLevel(Log.DEBUG, "D"),
            Level.FINER to LogcatLevel(Log.VERBOSE, "V"),
            Level.FINEST to LogcatLevel(Log.VERBOSE, "V"),
        )
    }
}
