package com.amazon.wellness.connectivity.sync

import android.os.SystemClock

/**
 * Supply the current monotonic time (in ms)
 */
internal object InstrumentedSyncDataBlockPublisherTimeSupplier : () -> Long {
    /**
     * elapsedRealtime keeps counting through deep sleep and never goes backwards, so subtracting
     * two readings gives a valid duration.
     */
    override fun invoke() = SystemClock.elapsedRealtime()
}
