package com.amazon.wellness.deviceinfo

import androidx.annotation.WorkerThread

/**
 * Both calls suspend and are marked for worker threads, so callers must not invoke them from the
 * main thread.
 */
interface BatteryNotificationPublisher {
    /**
     * Provides a notification to the user when the battery level breaches the provided threshold.
     *
     * @param currentBatteryInfo Current battery information.
     * @param threshold The lower threshold level, expressed as a fraction of a full charge.
     */
    @WorkerThread
    suspend fun publishLowBatteryNotification(
        currentBatteryInfo: BatteryInfo,
        threshold: Double,
    )

    /**
     * Provides a notification to the user when the device battery is fully charged.
     */
    @WorkerThread
    suspend fun publishFullBatteryNotification()
}
