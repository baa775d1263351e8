/*
 * Holds FEATURE_GATE_SERVICE_TIMEOUT_MILLIS, which is ten seconds stored as the Int 10,000.
 */
package com.amazon.sentiment.accessory

import java.util.concurrent.TimeUnit

object VbmFGSConstants {
    val FEATURE_GATE_SERVICE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10).toInt()
}
