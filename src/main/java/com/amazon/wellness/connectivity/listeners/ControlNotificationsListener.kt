package com.amazon.wellness.connectivity.listeners

import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata

/** Handles a control notification received from Accessory SDK */
interface ControlNotificationsListener {
    /**
     * Callback for when a notification is received
     *
     * @param ingestionMetadata corresponding ingestion metadata
     * @param notification the received notification
     */
    suspend fun onNotification(ingestionMetadata: IngestionMetadata, notification: DeviceAttentionRequired)
}
