/*
 * Implements ControlNotificationsListener as a single object whose onNotification returns without
 * using its metadata or notification, so every notification passed to it is dropped.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata

/**
 * A ControlNotificationsListener that does nothing.
 */
object BlackHoleControlNotificationsListener : ControlNotificationsListener {
    override suspend fun onNotification(
        ingestionMetadata: IngestionMetadata,
        notification: DeviceAttentionRequired,
    ) {
        // no-op
    }
}
