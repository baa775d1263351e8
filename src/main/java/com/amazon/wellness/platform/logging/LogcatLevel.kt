package com.amazon.wellness.platform.logging

/**
 * Provide a mapping to Android logcat levels.
 *
 * @param level The Android logcat level to use.
 * @param logLineString The level text written into the formatted log line.
 */
data class LogcatLevel(val level: Int, val logLineString: String?)
