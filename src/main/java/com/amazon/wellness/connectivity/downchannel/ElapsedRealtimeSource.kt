package com.amazon.wellness.connectivity.downchannel

import android.os.SystemClock

/**
 * Time source backed by [SystemClock.elapsedRealtime].
 */
internal object ElapsedRealtimeSource : () -> Long {
    /**
     * Elapsed realtime is monotonic and keeps counting through deep sleep, so intervals stay
     * correct across device sleep and wall-clock changes.
     */
    override operator fun invoke(): Long = SystemClock.elapsedRealtime()
}
