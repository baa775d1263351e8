package com.amazon.wellness.connectivity.listeners.session

import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired

/**
 * Interface for persisting and retrieving notifications.
 */
interface DeviceAttentionRequiredStore {
    /**
     * Persists the notification for the specified Accessory.
     */
    @Throws(DeviceAttentionRequiredStoreException::class)
    suspend fun putNotification(accessoryIdentifier: String, notification: DeviceAttentionRequired): Unit

    /**
     * Retrieves the notification for the specified Accessory.
     */
    @Throws(DeviceAttentionRequiredStoreException::class)
    suspend fun getNotification(accessoryIdentifier: String): DeviceAttentionRequired?
}
