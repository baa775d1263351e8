/*
 * Supplies milliseconds since boot, including deep sleep, as an injectable function.
 */
package com.amazon.wellness.connectivity.reactNative

import android.os.SystemClock

object ElapsedRealtimeProvider : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
