/*
 * Supplies SystemClock elapsed realtime in milliseconds as an injectable clock function.
 */
package com.amazon.wellness.connectivity.fitnessData

import android.os.SystemClock

internal object ElapsedRealtimeProvider : () -> Long {
    override fun invoke(): Long =
        SystemClock.elapsedRealtime()
}
