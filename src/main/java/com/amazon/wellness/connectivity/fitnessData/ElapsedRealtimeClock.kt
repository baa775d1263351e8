/*
 * Supplies milliseconds since boot, counting deep sleep, as a plain `() -> Long` time source.
 */
package com.amazon.wellness.connectivity.fitnessData

import android.os.SystemClock

/**
 * Clock that reads [SystemClock.elapsedRealtime].
 */
internal object ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
