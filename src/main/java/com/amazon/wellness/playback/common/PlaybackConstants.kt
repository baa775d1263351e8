/*
 * Log tags, the cloud one built from LOG_TAG, and a Double milliseconds-per-second factor.
 */
package com.amazon.wellness.playback.common

internal object PlaybackConstants {
    const val LOG_TAG = "Playback"
    const val CLOUD_LOG_TAG = "$LOG_TAG" + "CloudLogs"
    const val NUM_MILLISECONDS_IN_SECOND = 1000.0
}
