package com.amazon.wellness.connectivity.mediaControl

private const val MEDIA_CONTROL_CENTER = "MediaControlCenter"

/**
 * Log tag shared by the scoped loggers across this package.
 */
const val MEDIA_CONTROL_LOG_TAG = "MediaControl"
