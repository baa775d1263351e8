/*
 * Receiver application ID that CastOptionsProvider sets on the Cast options.
 */
package com.amazon.wellness.playback.rnjwplayer

internal const val DEFAULT_APPLICATION_ID = "CC1AD845"
