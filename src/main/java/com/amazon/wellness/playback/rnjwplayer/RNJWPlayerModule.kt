package com.amazon.wellness.playback.rnjwplayer

/**
 * Log prefix for this module's messages.
 */
private const val SUBTAG = "[RNJWPlayerModule]"
