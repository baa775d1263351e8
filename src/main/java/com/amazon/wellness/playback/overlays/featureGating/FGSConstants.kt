/*
 * Holds the ten-second timeout, in milliseconds, for feature treatment requests.
 */
package com.amazon.wellness.playback.overlays.featureGating

import java.util.concurrent.TimeUnit

object FGSConstants {
    val FGS_TIMEOUT_DURATION = TimeUnit.SECONDS.toMillis(10)
}
